package jeus.util.server;

import java.io.File;

/**
 * A domain and its home folder.
 */
public class DomainContext {
    private final String name;
    private final String domainHome;

    public DomainContext(String name, String domainHome) {
        this.name = name;
        this.domainHome = domainHome;
    }

    public String getName() {
        return name;
    }

    /**
     * Paths are joined with the platform separator. A null domainHome yields a path starting with
     * "null".
     */
    public String getConfigDirPath() {
        return domainHome + File.separator + "config";
    }

    public String getSecurityDirPath() {
        return getConfigDirPath() + File.separator + "security";
    }

    /**
     * The file through which the launcher hands the passwords to the server process.
     */
    public String getPasswordFilePath(String serverName) {
        // There is one file per server, under domainHome/servers/<server>. The leading dot hides
        // it on Unix-like systems.
        return domainHome + File.separator + "servers" + File.separator + serverName + File.separator + ".password";
    }
}
