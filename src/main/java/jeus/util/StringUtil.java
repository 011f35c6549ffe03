/*
 * Static string helpers for the server code: class-name and array-type conversion between source
 * form and JVM descriptor form, XML encoding detection from a declaration or byte-order mark,
 * manifest attribute and comma-list parsing, length-prefixed string I/O, case conversion,
 * splitting and version comparison. The class has no instance state, and no method depends on
 * another being called first. Several helpers feed each other: the byte-array encoding check first
 * tries the declaration parser and only then inspects the leading bytes, and the string overloads
 * of case conversion apply the char overloads to each character.
 */
package jeus.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import jeus.util.properties.JeusBootstrapPropertyValues;

public class StringUtil {

	/**
	 * Appended after every line written by writeStringBuffer.
	 */
	public final static String lineSeparator = JeusBootstrapPropertyValues.lineSeparator;

	private static final String DOUBLE_QUOTATION = "\"";
    private static final String COMMA = ",";
    private static final String COLON = ":";
    private static final String SEMI_COLON = ";";
    private static final String SPACE = " ";
    private static final String WHITE_SPACE = " \t\n\r\f";
    /**
     * Used with returned delimiters in parseAttributeInManifest, so each quote, comma, colon,
     * semicolon and whitespace character comes back as its own one-character token.
     */
    private static final String DELIMITERS = DOUBLE_QUOTATION + COMMA + COLON + SEMI_COLON + WHITE_SPACE;

    private static final String VERSION_SEPARATOR = ".";

	private StringUtil() {
	}
	
	/**
	 * Only the first length entries are checked, so length above candidate.length throws
	 * ArrayIndexOutOfBoundsException, and a null target throws NullPointerException once length is
	 * positive.
	 */
	public static boolean isMemberOf(String target,
			String[] candidate, int length) {
		for (int i = 0; i < length; i++) {
			if (target.equals(candidate[i]))
				return true;
		}
		return false;
	}

	public static boolean isMemberOf(String target,
			String[] candidate) {
		return isMemberOf(target, candidate, candidate.length);
	}
	
	/**
	 * Keeps the text after the last dot, for example "a.b.C" gives "C"; a string without a dot is
	 * returned unchanged.
	 */
	public static String cutPackagePart(String s) {
		int index = s.lastIndexOf('.');
		if (index == -1)
			return s;
		else
			return s.substring(index + 1);
	}
	
	/**
	 * Strips array levels and appends one "[]" per level, so String[][] gives
	 * "java.lang.String[][]"; '$' becomes '.' so a nested class reads as Outer.Inner.
	 */
	public static String getTypeDeclaration(Class cls) {
		String arraySuffix = "";
		while (cls.isArray()) {
			cls = cls.getComponentType();
			arraySuffix += "[]";
		}
		return cls.getName().replace('$', '.') + arraySuffix;
	}
	
	/**
	 * Uses this class's own toUpperCase(char) on the first character only; an empty string is
	 * returned as given.
	 */
	public static String getUpperLeadString(String target) {
		if (target.length() > 0) {
			char[] temp = target.toCharArray();
			temp[0] = toUpperCase(temp[0]);
			return new String(temp);
		} else
			return target;
	}

	public static String getLowerLeadString(String target) {
		if (target.length() > 0) {
			char[] temp = target.toCharArray();
			temp[0] = toLowerCase(temp[0]);
			return new String(temp);
		} else
			return target;
	}
	
	/**
	 * When there is no dot, lastIndexOf gives -1 and substring(0) returns the whole name.
	 */
	public static String getClassName(String ejbBeanClassName) {
		int index = ejbBeanClassName.lastIndexOf('.');
		return ejbBeanClassName.substring(index + 1);
	}
	
	/**
	 * Converts source-style names to what Class.forName accepts: "int[][]" becomes "[[I" and
	 * "java.lang.String[]" becomes "[Ljava.lang.String;", while a plain primitive name returns the
	 * matching TYPE constant. The class is loaded without being initialized.
	 */
	public static Class getClassFromString(String s, ClassLoader loader) throws ClassNotFoundException {
		StringBuilder classString = new StringBuilder();
		
		int nameIndex = s.indexOf("[");
		String className;
		boolean isArray = false;
		if (nameIndex >= 0) {
			className = s.substring(0, nameIndex);
			isArray = true;
		} else {
			className = s;
		}
		
		// Starting at -2 makes the first search begin at 0; each "[]" found adds one '[' to the
		// descriptor prefix.
		int index = -2;
		while ((index = s.indexOf("[]", index + 2)) != -1) {
			classString.append('[');
		}
				
		if (className.equals("boolean")) {
			if (!isArray)
				return Boolean.TYPE;
			classString.append('Z');
			className = classString.toString();
		} else if (className.equals("byte")) { 
			if (!isArray)
				return Byte.TYPE;
			classString.append('B');
			className = classString.toString();
		} else if (className.equals("char")) { 
			if (!isArray)
				return Character.TYPE;
			classString.append('C');
			className = classString.toString();
		} else if (className.equals("short")) { 
			if (!isArray)
				return Short.TYPE;
			classString.append('S');
			className = classString.toString();
		} else if (className.equals("int")) { 
			if (!isArray)
				return Integer.TYPE;
			classString.append('I');
			className = classString.toString();
		} else if (className.equals("long")) { 
			if (!isArray)
				return Long.TYPE;
			classString.append('J');
			className = classString.toString();
		} else if (className.equals("float")) { 
			if (!isArray)
				return Float.TYPE;
			classString.append('F');
			className = classString.toString();
		} else if (className.equals("double")) { 
			if (!isArray)
				return Double.TYPE;
			classString.append('D');
			className = classString.toString();
		} else {
			// Object arrays need the L...; wrapping; a non-array class name is passed through as
			// given.
			if (isArray)
				className = classString.append('L').append(className).append(';').toString();
		}
		
		return Class.forName(className, false, loader);
	}
	
	/**
	 * Tokenizes the given string along spaces.
	 *
	 * @param    content    a <code>String</code> to be tokenized.
	 * @return an array of tokenized strings.
	 */
	public static String[] getTokenizedStringArray(String content) {
		return getTokenizedStringArray(content, " ");
	}

	/**
	 * A null content yields an empty array instead of an exception; consecutive delimiters produce
	 * no empty tokens.
	 */
	public static String[] getTokenizedStringArray(String content, String delim) {
		ArrayList<String> list = new ArrayList<String>();
		if (content != null) {
			StringTokenizer st = new StringTokenizer(content, delim);
			while (st.hasMoreTokens()) {
				list.add(st.nextToken());
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public static boolean isStartWith(String code, String[] list) {
		for (String item : list) {
			if (code.startsWith(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The comma-separated tokens come first, then addList in its order; empty tokens between
	 * commas are skipped by StringTokenizer.
	 */
	public static String[] makeArrayFromCommaString(String s, String[] addList) {
		StringTokenizer st = new StringTokenizer(s, ",");
		ArrayList<String> list = new ArrayList<String>();

		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}

		if (addList != null && addList.length > 0) {
			Collections.addAll(list, addList);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Splits on commas and stores key=value pairs trimmed; a token without '=' is glued back onto
	 * the previous value, so "a=1,b=2,3" stores a as "1" and b as "2,3". A first token without '='
	 * throws IllegalArgumentException.
	 */
	public static void setPropertiesToMap(String value, Map prop) {
		StringTokenizer st = new StringTokenizer(value, ",");
		int index = -1;
		String key = null;
		String val = null;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			index = token.indexOf('=');
			if (index >= 0) {
				key = token.substring(0, index).trim();
				val = token.substring(index + 1).trim();
				prop.put(key, val);
			} else { // may be , separated value string
				if (key == null || val == null)
					throw new IllegalArgumentException("The property is not correct : " + token);
				val += "," + token;
				prop.put(key, val);
			}
		}
	}

	/**
	 * return encoding String and xml declaration flag
	 * 
	 */
	public static Object[] getEncodingAndXmlDecl(byte[] b) {
		// The declared encoding is read from the bytes decoded with the platform default charset.
		String encodingAndXmlDecl = getEncodingAndXmlDeclInternal(new String(b));
		// A declared encoding takes precedence over any byte-order mark or byte pattern below.
		if (encodingAndXmlDecl != null)
			return new Object[] { encodingAndXmlDecl, Boolean.TRUE };

		// From here at least six bytes are read, so a shorter array without a readable declaration
		// throws ArrayIndexOutOfBoundsException. The result is always two elements: encoding name
		// and Boolean for whether a declaration is present, or both null when nothing matches.
		Boolean hasXMLDecl = Boolean.FALSE;
		int byte0 = (b[0]) & 0xFF;
		int byte1 = (b[1]) & 0xFF;
		int byte2 = (b[2]) & 0xFF;
		int byte3 = (b[3]) & 0xFF;
		int byte4 = (b[4]) & 0xFF;
		int byte5 = (b[5]) & 0xFF;

		if ((byte0 == '<') && (byte1 == '?')) {
			/* UTF-8 with xml decl */
			return new Object[] { "UTF-8", Boolean.TRUE };
		} else if ((byte0 == 0xFE) && (byte1 == 0xFF)) {
			/* UTF-16BE, uses BOM mechanism */
			if ((byte2 == 0) && (byte3 == '<') && (byte4 == 0) && (byte5 == '?')) {
				hasXMLDecl = Boolean.TRUE;
			}
			return new Object[] { "UTF-16", hasXMLDecl };
		} else if ((byte0 == 0xFF) && (byte1 == 0xFE)) {
			/* UTF-16LE, uses BOM mechanism */
			if ((byte2 == '<') && (byte3 == 0) && (byte4 == '?') && (byte5 == 0)) {
				hasXMLDecl = Boolean.TRUE;
			}
			return new Object[] { "UTF-16", hasXMLDecl };
		} else if ((byte0 == 0xEF) && (byte1 == 0xBB) && (byte2 == 0xBF)) {
			/* UTF-8, uses BOM mechanism */
			if ((byte3 == '<') && (byte4 == '?')) {
				hasXMLDecl = Boolean.TRUE;
			}
			return new Object[] { "UTF-8", hasXMLDecl };
		} else if ((byte0 == 0x0) && (byte1 == '<') && (byte2 == 0x0) && (byte3 == '?')) {
			return new Object[] { "UTF-16", Boolean.TRUE };
		} else if ((byte0 == '<') && (byte1 == 0x0) && (byte2 == '?') && (byte3 == 0x0)) {
			return new Object[] { "UTF-16", Boolean.TRUE };
		}
		return new Object[] { null, null };
	}

	/**
	 * Determines the encoding of the given text.
	 * 
	 * @param descriptorString the XML document to be examined
	 * @return the character encoding of the text
	 */
	public static String getEncodingAndXmlDecl(final String descriptorString) {
		// Falls back to the file.encoding system property when no encoding is declared.
		String encodingAndXmlDecl = getEncodingAndXmlDeclInternal(descriptorString);

		if (encodingAndXmlDecl == null)
			return System.getProperty("file.encoding");
		else
			return encodingAndXmlDecl;
	}

	/**
	 * Delimiters are returned as tokens and trimmed, so `encoding="UTF-8"` yields "encoding", "=",
	 * "\"" and then "UTF-8", which is returned. Single quotes work the same way.
	 */
	public static String getEncodingAndXmlDeclInternal(final String descriptorString) {
		String xmlDecl = getXmlDecl(descriptorString);
		if (xmlDecl == null)
			return null;

		StringTokenizer st = new StringTokenizer(xmlDecl, " =\"'", true);

		boolean hasEncoding = false;
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (!hasEncoding && "encoding".equals(token)) {
				hasEncoding = true;
				continue;
			}

			if (hasEncoding && (token.equals("\"") || token.equals("'"))) {
				return st.nextToken().trim();
			}
		}
		return null;
	}

	/**
	 * returns xmlDecl, else null
	 */
	private static String getXmlDecl(final String descriptorString) {
		// The declaration is everything up to and including the first "?>"; a "?>" at index 0 or
		// no "?>" at all gives null.
		int declEnd = descriptorString.indexOf("?>");
		return declEnd > 0 ? descriptorString.substring(0, declEnd + 2) : null;
	}
	
	/**
	 * Drops the last extension: "a.txt" gives "a", "a." is unchanged because the dot is the last
	 * character, and ".profile" gives "" because a dot at index 0 still counts.
	 */
	public static String getNameWithoutExtension(String name) {
		int pointIndex = name.lastIndexOf(".");
		if (pointIndex >= 0 && pointIndex < name.length() - 1) {
			name = name.substring(0, pointIndex);
		}
		return name;
	}
	
	/**
	 * Writes a byte count then the bytes; readString must be called with the same encoding to
	 * reverse it.
	 */
	public static void writeString(DataOutput out, String s, String encoding) throws IOException {
		byte[] bytes = s.getBytes(encoding);

		out.writeInt(bytes.length);
		out.write(bytes);
	}	
	
	/**
	 * readFully blocks until exactly length bytes arrive, or throws EOFException if the stream
	 * ends first.
	 */
	public static String readString(DataInput in, String encoding) throws IOException {
		int length = in.readInt();
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		
		return new String(bytes, encoding);
	}
	
	public static boolean isNullOrEmpty(String str) {
        // Whitespace-only text also counts as empty.
        return str == null || str.trim().isEmpty();
    }

	/**
	 * Reverses a JVM array descriptor: "[[I" gives {"int", 2}, and "[Ljava.lang.String;" gives
	 * {"java.lang.String", 1}. The second element equals the array depth, since it is the index
	 * after the last '['. Returns null when there is no '[' and throws on an unknown type letter.
	 */
	public static Object[] getNormalizedClassName(String name) {
		int index = name.lastIndexOf('[');
		if (index >= 0) {
			int nameStart = index + 1;
			switch (name.charAt(nameStart)) {
			case 'B':
				return new Object[] { "byte", nameStart };

			case 'C':
				return new Object[] { "char", nameStart };

			case 'D':
				return new Object[] { "double", nameStart };

			case 'F':
				return new Object[] { "float", nameStart };

			case 'I':
				return new Object[] { "int", nameStart };

			case 'J':
				return new Object[] { "long", nameStart };

			case 'L':
				return new Object[] { name.substring(nameStart + 1, name.length() - 1), nameStart };

			case 'S':
				return new Object[] { "short", nameStart };

			case 'Z':
				return new Object[] { "boolean", nameStart };
			}
			throw new RuntimeException("Invalid class name : " + name);
		} else {
			return null;
		}
	}
	
	public static String replaceToValidClassName(String className) {
		// "a.b-c" becomes "a_b_c".
		return className.replace('.', '_').replace('-', '_');
	}
	
	public static void writeStringBuffer(StringBuffer sb, int tab, String text) {
		for (int i = 0; i < tab; i++) {
			sb.append('\t');
		}
		sb.append(text);
		sb.append(lineSeparator);
	}

	/**
	 * Literal, left-to-right, non-overlapping replacement with no regex handling: replacing "aa"
	 * with "b" in "aaa" gives "ba".
	 */
	public static String replaceAll(String name, String target, String replacement) {
		String result = "";
		int prevIndex = 0;

		while (true) {
			int targetIndex = name.indexOf(target, prevIndex);
			if (targetIndex < 0) {
				break;
			}

			result += name.substring(prevIndex, targetIndex);
			result += replacement;
			prevIndex = targetIndex + target.length();
		}
		result += name.substring(prevIndex);

		return result;
	}
	
    /**
     * Splits a manifest value on whitespace, commas, colons and semicolons, keeping double-quoted
     * parts whole. For example `a.jar "b c.jar",d.jar` gives a.jar, "b c.jar" and d.jar. An
     * unclosed quote drops the text collected after it.
     */
    public static List<String> parseAttributeInManifest(String attributeString) {
        List<String> path = new ArrayList<>();
        boolean isBetweenDoubleQuotation = false;
        String valueInDoubleQuotation = null;
        StringTokenizer parser = new StringTokenizer(attributeString, DELIMITERS, true);
        while (parser.hasMoreTokens()) {
            String currentToken = parser.nextToken();
            if (currentToken.equals(SPACE)) {
                if (isBetweenDoubleQuotation) {
                    valueInDoubleQuotation += currentToken;
                }
                continue;
            }
            // Because a quote is itself a delimiter, a token containing one is exactly the quote
            // character.
            int quoteIndex = currentToken.indexOf(DOUBLE_QUOTATION);
            if (isBetweenDoubleQuotation) {
                if (quoteIndex > -1) {
                    isBetweenDoubleQuotation = false;
                    valueInDoubleQuotation += currentToken.substring(0, quoteIndex);
                } else {
                    valueInDoubleQuotation += currentToken;
                    continue;
                }
            } else {
                if (quoteIndex > -1) {
                    isBetweenDoubleQuotation = true;
                    // Opening a quote starts an empty accumulator; every later token, spaces and
                    // separators included, is appended until the closing quote.
                    valueInDoubleQuotation = currentToken.substring(quoteIndex + 1);
                    continue;
                }
                StringTokenizer subParser = null;
                // Separators arrive as single-character tokens, so these sub-tokenizers yield
                // nothing and the separator is simply dropped.
                if (currentToken.contains(COMMA)) {
                    subParser = new StringTokenizer(currentToken, COMMA);
                } else if (currentToken.contains(COLON)) {
                    subParser = new StringTokenizer(currentToken, COLON);
                } else if (currentToken.contains(SEMI_COLON)) {
                    subParser = new StringTokenizer(currentToken, SEMI_COLON);
                } else {
                    if (currentToken.equals("\t") || currentToken.equals("\r") 
                        || currentToken.equals("\n") || currentToken.equals("\f")) {
                        continue;
                    }
                }
                if (subParser != null) {
                    while (subParser.hasMoreTokens()) {
                        currentToken = subParser.nextToken();
                        path.add(currentToken);
                    }
                    continue;
                }
            }
            // After a closing quote, the accumulated text is added and the accumulator is reset
            // for the next quoted part.
            String value = valueInDoubleQuotation != null ? valueInDoubleQuotation : currentToken;
            valueInDoubleQuotation = null;
            path.add(value);
        }
        return path;
    }

	/**
	 * Maps one char to one char, so the result always has the input's length.
	 */
	public static String toUpperCase(String s) {
		char[] c = new char[s.length()];
		for (int i = 0; i < c.length; i++) {
			c[i] = toUpperCase(s.charAt(i));
		}
		return new String(c);
	}
	
	public static char toUpperCase(char c) {
		if (c > 180)
			return Character.toUpperCase(c);		
		
		// Up to 180 only the ASCII letters change case, so they are converted directly.
		if (c < 'a')
			return c;
		if (c > 'z')
			return c;
		return (char) (c - 32);
	}
	
	public static String toLowerCase(String s) {
		char[] c = new char[s.length()];
		for (int i = 0; i < c.length; i++) {
			c[i] = toLowerCase(s.charAt(i));
		}
		return new String(c);
	}
	
	public static char toLowerCase(char c) {
		if (c > 180)
			return Character.toLowerCase(c);		
		
		// Up to 180 only the ASCII letters change case, so they are converted directly.
		if (c < 'A')
			return c;
		if (c > 'Z')
			return c;
		return (char) (c + 32);
	}

    /**
     * Shared empty result returned by split(String, char).
     */
    public static final String[] STRING_ARRAY_TYPE = new String[0];
	
	/**
	 * Empty pieces between delimiters become "", and a trailing delimiter adds nothing: "a,,b"
	 * gives {"a","","b"}, ",a" gives {"","a"}. If no piece is non-empty, for example ",," or "",
	 * the shared empty array is returned.
	 */
	public static String[] split(String text, char c) {
		List<String> token = new ArrayList<String>();
		boolean split = false;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == c) {
				if (sb.length() > 0) {
					token.add(sb.toString());
					split = true;
				} else {
					token.add("");
				}
				sb.setLength(0);
			} else {
				sb.append(ch);
			}
		}
		if (sb.length() > 0) {
			token.add(sb.toString());
			split = true;
		}
		return split ? token.toArray(new String[token.size()]) : STRING_ARRAY_TYPE;
	}
	
	/**
	 * Splits at no more than maxSize - 1 delimiters and keeps the rest in the last token: "a:b:c"
	 * with maxSize 2 gives {"a","b:c"}. A maxSize of 1 or less returns the text as one token.
	 */
	public static String[] split(String text, char c, int maxSize) {
		List<String> token = new ArrayList<String>();
        int delimeterOccur = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == c) {
                delimeterOccur++;
                if(delimeterOccur >= maxSize) {
                    sb.append(ch);
                    continue;
                }
				if (sb.length() > 0) {
					token.add(sb.toString());
				} else {
					token.add("");
				}
				sb.setLength(0);
			} else {
				sb.append(ch);
			}
		}
		if (sb.length() > 0) {
			token.add(sb.toString());
		}
		return token.toArray(new String[token.size()]);
	}
	
	public static String toString(Object obj) {
		return toString(obj, ", ", true);
    }
	           
	public static String toString(Object obj, String delimeter) {
		return toString(obj, delimeter, false);
	}
	/**
	 * Strings are returned unchanged, collections and object arrays are joined with delimeter, and
	 * any other value uses its own toString, so a null obj throws NullPointerException. An empty
	 * collection gives "empty" only when printEmpty is set; otherwise it gives "".
	 */
	public static String toString(Object obj, String delimeter, boolean printEmpty) {
		if (obj instanceof String) {
			return (String) obj;
		} else if (obj instanceof Collection) { 
			Collection col = (Collection) obj;
			StringBuilder sb = new StringBuilder();
			int i = 0;
			if (col.isEmpty() && printEmpty) {
				return "empty";
			}
			for (Object element : col) {
				sb.append(element);
				i++;
				if (i < col.size()) {
					sb.append(delimeter);
				}
			}
			return sb.toString();
		} else if (obj instanceof Object[]) {
			Object[] array = (Object[]) obj;
			StringBuilder sb = new StringBuilder();
			int i = 0;
			for (Object element : array) {
				sb.append(element);
				i++;
				if (i < array.length) {
					sb.append(delimeter);
				}
			}
			return sb.toString();
		} else {
			return obj.toString();
		}
    }
	
    /**
     * Duplicates collapse through the HashSet, so the order of the result is not that of the text.
     */
    public static List<String> toList(String text) {
        Set<String> set = new HashSet<String>();
        Collections.addAll(set, split(text, ','));
        return new ArrayList<String>(set);
    }
    
    /**
     * Suffixes are case-insensitive powers of 1024: "4K" gives 4096 and "2m" gives 2097152. A
     * value with no suffix is parsed as is, and non-numeric text throws NumberFormatException.
     */
    public static int parseNumberMultiplier(String value) {
		value = toUpperCase(value);
		if (value.endsWith("G")) {
			return 1024 * 1024 * 1024 * Integer.valueOf(value.substring(0, value.length() - 1));
		}
		if (value.endsWith("M")) {
			return 1024 * 1024 * Integer.valueOf(value.substring(0, value.length() - 1));
		}
		if (value.endsWith("K")) {
			return 1024 * Integer.valueOf(value.substring(0, value.length() - 1));
		}
        
		return Integer.valueOf(value);
	}
    
    /**
     * A null version1 gives -1 even when both are null. Segments are compared by length first, so
     * "1.10" is greater than "1.9"; equal-length segments are compared as strings.
     */
    public static int compareVersionString(String version1, String version2) {
        if (version1 == null) {
            return -1;
        } else if (version2 == null) {
            return 1;
        }

        StringTokenizer st1 = new StringTokenizer(version1, VERSION_SEPARATOR);
        StringTokenizer st2 = new StringTokenizer(version2, VERSION_SEPARATOR);

        int ret = 0;
        // Looping over the shorter tokenizer means nextToken never runs out on either side.
        if (st1.countTokens() > st2.countTokens()) {
            while (st2.hasMoreTokens()) {
                String s1 = st1.nextToken();
                String s2 = st2.nextToken();
                if (s1.length() > s2.length()) {
                    return 1;
                } else if (s1.length() < s2.length()) {
                    return -1;
                }
                ret = s1.compareTo(s2);
                if (ret != 0) {
                    break;
                }
            }
        } else {
            while (st1.hasMoreTokens()) {
                String s1 = st1.nextToken();
                String s2 = st2.nextToken();
                if (s1.length() > s2.length()) {
                    return 1;
                } else if (s1.length() < s2.length()) {
                    return -1;
                }
                ret = s1.compareTo(s2);
                if (ret != 0) {
                    break;
                }
            }
        }

        // Equal shared segments leave the longer version as the greater one: "1.2.1" against "1.2"
        // gives 1.
        if (ret == 0) {
            if (st1.countTokens() > st2.countTokens()) {
                ret = 1;
            } else if (st1.countTokens() < st2.countTokens()) {
                ret = -1;
            }
        }

        return ret;
    }
    

}
