/*
 * Launches a server as a child process and reports its startup result. main calls init, which
 * parses the options, builds the launcher and domain contexts, checks the license and sets up
 * logging. It then calls start, which asks a subclass's initDescriptor for the descriptor, server
 * name and account, appends JAVA_ARGS to the JVM options and spawns the process. start then blocks
 * on a latch until a server state string arrives. The fields serverName, domainName, username,
 * password, des and tempFileToSavePassword are shared across these steps, so init must run before
 * start, and initDescriptor must set des before anything reads it.
 */
package jeus.launcher;

import com.tmax.jce.provider.TmaxProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Handler;

import javax.xml.bind.JAXBException;

import jeus.management.j2ee.JeusServerState;
import jeus.security.util.LoginCacheFile;
import jeus.security.util.UsernameAndPassword;
import jeus.server.exceptions.UserNotDefinedException;
import jeus.service.descriptor.JEUSDomainDescriptorFile;
import jeus.util.JeusCountDownLatch;
import jeus.util.JeusPrintStream;
import jeus.util.LicenseUtil;
import jeus.util.file.ConfigFile;
import jeus.util.io.IOUtil;
import jeus.util.launcher.LauncherContext;
import jeus.util.logging.FileHandler;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusSecurityProperties;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.DomainType;

public class Launcher {
    /**
     * Static logger that init and DomainAdminServerLauncher replace with a per-server file logger
     * once a server name is known.
     */
    static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");

    private static final String LAUNCHER_JVMID = "launcher";
    protected static final String ENV_JAVA_ARGS = "JAVA_ARGS";

    String serverName = null;
    String domainName = null;
    String username = null;
    String password = null;
    /**
     * Stays SHUTDOWN unless startServer receives a state string; start uses it to choose the
     * post-start hook and the exit code.
     */
    JeusServerState serverState = JeusServerState.SHUTDOWN;

    protected DomainContext domainContext = null;
    protected LauncherContext launcherContext = null;

    LauncherDescriptor des = null;
    /**
     * Created by processAccountInfo; start deletes it right after startServer returns and again in
     * its finally block.
     */
    private File tempFileToSavePassword;

    public static void main(String[] args) {
        Launcher launcher = new Launcher();

        LauncherOptionParser parser = launcher.init(args);
        if (parser == null) return;
        launcher.start(parser);
    }

    /**
     * Returns the parser only on success; a Throwable anywhere is logged and turned into null, so
     * main simply stops.
     */
    public LauncherOptionParser init(String[] args) {
        try {
            LauncherOptionParser launcherOptionParser = new LauncherOptionParser();
            // Must come before parsing, because getOptions adds the dasurl option only for
            // non-admin launches.
            launcherOptionParser.setIsAdminServer(isAdminServer());
            if (!launcherOptionParser.checkArgumentsAndSetValues(args)) {
                return null;
            }
            this.domainName = launcherOptionParser.getDomainName();
            this.serverName = launcherOptionParser.getServerName();
            this.username = launcherOptionParser.getUsername();
            this.password = launcherOptionParser.getPassword();

            this.launcherContext = new LauncherContextImpl();
            this.domainContext = launcherContext.createDomainContext(domainName, null);
            JeusEnvironment.init(launcherContext, JeusEnvironment.ContextType.LauncherContext);

            checkLicense();

            // With no domain option, the context's current domain is used and forwarded to the
            // server as "-domain <name>".
            if (this.domainName == null) {
                this.domainName = launcherContext.currentDomain().getName();
                launcherOptionParser.setDomainName(domainName);
                launcherOptionParser.addServerArg("domain", domainName);
            }

            JeusLoggerUtil.initializeLogger(LAUNCHER_JVMID);

            // The file logger is created here only for a non-empty server name; otherwise the
            // subclass creates it after resolving the name.
            if (this.serverName != null && !this.serverName.isEmpty()) {
                logger = JeusLogger.createDefaultFileLauncherLogger(domainName, serverName);
            }

            return launcherOptionParser;
        } catch (Throwable t) {
            // Falls back to stdout and a stack trace when no logger is available.
            if (logger != null) {
                logger.log(JeusMessage_Launcher._30_LEVEL, "Initializing options failed.", t);
                logger.flush();
            } else {
                System.out.println("Initializing options failed.");
                t.printStackTrace();
            }
            return null;
        }
    }

    void start(LauncherOptionParser parser) {
        try {
            // Subclasses must leave des and serverName set here, because the next two lines read
            // both; the base version throws, and the catch below logs that.
            initDescriptor(parser);
            des.setServerInfo(serverName);
            launcherContext.setServerName(serverName);
            // This runs after setServerInfo because getJvmOptionList reads the server entry that
            // setServerInfo selects.
            getJvmOptionFromEnv();
            if (launcherContext.isIndependentMode()) {
                parser.addServerOption("independent");
            }


            startServer(parser);

            //delete temp Secret file
            if (tempFileToSavePassword != null && tempFileToSavePassword.exists())
                tempFileToSavePassword.delete();

            if (serverState.isRunning()) postStartServer(parser);

            // Without verbose, the launcher exits with 10 when the server is running and 11 when
            // it is on standby. In any other state, or with verbose, it returns normally.
            if (!parser.isSetVerbose()) {
                if (serverState.isRunning()) {
                    System.exit(10);
                } else if (serverState.isStandby()) {
                    System.exit(11);
                }
            }
        } catch (Throwable t) {
            // Failures are logged rather than rethrown; the finally block still removes the
            // password file and flushes the logger.
            logger.log(JeusMessage_Launcher._31_LEVEL, "Starting the server failed.", t);
            return;
        } finally {
            if (tempFileToSavePassword != null && tempFileToSavePassword.exists())
                tempFileToSavePassword.delete();
            logger.flush();
        }
    }

    /**
     * The whole JAVA_ARGS value is added as one list entry, so "-Xmx1g -Dx=y" becomes a single
     * element. It goes into the descriptor's live list, which startServer hands to the command
     * builder.
     */
    protected void getJvmOptionFromEnv() {
        if (System.getenv(ENV_JAVA_ARGS) != null)
            des.getJvmOptionList().add(System.getenv(ENV_JAVA_ARGS));
    }

    /**
     * Base version always throws; subclasses override it and must set des and the final
     * serverName.
     */
    protected void initDescriptor(LauncherOptionParser parser) throws Exception {
        throw new Exception("Do not use Launcher itself. Extend Launcher class.");
    }

    /**
     * Hook that start calls only when the server reports a running state; empty by default.
     */
    protected void postStartServer(LauncherOptionParser parser) {
    }

    /**
     * Resolves the login account from the launcher options or the login cache file
     * and writes the password to a temp file for the server process.
     */
    void processAccountInfo(DomainContext domainContext, LauncherOptionParser launcherOptionParser)
            throws UserNotDefinedException, IOException {
        // Per-server path from the domain context; missing parent directories are created so that
        // writePasswordsToTempFile can create the file.
        tempFileToSavePassword = new File(domainContext.getPasswordFilePath(serverName));
        if (!tempFileToSavePassword.exists()) {
            tempFileToSavePassword.getParentFile().mkdirs();
        }

        // Without -f, the default login cache file path is used both for lookup and for saving.
        String passwordFile = launcherOptionParser.getFilename();
        if (passwordFile == null) {
            passwordFile = LoginCacheFile.DEFAULT_CACHE_FILE_PATH;
        }
        boolean isCacheLogin = launcherOptionParser.isCacheLogin();
        boolean needToUpdateCacheFile = false;

        //init JCEProvider for Encryption/Decryption Password
        EncryptionUtil.init(launcherContext.getJeusHome() + File.separator + "bin", new TmaxProvider());

        // Cache login needs a username. A password on the command line marks the cache for update;
        // otherwise the cache must supply both username and password, or the launch is rejected.
        if (isCacheLogin) {
            if (username == null) {
                throw new UserNotDefinedException(JeusMessageBundles.getMessage(JeusMessage_Launcher._70));
            }

            //user gave a new password on the command line
            if (password != null) {
                needToUpdateCacheFile = true;
            } else { //user wrote nothing
                UsernameAndPassword userpass = null;
                try {
                    userpass = LoginCacheFile.get(passwordFile, domainName, username);

                    if (userpass != null) {
                        username = userpass.getUsername();
                        password = userpass.getPassword();
                    }

                    if (username == null || password == null) {
                        throw new UserNotDefinedException(JeusMessageBundles.getMessage(JeusMessage_Launcher._72));
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        }

        // Without cache login, both credentials must come from the command line. A missing one
        // raises message _73.
        if (username != null && password != null) {
            writePasswordsToTempFile(domainContext, password);

            //Update CacheFile
            if (needToUpdateCacheFile) {
                try {
                    LoginCacheFile.add(passwordFile, domainName, username, password);
                    logger.log(JeusMessage_Security._79_LEVEL, JeusMessage_Security._79, passwordFile);
                } catch (Throwable th) {
                    // A failed cache update is only logged, so the launch continues with the
                    // password file already written.
                    if (logger.isLoggable(JeusMessage_Security._77_LEVEL)) {
                        logger.log(JeusMessage_Security._77_LEVEL, JeusMessage_Security._77, passwordFile, th);
                    }
                }
            }

            launcherOptionParser.setUsername(username);
            // addServerArg ignores this when a "-u" argument was already forwarded from the
            // command line.
            launcherOptionParser.addServerArg("u", username);
        } else {
            throw new UserNotDefinedException(JeusMessageBundles.getMessage(JeusMessage_Launcher._73));
        }
    }

    /**
     * Loads the descriptor only once: when des is already set, the call does nothing. A missing
     * config file becomes a runtime exception naming the domain, and a non-DomainType result
     * becomes a JAXBException naming its class.
     */
    protected void initDomainType() throws JAXBException, IOException {
        if (des == null) {
            JEUSDomainDescriptorFile domainTypeMaker = new JEUSDomainDescriptorFile(new ConfigFile(domainContext.getConfigDirPath(), true));
            Object descriptor;
            try {
                descriptor = domainTypeMaker.getConfigDescriptor(null);
            } catch (FileNotFoundException e) {
                throw new JeusLauncherRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Launcher._15,
                        new Object[]{domainName}), e);
            }
            if (descriptor instanceof DomainType) {
                des = new LauncherDescriptor((DomainType) descriptor);
            } else {
                throw new JAXBException(JeusMessageBundles.getMessage(JeusMessage_Server1._807,
                        new Object[]{(descriptor == null) ? null : descriptor.getClass().getName()}));
            }

            // in production mode, print a license notice for license types 0 and 4
            if (des.isProductionMode()) {
                switch (LicenseUtil.getLicenseType()) {
                    case 0:
                    case 4:
                        System.out.println(JeusMessageBundles.getMessage(JeusMessage_Launcher._81));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Used by the parser, the license check and the command builder to tell admin launches apart
     * from managed ones.
     */
    boolean isAdminServer() {
        return true;
    }

    /**
     * Builds the command from the descriptor plus the forwarded arguments, then spawns the process
     * and blocks until the latch is released. A null state string only logs message _30, leaving
     * serverState at SHUTDOWN.
     */
    private boolean startServer(LauncherOptionParser launcherOptionParser) throws Throwable {
        ServerProcessCommandBuilder commandBuilder = new ServerProcessCommandBuilder(domainName, isAdminServer());
        commandBuilder.build(des, false).addAll(launcherOptionParser.getServerArgs());

        String[] commandArray = commandBuilder.getCommandArray();
        // Count of one. The failure path in start counts it down with a null state, so await
        // returns even when spawning fails.
        JeusCountDownLatch<String> startDoneSignal = new JeusCountDownLatch<>(1);
        start(commandArray, launcherOptionParser.isVerbose(), startDoneSignal);
        startDoneSignal.await();
        String serverStateString = startDoneSignal.getServerState();
        boolean fallbackMode = false;
        if (serverStateString == null) {
            logger.log(JeusMessage_Launcher._30_LEVEL, JeusMessage_Launcher._30);
        } else {
            this.serverState = JeusServerState.fromString(serverStateString).orElse(null);

            if (this.serverState == JeusServerState.RUNNING) {
                logger.log(JeusMessage_Launcher._40_LEVEL, JeusMessage_Launcher._40, serverName);
            } else if (this.serverState == JeusServerState.STANDBY) {
                logger.log(JeusMessage_Launcher._42_LEVEL, JeusMessage_Launcher._42, serverName);
            } else {
                logger.log(JeusMessage_Launcher._44_LEVEL, JeusMessage_Launcher._44, this.serverState, serverName);
            }

            // Once a state is known, the launcher's file handlers are detached, so later messages
            // go only to the remaining handlers.
            for (Handler handler : logger.getHandlers()) {
                if (handler instanceof FileHandler)
                    logger.removeHandler(handler);
            }
        }

        return fallbackMode;
    }

    private void checkLicense() {
        LicenseUtil.checkLicense(isAdminServer());
    }

    private void start(String[] commandArray, boolean verbose, JeusCountDownLatch<String> startDoneSignal)
            throws Throwable {

        Process serverProcess = null;
        OutputStream containerOS = null;

        try {
            // The logged command omits every entry that starts with -Djeus.classloader.
            if (logger.isLoggable(JeusMessage_Launcher._12_LEVEL)) {
                String command = "";
                for (String cmd : commandArray) {
                    if (!cmd.startsWith("-Djeus.classloader")) command += cmd + " ";
                }
                if (logger.isLoggable(JeusMessage_Launcher._12_LEVEL))
                    logger.log(JeusMessage_Launcher._12_LEVEL, JeusMessage_Launcher._12, serverName, command);
            }

            Runtime runtime = Runtime.getRuntime();
            serverProcess = runtime.exec(commandArray);

            // pass the secret key password to the server process: magic number, length, bytes
            String passwordForSecretKey = EncryptionUtil.getPasswordForSecretKey();
            // The header is sent only when a secret-key password exists: 4 magic bytes, 4 length
            // bytes, then the password bytes. A 6-character ASCII password gives 4 + 4 + 6 = 14
            // bytes.
            if (passwordForSecretKey != null) {
                containerOS = serverProcess.getOutputStream();
                byte[] magicBytes = new byte[4];
                IOUtil.writeInt(magicBytes, 0, 537395984);
                containerOS.write(magicBytes);
                byte[] lengthBytes = new byte[4];
                IOUtil.writeInt(lengthBytes, 0, passwordForSecretKey.length());

                containerOS.write(lengthBytes);
                containerOS.write(passwordForSecretKey.getBytes());
                containerOS.flush();
            }

            // The terminal receives the latch and the verbose flag along with the process.
            VirtualTerminal virtualTerminal = new VirtualTerminal(this.serverName, serverProcess, startDoneSignal, verbose);
            virtualTerminal.start();
            logger.log(JeusMessage_Launcher._14_LEVEL, JeusMessage_Launcher._14, serverName);
        } catch (Throwable th) {
            // Clears the interrupt flag, closes the stream and kills any spawned process, then
            // releases the latch with a null state so startServer's await returns.
            Thread.interrupted();
            if (serverProcess != null) {
                if (containerOS != null) {
                    try {
                        containerOS.close();
                    } catch (IOException e) {
                    }
                }
                serverProcess.destroy();
            }
            logger.log(JeusMessage_Launcher._32_LEVEL, JeusMessage_Launcher._32, th);
            startDoneSignal.countDown(null, -1);
        }
    }

    /**
     * Writes one "user_password:" line and, when encryption is protected, a "master_password:"
     * line. A configured master password is applied only if it passes validation; with none
     * configured, it is requested on the console.
     */
    private void writePasswordsToTempFile(DomainContext domainContext, String password) throws IOException {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            fw = new FileWriter(tempFileToSavePassword);
            bw = new BufferedWriter(fw);

            // For the password "secret" this writes "user_password:secret" followed by the
            // platform line separator.
            bw.write("user_password:" + password + System.getProperty("line.separator"));

            if (EncryptionUtil.isProtected()) {
                String master = JeusSecurityProperties.MASTER_PASSWORD;
                if (master == null) {
                    EncryptionUtil.inputMasterPassword(JeusPrintStream.out, JeusPrintStream.err);
                } else if (EncryptionUtil.masterPasswordValidation(master)) {
                    EncryptionUtil.setMasterPassword(master);
                }

                bw.write("master_password:" + EncryptionUtil.getPasswordForSecretKey());
            }
        } finally {
            if (bw != null) {
                bw.close();
            }

            if (fw != null) {
                fw.close();
            }
        }
    }
}
