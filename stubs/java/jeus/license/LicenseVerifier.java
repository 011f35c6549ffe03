package jeus.license;

import java.io.File;

import jeus.util.JeusRuntimeException;

/**
 * Stand-in for the maker's licence verification, which can't be had here: it refuses every
 * licence.
 */
public class LicenseVerifier {

    /**
     * Returns the type of an accepted licence; this stand-in accepts none.
     */
    public static int verify(File licenseFile, boolean isAdminServer) {
        throw new JeusRuntimeException("The license {0} is refused: the license verification is not available.",
                licenseFile.getPath());
    }
}
