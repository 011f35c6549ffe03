package jeus.util;

import jeus.util.message.JeusMessageBundles;

/**
 * Unchecked exception whose message is a message constant formatted with its parameters.
 */
public class JeusRuntimeException extends RuntimeException {

    /**
     * Give a message constant and its parameters; getMessage returns the formatted text.
     */
    public JeusRuntimeException(String message, Object... params) {
        super(JeusMessageBundles.getMessage(message, params));
    }
}
