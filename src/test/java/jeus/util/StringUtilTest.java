/*
 * Pins down StringUtil's text helpers through worked examples. These cover class names with
 * primitives and array suffixes, JVM array descriptors, XML encoding detection from bytes and from
 * text, splitting with limits, manifest class-path values, version comparison, comma-separated
 * properties, replacement and case conversion.
 */
package jeus.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StringUtilTest {
    private static final ClassLoader LOADER = StringUtilTest.class.getClassLoader();

    @Test
    public void classesFromTheirNames() throws Exception {
        // Primitive keywords resolve to their primitive classes, which Class.forName cannot load
        // by name.
        assertEquals(int.class, StringUtil.getClassFromString("int", LOADER));
        assertEquals(boolean.class, StringUtil.getClassFromString("boolean", LOADER));
        // Each "[]" suffix adds one array dimension.
        assertEquals(int[][].class, StringUtil.getClassFromString("int[][]", LOADER));
        assertEquals(double[].class, StringUtil.getClassFromString("double[]", LOADER));
        assertEquals(String[].class, StringUtil.getClassFromString("java.lang.String[]", LOADER));
        assertEquals(String.class, StringUtil.getClassFromString("java.lang.String", LOADER));

        assertArrayEquals(new Object[]{"int", 2}, StringUtil.getNormalizedClassName("[[I"));
        assertArrayEquals(new Object[]{"java.lang.String", 1}, StringUtil.getNormalizedClassName("[Ljava.lang.String;"));
        // A name that is not an array descriptor gives null rather than the name back.
        assertNull(StringUtil.getNormalizedClassName("java.lang.String"));
        try {
            // An unknown type letter such as Q is expected to throw a RuntimeException.
            StringUtil.getNormalizedClassName("[Q");
            fail("no such type");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void encodingOfXmlBytesAndText() {
        // The result is {encoding, has XML declaration}; an encoding attribute in the declaration
        // is returned as written.
        assertArrayEquals(new Object[]{"EUC-KR", true},
                StringUtil.getEncodingAndXmlDecl("<?xml version=\"1.0\" encoding=\"EUC-KR\"?><a/>".getBytes()));
        // A declaration without an encoding attribute gives UTF-8.
        assertArrayEquals(new Object[]{"UTF-8", true}, StringUtil.getEncodingAndXmlDecl("<?xml version='1.0'?>".getBytes()));
        // The FE FF byte order mark gives UTF-16; "<?" after it counts as a declaration.
        assertArrayEquals(new Object[]{"UTF-16", true},
                StringUtil.getEncodingAndXmlDecl(new byte[]{(byte) 0xFE, (byte) 0xFF, 0, '<', 0, '?'}));
        // The FF FE mark followed by "<a" gives UTF-16 with no declaration.
        assertArrayEquals(new Object[]{"UTF-16", false},
                StringUtil.getEncodingAndXmlDecl(new byte[]{(byte) 0xFF, (byte) 0xFE, '<', 0, 'a', 0}));
        // The UTF-8 mark EF BB BF followed by "<?" gives UTF-8 with a declaration.
        assertArrayEquals(new Object[]{"UTF-8", true},
                StringUtil.getEncodingAndXmlDecl(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '<', '?', 'x'}));
        // With no byte order mark, the pattern 0, '<', 0, '?' is still taken as UTF-16.
        assertArrayEquals(new Object[]{"UTF-16", true}, StringUtil.getEncodingAndXmlDecl(new byte[]{0, '<', 0, '?', 0, 'x'}));
        // No mark and no declaration gives null for both fields.
        assertArrayEquals(new Object[]{null, null}, StringUtil.getEncodingAndXmlDecl("<a></a>".getBytes(StandardCharsets.US_ASCII)));

        // The String form returns only the encoding name and accepts single quotes.
        assertEquals("ISO-8859-1", StringUtil.getEncodingAndXmlDecl("<?xml encoding='ISO-8859-1' ?><a/>"));
        // Without a declaration, the String form falls back to the file.encoding property.
        assertEquals(System.getProperty("file.encoding"), StringUtil.getEncodingAndXmlDecl("<a/>"));
    }

    @Test
    public void splitKeepsInnerEmptyFields() {
        assertArrayEquals(new String[]{"a", "", "b"}, StringUtil.split("a,,b", ','));
        // Worked cases: "a,,b" keeps its inner empty field, "a,," gives two fields and ",," gives
        // none.
        assertArrayEquals(new String[]{"a", ""}, StringUtil.split("a,,", ','));
        assertArrayEquals(new String[0], StringUtil.split(",,", ','));
        // A limit of 2 leaves the rest unsplit in the last field: "a:b:c" gives "a" and "b:c".
        assertArrayEquals(new String[]{"a", "b:c"}, StringUtil.split("a:b:c", ':', 2));
        // A leading empty field is kept, and a limit above the field count just yields the fields.
        assertArrayEquals(new String[]{"", "b"}, StringUtil.split(":b", ':', 3));
    }

    @Test
    public void manifestAttributesWithQuotedValues() {
        // Values are split on whitespace; double quotes keep a path with a space whole and are
        // stripped.
        assertEquals(List.of("lib/a.jar", "lib/my dir/b.jar", "c.jar"),
                StringUtil.parseAttributeInManifest("lib/a.jar \"lib/my dir/b.jar\" c.jar"));
        // Commas and tabs also separate values, and a trailing tab adds no empty value.
        assertEquals(List.of("a.jar", "b.jar"), StringUtil.parseAttributeInManifest("a.jar,b.jar\t"));
    }

    @Test
    public void versionsCompareSegmentBySegment() {
        // Segments compare as numbers, so 10 beats 9 where a text comparison would not.
        assertEquals(1, StringUtil.compareVersionString("1.10", "1.9"));
        // A version that is a prefix of another sorts first.
        assertEquals(-1, StringUtil.compareVersionString("1.2", "1.2.1"));
        assertEquals(1, StringUtil.compareVersionString("1.2.1", "1.2"));
        assertEquals(0, StringUtil.compareVersionString("6.0.1", "6.0.1"));
        // Only the sign is checked for non-numeric segments.
        assertTrue(StringUtil.compareVersionString("1.2.a", "1.2.b") < 0);
        // null sorts before any version, and any version after null.
        assertEquals(-1, StringUtil.compareVersionString(null, "1"));
        assertEquals(1, StringUtil.compareVersionString("1", null));
    }

    @Test
    public void propertiesWithContinuedValues() {
        Map<String, String> map = new HashMap<>();
        // A piece without '=' is joined to the previous value with its comma, so "a=1,2" keeps
        // "1,2"; spaces around keys and values are trimmed.
        StringUtil.setPropertiesToMap("a=1,2, b = 3", map);
        assertEquals(Map.of("a", "1,2", "b", "3"), map);
        try {
            // A first piece with no key has no value to join, so it is expected to throw, naming
            // that piece.
            StringUtil.setPropertiesToMap("1,a=2", map);
            fail("a value before any key");
        } catch (IllegalArgumentException expected) {
            assertEquals("The property is not correct : 1", expected.getMessage());
        }
    }

    @Test
    public void replaceAndCase() {
        // Every occurrence is replaced; text without the target comes back unchanged.
        assertEquals("a-b-c", StringUtil.replaceAll("a::b::c", "::", "-"));
        assertEquals("abc", StringUtil.replaceAll("abc", "x", "y"));
        assertEquals("ABC_Z", StringUtil.toUpperCase("abC_z"));
        assertEquals("abc_z", StringUtil.toLowerCase("ABc_Z"));
        // Case conversion covers non-ASCII letters too.
        assertEquals("ÄÖ", StringUtil.toUpperCase("äö"));
        assertEquals("äö", StringUtil.toLowerCase("ÄÖ"));
    }
}
