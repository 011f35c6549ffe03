package jeus.util.properties;

/**
 * These are read once at class init, so changes to the properties after that have no effect.
 */
public class JeusClassLoaderProperties {

    /*
     * This property indicates whether concurrent class loading is enabled
     * for the server class loaders
     */

    public static final boolean ENABLE_CONCURRENT_CLASS_LOADING = JeusBootstrapPropertyValues.getBooleanSystemProperty(
            "jeus.server.concurrent.class.loading", true);

    /**
     * This defaults to true. Only an explicit "false" disables it.
     */
    public static final boolean ALLOW_PARENT_RESOURCES = JeusBootstrapPropertyValues.getBooleanSystemProperty(
            "jeus.classloader.allow-parent-resources", true);
}
