/*
 * Starts an admin server by reusing Launcher's init-then-start sequence and supplying the
 * descriptor step. That step loads the domain descriptor and marks the launch as dependent mode.
 * It then picks or checks the server name against the configured admin and backup admin names, and
 * finally resolves the login account.
 */
package jeus.launcher;

import jeus.server.ServerModeType;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;

/**
 * Launches the 2 type of daservers
 */
public class DomainAdminServerLauncher extends Launcher {

    /**
     * init returns null on rejected options, help output or any init failure, and then nothing is
     * started.
     */
    public static void main(String[] args) {
        Launcher l = new DomainAdminServerLauncher();
        LauncherOptionParser parser = l.init(args);
        if (parser == null) return;
        l.start(parser);
    }

    @Override
    boolean isAdminServer() {
        return true;
    }

    @Override
    protected void initDescriptor(LauncherOptionParser parser) throws Exception {
        initDomainType();
        // With DEPENDENT set, isIndependentMode reports false, so start does not forward the
        // independent option.
        launcherContext.setServerMode(ServerModeType.DEPENDENT);

        if (serverName == null) {
            // With no server option, the configured admin name is used, and both the file logger
            // and the forwarded server arguments switch to it.
            serverName = des.getAdminServerName();
            logger = JeusLogger.createDefaultFileLauncherLogger(domainName, serverName);
            parser.addServerArg("server", serverName);
        } else {
            verifyServerName(serverName);
        }
        processAccountInfo(domainContext, parser);
    }

    /**
     * Throws unless the name equals the admin or the backup admin name; a null backup name leaves
     * only the admin name as a match.
     */
    void verifyServerName(String sName) {
        String dasName = des.getAdminServerName();
        String backupDasName = des.getBackupAdminServerName();

        //on booting DAS server, user set the DAS server or BackupDAS server name to serverName
        if (!sName.equals(dasName) && !sName.equals(backupDasName))
            throw new JeusLauncherRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Launcher._2));
    }
}
