package jeus.util.message;

import java.text.MessageFormat;

public class JeusMessageBundles {

    /**
     * Formats a message constant with its parameters.
     */
    public static String getMessage(String message, Object... params) {
        // Single quotes quote text, so "it''s" prints one quote. Numbers are formatted with the
        // locale's grouping.
        return MessageFormat.format(message, params);
    }
}
