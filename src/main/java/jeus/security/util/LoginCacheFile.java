/*
 * Reads and writes cached passwords, keyed by domain and user, in a properties file. Each call
 * loads the whole file again, so get and add see changes made between calls.
 */
package jeus.security.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The cached logins: a properties file with one entry per domain and user, "<domain>/<user>" =
 * password.
 */
public class LoginCacheFile {
    public static final String DEFAULT_CACHE_FILE_PATH = System.getProperty("user.home") + File.separator
            + ".jeus_login_cache";

    public static UsernameAndPassword get(String path, String domainName, String username) throws IOException {
        String password = load(path).getProperty(domainName + "/" + username);
        // Null when there is no entry, which includes the case where the file does not exist.
        return password == null ? null : new UsernameAndPassword(username, password);
    }

    public static void add(String path, String domainName, String username, String password) throws IOException {
        Properties logins = load(path);
        logins.setProperty(domainName + "/" + username, password);
        File file = new File(path);
        // Parent folders are created so that a new cache file can be written; the whole set is
        // rewritten, keeping other users' entries.
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            logins.store(out, "cached logins");
        }
    }

    private static Properties load(String path) throws IOException {
        Properties logins = new Properties();
        // A missing file gives an empty set rather than an error.
        if (new File(path).isFile()) {
            try (InputStream in = new FileInputStream(path)) {
                logins.load(in);
            }
        }
        return logins;
    }
}
