/*
 * Wraps the parsed domain descriptor for the launcher. Domain-level getters read admin names,
 * production mode, security domains and the domain log home. Server-level getters read the server
 * entry chosen by setServerInfo, so that call must come first. The interceptor getters return null
 * when either the interceptor or the field is unset.
 */
package jeus.launcher;

import java.util.List;

import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.JvmConfigType;
import jeus.xml.binding.jeusDD.SecurityDomainType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.UserInterceptorType;

public class LauncherDescriptor implements ServerOptionReader {
    private String serverName;

    private DomainType domainType;
    private ServerType serverType;

    /**
     * Holds the descriptor as given; no server is selected until setServerInfo.
     */
    public LauncherDescriptor(DomainType domaintype) {
        this.domainType = domaintype;
    }

    /**
     * Stores the name and looks up its entry; an unknown name leaves serverType null.
     */
    public void setServerInfo(String servername) {
        this.serverName = servername;
        this.serverType = getServerType(servername);
    }

    public String getServerName() {
        return this.serverName;
    }

    public List<SecurityDomainType> getSecurityDomainTypes() {
        return domainType.getSecurityManager().getSecurityDomains().getSecurityDomain();
    }

    public String getServerLogHome() {
        return serverType.getLogHome();
    }

    public String getDomainLogHome() {
        return domainType.getDomainLogHome();
    }

    /**
     * Returns the descriptor's live list; a server without a JVM config gets an empty one first,
     * so options added to the result reach the server command.
     */
    public List<String> getJvmOptionList() {
        JvmConfigType jvmConfig;

        if (serverType.isSetJvmConfig()) {
            jvmConfig = serverType.getJvmConfig();
            return jvmConfig.getJvmOption();
        } else {
            jvmConfig = new JvmConfigType();
            serverType.setJvmConfig(jvmConfig);
            return jvmConfig.getJvmOption();
        }
    }

    public boolean isProductionMode() {
        // An unset production-mode flag counts as production mode.
        return domainType.isSetProductionMode() ? domainType.getProductionMode() : true;
    }

    public String getBootClassloaderAppendClassPath() {
        if (serverType.isSetUserInterceptor()) {
            UserInterceptorType userInterceptorType = serverType.getUserInterceptor();
            if (userInterceptorType.isSetBootClassloaderAppendClassPath()) {
                return userInterceptorType.getBootClassloaderAppendClassPath();
            }
        }
        return null;
    }

    public String getJeusClassloaderAppendClassPath() {
        if (serverType.isSetUserInterceptor()) {
            UserInterceptorType userInterceptorType = serverType.getUserInterceptor();
            if (userInterceptorType.isSetJeusClassloaderAppendClassPath()) {
                return userInterceptorType.getJeusClassloaderAppendClassPath();
            }
        }
        return null;
    }

    public String getJeusClassloaderAppendDirs() {
        if (serverType.isSetUserInterceptor()) {
            UserInterceptorType userInterceptorType = serverType.getUserInterceptor();
            if (userInterceptorType.isSetJeusClassloaderAppendDirs()) {
                return userInterceptorType.getJeusClassloaderAppendDirs();
            }
        }
        return null;
    }

    /**
     * Unlike the sibling getters, this returns an empty string instead of null when the value is
     * unset.
     */
    public String getProfileClassOptionName() {
        if (serverType.isSetUserInterceptor()) {
            UserInterceptorType userInterceptorType = serverType.getUserInterceptor();
            if (userInterceptorType.isSetProfileClassOptionName()) {
                return userInterceptorType.getProfileClassOptionName();
            }
        }

        //Attention.
        //this value should be filled by default!
        return "";
    }

    public String getPrecedingCommand() {
        if (serverType.isSetUserInterceptor()) {
            UserInterceptorType userInterceptorType = serverType.getUserInterceptor();
            if (userInterceptorType.isSetPrecedingCommand()) {
                return userInterceptorType.getPrecedingCommand();
            }
        }
        return null;
    }

    /**
     * Reads the server log directory from the current launcher context, so it depends on the name
     * given through setServerName.
     */
    public String getDefaultLogHome() {
        return JeusEnvironment.currentLauncherContext().getServerLogDirPath();
    }

    /**
     * Linear search by exact, case-sensitive name; returns the first match, or null when none
     * matches.
     */
    public ServerType getServerType(String serverName) {
        List<ServerType> servers = this.domainType.getServers().getServer();
        for (ServerType server : servers) {
            if (server.getName().equals(serverName))
                return server;
        }

        return null;
    }

    public String getAdminServerName() {
        return this.domainType.getAdminServerName();
    }

    public String getBackupAdminServerName() {
        return this.domainType.getBackupAdminServerName();
    }
}
