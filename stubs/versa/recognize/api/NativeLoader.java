package versa.recognize.api;

/**
 * Stand-in for the segmentation SDK's native library loader: keeps the directory the libraries
 * are to be loaded from.
 */
public final class NativeLoader {
    private static String libraryDir;

    public static void setLibraryDir(String dir) {
        libraryDir = dir;
    }
}
