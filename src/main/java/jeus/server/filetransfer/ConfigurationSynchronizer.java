/*
 * Pulls a managed server's configuration files from the domain administration server over one
 * socket connection per call. getInstance only stores the address, names, credentials and file
 * list. downloadConfigFileFromDAS then sends the request, reads the status and the per-file
 * answers in the order of the list, and rewrites only the files whose bytes differ from the local
 * copy. The local config directory comes from the launcher's current domain, so that domain must
 * be set before the call.
 */
package jeus.server.filetransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jeus.config.ConfigurationType;
import jeus.security.base.Subject;
import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.ServerNotExistException;
import jeus.util.HostInfo;
import jeus.util.StringUtil;
import jeus.util.server.JeusEnvironment;

/**
 * Downloads a managed server's configuration files from the domain administration server.
 * <p>
 * The request: domain, server, user name and password, the number of files and each file's path
 * relative to the config directory, as StringUtil strings. The answer: a status; with OK, for each
 * file a boolean whether the administration server has it, then its length and bytes; otherwise a
 * message.
 */
public class ConfigurationSynchronizer {
    /**
     * The charset of every string sent or received through StringUtil.
     */
    public static final String ENCODING = "UTF-8";
    /**
     * The status comes first in each answer; any value other than OK, DOMAIN_NOT_EXIST and
     * SERVER_NOT_EXIST is handled like NOT_AUTHENTICATED.
     */
    public static final int OK = 0;
    public static final int DOMAIN_NOT_EXIST = 1;
    public static final int SERVER_NOT_EXIST = 2;
    public static final int NOT_AUTHENTICATED = 3;

    private final HostInfo dasHostInfo;
    private final String domainName;
    private final String serverName;
    private final Subject subject;
    private final List<ConfigurationType> configurationTypes;

    private ConfigurationSynchronizer(HostInfo dasHostInfo, String domainName, String serverName, Subject subject,
            List<ConfigurationType> configurationTypes) {
        this.dasHostInfo = dasHostInfo;
        this.domainName = domainName;
        this.serverName = serverName;
        this.subject = subject;
        this.configurationTypes = configurationTypes;
    }

    public static ConfigurationSynchronizer getInstance(HostInfo dasHostInfo, String domainName, String serverName,
            Subject subject, List<ConfigurationType> configurationTypes) {
        return new ConfigurationSynchronizer(dasHostInfo, domainName, serverName, subject, configurationTypes);
    }

    /**
     * Writes the received files that differ from the local copies into the local config directory
     * and returns them.
     */
    public List<ConfigurationType> downloadConfigFileFromDAS() throws IOException, DomainNotExistException,
            ServerNotExistException {
        // Read before connecting, so a launcher without a current domain fails before a socket is
        // opened.
        String configDir = JeusEnvironment.currentLauncherContext().currentDomain().getConfigDirPath();
        List<ConfigurationType> modifiedList = new ArrayList<ConfigurationType>();
        try (Socket socket = new Socket(dasHostInfo.getHost(), dasHostInfo.getPort())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            StringUtil.writeString(out, domainName, ENCODING);
            StringUtil.writeString(out, serverName, ENCODING);
            StringUtil.writeString(out, subject.getUsername(), ENCODING);
            StringUtil.writeString(out, subject.getPassword(), ENCODING);
            // The count tells the other side how many paths follow.
            out.writeInt(configurationTypes.size());
            for (ConfigurationType type : configurationTypes) {
                StringUtil.writeString(out, type.getXMLPath(), ENCODING);
            }
            // Flushed so that the whole request is sent before this side blocks reading the
            // status.
            out.flush();

            DataInputStream in = new DataInputStream(socket.getInputStream());
            int status = in.readInt();
            if (status == DOMAIN_NOT_EXIST) {
                throw new DomainNotExistException(StringUtil.readString(in, ENCODING));
            } else if (status == SERVER_NOT_EXIST) {
                throw new ServerNotExistException(StringUtil.readString(in, ENCODING));
            } else if (status != OK) {
                // Any other non-OK status, NOT_AUTHENTICATED included, becomes an unchecked
                // SecurityException carrying the server's message.
                throw new SecurityException(StringUtil.readString(in, ENCODING));
            }
            // Answers arrive one per requested type in list order and are paired with the types by
            // position; a false flag means the administration server lacks that file, and the
            // local copy is left alone.
            for (ConfigurationType type : configurationTypes) {
                if (!in.readBoolean()) {
                    continue;
                }
                // The length prefix sizes the buffer; readFully blocks until every byte arrives,
                // or throws EOFException if the stream ends early.
                byte[] contents = new byte[in.readInt()];
                in.readFully(contents);
                File localFile = new File(configDir, type.getXMLPath());
                // E.g. a local domain.xml equal byte for byte to the received one is neither
                // written nor returned; a missing or differing file is written and its type added,
                // so an empty result means every received file already matched.
                if (!localFile.isFile() || !Arrays.equals(contents, Files.readAllBytes(localFile.toPath()))) {
                    // Creates folders such as security/SYSTEM_DOMAIN that accounts and policies
                    // files need.
                    localFile.getParentFile().mkdirs();
                    Files.write(localFile.toPath(), contents);
                    modifiedList.add(type);
                }
            }
        }
        return modifiedList;
    }
}
