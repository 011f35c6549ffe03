/*
 * Checks how JeusLogManager treats loggers added to it. A "<name>.log.level" system property
 * presets the level of a logger with that exact name, and reset() leaves levels alone while
 * jeusReset() clears them. Loggers under "jeus." disappear from getLoggerNames, but not from
 * getAllLoggerNames, once jeus.logging.prevent.logback.resetJUL is true. Each test builds its own
 * manager, and clear() removes the properties afterwards so that one test's settings do not reach
 * the next.
 */
package jeus.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

public class JeusLogManagerTest {

    private static Logger logger(String name) {
        // An anonymous subclass reaches Logger's protected constructor, giving a logger with no
        // resource bundle that is not registered anywhere until a test adds it.
        return new Logger(name, null) {
        };
    }

    @After
    public void clear() {
        // These system properties are global to the JVM, so they are cleared after every test.
        System.clearProperty("org.sample.log.level");
        System.clearProperty("com.other.level");
        System.clearProperty("jeus.logging.prevent.logback.resetJUL");
    }

    @Test
    public void predefinedLevelsApplyToNonJeusLoggers() {
        // The properties are set before the manager is built and before loggers are added.
        System.setProperty("org.sample.log.level", "FINE");
        System.setProperty("com.other.level", "WARNING");
        JeusLogManager manager = new JeusLogManager();

        Logger sample = logger("org.sample");
        manager.addLogger(sample);
        assertEquals(Level.FINE, sample.getLevel());

        // the level of the first dotted parent with a setting is set on that parent, not here
        Logger child = logger("org.sample.deep.child");
        manager.addLogger(child);
        assertNull(child.getLevel());

        Logger jeus = logger("jeus.org.sample");
        manager.addLogger(jeus);
        assertNull(jeus.getLevel());

        // only "<name>.log.level" names are captured
        Logger other = logger("com.other");
        manager.addLogger(other);
        assertNull(other.getLevel());
    }

    @Test
    public void resetOnlyThroughJeusReset() {
        JeusLogManager manager = new JeusLogManager();
        Logger logger = logger("org.reset");
        logger.setLevel(Level.FINEST);
        manager.addLogger(logger);
        // reset() is expected to leave the FINEST level in place, while jeusReset() below clears
        // it to null.
        manager.reset();
        assertEquals(Level.FINEST, logger.getLevel());
        manager.jeusReset();
        assertNull(logger.getLevel());
    }

    @Test
    public void jeusLoggersHiddenOnRequest() {
        JeusLogManager manager = new JeusLogManager();
        Logger jeus = logger("jeus.hidden");
        Logger other = logger("org.shown");
        manager.addLogger(jeus);
        manager.addLogger(other);
        assertTrue(Collections.list(manager.getLoggerNames()).contains("jeus.hidden"));
        // The property is set after the loggers were added and still takes effect on the next
        // getLoggerNames call.
        System.setProperty("jeus.logging.prevent.logback.resetJUL", "true");
        assertFalse(Collections.list(manager.getLoggerNames()).contains("jeus.hidden"));
        assertTrue(Collections.list(manager.getLoggerNames()).contains("org.shown"));
        // getAllLoggerNames is expected to list every added logger whatever the property says.
        assertTrue(Collections.list(manager.getAllLoggerNames()).contains("jeus.hidden"));
    }
}
