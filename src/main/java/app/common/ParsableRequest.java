package app.common;

import android.net.Uri;

import com.bilibili.lib.mod.exception.ModException;

/**
 * A mod request that ModUtils.createRequest fills from its provider URI.
 */
public interface ParsableRequest {
    void parseUri(Uri uri) throws ModException;
}
