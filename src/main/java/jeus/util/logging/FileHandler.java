package jeus.util.logging;

import java.io.IOException;

/**
 * A file handler that appends to one file, in the same form as the console.
 */
public class FileHandler extends java.util.logging.FileHandler {

    public FileHandler(String fileName) throws IOException {
        // true appends to the file. The name is a java.util.logging pattern, so % sequences in it
        // are expanded.
        super(fileName, true);
        setEncoding("UTF-8");
        setFormatter(new JeusLoggerUtil.LineFormatter());
    }
}
