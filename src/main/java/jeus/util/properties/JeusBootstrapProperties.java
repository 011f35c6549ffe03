/*
 * Reads boot-time system properties once, during class initialization, into public static
 * constants, using the lookup helpers inherited from JeusBootstrapPropertyValues. Each of those
 * lookups also removes the name from that class's set of unread "jeus." properties. The superclass
 * is initialized first; field initializers and the static block then run in source order. The
 * constants declared above are therefore set before the block assigns JEUS_URL_PREFIX, JDK_HOME
 * and the launcher fields.
 */
package jeus.util.properties;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import jeus.util.StringUtil;

public class JeusBootstrapProperties extends JeusBootstrapPropertyValues {

    protected static int parseSize(String value) {
        if (value == null) {
            return 0;
        }
        int multiplier;
        value = StringUtil.toUpperCase(value);

        if (value.endsWith("G")) {
            multiplier = 1024 * 1024 * 1024;
        } else if (value.endsWith("M")) {
            multiplier = 1024 * 1024;
        } else if (value.endsWith("K")) {
            multiplier = 1024;
        } else {
            multiplier = 1;
        }
        // The suffix is cut off only when one was recognized: "512m" becomes "512M", multiplier
        // 1048576, result 536870912. Null gives 0, and a non-numeric body throws
        // NumberFormatException.
        return multiplier * Integer.valueOf(value.substring(0, value.length() - (multiplier > 1 ? 1 : 0))).intValue();
    }

    protected static long parseTime(String value) {
        if (value == null) {
            return 0L;
        }
        int multiplier;
        value = StringUtil.toUpperCase(value);

        // Here "M" means minutes, unlike parseSize: "5m" gives 5 * 60000 = 300000 ms, and a bare
        // "250" is taken as 250 ms.
        if (value.endsWith("H")) {
            multiplier = 3600 * 1000;
        } else if (value.endsWith("M")) {
            multiplier = 60 * 1000;
        } else if (value.endsWith("S")) {
            multiplier = 1000;
        } else {
            multiplier = 1;
        }
        return multiplier * Integer.valueOf(value.substring(0, value.length() - (multiplier > 1 ? 1 : 0))).intValue();
    }

    public static final String JEUS_HOME = getDirectorySystemProperty("jeus.home", null);

    public static final String SERVER_CLASSPATH = getSystemProperty("jeus.classloader.append.class.path");
    public static final String SERVER_LIB_PATH = getSystemProperty("jeus.classloader.append.dirs");
    public static final String SERVER_EXPLODED_LIB_PATH = getSystemProperty("jeus.classloader.append.dirs.autoexplode");
    public static final String PREPEND_CLASSPATH = getSystemProperty("jeus.prepend.class.path", null);

    public static String JEUS_URL_PREFIX;

    public static final boolean PRINT_CLASSPATH = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.boot.printclasspath", false);
    /**
     * Because the default is true, any value other than "false" (case ignored) keeps this on.
     */
    public static final boolean PRINT_PATCHINFO = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.tool.console.patchinfo", true);
    public static final boolean IGNORE_PATCH_OVERLAP = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.boot.ignorepatchoverlap", false);
    public static final boolean PRINT_LICENSE_INFOMATION = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.boot.printlicenseinfo", false);

    public static final String JDK_HOME;
    /**
     * The comparison is lexicographic on strings: "1.8.0_292" and "11.0.2" sort after "1.7.0" and
     * give true, while "1.6.0_45" gives false.
     */
    public static final boolean isJDK7 = (System.getProperty("java.version").compareTo("1.7.0") >= 0);

    public static final String JEUS_LAUNCHER_LOG_HOME;
    public static final String JEUS_LAUNCHER_LOG_HOME_INTACT;

    public static final Boolean JEUS_CONSOLE_AUTO_SET_SERVER;


    static {
    	
        // An explicit jeus.file.urlprefix is used verbatim. Otherwise the prefix comes from
        // jeus.home, or from "." when jeus.home is unset.
        String urlPrefix = getSystemProperty("jeus.file.urlprefix", null);
        if (urlPrefix == null) {
            URL url = null;
            try {
                String path = getSystemProperty("jeus.home");
                if (path == null) {
                    path = ".";
                }

                File file = new File(path);
                if (file != null) {
                    url = file.toURI().toURL();
                }
            } catch (SecurityException | MalformedURLException e) {
            }
            // Without a usable URL, fall back to a platform-specific file URL prefix
            if (url == null) {
                String property = System.getProperty("os.name");
                // Any os.name starting with "Windows", or equal to "windows" in any case, selects
                // the three-slash form.
                if (property != null && (property.startsWith("Windows") || property.equalsIgnoreCase("windows"))) {
                    JEUS_URL_PREFIX = "file:///";
                } else {
                    JEUS_URL_PREFIX = "file://localhost/";
                }
            } else {
                JEUS_URL_PREFIX = url.getProtocol() + "://" + url.getAuthority() + "/";
            }
        } else {
            JEUS_URL_PREFIX = urlPrefix;
        }

        String jdkHome = getSystemProperty("jeus.jdk.home", null);
        if (jdkHome == null) {
            String jrePath = getSystemProperty("java.home");
            if (jrePath != null) {
                // Without jeus.jdk.home, the JDK home is java.home with its last path segment
                // removed, e.g. "/opt/jdk/jre" becomes "/opt/jdk".
                jdkHome = jrePath.substring(0, jrePath.lastIndexOf(fs.charAt(0)));
            }
        }

        JDK_HOME = jdkHome;

        // Both launcher paths lose a trailing separator and are canonicalized where possible; a
        // missing or empty value yields null.
        JEUS_LAUNCHER_LOG_HOME = getDirectorySystemProperty("jeus.launcher.log.home", null);
        JEUS_LAUNCHER_LOG_HOME_INTACT = getDirectorySystemProperty("jeus.launcher.log.home.intact", null);

        // True only when the property equals "true", ignoring case; any other value gives false.
        JEUS_CONSOLE_AUTO_SET_SERVER =
                getBooleanSystemProperty("jeus.console.auto.setserver", false);
    }
}
