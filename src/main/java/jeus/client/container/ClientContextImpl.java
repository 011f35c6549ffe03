/*
 * Works out which domain a client works in and remembers it. createDomainContext takes a missing
 * domain name from the working directory and a missing home from the JEUS home, then stores the
 * DomainContext that currentDomain returns until the next call.
 */
package jeus.client.container;

import java.io.File;
import java.io.IOException;

import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.server.DomainContext;

public class ClientContextImpl {
    /**
     * Null until createDomainContext runs; each call replaces it.
     */
    private DomainContext domainContext;

    /**
     * A null domain home means <jeus.home>/domains/<domain name>; a null domain name means the
     * domain whose home holds the working directory.
     */
    public DomainContext createDomainContext(String domainName, String domainHome) {
        if (domainName == null) {
            // The name is settled first because the default home below is built from it.
            domainName = findDomainOfWorkingDirectory();
        }
        if (domainHome == null) {
            domainHome = getDomainNameDir(domainName);
        }
        domainContext = new DomainContext(domainName, domainHome);
        return domainContext;
    }

    public DomainContext currentDomain() {
        return domainContext;
    }

    public String getJeusHome() {
        return JeusBootstrapProperties.JEUS_HOME;
    }

    public String getDomainNameDir(String domainName) {
        return getJeusHome() + File.separator + "domains" + File.separator + domainName;
    }

    private String findDomainOfWorkingDirectory() {
        File domainsDir = new File(getJeusHome(), "domains");
        try {
            // Both paths end in a separator so that a sibling folder such as domains2 is not
            // matched as domains, and so the cut below finds a separator even when the working
            // directory is a domain home itself: /opt/jeus/domains/ and /opt/jeus/domains/d1/bin/
            // leave d1/bin/, then d1.
            String domainsPath = domainsDir.getCanonicalPath() + File.separator;
            String workingDir = new File(System.getProperty("user.dir")).getCanonicalPath() + File.separator;
            if (workingDir.startsWith(domainsPath)) {
                String domainName = workingDir.substring(domainsPath.length());
                return domainName.substring(0, domainName.indexOf(File.separatorChar));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Reading the working directory failed.", e);
        }
        // Reached when the working directory lies outside the domains folder.
        throw new IllegalStateException("No domain is given with -domain, and the working directory "
                + System.getProperty("user.dir") + " is not in a domain under " + domainsDir + ".");
    }
}
