/*
 * Formats an error message pattern with its parameters by delegating to JeusMessageBundles.
 */
package jeus.util.logging.message;

import jeus.util.message.JeusMessageBundles;

public class ErrorMsgManager {

    public static String getErrorStringMessage(String message, Object... params) {
        return JeusMessageBundles.getMessage(message, params);
    }
}
