package jeus.launcher;

import java.util.List;

/**
 * The descriptor settings from which the server process command is built.
 */
public interface ServerOptionReader {

    String getServerName();

    List<String> getJvmOptionList();

    String getBootClassloaderAppendClassPath();

    String getJeusClassloaderAppendClassPath();

    String getJeusClassloaderAppendDirs();

    /**
     * Must not be null: the command builder calls isEmpty on it. Null from the other String
     * getters leaves their option out.
     */
    String getProfileClassOptionName();

    String getPrecedingCommand();

    String getServerLogHome();

    String getDomainLogHome();

    String getDefaultLogHome();
}
