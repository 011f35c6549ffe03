/*
 * Security message patterns, each paired with the level it is logged at; {0} takes the login cache
 * file path.
 */
package jeus.util.message;

import java.util.logging.Level;

/**
 * Security messages, each in java.text.MessageFormat form.
 */
public class JeusMessage_Security {
    public static final String _77 = "Writing the login cache file {0} failed.";
    public static final Level _77_LEVEL = Level.WARNING;
    public static final String _79 = "The login was cached in {0}.";
    public static final Level _79_LEVEL = Level.INFO;
}
