/*
 * Launcher-side context that records the server mode and server name and builds the server log
 * directory from them; the mode stays INDEPENDENT until setServerMode changes it.
 */
package jeus.launcher;

import java.io.File;

import jeus.client.container.ClientContextImpl;
import jeus.server.ServerModeType;
import jeus.util.launcher.LauncherContext;

public class LauncherContextImpl extends ClientContextImpl implements LauncherContext {

    private ServerModeType serverModeType = ServerModeType.INDEPENDENT;

    private String serverName;

    @Override
    public void setServerMode(ServerModeType serverMode) {
        this.serverModeType = serverMode;
    }

    @Override
    public boolean isIndependentMode() {
        return ServerModeType.INDEPENDENT.equals(serverModeType);
    }

    @Override
    public String getServerLogDirPath() {
        // For server "s1" this gives <domain dir>/servers/s1/logs; before setServerName is called,
        // the name segment reads "null".
        return getDomainNameDir(currentDomain().getName())
                + File.separator + "servers" + File.separator + serverName + File.separator + "logs";
    }

    @Override
    public void setServerName(String servername) {
        this.serverName = servername;
    }
}
