package jeus.util.properties;

/**
 * Fixed when the class initializes; later changes to the property aren't seen by this field.
 */
public class JeusSecurityProperties {

    /**
     * The master password of the secret key; null when unset.
     */
    public static final String MASTER_PASSWORD = JeusBootstrapPropertyValues.getSystemProperty(
            "jeus.security.master.password");
}
