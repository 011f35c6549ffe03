/*
 * Logger subclass used for the "jeus" logger, plus a factory that attaches an appending launcher
 * log file to it. getLogger registers a JeusLogger with the LogManager only when nothing exists
 * under the name, so the cast in createDefaultFileLauncherLogger holds only if no other Logger was
 * registered as "jeus" first. The varargs log override moves a trailing Throwable out of the
 * parameters and into the record, so handlers print its stack trace.
 */
package jeus.util.logging;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.client.container.ClientContextImpl;

public class JeusLogger extends Logger {

    private static final String LAUNCHER_LOG_FILE = "launcher.log";

    protected JeusLogger(String name) {
        // No resource bundle, so formatMessage uses the message text itself as the pattern.
        super(name, null);
    }

    /**
     * Returns the logger registered under the name, creating and registering a JeusLogger first.
     */
    public static synchronized Logger getLogger(String name) {
        LogManager logManager = LogManager.getLogManager();
        Logger logger = logManager.getLogger(name);
        if (logger == null) {
            logger = new JeusLogger(name);
            // Registering is what makes later lookups return this same instance; without it each
            // call would build a new logger.
            logManager.addLogger(logger);
        }
        return logger;
    }

    /**
     * The "jeus" logger, which then also writes the launcher log file of the server:
     * <jeus.home>/domains/<domain>/servers/<server>/logs/launcher.log.
     */
    public static JeusLogger createDefaultFileLauncherLogger(String domainName, String serverName) throws IOException {
        JeusLogger logger = (JeusLogger) getLogger("jeus");
        File logDir = new File(new ClientContextImpl().getDomainNameDir(domainName),
                "servers" + File.separator + serverName + File.separator + "logs");
        // The mkdirs result is not checked; if the folder cannot be made, the FileHandler
        // constructor below fails with an IOException.
        logDir.mkdirs();
        // Each call adds one more handler, so callers such as the tests remove and close it when
        // they are done.
        logger.addHandler(new FileHandler(new File(logDir, LAUNCHER_LOG_FILE).getPath()));
        return logger;
    }

    /**
     * A trailing Throwable among the parameters becomes the record's thrown.
     */
    @Override
    public void log(Level level, String msg, Object... params) {
        if (!isLoggable(level)) {
            return;
        }
        LogRecord record = new LogRecord(level, msg);
        record.setLoggerName(getName());
        // Example: params ("s1", "java -version", IOException) leaves ("s1", "java -version") as
        // the parameters and the exception as thrown, so {0} and {1} still line up.
        if (params.length > 0 && params[params.length - 1] instanceof Throwable) {
            record.setThrown((Throwable) params[params.length - 1]);
            params = Arrays.copyOf(params, params.length - 1);
        }
        record.setParameters(params);
        log(record);
    }

    public void flush() {
        for (Handler handler : getHandlers()) {
            handler.flush();
        }
    }
}
