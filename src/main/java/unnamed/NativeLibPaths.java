package unnamed;

/**
 * Directory the native libraries are loaded from; ends with a separator. Empty until set.
 */
public final class NativeLibPaths {
    public static String path = "";
}
