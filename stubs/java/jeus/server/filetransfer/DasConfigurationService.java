package jeus.server.filetransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import jeus.client.container.ClientContextImpl;
import jeus.launcher.LauncherDescriptor;
import jeus.service.descriptor.JEUSDomainDescriptorFile;
import jeus.util.StringUtil;
import jeus.util.file.ConfigFile;
import jeus.util.server.DomainContext;
import jeus.xml.binding.jeusDD.DomainType;

/**
 * Stand-in for the domain administration server's configuration service, which is not rebuilt
 * here: it answers ConfigurationSynchronizer's requests from the config directories of the domains
 * under its own jeus.home.
 * <p>
 * java -Djeus.home=HOME -cp ... jeus.server.filetransfer.DasConfigurationService PORT USER PASSWORD
 */
public class DasConfigurationService implements Runnable {
    private static final String ENCODING = ConfigurationSynchronizer.ENCODING;

    private final ServerSocket serverSocket;
    private final String username;
    private final String password;

    public DasConfigurationService(ServerSocket serverSocket, String username, String password) {
        this.serverSocket = serverSocket;
        this.username = username;
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        ServerSocket serverSocket = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Stand-in configuration service listening on " + serverSocket.getLocalSocketAddress());
        new DasConfigurationService(serverSocket, args[1], args[2]).run();
    }

    /**
     * Answers one request after another until the server socket is closed.
     */
    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                answer(new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void answer(DataInputStream in, DataOutputStream out) throws IOException {
        String domainName = StringUtil.readString(in, ENCODING);
        String serverName = StringUtil.readString(in, ENCODING);
        String user = StringUtil.readString(in, ENCODING);
        String pass = StringUtil.readString(in, ENCODING);
        String[] paths = new String[in.readInt()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = StringUtil.readString(in, ENCODING);
        }

        DomainContext domain = new ClientContextImpl().createDomainContext(domainName, null);
        DomainType domainType = null;
        try {
            domainType = (DomainType) new JEUSDomainDescriptorFile(new ConfigFile(domain.getConfigDirPath(), true))
                    .getConfigDescriptor(null);
        } catch (Exception e) {
            // no such domain here
        }
        if (domainType == null) {
            refuse(out, ConfigurationSynchronizer.DOMAIN_NOT_EXIST, "The domain " + domainName + " does not exist.");
        } else if (!username.equals(user) || !password.equals(pass)) {
            refuse(out, ConfigurationSynchronizer.NOT_AUTHENTICATED, "The user name or password is not correct.");
        } else if (new LauncherDescriptor(domainType).getServerType(serverName) == null) {
            refuse(out, ConfigurationSynchronizer.SERVER_NOT_EXIST,
                    "The server " + serverName + " does not exist in the domain " + domainName + ".");
        } else {
            out.writeInt(ConfigurationSynchronizer.OK);
            for (String path : paths) {
                File file = new File(domain.getConfigDirPath(), path);
                out.writeBoolean(file.isFile());
                if (file.isFile()) {
                    byte[] contents = Files.readAllBytes(file.toPath());
                    out.writeInt(contents.length);
                    out.write(contents);
                }
            }
        }
        out.flush();
    }

    private static void refuse(DataOutputStream out, int status, String message) throws IOException {
        out.writeInt(status);
        StringUtil.writeString(out, message, ENCODING);
    }
}
