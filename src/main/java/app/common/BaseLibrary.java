package app.common;

import android.content.Context;

import com.evsavo.player.core.utils.NativeLibUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * One way of finding the player's native libraries in the app's library folder. A properties file
 * in the assets may map a library name to the file of another variant.
 */
public abstract class BaseLibrary {
    protected final Context context;
    protected final Properties variants = new Properties();

    protected BaseLibrary(Context context) {
        this(context, null);
    }

    protected BaseLibrary(Context context, String propertiesPath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (propertiesPath != null) {
            try (InputStream in = this.context.getAssets().open(propertiesPath)) {
                variants.load(in);
            } catch (Exception ignored) {
                // no variant table: every library keeps its own name
            }
        }
    }

    /** The library name to load for {@code name}. */
    public String findVariant(String name) {
        return variants.getProperty(name, name);
    }

    public File find(String name) {
        File file = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(findVariant(name)));
        return file.isFile() ? file : null;
    }

    public void load(String name) {
        File file = find(name);
        if (file != null) {
            System.load(file.getAbsolutePath());
        } else {
            NativeLibUtils.loadLibrary(findVariant(name));
        }
    }

    /** The name of the {@code arch} build of a library, e.g. ijkplayer_x86. */
    protected String findFor(String arch, String name) {
        return String.format(Locale.US, "%s_%s", name, arch);
    }

    protected void loadFor(String arch, String name) {
        File file = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(findFor(arch, name)));
        if (!file.isFile()) {
            throw new IllegalStateException("no " + arch + " build of " + name);
        }
        System.load(file.getAbsolutePath());
    }
}
