package jeus.server;

/**
 * The keys of a patch jar's META-INF/patch-contents.txt, in the order PatchInfo reads them.
 */
public class PatchContentsRelated {
	/**
	 * 0 to 4 hold one value each, 5 and 6 lists separated by '#', 7 the class file names.
	 */
	public static final String[] KEYS = {
			"# Patch lib",
			"# Version",
			"# Date",
			"# Issue",
			"# Description",
			"# Content",
			"# Example",
			"# Classes"
	};
}
