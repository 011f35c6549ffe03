package jeus.config;

import java.io.File;

/**
 * A configuration file of a domain, by its kind and, for accounts and policies, its security
 * domain.
 */
public class ConfigurationType {

    public enum ROOT_TYPE {
        /**
         * An empty dir places the file directly in the config directory.
         */
        domain("domain.xml", ""),
        webXml("web.xml", ""),
        webCommonXml("webcommon.xml", ""),
        securityKey("security.key", "security"),
        policy("security.policy", "security"),
        jarscan("jarscan.xml", ""),
        accounts("accounts.xml", "security"),
        policies("policies.xml", "security");

        public final String xmlName;
        /** the folder under the domain's config directory */
        final String dir;

        ROOT_TYPE(String xmlName, String dir) {
            this.xmlName = xmlName;
            this.dir = dir;
        }
    }

    /**
     * Shared; instances are immutable.
     */
    public static final ConfigurationType DOMAIN_TYPE = new ConfigurationType(ROOT_TYPE.domain);

    private final ROOT_TYPE rootType;
    private final String securityDomainName;

    public ConfigurationType(ROOT_TYPE rootType) {
        this(rootType, null);
    }

    public ConfigurationType(ROOT_TYPE rootType, String securityDomainName) {
        this.rootType = rootType;
        this.securityDomainName = securityDomainName;
    }

    /**
     * The path relative to the domain's config directory, e.g. security/SYSTEM_DOMAIN/accounts.xml.
     */
    public String getXMLPath() {
        // E.g. domain gives "domain.xml"; policies with SYSTEM_DOMAIN gives
        // security/SYSTEM_DOMAIN/policies.xml.
        String path = rootType.dir.isEmpty() ? "" : rootType.dir + File.separator;
        // The security domain folder is added for any type given one, including those whose dir is
        // empty.
        if (securityDomainName != null) {
            path += securityDomainName + File.separator;
        }
        return path + rootType.xmlName;
    }

    @Override
    public String toString() {
        return getXMLPath();
    }
}
