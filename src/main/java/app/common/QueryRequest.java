package app.common;

import android.content.Context;
import android.net.Uri;

import com.bilibili.lib.mod.exception.ModException;

import java.util.List;

public class QueryRequest extends BaseRequest {
    /**
     * Private, so instances are created by reflection in ModUtils.createRequest and then filled by
     * parseUri.
     */
    private QueryRequest() {
        super();
    }

    public QueryRequest(String modName, String modVer) {
        super(modName, modVer);
    }

    public Uri toUri(Context context) {
        try {
            return new Uri.Builder()
                    .scheme("mod").authority("query")
                    .appendPath(modName).appendPath(modVersion).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.EMPTY;
    }

    @Override
    public void parseUri(Uri uri) throws ModException {
        if (!isValid(uri)) {
            throw new ModException(2, "ModQueryRequest invalid uri:" + uri);
        }

        List<String> segments = uri.getPathSegments();
        modName = segments.get(0);
        modVersion = segments.get(1);
    }

    @Override
    public String toString() {
        return super.toString() + ", host= query";
    }

    public static boolean isValid(Uri uri) {
        if (!BaseRequest.isValidUri(uri)) return false;
        List<String> segments = uri.getPathSegments();
        return "query".equals(uri.getAuthority()) &&
                segments != null && segments.size() == 2;
    }
}
