/*
 * Sets up console output for the "jeus" logger, and provides the single-line formatter that the
 * launcher log file also uses. initializeLogger stores the JVM id that every later formatted line
 * shows, so records formatted before it runs show the empty default.
 */
package jeus.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class JeusLoggerUtil {

    private static String jvmId = "";

    /**
     * Console output for the "jeus" logger, one line a record.
     */
    public static void initializeLogger(String jvmId) {
        JeusLoggerUtil.jvmId = jvmId;
        Logger logger = JeusLogger.getLogger("jeus");
        // Removing earlier console handlers lets initializeLogger run repeatedly, as each
        // LauncherTestSupport.prepare does, without every record printing twice.
        for (Handler handler : logger.getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                logger.removeHandler(handler);
            }
        }
        ConsoleHandler consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(Level.ALL);
        consoleHandler.setFormatter(new LineFormatter());
        logger.addHandler(consoleHandler);
        // Turning off parent handlers keeps the root logger's own console handler from printing a
        // second, differently formatted copy.
        logger.setUseParentHandlers(false);
    }

    /**
     * [time] [level] [jvm id] [thread] message
     */
    static class LineFormatter extends Formatter {
        @Override
        public String format(LogRecord record) {
            StringBuilder line = new StringBuilder();
            // A fresh SimpleDateFormat per record keeps concurrent format calls apart, because
            // instances are not thread-safe; the thread shown is the one doing the formatting.
            line.append('[').append(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(record.getMillis())))
                    .append("] [").append(record.getLevel().getName())
                    .append("] [").append(jvmId)
                    .append("] [").append(Thread.currentThread().getName())
                    .append("] ").append(formatMessage(record)).append(System.lineSeparator());
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                line.append(trace);
            }
            return line.toString();
        }
    }
}
