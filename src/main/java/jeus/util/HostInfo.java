/*
 * Holds a host name and a port, and parses them from host:port text.
 */
package jeus.util;

/**
 * A host and port.
 */
public class HostInfo {
    private final String host;
    private final int port;

    public HostInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Parses "host:port".
     */
    public static HostInfo fromServerAddressToHostInfo(String address) {
        // The split is at the last colon, so ::1:9736 gives host ::1 and port 9736; no colon, or a
        // colon at index 0, throws, and a non-numeric port throws NumberFormatException.
        int colon = address.lastIndexOf(':');
        if (colon <= 0) {
            throw new IllegalArgumentException("The address is not host:port: " + address);
        }
        return new HostInfo(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
