/*
 * Launcher-side interface for creating or finding the domain context, reading the home and log
 * paths, and recording the server's name and mode.
 */
package jeus.util.launcher;

import jeus.server.ServerModeType;
import jeus.util.server.DomainContext;

public interface LauncherContext {

    DomainContext createDomainContext(String domainName, String domainHome);

    DomainContext currentDomain();

    String getJeusHome();

    void setServerName(String serverName);

    void setServerMode(ServerModeType serverMode);

    boolean isIndependentMode();

    String getServerLogDirPath();
}
