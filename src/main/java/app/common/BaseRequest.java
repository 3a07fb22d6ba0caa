package app.common;

import android.net.Uri;

/**
 * Base of the mod requests (query, update, notify). Each names one mod by two URI segments:
 * modName holds the resource pool, modVersion the mod's name within that pool.
 */
public abstract class BaseRequest implements ParsableRequest {
    protected String modName;
    protected String modVersion;

    protected BaseRequest() {
    }

    protected BaseRequest(String modName, String modVersion) {
        this.modName = modName;
        this.modVersion = modVersion;
    }

    public String getPoolName() {
        return modName;
    }

    public String getModName() {
        return modVersion;
    }

    /** A request URI has the scheme "mod" and a host that names the request type. */
    public static boolean isValidUri(Uri uri) {
        return uri != null && "mod".equals(uri.getScheme()) && uri.getAuthority() != null;
    }

    @Override
    public String toString() {
        return "pool= " + modName + ", mod= " + modVersion;
    }
}
