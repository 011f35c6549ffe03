package jeus.util.message;

/**
 * Server messages, each in java.text.MessageFormat form.
 */
public class JeusMessage_Server1 {
    /**
     * {0} takes the first parameter given when the message is formatted.
     */
    public static final String _807 = "The domain descriptor is not a domain: {0}.";
}
