package jeus.server;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jeus.client.container.ClientContextImpl;
import jeus.launcher.VirtualTerminal;
import jeus.util.server.DomainContext;

/**
 * Stand-in for the application server's domain administration server, a host program that is not
 * rebuilt here. It prints what the launcher gave it, checks the passwords the launcher hands on,
 * reports its state (RUNNING, or STANDBY with -Djeus.standin.standby=true) and ends.
 */
public class DomainAdminServer {
    private static final int MASTER_PASSWORD_MAGIC = 537395984;

    public static void main(String[] args) throws IOException {
        run("domain administration server", args);
    }

    static void run(String kind, String[] args) throws IOException {
        System.out.println("Stand-in " + kind + " started with arguments " + Arrays.toString(args));
        for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
            if (property.getKey().toString().startsWith("jeus.")) {
                System.out.println("   " + property.getKey() + "=" + property.getValue());
            }
        }
        List<String> argList = Arrays.asList(args);
        String domainName = argList.get(argList.indexOf("-domain") + 1);
        String serverName = argList.get(argList.indexOf("-server") + 1);
        DomainContext domain = new ClientContextImpl().createDomainContext(domainName, null);
        File passwordFile = new File(domain.getPasswordFilePath(serverName));
        List<String> lines = passwordFile.isFile() ? Files.readAllLines(passwordFile.toPath()) : List.of();
        if (lines.stream().noneMatch(line -> line.startsWith("user_password:"))) {
            System.err.println("No user password was handed on in " + passwordFile + ".");
            System.exit(1);
        }
        for (String line : lines) {
            String masterPassword = line.startsWith("master_password:") ? line.substring("master_password:".length()) : null;
            // "null": the launcher has no master password for the protected key, and sends none
            if ("null".equals(masterPassword)) {
                System.err.println("The secret key is protected, and no master password was given.");
                System.exit(1);
            } else if (masterPassword != null && !masterPassword.equals(readMasterPassword())) {
                System.err.println("The master password on standard input differs from the one in " + passwordFile + ".");
                System.exit(1);
            }
        }
        System.out.println(VirtualTerminal.SERVER_STATE_PREFIX
                + (Boolean.getBoolean("jeus.standin.standby") ? "STANDBY" : "RUNNING"));
        System.out.println("Stand-in " + kind + " " + serverName + " ends.");
    }

    /**
     * Magic number, length and bytes, as the launcher writes them.
     */
    private static String readMasterPassword() throws IOException {
        DataInputStream in = new DataInputStream(System.in);
        if (in.readInt() != MASTER_PASSWORD_MAGIC) {
            return null;
        }
        byte[] password = new byte[in.readInt()];
        in.readFully(password);
        return new String(password);
    }
}
