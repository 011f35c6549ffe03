package jeus.util.properties;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Every getter removes the name it reads from jeusProperties. Whatever is left over then lists
 * jeus.* properties that were set but never read.
 */
public class JeusBootstrapPropertyValues {
    public static final String fs = File.separator;

    public static final String lineSeparator = setStaticProperties("line.separator", "\r\n");
    public static final float JAVA_VERSION = Float.parseFloat(setStaticProperties("java.specification.version", "1.7"));
    /**
     * This falls back to EUC-KR only when file.encoding is unset or unreadable.
     */
    public static final String FILE_ENCODING = setStaticProperties("file.encoding", "EUC-KR");
    
    public static final String CURRENT_DIRECTORY = System.getProperty("user.dir");
    
    /**
     * This is filled in the static block below. It becomes null after the first call to
     * getMissingProperties.
     */
    protected static Set<String> jeusProperties = new HashSet<String>();
    
    private static String setStaticProperties(String name, String defaultValue) {
        String temp = null;
        try {
            temp = System.getProperty(name);
        } catch (SecurityException e) {
        }

        if (temp == null) {
            return defaultValue;
        }
        
        return temp;
    }
    
    static {
        try {
            Properties p = System.getProperties();
            String propertyName;
            for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
                propertyName = (String) e.nextElement();
                // Names ending in "log.level" are excluded because the log manager consumes them,
                // not these getters.
                if (propertyName.startsWith("jeus.") && !propertyName.endsWith("log.level")) {
                    jeusProperties.add(propertyName);
                }
            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Returns the jeus.* properties never read and stops tracking from then on. A second call
     * throws NullPointerException, since jeusProperties is null by then.
     */
    public static Set<String> getMissingProperties() {
        Set<String> missingProperties = new HashSet<String>(jeusProperties);
        jeusProperties = null;
        return missingProperties;
    }

    /**
     * <pre>
     * Helper method to safely get a property.
     * <pre>
     * @param propertyName the name of the property
     *     
     * @return Value found from propertyName, returns defaultValue if not found
     */
    public static String getSystemProperty(String propertyName, String defaultValue) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            String property = System.getProperty(propertyName);
            if (property == null) {
                return defaultValue;
            }
            return property;
        } catch (SecurityException ex) {
            return defaultValue;
        }
    }
    
    protected static void removeFromMissingPropertySet(String propertyName) {
        if (jeusProperties != null) {
            jeusProperties.remove(propertyName);
        }
    }
    
    public static String getSystemProperty(String propertyName) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            return System.getProperty(propertyName);
        } catch (SecurityException ex) {
            return null;
        }
    }
    
    /**
     * Returns the property if it is set. If it is unset, the result depends on whether jeus.home
     * was resolved at class init. On a SecurityException it returns defaultValue.
     */
    public static String getSystemProperty(String propertyName, String defaultValueIfJeusHomeSet, String defaultValue) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            String property = System.getProperty(propertyName);
            if (property != null) {
                return property;
            }
            
            if (JeusBootstrapProperties.JEUS_HOME == null) {
                return defaultValue;
            }
            
            return defaultValueIfJeusHomeSet;
        } catch (SecurityException ex) {
            return defaultValue;
        }
    }
    
    /**
     * <pre>
     * Helper method to safely get a property value with int type.
     * <pre>
     * @param propertyName the name of the property
     * @param defaultValue
     *     
     * @return Value found from propertyName, returns defaultValue if not found
     */
    public static int getIntSystemProperty(String propertyName, int defaultValue) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            String value = System.getProperty(propertyName);
            if (value == null) {
                return defaultValue;
            }
            
            // A malformed number throws NumberFormatException to the caller. Only
            // SecurityException falls back to the default.
            return Integer.parseInt(value);
        } catch (SecurityException ex) {
            return defaultValue;
        }
    }
    
    /**
     * Despite the name, a malformed number here returns defaultValue instead of throwing.
     */
    public static int getIntSystemPropertyWithoutCatchException(String propertyName, int defaultValue) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            String value = System.getProperty(propertyName);
            if (value == null) {
                return defaultValue;
            }
            
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ex) {
            }
            
            return defaultValue;
        } catch (SecurityException e) {
            return defaultValue;
        }
    }

    public static long getLongSystemProperty(String propertyName, long defaultValue) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            String value = System.getProperty(propertyName);
            if (value == null) {
                return defaultValue;
            }
            return Long.parseLong(value);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static double getDoubleSystemProperty(String propertyName, double defaultValue) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            String value = System.getProperty(propertyName);
            if (value == null) {
                return defaultValue;
            }
            return Double.parseDouble(value);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * <pre>
     * Helper method to get a property Long value.
     * 
     * @param propertyName
     * @param defaultValue
     *     
     * @return Value found, or defaultValue if not set
     */
    public static Long getWrapperLongSystemProperty(String propertyName, Long defaultValue) {
        Long property = getWrapperLongSystemProperty(propertyName);
        return property == null ? defaultValue : property;
    }
    
    /**
     * <pre>
     * Helper method to get a property Long value
     *     
     * @param propertyName
     * @return Value found, or null if not found.
     */
    public static Long getWrapperLongSystemProperty(String propertyName) {
        removeFromMissingPropertySet(propertyName);
        // There is no SecurityException handling here, and a malformed value throws
        // NumberFormatException.
        String property = System.getProperty(propertyName);
        if (property != null) {
            return Long.parseLong(property);
        } else {
            return null;
        }
    }

    /**
     * <pre>
     * Helper method to get a property boolean value
     * on defaultValue being true, check if value is not false.
     * this is to be used when defaultValue is true, except when explicitly specified otherwise ..
     * 
     * on defaultValue being false, check if value is true
     * this is to be used when defaultValue is false, unless specified otherwise explicitly as true..
     * <pre>
     * @param propertyName the name of the property
     * @param defaultValue
     * 
     * @return Value found from propertyName, returns defaultValue if property is not found
     *         or a security exception is thrown.
     */
    public static boolean getBooleanSystemProperty(String propertyName, boolean defaultValue) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            String value = System.getProperty(propertyName);
            if (value == null) {
                return defaultValue;
            }

            // With a true default, anything except "false" (case-insensitive) is true, so "no"
            // stays true. With a false default, only "true" gives true.
            if (defaultValue) {
                if (value.equalsIgnoreCase("false")) {
                    return false;
                } else {
                    return true;
                }
            } else {
                if (!value.equalsIgnoreCase("true")) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (SecurityException ex) {
            return defaultValue;
        }
    }

    /**
     * <pre>
     * Helper method to safely get a property.
     * If the property is not set, it is set to defaultValue.
     *     
     * @param propertyName
     * @param defaultValue
     * 
     * @return Value if exists, defaultValue if not exists
     *         or a security exception is thrown.
     */
    public static String getAndSetSystemProperty(String propertyName, String defaultValue) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            String property = System.getProperty(propertyName);
            if (property != null) {
                return property;
            }

            // This stores the default globally, so later reads see it. A null defaultValue makes
            // setProperty throw NullPointerException.
            System.setProperty(propertyName, defaultValue);
            return defaultValue;
        } catch (SecurityException ex) {
            return defaultValue;
        }
    }

    /**
     * <pre>
     * Helper method to safely check a property against a given value.
     *     
     * @param propertyName
     * @param checkValue
     * @param defaultValue
     * 
     * @return checkValue if the property equals it ignoring case, otherwise defaultValue
     *         (also when a security exception is thrown).
     */
    public static String getChoiceSystemProperty(String propertyName, String checkValue, String defaultValue) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            String property = System.getProperty(propertyName);
            // The returned value uses the caller's casing, not the property's.
            if (property != null && property.equalsIgnoreCase(checkValue)) {
                return checkValue;
            } else {
                return defaultValue;
            }
        } catch (SecurityException ex) {
            return defaultValue;
        }
    }

    /**
     * <pre>
     * Helper method to get a property value from two properties.
     * 
     * If jeusPropName has a value, that value is returned.
     * Otherwise, if nonJeusPropName has a value, that value is returned.
     * If neither has a value, defaultValue is returned.
     * 
     * @param jeusPropName
     * @param nonJeusPropName
     * @param defaultValue
     *     
     * @return Value if exists, defaultValue if not exists
     *         or a security exception is thrown.
     */
    public static String getValueFromTwoSystemProperty(String jeusPropName, String nonJeusPropName, String defaultValue) {
        // Only jeusPropName is removed from the missing-property set, so the non-jeus name is not
        // tracked.
        removeFromMissingPropertySet(jeusPropName);
        
        try {
            return System.getProperty(jeusPropName) != null ?
                   System.getProperty(jeusPropName) : System.getProperty(nonJeusPropName) != null ?
                                                      System.getProperty(nonJeusPropName) : defaultValue;
        } catch (SecurityException ex) {
            return defaultValue;
        }
    }

    /**
     * <pre>
     * Helper method to safely get a directory property. A trailing file separator
     * is removed and the canonical path is returned where possible.
     * 
     * @param propertyName the name of the property
     * @param defaultValue
     *     
     * @return Value found from propertyName, returns defaultValue if property is not found
     */
    public static String getDirectorySystemProperty(String propertyName, String defaultValue) {
        removeFromMissingPropertySet(propertyName);
        
        try {
            String directory = System.getProperty(propertyName);
            if (directory == null || directory.equals("")) {
                return defaultValue;
            }
            
            // Drops a single trailing separator, e.g. "/opt/jeus/" becomes "/opt/jeus". If the
            // value is just "/", this leaves an empty string, which canonicalizes to the working
            // directory.
            int index = directory.lastIndexOf(fs) + 1;
            if (directory.length() == index) {
                directory = directory.substring(0, index - 1);
            }

            // Try to get the canonical path.
            try {
                // If canonicalization fails, the trimmed path is kept.
                directory = new File(directory).getCanonicalPath();
            } catch (IOException e) {
            }

            return directory;
        } catch (SecurityException ex) {
            return defaultValue;
        }
    }

    /**
     * Get a boolean value of parameter.
     * Note that on defaultValue being true, check if value is not false.
     * this is to be used when defaultValue is true, except when explicitly specified otherwise ..
     * on defaultValue being false, check if value is true
     * this is to be used when defaultValue is false, unless specified otherwise
     * explicitly as true..
     *
     * @param _targetValue
     * @param defaultValue
     */
    public static boolean getBooleanParamValue(String _targetValue, boolean defaultValue) {
        return getBooleanSystemProperty(_targetValue, defaultValue);
    }

    /**
     * <pre>
     * Get an int value of parameter.
     * </pre>
     *
     * @param _targetValue
     * @param defaultValue
     */
    public static int getIntParamValue(String _targetValue, int defaultValue) {
        return getIntSystemProperty(_targetValue, defaultValue);
    }

    /**
     * Get a long value of parameter.
     *
     * @param _targetValue
     * @param defaultValue
     */
    public static long getLongParamValue(String _targetValue, long defaultValue) {
        return getLongSystemProperty(_targetValue, defaultValue);
    }
    
    public static URL makeUrlFromPath(String filePath) throws MalformedURLException {
        File f = new File(filePath);
        return f.toURI().toURL();
    }
}
