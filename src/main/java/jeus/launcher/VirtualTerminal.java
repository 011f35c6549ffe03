/*
 * Runs as one thread per started server process, echoing its standard output to System.out and its
 * error output to System.err through a daemon helper thread. The first output line that starts
 * with the state prefix is not echoed; its trimmed remainder goes to the latch so a waiting
 * launcher learns the state. Without verbose, the thread stops reading right after that line. If
 * the output ends with no state line, the latch is counted down with a null state and the
 * process's exit value.
 */
package jeus.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import jeus.util.JeusCountDownLatch;

/**
 * Copies a server process's output to the launcher's console and counts the latch down with the
 * state the server reports.
 */
public class VirtualTerminal extends Thread {
    /**
     * A server reports its state in one line: this prefix, then the state name.
     */
    public static final String SERVER_STATE_PREFIX = "[JEUS_SERVER_STATE] ";

    private final Process process;
    private final JeusCountDownLatch<String> startDoneSignal;
    private final boolean verbose;

    public VirtualTerminal(String serverName, Process process, JeusCountDownLatch<String> startDoneSignal,
            boolean verbose) {
        super("VirtualTerminal-" + serverName);
        this.process = process;
        this.startDoneSignal = startDoneSignal;
        this.verbose = verbose;
    }

    @Override
    public void run() {
        // A daemon thread, so it does not keep the launcher JVM alive.
        Thread errorCopier = new Thread(() -> copy(process.getErrorStream(), System.err), getName() + "-err");
        errorCopier.setDaemon(true);
        errorCopier.start();
        boolean stateReported = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!stateReported && line.startsWith(SERVER_STATE_PREFIX)) {
                    stateReported = true;
                    // E.g. "[JEUS_SERVER_STATE] RUNNING " yields RUNNING.
                    startDoneSignal.countDown(line.substring(SERVER_STATE_PREFIX.length()).trim(), 0);
                    if (!verbose) {
                        // Returning closes the reader through try-with-resources, so no later
                        // output is copied.
                        return;
                    }
                } else {
                    // Once a state has been reported, later prefixed lines land here and are
                    // echoed like any other line.
                    System.out.println(line);
                }
            }
        } catch (IOException e) {
            // the process's output is closed
        }
        if (!stateReported) {
            try {
                // Waits for the process to end so that its exit value is passed on; an interrupt
                // passes -1 instead.
                startDoneSignal.countDown(null, process.waitFor());
            } catch (InterruptedException e) {
                startDoneSignal.countDown(null, -1);
            }
        }
    }

    private static void copy(InputStream in, PrintStream out) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.println(line);
            }
        } catch (IOException e) {
            // the process's error output is closed
        }
    }
}
