/*
 * Static master-password state for the secret key file. init registers the security provider and
 * rereads the key file's digest line. isProtected and masterPasswordValidation check against that
 * digest, while inputMasterPassword or setMasterPassword store the accepted password that
 * getPasswordForSecretKey returns. The state is shared by the whole JVM, so the digest from the
 * last init stays until the next init.
 */
package jeus.util.security.encrypt;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.List;

/**
 * The secret key file, secret.key in the key directory, is protected by a master password when it
 * holds a line "master-password-sha256:" followed by the hex SHA-256 digest of that password.
 */
public class EncryptionUtil {
    public static final String SECRET_KEY_FILE_NAME = "secret.key";
    private static final String MASTER_PASSWORD_DIGEST_KEY = "master-password-sha256:";

    private static String masterPasswordDigest = null;
    private static String masterPassword = null;

    public static synchronized void init(String keyDir, Provider provider) throws IOException {
        // Adding the provider only when none has its name keeps repeated init calls from adding it
        // again.
        if (Security.getProvider(provider.getName()) == null) {
            Security.addProvider(provider);
        }
        // Resetting first means a key file that is gone, or that lacks the digest line, leaves the
        // key unprotected instead of keeping the old digest.
        masterPasswordDigest = null;
        File keyFile = new File(keyDir, SECRET_KEY_FILE_NAME);
        if (keyFile.isFile()) {
            List<String> lines = Files.readAllLines(keyFile.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                // When several lines carry the prefix, the last one wins; trim drops a trailing
                // carriage return or spaces.
                if (line.startsWith(MASTER_PASSWORD_DIGEST_KEY)) {
                    masterPasswordDigest = line.substring(MASTER_PASSWORD_DIGEST_KEY.length()).trim();
                }
            }
        }
    }

    public static boolean isProtected() {
        return masterPasswordDigest != null;
    }

    /**
     * The comparison ignores case, so an uppercase hex digest in the file still matches sha256's
     * lowercase output; the result is false when the key is unprotected or the password is null.
     */
    public static boolean masterPasswordValidation(String password) {
        return isProtected() && password != null && masterPasswordDigest.equalsIgnoreCase(sha256(password));
    }

    public static void setMasterPassword(String password) {
        masterPassword = password;
    }

    public static String getPasswordForSecretKey() {
        return masterPassword;
    }

    /**
     * Reads the master password from the console, or from standard input when there is none.
     */
    public static void inputMasterPassword(PrintStream out, PrintStream err) throws IOException {
        out.print("Enter the master password: ");
        out.flush();
        Console console = System.console();
        // At end of standard input readLine returns null, and validation rejects it.
        String password = console != null ? new String(console.readPassword())
                : new BufferedReader(new InputStreamReader(System.in)).readLine();
        // A wrong password only prints a message, and the stored master password keeps whatever
        // value it had before.
        if (masterPasswordValidation(password)) {
            setMasterPassword(password);
        } else {
            err.println("The master password is not correct.");
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, so the 32-byte digest gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not reached on a conforming
            // runtime.
            throw new IllegalStateException(e);
        }
    }
}
