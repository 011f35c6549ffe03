package jeus.server;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import jeus.util.properties.JeusBootstrapProperties;
import jeus.util.properties.JeusBootstrapPropertyValues;

/**
 * Starts a program's main class through a class loader on the class path that findSourceURL
 * builds (prepend class path, patch jars, then the system jars), followed by the program's own.
 */
public abstract class Bootstrapper {
	protected static final String fs = File.separator;
	protected static final String LIB_HOME = JeusBootstrapProperties.JEUS_HOME + fs + "lib";
	protected static final String SYSTEM_LIB = LIB_HOME + fs + "system";

	/**
	 * Empty until buildPrependClasspathList, which stores the given list itself.
	 */
	private List<String> prependClasspathList = new ArrayList<String>();

	protected abstract List<URL> findSourceURL() throws MalformedURLException;

	/**
	 * Calls className's main with the arguments from firstArgIndex on.
	 */
	public void main(String className, String[] args, int firstArgIndex) {
		try {
			List<URL> urls = findSourceURL();
			// The program's own class path comes last: in this build it stands for the lib/system
			// jars that no home ships.
			addClassPath(System.getProperty("java.class.path"), urls);
			if (JeusBootstrapProperties.PRINT_CLASSPATH) {
				System.out.println("CLASSPATH :");
				for (URL url : urls) {
					System.out.println("   " + url);
				}
			}
			// With the platform loader as parent, class path classes load from this loader in urls
			// order, so the first jar holding a class wins.
			ClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), ClassLoader.getPlatformClassLoader());
			// Set before main so code that uses the context class loader sees the same classes.
			Thread.currentThread().setContextClassLoader(loader);
			Class<?> mainClass = Class.forName(className, true, loader);
			// The cast passes the array as one argument; e.g. args x, -server, s1 from index 1
			// give -server, s1.
			mainClass.getMethod("main", String[].class)
					.invoke(null, (Object) Arrays.copyOfRange(args, firstArgIndex, args.length));
		} catch (Throwable t) {
			// Unwraps main's own exception; any failure, errors included, ends the JVM with exit
			// code 1.
			if (t instanceof InvocationTargetException) {
				t = t.getCause();
			}
			System.out.println("Starting " + className + " failed: " + t);
			t.printStackTrace();
			System.exit(1);
		}
	}

	protected void addClassPath(String path, List<URL> urls) throws MalformedURLException {
		for (String entry : path.split(File.pathSeparator)) {
			// Skips empty entries, as from "a.jar::b.jar" or a trailing separator.
			if (!entry.isEmpty()) {
				urls.add(JeusBootstrapPropertyValues.makeUrlFromPath(entry));
			}
		}
	}

	protected void buildPrependClasspathList(List<String> prependClasspath) {
		this.prependClasspathList = prependClasspath;
	}

	protected void printPrependClasspath() {
		if (!prependClasspathList.isEmpty()) {
			System.out.println("PREPEND CLASSPATH :");
			for (String path : prependClasspathList) {
				System.out.println("   " + path);
			}
		}
	}

	/**
	 * Adds the jar files of the folder to both lists, in the order of the patch names, so the
	 * first listed is the one loaded.
	 */
	protected void addJextJarFilesInPatchLib(List<URL> urls, List<URL> patchUrls, String dir, String prefix)
			throws MalformedURLException {
		File[] jars = new File(dir).listFiles((d, name) -> name.endsWith(".jar"));
		// Null for a missing or unreadable folder: nothing is added.
		if (jars == null) {
			return;
		}
		// Names compared equal by the patch comparator are kept once. E.g. prefix jext and a.jar
		// give "jext/a.jar", stripped back to a.jar for the URL.
		TreeSet<String> names = new TreeSet<String>(PatchInfo.getInstance(prefix).getPatchInfo().comparator());
		for (File jar : jars) {
			names.add(prefix + "/" + jar.getName());
		}
		for (String name : names) {
			URL url = JeusBootstrapPropertyValues.makeUrlFromPath(dir + fs + name.substring(prefix.length() + 1));
			urls.add(url);
			patchUrls.add(url);
		}
	}

	protected void addJextJarFileInSystemLib(List<URL> urls, List<URL> patchUrls, String jarName)
			throws MalformedURLException {
		File jar = new File(SYSTEM_LIB, jarName);
		if (jar.isFile()) {
			URL url = JeusBootstrapPropertyValues.makeUrlFromPath(jar.getPath());
			urls.add(url);
			patchUrls.add(url);
		}
	}

	/**
	 * Stops the JVM when a class stands in more than one patch jar, unless
	 * jeus.boot.ignorepatchoverlap is true.
	 */
	protected void terminateServerIfPatchOverlap() {
		Map<String, LinkedList<String>> overlappedClassMap = PatchInfo.getInstance().getOverlappedClassMap();
		if (overlappedClassMap.isEmpty() || JeusBootstrapProperties.IGNORE_PATCH_OVERLAP) {
			return;
		}
		System.out.println("Patch jars hold the same classes:");
		for (Map.Entry<String, LinkedList<String>> entry : overlappedClassMap.entrySet()) {
			System.out.println("   " + entry.getKey() + " : " + entry.getValue());
		}
		System.out.println("Remove the overlap, or start with -Djeus.boot.ignorepatchoverlap=true.");
		System.exit(1);
	}
}
