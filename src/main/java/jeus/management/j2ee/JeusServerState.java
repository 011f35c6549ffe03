/*
 * Names the three server states; fromString maps a state name, matched exactly and with case, to a
 * state, or to empty for null or unknown text.
 */
package jeus.management.j2ee;

import java.util.Arrays;
import java.util.Optional;

public enum JeusServerState {
    SHUTDOWN, STANDBY, RUNNING;

    public static Optional<JeusServerState> fromString(String state) {
        return Arrays.stream(values()).filter(s -> s.name().equals(state)).findFirst();
    }

    public boolean isRunning() {
        return this == RUNNING;
    }

    public boolean isStandby() {
        return this == STANDBY;
    }
}
