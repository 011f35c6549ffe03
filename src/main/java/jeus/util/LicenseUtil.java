package jeus.util;

import java.io.File;

import jeus.license.LicenseVerifier;
import jeus.util.properties.JeusBootstrapProperties;

/**
 * The licence check: the licence file <jeus.home>/license/license must be accepted by the
 * licence verification before a server starts.
 */
public class LicenseUtil {
    /**
     * -1 until a check succeeds; a failed check keeps the earlier value.
     */
    private static int licenseType = -1;

    /**
     * Throws when there is no licence file or the licence is refused.
     */
    public static synchronized void checkLicense(boolean isAdminServer) {
        File licenseFile = new File(JeusBootstrapProperties.JEUS_HOME + File.separator + "license", "license");
        if (!licenseFile.isFile()) {
            throw new JeusRuntimeException("The license file {0} does not exist.", licenseFile.getPath());
        }
        // Reached only with an existing file; the verifier's result becomes the licence type.
        licenseType = LicenseVerifier.verify(licenseFile, isAdminServer);
    }

    /**
     * The type of the accepted licence, -1 while none has been accepted.
     */
    public static int getLicenseType() {
        return licenseType;
    }
}
