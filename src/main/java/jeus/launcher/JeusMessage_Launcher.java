/*
 * Holds the launcher's message texts as constants keyed by number. Where a _LEVEL constant follows
 * a text, it is the java.util.logging level paired with that key. The texts with placeholders take
 * their arguments in the order the numbers give.
 */
package jeus.launcher;

import java.util.logging.Level;

/**
 * The launcher's messages, each in java.text.MessageFormat form.
 */
public class JeusMessage_Launcher {
    /**
     * Refusal text for a server that is neither the administration server nor its backup.
     */
    public static final String _2 = "Only the domain administration server or its backup may be started by this launcher.";
    public static final String _3 = "Invalid option: ";
    public static final String _4 = "No server name is given; use -server <server name>.";
    public static final String _5 = "Unknown arguments: ";
    /**
     * {0} is the server name and {1} the command; the embedded newline puts the command on a line
     * of its own.
     */
    public static final String _12 = "Starting the server [{0}] with the command:\n{1}";
    public static final Level _12_LEVEL = Level.INFO;
    public static final String _14 = "The server [{0}] is being started.";
    public static final Level _14_LEVEL = Level.INFO;
    public static final String _15 = "The domain descriptor of the domain [{0}] does not exist.";
    public static final String _21 = "The option -bootNM cannot be used for the domain administration server.";
    /**
     * Logged at SEVERE through _30_LEVEL, the case where the process ends before any state line.
     */
    public static final String _30 = "The server process ended without reporting its state.";
    public static final Level _30_LEVEL = Level.SEVERE;
    public static final Level _31_LEVEL = Level.SEVERE;
    public static final String _32 = "Starting the server process failed.";
    public static final Level _32_LEVEL = Level.SEVERE;
    /**
     * RUNNING and STANDBY each get their own text; _44 covers any other state.
     */
    public static final String _40 = "The server [{0}] is RUNNING.";
    public static final Level _40_LEVEL = Level.INFO;
    public static final String _42 = "The server [{0}] is STANDBY.";
    public static final Level _42_LEVEL = Level.INFO;
    /**
     * The arguments run state first, then server name, the reverse of the other server texts here.
     */
    public static final String _44 = "The server state is [{0}]: server [{1}].";
    public static final Level _44_LEVEL = Level.INFO;
    /**
     * WARNING, not SEVERE, since the text says the server goes on in INDEPENDENT mode from the
     * local files.
     */
    public static final String _52 = "Receiving the configuration from the domain administration server failed; the server starts in INDEPENDENT mode from the local configuration.";
    public static final Level _52_LEVEL = Level.WARNING;
    public static final String _54 = "The local configuration files are used.";
    public static final Level _54_LEVEL = Level.INFO;
    /**
     * {0} is the list of received files and {1} the administration server.
     */
    public static final String _56 = "The configuration files {0} were received from the domain administration server [{1}].";
    public static final Level _56_LEVEL = Level.INFO;
    public static final String _58 = "The configuration is the same as on the domain administration server.";
    public static final Level _58_LEVEL = Level.INFO;
    public static final String _60 = "The server [{0}] is not in the domain.";
    public static final String _62 = "The server [{0}] is the domain administration server; start it with the domain administration server launcher.";
    public static final String _64 = "The configuration file {0} does not exist.";
    /**
     * Pairs with _72 and _73, which cover a cache miss and missing credentials.
     */
    public static final String _70 = "A user name (-u) must be given with -cachelogin.";
    public static final String _72 = "No cached login was found for the user.";
    public static final String _73 = "No user name and password were given; use -u and -p, or -cachelogin.";
    public static final String _81 = "This server runs in production mode with a license that is not for production use.";
}
