package app.common;

import android.content.Context;
import android.net.Uri;

import com.bilibili.lib.mod.exception.ModException;

import java.util.List;

public class UpdateRequest extends BaseRequest {
    private boolean needUpdate;

    private UpdateRequest() {
        super();
        this.needUpdate = false;
    }

    private UpdateRequest(UpdateRequestBuilder builder) {
        super(builder.modName, builder.modVersion);
        this.needUpdate = builder.needUpdate;
    }

    public boolean getNeedUpdate() {
        return needUpdate;
    }

    public Uri toUri(Context context) {
        try {
            return new Uri.Builder()
                    .scheme("mod").authority("update")
                    .appendPath(modName).appendPath(modVersion)
                    .appendPath(needUpdate ? "1" : "0")
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.EMPTY;
    }

    @Override
    public void parseUri(Uri uri) throws ModException {
        if (!isValid(uri)) {
            throw new ModException(2, "ModUpdateRequest invalid uri:" + uri);
        }

        List<String> segments = uri.getPathSegments();
        modName = segments.get(0);
        modVersion = segments.get(1);
        // Only the exact segment "1" means true; "0", "true" or anything else reads as false.
        needUpdate = "1".equals(segments.get(2));
    }

    @Override
    public String toString() {
        return super.toString() + ", host= update";
    }

    public static boolean isValid(Uri uri) {
        if (!BaseRequest.isValidUri(uri)) return false;
        List<String> segments = uri.getPathSegments();
        // Exactly three segments are required, so a URI without the flag segment is rejected.
        return "update".equals(uri.getAuthority()) &&
                segments != null && segments.size() == 3;
    }

    /**
     * build passes the name, version and needUpdate to the private constructor. needUpdate starts
     * out false in the builder.
     */
    public static class UpdateRequestBuilder {
        private String modName;
        private String modVersion;
        private boolean needUpdate;

        public UpdateRequestBuilder(String modName, String modVersion) {
            this.modName = modName;
            this.modVersion = modVersion;
        }

        public UpdateRequest build() {
            return new UpdateRequest(this);
        }
    }
}
