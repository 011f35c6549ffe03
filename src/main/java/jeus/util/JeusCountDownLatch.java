package jeus.util;

import java.util.concurrent.CountDownLatch;

/**
 * A count-down latch that carries the state reported by a starting server.
 */
public class JeusCountDownLatch<T> {
    private final CountDownLatch latch;
    /**
     * Volatile so a waiter sees the state set on another thread; with a count above one the last
     * wins.
     */
    private volatile T serverState;

    public JeusCountDownLatch(int count) {
        this.latch = new CountDownLatch(count);
    }

    public void await() throws InterruptedException {
        latch.await();
    }

    /**
     * The code is the server process's exit value, or -1 when it could not be started; it is not
     * kept, since the state tells the caller what happened.
     */
    public void countDown(T state, int code) {
        // Set before counting down, so await returns with the state in place.
        this.serverState = state;
        latch.countDown();
    }

    public T getServerState() {
        return serverState;
    }
}
