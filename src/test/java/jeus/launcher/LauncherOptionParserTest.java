/*
 * Tests LauncherOptionParser. Rejected command lines must print their reason to standard output.
 * Accepted command lines must separate the launcher-only options from the arguments passed on to
 * the server. Standard output is redirected into a buffer before each test and restored
 * afterwards, so the assertions read what the parser printed.
 */
package jeus.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LauncherOptionParserTest {
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() {
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /**
     * Admin and managed servers accept different options, so each case builds a parser for one
     * kind of server.
     */
    private static LauncherOptionParser parser(boolean isAdminServer) {
        LauncherOptionParser parser = new LauncherOptionParser();
        parser.setIsAdminServer(isAdminServer);
        return parser;
    }

    @Test
    public void rejectedCommandLinesPrintWhy() {
        assertFalse(parser(true).checkArgumentsAndSetValues(new String[]{"-h"}));
        // The buffer keeps growing across calls, so later contains checks also see earlier output;
        // each expected message is different, so each check still targets its own case.
        assertTrue(printed.toString().contains("usage: startDomainAdminServer"));

        assertFalse(parser(true).checkArgumentsAndSetValues(new String[]{"-x"}));
        assertTrue(printed.toString().contains(JeusMessage_Launcher._3 + "Unrecognized option: -x"));

        assertFalse(parser(true).checkArgumentsAndSetValues(new String[]{"-domain", "d", "left", "over"}));
        // Example: the leftover operands "left" and "over" are reported after message _5, joined
        // by ", ".
        assertTrue(printed.toString().contains(JeusMessage_Launcher._5 + "left, over"));

        assertFalse(parser(true).checkArgumentsAndSetValues(new String[]{"-bootNM"}));
        // On the admin-server parser, -bootNM alone is refused with message _21.
        assertTrue(printed.toString().contains(JeusMessage_Launcher._21));
        // a managed server may boot the node manager; -dasurl is its own
        assertTrue(parser(false).checkArgumentsAndSetValues(new String[]{"-server", "s", "-bootNM"}));
        assertFalse(parser(true).checkArgumentsAndSetValues(new String[]{"-dasurl", "h:1"}));
    }

    @Test
    public void serverArgumentsLeaveOutTheLauncherOptions() {
        LauncherOptionParser parser = parser(false);
        assertTrue(parser.checkArgumentsAndSetValues(new String[]{"-domain", "d", "-server", "s", "-u", "admin",
                "-p", "secret", "-f", "file", "-dasurl", "localhost:9736", "-cachelogin", "-verbose"}));
        // Of the fourteen arguments, -p, -f and -dasurl with their values, plus -cachelogin, are
        // dropped, which leaves seven; -verbose is passed to the server and is also recorded on
        // the parser.
        assertEquals(Arrays.asList("-domain", "d", "-server", "s", "-u", "admin", "-verbose"), parser.getServerArgs());
        assertEquals("localhost:9736", parser.getDasUrl());
        assertEquals("file", parser.getFilename());
        assertTrue(parser.isCacheLogin() && parser.isSetVerbose() && parser.isVerbose());

        // a value the user gave is kept
        parser.addServerArg("domain", "other");
        // addServerArg for an option that is already present adds nothing, so the size stays at
        // seven.
        assertEquals(7, parser.getServerArgs().size());
    }
}
