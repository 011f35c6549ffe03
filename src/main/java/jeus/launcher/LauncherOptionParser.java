/*
 * Extends the shared server option parser with launcher options: -f for the password file,
 * -cachelogin, and -dasurl for non-admin launches. It also collects the argument list forwarded to
 * the server process. checkArgumentsAndSetValues parses the arguments, then rejects leftovers,
 * help requests and bootNM on admin launches. After that it copies the arguments, minus the
 * launcher-only ones, into serverArgs. The launcher later appends more through addServerArg and
 * addServerOption.
 */
package jeus.launcher;

import java.util.ArrayList;
import java.util.List;

import jeus.util.console.ServerOptionParser;
import jeus.util.message.JeusMessageBundles;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class LauncherOptionParser extends ServerOptionParser {
    private static final String OPTION_NAME_DAS_URL = "dasurl";
    private static final String OPTION_NAME_CACHELOGIN = "cachelogin";
    private static final String OPTION_NAME_VERBOSE = "verbose";
    private static final String OPTION_NAME_FILE = "f";

    private ArrayList<String> serverArgs = new ArrayList<String>();
    private String dasUrl = null;
    private boolean isCacheLogin = false;
    private String filename = null;
    private String templateName = null;
    private boolean isSetVerbose = false;


    /**
     * The result depends on the admin flag, so setIsAdminServer must be called before parsing or
     * printing help.
     */
    @Override
    public Options getOptions() {
        Options options = super.getOptions();
        if (!this.isAdminServer()) {
            OptionBuilder.withArgName("das-url");
            OptionBuilder.hasArg();
            OptionBuilder.withDescription("das url");
            Option dasUrl = OptionBuilder.create(OPTION_NAME_DAS_URL);
            options.addOption(dasUrl);
        }

        OptionBuilder.withArgName("file-path");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("the password file path which has username and password");
        Option filename = OptionBuilder.create(OPTION_NAME_FILE);
        options.addOption(filename);

        options.addOption(OPTION_NAME_CACHELOGIN, false,
                "remember username and password for specific(or default) domain. further starting of JEUS Server contained in that domain need not username and password until logout via jeusadmin");

        return options;
    }

    public boolean checkArgumentsAndSetValues(String[] args) {
        CommandLine launcherCommandLine = null;
        try {
            launcherCommandLine = super.parseCommandLine(args);
        } catch (ParseException e) {
            System.out.println(JeusMessageBundles.getMessage(JeusMessage_Launcher._3) + e.getMessage());
            return false;
        }

        List<String> remains = launcherCommandLine.getArgList();
        // Leftover arguments are printed comma-separated without brackets, so [a, b] prints as "a,
        // b".
        if (remains.size() > 0) {
            String arguments = remains.toString();
            System.out.println(JeusMessageBundles.getMessage(JeusMessage_Launcher._5) +
                    arguments.substring(1, arguments.length() - 1));
            return false;
        }

        if (launcherCommandLine.hasOption("h")) {
            HelpFormatter formatter = new HelpFormatter();
            String console = (this.isAdminServer() ? "startDomainAdminServer" : "startManagedServer");
            formatter.printHelp(console, getOptions());
            return false;
        }


        //check error
        if (this.isAdminServer() && launcherCommandLine.hasOption("bootNM")) {
            System.out.println(JeusMessageBundles.getMessage(JeusMessage_Launcher._21));
            return false;
        }

        // A managed launch without -server only prints a message and goes on.
        if (!this.isAdminServer() && !launcherCommandLine.hasOption("server")) {
            System.out.println(JeusMessageBundles.getMessage(JeusMessage_Launcher._4));
        }

        this.isSetVerbose = launcherCommandLine.hasOption(OPTION_NAME_VERBOSE);

        // The dasurl, -f and -p options and their values are dropped, as is -cachelogin; every
        // other token is forwarded. For example,
        // ["-u","adm","-p","pw","-cachelogin","-server","s1"] yields ["-u","adm","-server","s1"].
        // The dasurl and cachelogin checks use endsWith, so any token ending in those words is
        // treated the same way.
        for (int i = 0; i < args.length; i++) {
            if (args[i].endsWith(OPTION_NAME_DAS_URL)) {
                i++;//skip the argument, too
            } else if (args[i].equals("-" + OPTION_NAME_FILE)) {
                i++;
            } else if (args[i].equals("-p")) {
                i++;
            } else if (args[i].endsWith(OPTION_NAME_CACHELOGIN)) {
                //skip
            } else {
                this.serverArgs.add(args[i]);
            }
        }

        return true;
    }

    @Override
    public void setValues(CommandLine commandLine) {
        super.setValues(commandLine);

        // Records the launcher-only options; filename and dasUrl stay null when their options are
        // absent.
        this.isCacheLogin = commandLine.hasOption(OPTION_NAME_CACHELOGIN);

        if (commandLine.hasOption(OPTION_NAME_FILE)) {
            this.filename = commandLine.getOptionValue(OPTION_NAME_FILE);
        }

        if (commandLine.hasOption(OPTION_NAME_DAS_URL)) {
            this.dasUrl = commandLine.getOptionValue(OPTION_NAME_DAS_URL);
        }
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getDasUrl() {
        return dasUrl;
    }

    public boolean isCacheLogin() {
        return this.isCacheLogin;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isSetVerbose() {
        return this.isSetVerbose;
    }

    /**
     * Does nothing when the exact "-option" token is already present, so a value given on the
     * command line wins; for example, an explicit -domain is kept.
     */
    public void addServerArg(String option, String arg) {
        String fullOption = "-" + option;
        if (!this.serverArgs.contains(fullOption)) {
            this.serverArgs.add(fullOption);
            this.serverArgs.add(arg);
        }
    }

    /**
     * Appends without checking, so repeated calls add duplicate flags.
     */
    public void addServerOption(String option) {
        this.serverArgs.add("-" + option);
    }

    /**
     * Returns the live list, which the command builder appends to the server command.
     */
    public ArrayList<String> getServerArgs() {
        return serverArgs;
    }
}
