package jeus.util;

import java.io.PrintStream;

/**
 * The console streams the launcher writes prompts and errors to.
 */
public class JeusPrintStream {
    /**
     * Captured at class load; a later System.setOut or setErr does not change them.
     */
    public static final PrintStream out = System.out;
    public static final PrintStream err = System.err;
}
