package tv.bbq.player.plugin.mod;

/*
 * Stand-in for the player's downloadable plugin module guard (vendor code that cannot be had).
 * No plugin module is ever installed here, so it reports none loaded.
 */
public final class ModPluginGuard {
    private static volatile boolean loaded;

    private ModPluginGuard() {
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
