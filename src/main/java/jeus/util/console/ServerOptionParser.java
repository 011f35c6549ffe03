/*
 * Parses the server boot options with Apache Commons CLI and keeps the values in fields that are
 * read through getters. parseCommandLine builds the option set, parses, then copies the values
 * with setValues. The admin-server flag is never taken from the command line and changes only
 * through setIsAdminServer, while the domain and user name can also be set directly.
 */
package jeus.util.console;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * The server's own boot options, which the launcher parses and forwards to the server process.
 */
public class ServerOptionParser {
    /**
     * These defaults stand until setValues or a setter runs.
     */
    private boolean isAdminServer = false;
    private String domainName = null;
    private String serverName = null;
    private String username = null;
    private String password = null;
    private boolean isVerbose = false;

    /**
     * A new Options on each call, so subclasses may add to it.
     */
    public Options getOptions() {
        Options options = new Options();
        options.addOption("domain", true, "the domain name");
        options.addOption("server", true, "the server name");
        options.addOption("u", true, "the user name");
        options.addOption("p", true, "the password");
        options.addOption("verbose", false, "print the server output on the console");
        // -h and -bootNM are accepted, but setValues keeps nothing for them; they are only on the
        // returned CommandLine.
        options.addOption("h", false, "print this help");
        options.addOption("bootNM", false, "start the node manager with the server");
        return options;
    }

    public CommandLine parseCommandLine(String[] args) throws ParseException {
        // DefaultParser throws ParseException on an unknown option or a missing option argument,
        // before any field changes.
        CommandLine commandLine = new DefaultParser().parse(getOptions(), args);
        setValues(commandLine);
        return commandLine;
    }

    /**
     * Every field it touches is overwritten, so an option absent from the line resets its field to
     * null or false and discards an earlier setter call.
     */
    public void setValues(CommandLine commandLine) {
        this.domainName = commandLine.getOptionValue("domain");
        this.serverName = commandLine.getOptionValue("server");
        this.username = commandLine.getOptionValue("u");
        this.password = commandLine.getOptionValue("p");
        this.isVerbose = commandLine.hasOption("verbose");
    }

    public boolean isAdminServer() {
        return isAdminServer;
    }

    public void setIsAdminServer(boolean isAdminServer) {
        this.isAdminServer = isAdminServer;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isVerbose() {
        return isVerbose;
    }
}
