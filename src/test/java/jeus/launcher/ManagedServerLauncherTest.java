/*
 * Tests the managed-server launcher's configuration download and its descriptor checks. Before
 * each test, a domain "das" with managed server server1 is written under jeus.home. A
 * DasConfigurationService created with admin and pw is started on a loopback port, and its address
 * is passed through -dasurl. updateXmls returns DEPENDENT when the configuration came from that
 * service and INDEPENDENT when the launcher fell back to local files. Download tests use a
 * temporary domain home, so received files do not land in the shared domain folders.
 */
package jeus.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import jeus.server.ServerModeType;
import jeus.server.exceptions.DomainNotExistException;
import jeus.server.filetransfer.DasConfigurationService;
import jeus.util.JeusRuntimeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagedServerLauncherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerSocket dasSocket;
    private String dasUrl;

    @Before
    public void startDas() throws IOException {
        LauncherTestSupport.writeDomain(LauncherTestSupport.domainDir("das"), "<server><name>server1</name></server>");
        // Port 0 lets the system pick a free port; the backlog is 50 and the socket listens only
        // on the loopback address.
        dasSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        dasUrl = "127.0.0.1:" + dasSocket.getLocalPort();
        // The service runs on its own thread; closing the socket after each test is the only
        // shutdown the test performs.
        new Thread(new DasConfigurationService(dasSocket, "admin", "pw")).start();
    }

    @After
    public void stopDas() throws IOException {
        dasSocket.close();
    }

    /**
     * Set by launcher() and read by updateXmls and assertServerRefused, so those must follow a
     * launcher() call in the same test.
     */
    private LauncherOptionParser parser;

    private ManagedServerLauncher launcher(String domainHome, String... args) {
        ManagedServerLauncher launcher = new ManagedServerLauncher();
        // A null domainHome puts the domain under jeus.home; otherwise the given folder is the
        // domain home.
        parser = LauncherTestSupport.prepare(launcher, domainHome, args);
        return launcher;
    }

    private ServerModeType updateXmls(ManagedServerLauncher launcher) throws Exception {
        return launcher.updateXmls(parser);
    }

    @Test
    public void configurationIsDownloadedFromTheAdminServer() throws Exception {
        String home = folder.newFolder("managed").getPath();
        List<String> log = LauncherTestSupport.captureLog();
        String[] args = {"-domain", "das", "-server", "server1", "-u", "admin", "-p", "pw", "-dasurl", dasUrl};

        // Starting from an empty temporary home, domain.xml is received from the service, and the
        // log names the received files and the service address.
        assertEquals(ServerModeType.DEPENDENT, updateXmls(launcher(home, args)));
        assertTrue(new File(home, "config/domain.xml").isFile());
        assertTrue(log.toString(), log.contains("The configuration files [domain.xml] were received from the domain "
                + "administration server [" + dasUrl + "]."));

        // the files of the local security domains are asked for too
        File accounts = new File(home, "config/security/SYSTEM_DOMAIN/accounts.xml");
        accounts.getParentFile().mkdirs();
        // The second download must replace this stale content with the service's "<accounts/>".
        Files.writeString(accounts.toPath(), "<accounts>old</accounts>");
        assertEquals(ServerModeType.DEPENDENT, updateXmls(launcher(home, args)));
        assertEquals("<accounts/>", Files.readString(accounts.toPath()));

        // A third run against the same home still returns DEPENDENT and is expected to log message
        // _58.
        assertEquals(ServerModeType.DEPENDENT, updateXmls(launcher(home, args)));
        assertTrue(log.contains(JeusMessage_Launcher._58));
    }

    @Test
    public void refusedLoginFallsBackToTheLocalConfiguration() throws Exception {
        String home = folder.newFolder("local").getPath();
        // The local domain already holds server1, so the fallback has a configuration to use.
        LauncherTestSupport.writeDomain(home, "<server><name>server1</name></server>");
        List<String> log = LauncherTestSupport.captureLog();
        String[] args = {"-domain", "das", "-server", "server1", "-u", "admin", "-p", "wrong", "-dasurl", dasUrl};

        // With the wrong password the service refuses the login; the launcher logs _52 and _54,
        // uses the local files and returns INDEPENDENT.
        assertEquals(ServerModeType.INDEPENDENT, updateXmls(launcher(home, args)));
        assertTrue(log.contains(JeusMessage_Launcher._52));
        assertTrue(log.contains(JeusMessage_Launcher._54));

        // Without accounts.xml the fallback cannot load the local security domain, and updateXmls
        // throws FileNotFoundException instead of returning a mode.
        Files.delete(new File(home, "config/security/SYSTEM_DOMAIN/accounts.xml").toPath());
        try {
            updateXmls(launcher(home, args));
            fail("accounts.xml is missing");
        } catch (FileNotFoundException expected) {
            assertTrue(expected.getMessage().endsWith("accounts.xml does not exist."));
        }
    }

    @Test
    public void unknownDomainSurfaces() throws Exception {
        String home = folder.newFolder("nodomain").getPath();
        try {
            // The service holds only domain "das", so asking for another domain surfaces as
            // DomainNotExistException naming it.
            updateXmls(launcher(home, "-domain", "nosuchdomain", "-server", "server1", "-u", "admin", "-p", "pw",
                    "-dasurl", dasUrl));
            fail("the admin server serves no such domain");
        } catch (DomainNotExistException expected) {
            assertTrue(expected.getMessage().contains("nosuchdomain"));
        }
    }

    @Test
    public void serverMustBeAManagedServerOfTheDomain() throws Exception {
        // server2 is not in domain.xml and adminServer is the domain's admin server, so
        // initDescriptor must refuse each one with exactly these messages.
        assertServerRefused("server2", "The server [server2] is not in the domain.");
        assertServerRefused("adminServer", "The server [adminServer] is the domain administration server;"
                + " start it with the domain administration server launcher.");
    }

    private void assertServerRefused(String serverName, String message) throws Exception {
        // No -dasurl and a null home, so initDescriptor reads the domain "das" that startDas wrote
        // under jeus.home.
        ManagedServerLauncher launcher = launcher(null, "-domain", "das", "-server", serverName, "-u", "admin", "-p", "pw");
        try {
            launcher.initDescriptor(parser);
            fail(serverName + " was accepted");
        } catch (JeusRuntimeException expected) {
            assertEquals(message, expected.getMessage());
        }
    }
}
