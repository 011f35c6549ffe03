package jeus.util.file;

/**
 * A configuration file, or the directory that holds the configuration files.
 */
public class ConfigFile {
    private final String path;
    private final boolean isDirectory;

    /**
     * isDirectory is taken as given; nothing here checks the path on disk.
     */
    public ConfigFile(String path, boolean isDirectory) {
        this.path = path;
        this.isDirectory = isDirectory;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return isDirectory;
    }
}
