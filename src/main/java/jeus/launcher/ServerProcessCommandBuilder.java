/*
 * Assembles the argument list that launches a server JVM from a ServerOptionReader: an optional
 * preceding command, the java binary of the launcher's own Java installation, the descriptor's JVM
 * options and class-path settings, fixed system properties, the launcher's class path, and the
 * admin or managed main class. build fills the single list this builder holds and returns it.
 * getCommandArray copies whatever that list holds at the moment, so it reflects the last build
 * plus anything the caller appended.
 */
package jeus.launcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeus.util.StringUtil;
import jeus.util.properties.JeusBootstrapProperties;

/**
 * Builds the command that starts a server process.
 */
public class ServerProcessCommandBuilder {
    public static final String ADMIN_SERVER_MAIN_CLASS = "jeus.server.DomainAdminServer";
    public static final String MANAGED_SERVER_MAIN_CLASS = "jeus.server.ManagedServer";
    /**
     * The system property through which the server gets its log home.
     */
    public static final String SERVER_LOG_HOME_PROPERTY = "jeus.server.log.home";

    private final String domainName;
    private final boolean isAdminServer;
    /**
     * Reused across builds: build clears it first, so a list returned earlier changes on the next
     * build.
     */
    private final List<String> command = new ArrayList<String>();

    public ServerProcessCommandBuilder(String domainName, boolean isAdminServer) {
        this.domainName = domainName;
        this.isAdminServer = isAdminServer;
    }

    /**
     * Returns the live command list, to which the caller may append the server arguments.
     * Without the preceding command, the server's own JVM is the first word.
     */
    public List<String> build(ServerOptionReader reader, boolean withoutPrecedingCommand) {
        command.clear();
        if (!withoutPrecedingCommand && reader.getPrecedingCommand() != null) {
            // The preceding command is tokenized into separate words so that it and its own
            // arguments stand before java as distinct arguments.
            Collections.addAll(command, StringUtil.getTokenizedStringArray(reader.getPrecedingCommand()));
        }
        // The server runs on the same Java installation as the launcher, found through java.home.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(reader.getJvmOptionList());
        if (reader.getBootClassloaderAppendClassPath() != null) {
            command.add("-Xbootclasspath/a:" + reader.getBootClassloaderAppendClassPath());
        }
        if (reader.getJeusClassloaderAppendClassPath() != null) {
            command.add("-Djeus.classloader.append.class.path=" + reader.getJeusClassloaderAppendClassPath());
        }
        if (reader.getJeusClassloaderAppendDirs() != null) {
            command.add("-Djeus.classloader.append.dirs=" + reader.getJeusClassloaderAppendDirs());
        }
        // Unlike the other settings this is tested for empty, not null, so the reader must return
        // a non-null string here.
        if (!reader.getProfileClassOptionName().isEmpty()) {
            command.add(reader.getProfileClassOptionName());
        }
        command.add("-Djeus.home=" + JeusBootstrapProperties.JEUS_HOME);
        // See getServerLogHome for the fallback order.
        command.add("-D" + SERVER_LOG_HOME_PROPERTY + "=" + getServerLogHome(reader));
        command.add("-Djava.util.logging.manager=jeus.util.logging.JeusLogManager");
        command.add("-classpath");
        // The launcher's own class path is passed on unchanged.
        command.add(System.getProperty("java.class.path"));
        command.add(isAdminServer ? ADMIN_SERVER_MAIN_CLASS : MANAGED_SERVER_MAIN_CLASS);
        return command;
    }

    public String[] getCommandArray() {
        return command.toArray(new String[command.size()]);
    }

    /**
     * The server's log-home, else <domain-log-home>/<domain>/<server>, else the default log home.
     */
    private String getServerLogHome(ServerOptionReader reader) {
        // A server log home is used as given, with no domain or server folder appended; e.g. with
        // none set, domain log home /logs, domain d1 and server s1 give /logs/d1/s1, and with
        // neither set the default log home is used.
        if (reader.getServerLogHome() != null) {
            return reader.getServerLogHome();
        }
        if (reader.getDomainLogHome() != null) {
            return reader.getDomainLogHome() + File.separator + domainName + File.separator + reader.getServerName();
        }
        return reader.getDefaultLogHome();
    }
}
