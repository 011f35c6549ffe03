/*
 * End-to-end tests of the launchers against domains written under the test jeus.home. They cover
 * init stopping early, finding the current domain from the working directory, the launcher log
 * file format, the cached-login round trip and its errors, and full starts of an admin and a
 * managed server. For those starts, the logged command line, the final state and the password file
 * are checked. Most tests build launchers through LauncherTestSupport.prepare and watch them
 * through captureLog, which records every formatted message. Domain folders and the launcher
 * logger are shared across tests, so tests that reuse a name such as "accounts" write the domain
 * again first.
 */
package jeus.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;

import jeus.client.container.ClientContextImpl;
import jeus.management.j2ee.JeusServerState;
import jeus.server.exceptions.UserNotDefinedException;
import jeus.util.logging.JeusLogger;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.util.properties.JeusBootstrapProperties;

import org.junit.Test;

public class LauncherTest {

    @Test
    public void initStopsWhenTheLicenseIsRefused() throws IOException {
        // init returning null rather than a parser is how the test sees that start-up stopped
        // early.
        writeDomain("licensed", "");
        assertNull(new DomainAdminServerLauncher().init(new String[]{"-domain", "licensed", "-u", "a", "-p", "b"}));
    }

    @Test
    public void currentDomainIsTheOneHoldingTheWorkingDirectory() throws IOException {
        String userDir = System.getProperty("user.dir");
        // The working directory is set to a server folder two levels below the domain home, so
        // createDomainContext, given neither name nor home, has to derive the domain from the
        // path.
        File serverDir = new File(LauncherTestSupport.domainDir("current"), "servers/s1");
        serverDir.mkdirs();
        try {
            System.setProperty("user.dir", serverDir.getPath());
            assertEquals("current", new ClientContextImpl().createDomainContext(null, null).getName());
            // jeus.home itself lies outside every domain, so this call must throw
            // IllegalStateException; fail runs only if it does not.
            System.setProperty("user.dir", JeusBootstrapProperties.JEUS_HOME);
            new ClientContextImpl().createDomainContext(null, null);
            fail("no domain holds jeus.home");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("not in a domain"));
        } finally {
            // user.dir is JVM-wide, so restoring it in finally keeps later tests from resolving
            // paths against the server folder.
            System.setProperty("user.dir", userDir);
        }
    }

    @Test
    public void launcherLogFileHoldsFormattedMessages() throws IOException {
        JeusLogger logger = JeusLogger.createDefaultFileLauncherLogger("logging", "s1");
        // JeusLogger.log turns the trailing IOException into the record's thrown, leaving "s1" and
        // the command as the two message parameters.
        logger.log(Level.INFO, JeusMessage_Launcher._12, "s1", "java -version", new IOException("trailing"));
        logger.flush();
        String log = Files.readString(new File(LauncherTestSupport.domainDir("logging"), "servers/s1/logs/launcher.log").toPath());
        // The expected text follows LineFormatter's layout, with "launcher" as the jvm id and the
        // test running on the main thread.
        assertTrue(log, log.contains("[INFO] [launcher] [main] Starting the server [s1] with the command:"));
        assertTrue(log, log.contains("java.io.IOException: trailing"));
        // Removing and closing the file handler releases launcher.log and stops later tests from
        // writing into it.
        for (java.util.logging.Handler handler : logger.getHandlers()) {
            if (handler instanceof jeus.util.logging.FileHandler) {
                logger.removeHandler(handler);
                handler.close();
            }
        }
    }

    @Test
    public void cachedLoginIsWrittenThenRead() throws Exception {
        writeDomain("accounts", "");
        // The first launcher writes this cache file, and the second reads it back.
        File cache = new File(LauncherTestSupport.domainDir("accounts"), "login.cache");
        List<String> log = LauncherTestSupport.captureLog();
        Launcher first = new DomainAdminServerLauncher();
        LauncherOptionParser parser = LauncherTestSupport.prepare(first, null, "-domain", "accounts",
                "-server", "adminServer", "-cachelogin", "-u", "admin", "-p", "secret", "-f", cache.getPath());
        // With -cachelogin, -u, -p and -f, processAccountInfo writes the login to the cache and
        // logs message _79 with the file's path.
        first.processAccountInfo(first.domainContext, parser);
        assertTrue(log.contains("The login was cached in " + cache.getPath() + "."));

        Launcher second = new DomainAdminServerLauncher();
        parser = LauncherTestSupport.prepare(second, null, "-domain", "accounts", "-server", "adminServer",
                "-cachelogin", "-u", "admin", "-f", cache.getPath());
        // The second run passes no -p, so the password can only come from the cache the first run
        // wrote.
        second.processAccountInfo(second.domainContext, parser);
        assertEquals("secret", second.password);
        String passwordFile = second.domainContext.getPasswordFilePath("adminServer");
        // processAccountInfo also writes the server's password file, whose content starts with
        // "user_password:" followed by the cached password.
        assertTrue(Files.readString(new File(passwordFile).toPath()).startsWith("user_password:secret"));
        // The user name from the command line is passed on in the server arguments.
        assertTrue(parser.getServerArgs().containsAll(List.of("-u", "admin")));
    }

    @Test
    public void loginErrors() throws Exception {
        writeDomain("accounts", "");
        // No test writes empty.cache, so a cache lookup finds no login there.
        String cache = new File(LauncherTestSupport.domainDir("accounts"), "empty.cache").getPath();
        // -p without -u expects _70, a user that the cache lacks expects _72, and -f alone without
        // -cachelogin expects _73.
        assertUserNotDefined(JeusMessage_Launcher._70, "-cachelogin", "-p", "secret", "-f", cache);
        assertUserNotDefined(JeusMessage_Launcher._72, "-cachelogin", "-u", "nobody", "-f", cache);
        assertUserNotDefined(JeusMessage_Launcher._73, "-f", cache);
    }

    private static void assertUserNotDefined(String message, String... args) throws IOException {
        Launcher launcher = new DomainAdminServerLauncher();
        // The four fixed arguments, naming domain "accounts" and server "adminServer", go first,
        // so the cases differ only in their account options.
        String[] all = new String[args.length + 4];
        System.arraycopy(new String[]{"-domain", "accounts", "-server", "adminServer"}, 0, all, 0, 4);
        System.arraycopy(args, 0, all, 4, args.length);
        LauncherOptionParser parser = LauncherTestSupport.prepare(launcher, null, all);
        try {
            launcher.processAccountInfo(launcher.domainContext, parser);
            fail("no user");
        } catch (UserNotDefinedException expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    @Test
    public void adminServerStartsWithTheMasterPasswordAndReportsRunning() throws Exception {
        writeDomain("admin", "");
        // Placing secret.key in jeus.home's bin folder with a digest line makes the key protected
        // during this start.
        File keyFile = new File(JeusBootstrapProperties.JEUS_HOME, "bin/" + EncryptionUtil.SECRET_KEY_FILE_NAME);
        keyFile.getParentFile().mkdirs();
        // the SHA-256 of "master", the master password the tests' system property gives
        Files.writeString(keyFile.toPath(),
                "master-password-sha256:fc613b4dfd6736a7bd268c8a0e74ed0d1c04a959f59dd74ef2874983fd443fc9\n");
        List<String> log = LauncherTestSupport.captureLog();
        Launcher launcher = new DomainAdminServerLauncher();
        try {
            launcher.start(LauncherTestSupport.prepare(launcher, null, "-domain", "admin", "-u", "admin", "-p", "pw", "-verbose"));
        } finally {
            // Deleting the key in finally keeps later EncryptionUtil.init calls in other tests
            // from seeing a protected key.
            keyFile.delete();
        }
        assertFalse(EncryptionUtil.masterPasswordValidation("wrong"));
        // serverState holds the last state the launcher observed from the started server process.
        assertEquals(JeusServerState.RUNNING, launcher.serverState);
        assertTrue(log.contains("The server [adminServer] is RUNNING."));
        String command = commandOf(log);
        assertTrue(command, command.contains("-Djeus.test.javaargs=true -Djeus.home="));
        // The command ends with the server class and its arguments: the user's -domain, -u and
        // -verbose, then the -server adminServer that the launcher adds. -p is absent, and the
        // trailing space is part of the expected text.
        assertTrue(command, command.endsWith("jeus.server.DomainAdminServer -domain admin -u admin -verbose -server adminServer "));
        // After start returns, the password file used to hand the login to the server is gone.
        assertFalse(new File(launcher.domainContext.getPasswordFilePath("adminServer")).exists());
    }

    @Test
    public void managedServerStartsIndependentAndReportsStandby() throws Exception {
        // server1's jvm-option is expected at the head of the Java options, before
        // -Djeus.test.javaargs and -Djeus.home.
        writeDomain("managed", "<server><name>server1</name><jvm-config><jvm-option>-Djeus.standin.standby=true"
                + "</jvm-option></jvm-config><user-interceptor><jeus-classloader-append-dirs>/lib/extra"
                + "</jeus-classloader-append-dirs></user-interceptor></server>");
        List<String> log = LauncherTestSupport.captureLog();
        ManagedServerLauncher launcher = new ManagedServerLauncher();
        launcher.start(LauncherTestSupport.prepare(launcher, null, "-domain", "managed", "-server", "server1",
                "-u", "admin", "-p", "pw", "-verbose"));
        // The expected state here is STANDBY rather than RUNNING, which goes with the standby jvm
        // option given to server1.
        assertEquals(JeusServerState.STANDBY, launcher.serverState);
        assertTrue(log.contains("The server [server1] is STANDBY."));
        String command = commandOf(log);
        assertTrue(command, command.contains("-Djeus.standin.standby=true -Djeus.test.javaargs=true -Djeus.home="));
        // No -dasurl was given, and the launcher appends -independent after the user's arguments.
        assertTrue(command, command.endsWith("jeus.server.ManagedServer -domain managed -server server1 -u admin -verbose -independent "));
    }

    @Test
    public void serverEndingWithoutStateIsReported() throws Exception {
        writeDomain("broken", "").toString();
        // domain.xml is replaced with one in which adminServer carries an unrecognized JVM option,
        // so the server JVM cannot start and never reports a state.
        Files.writeString(new File(LauncherTestSupport.domainDir("broken"), "config/domain.xml").toPath(),
                "<domain><admin-server-name>adminServer</admin-server-name><servers><server><name>adminServer</name>"
                        + "<jvm-config><jvm-option>-XX:+NoSuchJvmOption</jvm-option></jvm-config></server></servers>"
                        + "<security-manager><security-domains/></security-manager></domain>");
        List<String> log = LauncherTestSupport.captureLog();
        Launcher launcher = new DomainAdminServerLauncher();
        launcher.start(LauncherTestSupport.prepare(launcher, null, "-domain", "broken", "-u", "admin", "-p", "pw", "-verbose"));
        // When the process ends without reporting a state, start logs message _30 and the state is
        // left as SHUTDOWN.
        assertTrue(log.contains(JeusMessage_Launcher._30));
        assertEquals(JeusServerState.SHUTDOWN, launcher.serverState);
        // The password file is removed even when the start fails.
        assertFalse(new File(launcher.domainContext.getPasswordFilePath("adminServer")).exists());
    }

    /**
     * Finds the first message starting with "Starting the server [" and returns the command:
     * everything after that message's first line break.
     */
    private static String commandOf(List<String> log) {
        for (String message : log) {
            if (message.startsWith("Starting the server [")) {
                // Example: "Starting the server [s1] with the command:\njava ..." yields "java
                // ...".
                return message.substring(message.indexOf('\n') + 1);
            }
        }
        throw new AssertionError("no command logged: " + log);
    }

    /**
     * Returns the name so callers can use it as the domain name; domainDir places the domain under
     * jeus.home's domains folder.
     */
    private static String writeDomain(String name, String servers) throws IOException {
        LauncherTestSupport.writeDomain(LauncherTestSupport.domainDir(name), servers);
        return name;
    }
}
