package jeus.server;

import java.io.IOException;

/**
 * Stand-in for the application server's managed server, a host program that is not rebuilt here;
 * it behaves as the DomainAdminServer stand-in.
 */
public class ManagedServer {

    public static void main(String[] args) throws IOException {
        DomainAdminServer.run("managed server", args);
    }
}
