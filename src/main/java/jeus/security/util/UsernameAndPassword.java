/*
 * Immutable user name and password pair; LoginCacheFile.get returns one for a cached login.
 */
package jeus.security.util;

public class UsernameAndPassword {
    private final String username;
    private final String password;

    public UsernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
