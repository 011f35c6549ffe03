/*
 * Starts a managed server: main turns the arguments into a parser through init and, when one is
 * returned, hands it to start. During descriptor setup, account info is processed first. The
 * configuration then comes from one of two places. If downloading the listed descriptor files from
 * the admin server succeeds, the mode is DEPENDENT. If no admin URL is given, or the download
 * fails with anything other than a missing domain or server, the required local files are checked
 * instead and the mode is INDEPENDENT. configurationTypeList drives the download and is rebuilt
 * for the local check; configFilePathList holds the local paths to verify.
 */
package jeus.launcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.config.ConfigurationType;
import jeus.security.base.Subject;
import jeus.server.ServerModeType;
import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.ServerNotExistException;
import jeus.server.exceptions.UserNotDefinedException;
import jeus.server.filetransfer.ConfigurationSynchronizer;
import jeus.util.HostInfo;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.message.ErrorMsgManager;
import jeus.xml.binding.jeusDD.SecurityDomainType;

public class ManagedServerLauncher extends Launcher {

	/**
	 * Filled only by resetSecurityDomainNames, so it holds paths only on the INDEPENDENT path,
	 * where verifyConfigFileList reads it.
	 */
	private List<String> configFilePathList = new ArrayList<String>();
	/** List of register DD Type to communicate with AS. */
	private final List<ConfigurationType> configurationTypeList = new ArrayList<ConfigurationType>();

	public static void main(String args[]) {
		Launcher launcher = new ManagedServerLauncher();
		LauncherOptionParser parser = launcher.init(args);
		// A null parser ends main without starting anything.
		if (parser == null) {
			return;
		}
		launcher.start(parser);
	}

	@Override
	protected void initDescriptor(LauncherOptionParser parser) throws Exception {

		/*
		 * DomainName, ServerName must be processed first and DomanType must be
		 * initialize
		 */
		String dasName = null;

		// Runs before updateXmls, which builds the download Subject from the username and password
		// fields.
		processAccountInfo(domainContext, parser);

		launcherContext.setServerMode(updateXmls(parser));
		
		// des is read only after updateXmls, which calls initDomainType on both of its paths.
		dasName = des.getAdminServerName();

		// A server absent from the domain descriptor, or one named the same as the admin server,
		// is rejected here.
		if (!isServerInDomain()) {
			throw new JeusRuntimeException(JeusMessage_Launcher._60, serverName);
		}

		if (serverName.equals(dasName)) {
			throw new JeusRuntimeException(JeusMessage_Launcher._62, serverName);
		}
	}

	
	
	/**
	 * add internal xml files into list,Launch receiveConfigurationFromDas and return the ServerMode.
	 */
	
	ServerModeType updateXmls(LauncherOptionParser launcherOptionParser) throws JAXBException, IOException,
			DomainNotExistException, ServerNotExistException, UserNotDefinedException {
		// Names come from the parser rather than the fields; a null or empty dasUrl skips the
		// download entirely.
		String dasUrl = launcherOptionParser.getDasUrl();
		String domainName = launcherOptionParser.getDomainName();
		String serverName = launcherOptionParser.getServerName();

		/* Download xml files from AdminServer */
		if ((dasUrl != null) && (dasUrl.length() > 0)) {
			try {
				// Built just before the download because the synchronizer receives this list.
				initConfigFileList();
				receiveConfigurationFromDas(HostInfo.fromServerAddressToHostInfo(dasUrl), domainName, serverName,
						Subject.makeSubject(username, password));
				initDomainType();
				return ServerModeType.DEPENDENT;
			} catch (DomainNotExistException e) {
				throw e ;
			} catch (ServerNotExistException e){
				throw e;
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_Launcher._52_LEVEL)) {
					logger.log(JeusMessage_Launcher._52_LEVEL, JeusMessage_Launcher._52, e);
				}
			}
		}

		/* reset the securityDomain Name */
		initDomainType();
		// Runs even after a failed download; it clears the entries initConfigFileList had added
		// and lists only the files the descriptor requires.
		resetSecurityDomainNames(des.getSecurityDomainTypes());
		// An incomplete local configuration stops startup here with a FileNotFoundException.
		verifyConfigFileList();

		if (logger.isLoggable(JeusMessage_Launcher._54_LEVEL)) {
			logger.log(JeusMessage_Launcher._54_LEVEL, JeusMessage_Launcher._54);
		}

		return ServerModeType.INDEPENDENT;
	}

	private boolean isServerInDomain() {
		// A null server type means the descriptor has no server with this name.
		return des.getServerType(this.serverName) != null;
	}

	@Override
	boolean isAdminServer() {
		// Always false for this launcher, unlike an admin-server launcher.
		return false;
	}

	/**
	 * Lists domain.xml and five fixed descriptor types. Then, for each subdirectory of the
	 * security directory, it adds an accounts or policies entry tagged with that subdirectory's
	 * name for each matching file found there. Example: a subdirectory holding both files adds two
	 * entries. When the security directory does not exist, only the six fixed entries are listed.
	 */
	private void initConfigFileList() {
		// DD Type
		/* Download Required Xml Files */
		configurationTypeList.add(ConfigurationType.DOMAIN_TYPE); // Domain.xml
		configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.webXml));
		configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.webCommonXml));
		configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.securityKey));
		configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policy));
		configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.jarscan));
		File securityConfigDirectory = new File(launcherContext.currentDomain().getSecurityDirPath());
		if (securityConfigDirectory.exists()) {
			for (File securityDomain : securityConfigDirectory.listFiles()) {
				if (securityDomain.isDirectory()) {
					String securityDomainName = securityDomain.getName();
					for (String xmlFileName : securityDomain.list()) {
						if (xmlFileName.equals(ConfigurationType.ROOT_TYPE.accounts.xmlName)) {
							configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts,
									securityDomainName));
						} else if (xmlFileName.equals(ConfigurationType.ROOT_TYPE.policies.xmlName)) {
							configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policies,
									securityDomainName));
						}
					}
				}
			}
		}
	}

	/*
	 * Rebuilds configurationTypeList from the security domains of the domain
	 * descriptor and collects the local file path of each entry.
	 */

	private void resetSecurityDomainNames(List<SecurityDomainType> securityDomainTypes) {
		// Clearing both lists keeps entries left by a failed download attempt out of the check.
		configurationTypeList.clear();
		configFilePathList.clear();
		// Domain.xml
		configurationTypeList.add(ConfigurationType.DOMAIN_TYPE);
		// Account and policy
		for (SecurityDomainType securityDomainType : securityDomainTypes) {
			// Account
			if (securityDomainType.isSetAuthentication() && securityDomainType.getAuthentication().isSetRepositoryService()) {
				// An accounts file is expected when authentication has no repository service set,
				// or when that service is the XML file repository; other repository kinds add
				// nothing. Example: a security domain with no authentication element still gets an
				// accounts entry.
				if (securityDomainType.getAuthentication().getRepositoryService().isSetXmlFileRepository()) {
					configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts, securityDomainType
							.getName()));
				}
			} else {
				configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts, securityDomainType
						.getName()));
			}
			// Policy
			if (securityDomainType.isSetAuthorization() && securityDomainType.getAuthorization().isSetRepositoryService()) {
				// Same rule as accounts, applied to authorization and the policies file.
				if (securityDomainType.getAuthorization().getRepositoryService().isSetXmlFileRepository()) {
					configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policies, securityDomainType
							.getName()));
				}
			} else {
				configurationTypeList
						.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policies, securityDomainType.getName()));
			}
		}
		for (ConfigurationType type : configurationTypeList) {
			// Each path is the domain config directory joined with the type's own XML path.
			configFilePathList.add(launcherContext.currentDomain().getConfigDirPath() + File.separator + type.getXMLPath());// Apply
			// path(security
			// domain)
		}
	}

	private void verifyConfigFileList() throws FileNotFoundException {
		// Stops at the first missing file; the error message carries its absolute path.
		for (String configFilePath : configFilePathList) {
			File configFile = new File(configFilePath);
			if (!configFile.exists()) {
				throw new FileNotFoundException(ErrorMsgManager.getErrorStringMessage(
						JeusMessage_Launcher._64, configFile.getAbsolutePath()));
			}
		}
	}

	/****************************************************
	 * Message to DAS for downloading updated xml files
	 ****************************************************/
	private List<ConfigurationType> receiveConfigurationFromDas(HostInfo dasHostInfo, String domainName, String serverName,
			Subject subject) throws Exception {
		// The synchronizer is given the shared configurationTypeList, so initConfigFileList must
		// have filled it first.
		ConfigurationSynchronizer configSync = ConfigurationSynchronizer.getInstance(dasHostInfo, domainName,
				serverName, subject, this.configurationTypeList);
		List<ConfigurationType> modifiedList = configSync.downloadConfigFileFromDAS();
		// An empty result means nothing was modified; otherwise the modified types are logged
		// together with the admin server host.
		if (modifiedList.isEmpty()) {
			if (logger.isLoggable(JeusMessage_Launcher._58_LEVEL)) {
				logger.log(JeusMessage_Launcher._58_LEVEL, JeusMessage_Launcher._58);
			}
		} else {
			if (logger.isLoggable(JeusMessage_Launcher._56_LEVEL)) {
				logger.log(JeusMessage_Launcher._56_LEVEL, JeusMessage_Launcher._56, modifiedList, dasHostInfo);
			}
		}
		return modifiedList;
	}

}
