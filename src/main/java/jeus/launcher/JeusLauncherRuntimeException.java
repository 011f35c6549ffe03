package jeus.launcher;

/**
 * Runtime Exception which is thrown when Launcher Error occurs on starting server
 */
public class JeusLauncherRuntimeException extends RuntimeException {

    /**
     * Unchecked, so it can be thrown through code that declares no exceptions.
     */
    public JeusLauncherRuntimeException(String message) {
        super(message);
    }

    public JeusLauncherRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
