/*
 * Immutable pair of a user name and a password, created only through makeSubject because the
 * constructor is private; ConfigurationSynchronizer sends both fields to the administration
 * server.
 */
package jeus.security.base;

/**
 * A user and the password that proves it.
 */
public class Subject {
    private final String username;
    private final String password;

    private Subject(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public static Subject makeSubject(String username, String password) {
        return new Subject(username, password);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
