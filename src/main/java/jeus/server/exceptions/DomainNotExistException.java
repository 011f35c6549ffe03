/*
 * Checked exception ConfigurationSynchronizer throws when the administration server reports an
 * unknown domain.
 */
package jeus.server.exceptions;

public class DomainNotExistException extends Exception {

    public DomainNotExistException(String message) {
        super(message);
    }
}
