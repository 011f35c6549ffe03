/*
 * Covers JeusBootstrapPropertyValues' typed readers of system properties with their fallback
 * defaults, its record of names never read, and JeusBootstrapProperties' size and time parsers.
 * The tests set real JVM-wide system properties under jeus.test and other.test names and never
 * clear them, so each value a test relies on is set within that test; jeus.test.unset is never
 * set.
 */
package jeus.util.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Set;

import org.junit.Test;

public class JeusBootstrapPropertiesTest {

    @Test
    public void typedGettersFallBackToTheirDefaults() {
        System.setProperty("jeus.test.int", "42");
        System.setProperty("jeus.test.bad", "x");
        // An unset property gives the default.
        assertEquals(42, JeusBootstrapPropertyValues.getIntSystemProperty("jeus.test.int", 1));
        assertEquals(1, JeusBootstrapPropertyValues.getIntSystemProperty("jeus.test.unset", 1));
        // The unparsable "x" gives the default 7 here too.
        assertEquals(7, JeusBootstrapPropertyValues.getIntSystemPropertyWithoutCatchException("jeus.test.bad", 7));
        assertEquals(42L, JeusBootstrapPropertyValues.getLongSystemProperty("jeus.test.int", 1L));
        // A long that fails to parse gives the default.
        assertEquals(3L, JeusBootstrapPropertyValues.getLongSystemProperty("jeus.test.bad", 3L));
        // Delta 0 requires the parsed double to equal 42.0 exactly.
        assertEquals(42.0, JeusBootstrapPropertyValues.getDoubleSystemProperty("jeus.test.int", 0), 0);
        assertEquals(Long.valueOf(42), JeusBootstrapPropertyValues.getWrapperLongSystemProperty("jeus.test.int", 5L));
        // The one-argument wrapper form gives null when the property is unset.
        assertNull(JeusBootstrapPropertyValues.getWrapperLongSystemProperty("jeus.test.unset"));
        assertEquals("d", JeusBootstrapPropertyValues.getSystemProperty("jeus.test.unset", "d"));
        // With the property unset, this three-argument form returns its second argument.
        assertEquals("set", JeusBootstrapPropertyValues.getSystemProperty("jeus.test.unset", "set", "unset"));
        // The value is returned and also stored as a system property.
        assertEquals("fresh", JeusBootstrapPropertyValues.getAndSetSystemProperty("jeus.test.stored", "fresh"));
        assertEquals("fresh", System.getProperty("jeus.test.stored"));
    }

    @Test
    public void booleanValuesDependOnTheDefault() {
        System.setProperty("jeus.test.bool", "no");
        // "no" is not "false", so the default holds either way; case is ignored, so "FALSE"
        // overrides the default true below.
        assertTrue(JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.test.bool", true));
        assertFalse(JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.test.bool", false));
        System.setProperty("jeus.test.bool", "FALSE");
        assertFalse(JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.test.bool", true));
        System.setProperty("jeus.test.bool", "True");
        // "True" overrides the default false.
        assertTrue(JeusBootstrapPropertyValues.getBooleanParamValue("jeus.test.bool", false));
        assertTrue(JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.test.unset", true));
    }

    @Test
    public void directoryChoiceAndTwoPropertyValues() throws Exception {
        String dir = new File("target").getCanonicalPath();
        // A trailing separator is dropped, leaving the canonical path.
        System.setProperty("jeus.test.dir", dir + File.separator);
        assertEquals(dir, JeusBootstrapPropertyValues.getDirectorySystemProperty("jeus.test.dir", null));
        // An empty value counts as unset and gives the default.
        System.setProperty("jeus.test.dir", "");
        assertEquals("d", JeusBootstrapPropertyValues.getDirectorySystemProperty("jeus.test.dir", "d"));

        System.setProperty("jeus.test.choice", "YES");
        // "YES" matches the option "yes" without regard to case, and the option is returned as
        // written.
        assertEquals("yes", JeusBootstrapPropertyValues.getChoiceSystemProperty("jeus.test.choice", "yes", "no"));
        // When the value matches neither, the result is "no", the third argument.
        assertEquals("no", JeusBootstrapPropertyValues.getChoiceSystemProperty("jeus.test.choice", "maybe", "no"));

        System.setProperty("other.test.value", "other");
        // The first property wins when set; otherwise the second property's value is used, and the
        // default only when both are unset.
        assertEquals("other", JeusBootstrapPropertyValues.getValueFromTwoSystemProperty("jeus.test.unset", "other.test.value", "d"));
        System.setProperty("jeus.test.first", "first");
        assertEquals("first", JeusBootstrapPropertyValues.getValueFromTwoSystemProperty("jeus.test.first", "other.test.value", "d"));
        assertEquals("d", JeusBootstrapPropertyValues.getValueFromTwoSystemProperty("jeus.test.unset", "other.unset", "d"));
    }

    @Test
    public void missingPropertiesAreThoseNeverRead() {
        // jeusProperties is a static set of known names that the test fills directly.
        JeusBootstrapPropertyValues.jeusProperties.add("jeus.test.read");
        JeusBootstrapPropertyValues.jeusProperties.add("jeus.test.unread");
        JeusBootstrapPropertyValues.getSystemProperty("jeus.test.read");
        // Missing names are those registered but not read so far.
        Set<String> missing = JeusBootstrapPropertyValues.getMissingProperties();
        assertTrue(missing.contains("jeus.test.unread"));
        assertFalse(missing.contains("jeus.test.read"));
        // reads go on after the set is handed out
        assertEquals("d", JeusBootstrapPropertyValues.getSystemProperty("jeus.test.unset", "d"));
    }

    @Test
    public void sizesAndTimesWithSuffixes() {
        // k, M and G multiply by 1024, 1024² and 1024³; a bare number is taken as is, and null
        // gives 0.
        assertEquals(4096, JeusBootstrapProperties.parseSize("4k"));
        assertEquals(2 * 1024 * 1024, JeusBootstrapProperties.parseSize("2M"));
        assertEquals(1024 * 1024 * 1024, JeusBootstrapProperties.parseSize("1G"));
        assertEquals(17, JeusBootstrapProperties.parseSize("17"));
        assertEquals(0, JeusBootstrapProperties.parseSize(null));
        // In times, h is hours in milliseconds, 2 × 3600000. "2M" is read as minutes here, 120000,
        // though it means mega in parseSize; s is seconds, and a bare number stays as given.
        assertEquals(7200000L, JeusBootstrapProperties.parseTime("2h"));
        assertEquals(120000L, JeusBootstrapProperties.parseTime("2M"));
        assertEquals(3000L, JeusBootstrapProperties.parseTime("3s"));
        assertEquals(5L, JeusBootstrapProperties.parseTime("5"));
        // The static flag is expected to be true in this test run.
        assertTrue(JeusClassLoaderProperties.ALLOW_PARENT_RESOURCES);
    }
}
