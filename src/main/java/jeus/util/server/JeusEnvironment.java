/*
 * Process-wide holder of the launcher context, set by init and read by currentLauncherContext; it
 * stays null until init is called with ContextType.LauncherContext.
 */
package jeus.util.server;

import jeus.util.launcher.LauncherContext;

public class JeusEnvironment {

    public enum ContextType {
        LauncherContext
    }

    private static LauncherContext launcherContext;

    public static void init(LauncherContext context, ContextType contextType) {
        if (contextType == ContextType.LauncherContext) {
            launcherContext = context;
        }
    }

    public static LauncherContext currentLauncherContext() {
        return launcherContext;
    }
}
