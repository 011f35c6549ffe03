/*
 * Checked exception that carries only a message about an undefined user.
 */
package jeus.server.exceptions;

public class UserNotDefinedException extends Exception {

    public UserNotDefinedException(String message) {
        super(message);
    }
}
