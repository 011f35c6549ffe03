/*
 * Checked exception ConfigurationSynchronizer throws when the administration server reports an
 * unknown server.
 */
package jeus.server.exceptions;

public class ServerNotExistException extends Exception {

    public ServerNotExistException(String message) {
        super(message);
    }
}
