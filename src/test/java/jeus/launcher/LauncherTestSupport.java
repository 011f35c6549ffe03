package jeus.launcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import jeus.util.logging.JeusLoggerUtil;
import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.server.JeusEnvironment;

/**
 * Domains under the tests' jeus.home, and launchers set up as Launcher.init does once the licence
 * is accepted.
 */
class LauncherTestSupport {

    static String domainDir(String domainName) {
        return JeusBootstrapProperties.JEUS_HOME + File.separator + "domains" + File.separator + domainName;
    }

    /**
     * Writes domain.xml with the admin server "adminServer", the given server elements and the
     * security domain SYSTEM_DOMAIN, whose accounts and policies files are written too.
     */
    static void writeDomain(String domainHome, String servers) throws IOException {
        File config = new File(domainHome, "config");
        // Files.writeString doesn't create folders, so the security folder is made first, which
        // also makes config.
        new File(config, "security/SYSTEM_DOMAIN").mkdirs();
        // adminServer is always the admin server. The given server elements are inserted verbatim
        // after it.
        Files.writeString(new File(config, "domain.xml").toPath(), "<domain><admin-server-name>adminServer"
                + "</admin-server-name><servers><server><name>adminServer</name></server>" + servers
                + "</servers><security-manager><security-domains><security-domain><name>SYSTEM_DOMAIN</name>"
                + "</security-domain></security-domains></security-manager></domain>");
        Files.writeString(new File(config, "security/SYSTEM_DOMAIN/accounts.xml").toPath(), "<accounts/>");
        Files.writeString(new File(config, "security/SYSTEM_DOMAIN/policies.xml").toPath(), "<policies/>");
    }

    /**
     * Parses the arguments and sets the launcher up as init does after the licence check, with
     * the domain at domainHome (null: under jeus.home).
     */
    static LauncherOptionParser prepare(Launcher launcher, String domainHome, String... args) {
        LauncherOptionParser parser = new LauncherOptionParser();
        // Set before parsing, because the admin server rejects options such as -bootNM and -dasurl
        // that a managed server takes.
        parser.setIsAdminServer(launcher.isAdminServer());
        if (!parser.checkArgumentsAndSetValues(args)) {
            // A rejected command line becomes an exception, so the test fails here and not later.
            throw new IllegalArgumentException("rejected: " + String.join(" ", args));
        }
        launcher.domainName = parser.getDomainName();
        launcher.serverName = parser.getServerName();
        launcher.username = parser.getUsername();
        launcher.password = parser.getPassword();
        launcher.launcherContext = new LauncherContextImpl();
        launcher.domainContext = launcher.launcherContext.createDomainContext(launcher.domainName, domainHome);
        // Code that reads JeusEnvironment.currentLauncherContext then sees this launcher's
        // context.
        JeusEnvironment.init(launcher.launcherContext, JeusEnvironment.ContextType.LauncherContext);
        // Runs on every prepare; it replaces the console handler rather than adding one.
        JeusLoggerUtil.initializeLogger("launcher");
        return parser;
    }

    /**
     * Collects the launcher's log messages, formatted, from now on.
     */
    static List<String> captureLog() {
        List<String> messages = new ArrayList<String>();
        // The handler is never removed, so each call's list keeps collecting for the rest of the
        // JVM.
        Launcher.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Messages are formatted with MessageFormat, as the launcher's log lines are, so
                // tests can compare whole messages.
                messages.add(MessageFormat.format(record.getMessage(), record.getParameters()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return messages;
    }
}
