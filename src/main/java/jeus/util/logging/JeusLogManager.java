/*
 * Applies levels from system properties to newly registered loggers outside the "jeus" namespace.
 * The constructor copies each readable system property named "…log.level" (but not "jeus…") into
 * additionalProps. addLogger consults that table for every newly registered logger. The inherited
 * reset is disabled, so only jeusReset clears the configuration, and a boot property can hide
 * "jeus" loggers from getLoggerNames.
 */
package jeus.util.logging;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import jeus.util.properties.JeusBootstrapProperties;

public class JeusLogManager extends LogManager {

    /**
     * Static map of every logger passed to addLogger, keyed by name; a later logger with the same
     * name replaces the entry, even when the super call rejected it.
     */
    private static HashMap<String, Logger> loggerContainer = new HashMap<String, Logger>();
    private Properties additionalProps = new Properties();

    public JeusLogManager() {
        super();

        // If reading system properties throws SecurityException, the table stays empty and no
        // predefined level is ever applied.
        try {
            Properties p = System.getProperties();
            String propertyName;
            for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
                propertyName = (String) e.nextElement();
                if (!propertyName.startsWith("jeus")) {
                    if (propertyName.endsWith("log.level")) {
                        additionalProps.setProperty(propertyName, System.getProperty(propertyName));
                    }
                }
            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Intentionally does nothing; use jeusReset() to actually reset the log manager.
     */
    @Override
    public void reset() throws SecurityException {
    }

    public void jeusReset() {
        super.reset();
    }

    @Override
    public synchronized boolean addLogger(Logger logger) {
        boolean add = super.addLogger(logger);
        loggerContainer.put(logger.getName(), logger);
        // Only a newly registered logger gets a level, so re-adding an existing name leaves its
        // level alone.
        if (add && !logger.getName().startsWith("jeus")) {
            setPredefinedLoggerLevel(logger);
        }
        return add;
    }

    private void setPredefinedLoggerLevel(Logger logger) {
        String loggerName = logger.getName();

        Level loggerLevel = getPredefinedLoggerLevel(loggerName);
        if (loggerLevel != null) {
            logger.setLevel(loggerLevel);
            return;
        }

        // With no entry for the exact name, drop the last dotted segment until an ancestor has
        // one: "a.b.c" tries "a.b", then "a", and stops once no dot is left.
        int ix;
        do {
            ix = loggerName.lastIndexOf(".");
            if (ix < 0) {
                return;
            }
            loggerName = loggerName.substring(0, ix);
            loggerLevel = getPredefinedLoggerLevel(loggerName);
        } while (loggerLevel == null);

        //Because parent logger level is set, creating parent is enough
        Logger.getLogger(loggerName);
    }

    private Level getPredefinedLoggerLevel(String loggerName) {
        if (additionalProps.isEmpty() ||
                loggerName == null || loggerName.equals("")) {
            return null;
        }
        // "a.b.log.level" wins over "a.b.level"; Level.parse throws IllegalArgumentException on an
        // unknown value, and that propagates out of addLogger.
        String logLevel = additionalProps.getProperty(loggerName + ".log.level");
        if (logLevel != null) {
            return Level.parse(logLevel);
        }

        logLevel = additionalProps.getProperty(loggerName + ".level");
        if (logLevel != null) {
            return Level.parse(logLevel);
        }
        return null;
    }

    @Override
    public Enumeration<String> getLoggerNames() {
        String propertyName = "jeus.logging.prevent.logback.resetJUL";
        // When true, names starting with "jeus" are dropped, and the rest come back as Hashtable
        // keys, so the inherited order is lost; getAllLoggerNames stays unfiltered.
        if (JeusBootstrapProperties.getBooleanSystemProperty(propertyName, false)) {
            Enumeration<String> e = super.getLoggerNames();
            Hashtable<String, Logger> table = new Hashtable<String, Logger>();

            while (e.hasMoreElements()) {
                String loggerName = e.nextElement();
                if (loggerName.startsWith("jeus")) {
                    continue;
                }

                table.put(loggerName, getLogger(loggerName));
            }
            return table.keys();
        }
        return super.getLoggerNames();
    }

    public Enumeration<String> getAllLoggerNames() {
       return super.getLoggerNames();
    }
}
