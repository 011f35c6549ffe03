package jeus.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import jeus.util.properties.JeusBootstrapProperties;

/**
 *	The class PatchInfo
 *	collects and generates informations of patch jar files.
 *	informations include each patch jar's contents and its description,
 *	and, which, if any, classes are overlapped thus will not be loaded.  
 */
public class PatchInfo {

	/**
	 * Singleton state; the maps are static, so every caller shares them.
	 */
	private static PatchInfo instance = null;

	private static TreeMap<String, HashMap<String, ArrayList<String>>> patchNameAndContentsMap;
	/**
	 * Maps a class entry name to the patch names holding it, in classpath order; the first name is
	 * the copy that loads.
	 */
	private static TreeMap<String, LinkedList<String>> overlappedClassMap = new TreeMap<String, LinkedList<String>>();

	protected static String LIB_HOME	= null;
	protected static final String fs	= File.separator;

	private PatchInfo() {}

	/**
	 * Replaces the static name map and LIB_HOME, so only the first construction decides the sort
	 * prefix.
	 */
	private PatchInfo(String patchPrefix) {
		patchNameAndContentsMap = new TreeMap<String, HashMap<String, ArrayList<String>>>(new
				PatchNameComparator(patchPrefix));
		LIB_HOME = JeusBootstrapProperties.JEUS_HOME + fs +  "lib";
	}

	public synchronized static PatchInfo getInstance(String patchPrefix) {
		if(instance == null)
			instance = new PatchInfo(patchPrefix);

		return instance;
	}

	public synchronized static PatchInfo getInstance() {
		if(instance == null)
			instance = new PatchInfo("jext");

		return instance;
	}

	public TreeMap<String, HashMap<String, ArrayList<String>>> getPatchInfo() {
		return patchNameAndContentsMap;
	}

	public TreeMap<String, LinkedList<String>> getOverlappedClassMap() {
		return overlappedClassMap;
	}

	protected void buildPatchNameAndContentsMap(List<URL> urls) {
		JarFile patchFile					= null;
		BufferedReader patchContentsReader	= null;
		StringBuilder patchContents			= new StringBuilder();

		for (URL url : urls) {
			try {
				// 1. Construct information map of particular patch jar.
				// # Patch lib : ...
				// # Description : ...
				// # Content :
				patchFile = new JarFile(new File(url.getPath()));
				// Jars without this entry are still listed, with a null description.
				ZipEntry patchContentsFile = patchFile.getEntry("META-INF/patch-contents.txt");

				// If current Jar file does not have patch-contents.txt,
				// it is recorded without any description.
				if(patchContentsFile == null) {
					patchNameAndContentsMap.put(simplifyPatchName(patchFile.getName()), null);
					continue;
				}
				InputStream patchContentsStream = patchFile.getInputStream(patchContentsFile);
				patchContentsReader 			= new BufferedReader(new InputStreamReader(patchContentsStream));

				String buffer;
				// Lines are joined without separators, so keys and values are found by position in
				// one string, not by line.
				while ( (buffer = patchContentsReader.readLine() ) != null )
				{
					patchContents.append(buffer);
				}

				String patchContentsString = patchContents.toString();

				// Construct a Map of particular patch information.
				HashMap<String, ArrayList<String>> patchContentsKeyAndValueMap = new HashMap<String, ArrayList<String>>();

				for(int i = 0; i < PatchContentsRelated.KEYS.length; i++) {
					String key = PatchContentsRelated.KEYS[i];
					ArrayList<String> values = new ArrayList<String>();
					// Only the first occurrence of each key is used.
					int currentKeyIndex = patchContentsString.indexOf(PatchContentsRelated.KEYS[i]);
					// Check if PatchContentsString has CurrentKeyIndex
					// if not, put null in patchContentsHashMap.
					if(currentKeyIndex == -1) {
						patchContentsKeyAndValueMap.put(key, null);
					}
					// Carve Values (singleLined or Multilined except the last value field).
					// 1. Carve Current Value.
					// 2. Find Next KeyIndex to Judge if current value is multi-lined element.
					// 3. Carve values according to carved current value and judgement.
					else {
						String value;
						int colonIndex = patchContentsString.indexOf(":", currentKeyIndex);
						int nextKeyIndex = calculateNextKeyIndex(patchContentsString, currentKeyIndex);

						// Takes the text after the colon when it lies before the next key, else
						// the text right after the key name.
						if(colonIndex == -1)
							value = patchContentsString.substring((currentKeyIndex + key.length()), nextKeyIndex).trim();
						else if (colonIndex < nextKeyIndex)
							value = patchContentsString.substring((colonIndex + 1), nextKeyIndex).trim();
						else //- when there is no ":" character on first pattern - '# Example\n'
							value = patchContentsString.substring((currentKeyIndex + key.length()), nextKeyIndex).trim();
						// Index 7 holds class file names; indexes 0 to 4 are single values, all
						// others are split on '#'.
						if(i != 7) {
							// Case of MultiValueKeyIndex, values separated by '#'
							if(!((i >= 0) && (i <= 4))	) {
								int begin = value.indexOf("#");
								if(begin == -1)
									values.add(value);
								else {
									// Text before the first '#' is kept as its own value when not
									// empty.
									if(!value.substring(0, begin).equals(""))
										values.add(value.substring(0, begin));
									int end = value.indexOf("#", begin + 1);
									while(!(begin == -1 || end == -1)) {
										values.add(value.substring(begin, end).replaceFirst("#", "").trim());
										begin = end;
										end = value.indexOf("#", begin + 1);
									}
									values.add(value.substring(begin).replaceFirst("#", "").trim());
								}
							}
							else {
								values.add(value);
							}
						}
						else {
							// Split the value into class file names, each ending with ".class"
							int begin		= 0;
							// "a.classb.class" gives "a.class" and "b.class"; any text after the
							// last ".class" is dropped.
							int extension	= value.indexOf(".class");
							while	(extension != -1) {
								int end		= extension + ".class".length();
								values.add(value.substring(begin, end));
								begin		= end;
								extension	= value.indexOf(".class", begin);
							}
						}
						patchContentsKeyAndValueMap.put(key, values);
					}
				}
				// Names are simplified, so a jar under LIB_HOME is keyed as "jlext/x.jar" rather
				// than a full path.
				patchNameAndContentsMap.put(simplifyPatchName(patchFile.getName()), patchContentsKeyAndValueMap);
			} catch (IOException e) {
				System.out.println("IOException occured while composing patch info of " + url.getPath());
			} catch (Throwable t) {
				// Any other failure skips only this jar; the loop goes on with the next.
				t.printStackTrace();
				System.out.println("Error occured while composing patch info of " + url.getPath());
			} finally {
				// The shared buffer is cleared on every path so the next jar does not inherit this
				// jar's text.
				patchContents.delete(0, patchContents.length());

				try {
					if(patchContentsReader != null) {
						patchContentsReader.close();
					}
					if(patchFile != null) {
						patchFile.close();
					}
				} catch (IOException e) {
					System.out.println("IOException occured while composing patch info of " + url.getPath());
				}
			}
		}
	}

	/**
	 * Records which class entries appear in more than one patch jar, in the order of the URLs
	 * given.
	 */
	protected void checkPatchClassOverlap(List<URL> urls) {
		HashMap<String, LinkedList<String>> classMap = new HashMap<String, LinkedList<String>>();
		JarFile patchFile			= null;
		Enumeration<JarEntry> e	= null;

		for (URL url : urls) {
			try {
				patchFile	= new JarFile(new File(url.getPath()));
				e			= patchFile.entries();
				while (e.hasMoreElements()) {
					String fileName = e.nextElement().getName();
					// Jar entry names use '/' on every platform.
					if(!fileName.startsWith("META-INF/") && fileName.endsWith(".class")) {
						LinkedList<String> l = classMap.get(fileName);
						String patchFileName = simplifyPatchName(patchFile.getName());
						if(l == null) {
							l = new LinkedList<String>();
							l.add(patchFileName);
							classMap.put(fileName, l);
						}
						else {
							l.add(patchFileName);
							// The stored list is the same object later appended to, so a third jar
							// holding the class still shows up.
							if(!overlappedClassMap.containsKey(fileName))
								overlappedClassMap.put(fileName, l);
						}
					}
				}
				patchFile.close();
			} catch (IOException e1) {
				// An unreadable jar is skipped and adds nothing to the overlap map.
				System.out.println("Failed to read jar file : " + url);
			}
		}
	}

	public void printPatchInfo() {
		// Prints nothing at all, warnings included, when no patch jar was recorded.
		if(!patchNameAndContentsMap.isEmpty()) {
			System.out.println("=================== PATCH INFORMATION ===================");
			System.out.println("PATCHES : ");

			for(String patchName : patchNameAndContentsMap.keySet()) {
				System.out.println(patchName);
				HashMap<String, ArrayList<String>> contents = patchNameAndContentsMap.get(patchName);
				if(contents != null){
					if(contents.get("# Content") != null) {
						for(String content : contents.get("# Content"))	{
							System.out.println("   - " + content);
						}
					} else System.out.println("   - " + "Invalid Description Format");
				} else System.out.println("   - " + "No Description");
			}
			warnOverlappingClasses();
			System.out.println("=========================================================");
		}
	}

	private void warnOverlappingClasses() {
		//print overlap info
		boolean exist = false;
		if(!overlappedClassMap.isEmpty()) {
			for(String classFileName : overlappedClassMap.keySet()) {
				LinkedList<String> patchNames = overlappedClassMap.get(classFileName);
				if(patchNames.size() > 1) {
					if(!exist) {
						System.out.println("WARNINGS : ");
						exist = true;
					}
					System.out.println(classFileName + " overlapped, check following files :");
					for ( int i = 0; i < patchNames.size(); i++ ) {
						// The first patch listed comes first in the classpath, so it is the one
						// marked as loaded.
						if ( i == 0 ) {
							System.out.println("   - " + patchNames.get(i) + "(loaded)");
						} else {
							System.out.println("   - " + patchNames.get(i));
						}
					}
				}
			}
		}
	}

	/*################################### Private Methods Part ###################################*/

	/*
	 * Computing next key index is for computing values between key and key.
	 * There are 2 cases - 1. contentsString is the last entry and there's no next key - return contentsString.length()
	 *				2. other wise - return nextKeyIndex.
	 */
	private int calculateNextKeyIndex(String contentsString, int currentKeyIndex) {
		// set nextIndex to be size of entire String field
		int nextKeyIndex = contentsString.length();
		// check every key for each call.
		for(int i = 0; i < PatchContentsRelated.KEYS.length; i++) {
			// Searches from the current key, so the nearest later key bounds the value; the end of
			// the string is used when none follows.
			int keyIndex = contentsString.indexOf(PatchContentsRelated.KEYS[i], currentKeyIndex);
			if(keyIndex != currentKeyIndex && keyIndex != -1) {
				if(nextKeyIndex > keyIndex) nextKeyIndex = keyIndex;
			}
		}
		return nextKeyIndex;
	}

	/**
	 * Also turns backslashes into '/', so names print the same on every platform.
	 */
	private String simplifyPatchName(String patchName) {
		if(patchName.startsWith(LIB_HOME + fs)) {
			return patchName.substring((LIB_HOME + fs).length()).replace("\\", "/");
		}
		else return patchName.replace("\\", "/");
	}

	/**
	 * Puts names starting with the prefix in reverse order; other pairs stay ascending, e.g.
	 * "jlext/b.jar" sorts before "jlext/a.jar".
	 */
	private static class PatchNameComparator implements Comparator, Serializable {
		String patchPrefix;

		PatchNameComparator(String patchPrefix) {
			this.patchPrefix = patchPrefix;
		}
		// Names both starting with the patch prefix sort in descending order
		public int compare(Object name1, Object name2) {
			String patchName1 = (String) name1;
			String patchName2 = (String) name2;

			if(patchName1.startsWith(patchPrefix) && ( patchName2.startsWith(patchPrefix) ) ) {
				return -( patchName1.compareTo(patchName2)	);
			} else return patchName1.compareTo(patchName2);
		}
	}
}
