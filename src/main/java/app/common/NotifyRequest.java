/*
 * Encodes progress or failure news about an update request as a URI, and turns such a URI back
 * into fields. toUri builds provider-URI/notify/name/version/type and, for the two known types,
 * adds the progress or fail code as a fifth segment. The whole update request's URI is stored as
 * the fragment. parseUri reads the same layout and rebuilds the update request from that fragment.
 */
package app.common;

import android.content.Context;
import android.net.Uri;

import com.bilibili.lib.mod.ModResourceProvider;
import com.bilibili.lib.mod.exception.ModException;

import java.util.List;

public class NotifyRequest extends BaseRequest {
    public final static String TYPE_PROGRESS = "type_progress";
    public final static String TYPE_FAIL = "type_fail";

    public String type;
    public UpdateRequest task;
    public float progress; // progress
    public int failCode; // fail code

    /**
     * This private no-arg constructor is used by ModUtils.createRequest, which makes it accessible
     * through reflection.
     */
    private NotifyRequest() {
        super();
        this.progress = 0f;
        this.failCode = 0;
    }

    public NotifyRequest(UpdateRequest task, String type) {
        super(task.getPoolName(), task.getModName());
        this.task = task;
        this.type = type;
    }

    public Uri toUri(Context context) {
        try {
            Uri.Builder builder = ModResourceProvider.getUri(context).buildUpon();
            builder.appendPath("notify").appendPath(modName).appendPath(modVersion).appendPath(type).
                    fragment(task.toUri(context).toString());

            // Types other than the two constants add no fifth segment. For example, progress 0.5
            // ends the path in "/type_progress/0.5". A null type makes the switch throw, and the
            // catch turns that into Uri.EMPTY.
            switch (type) {
                case TYPE_PROGRESS:
                    builder.appendPath(String.valueOf(progress));
                    break;
                case TYPE_FAIL:
                    builder.appendPath(String.valueOf(failCode));
                    break;
            }
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.EMPTY;
    }

    @Override
    public void parseUri(Uri uri) throws ModException {
        if (!isValid(uri)) {
            throw new ModException(2, "ModNotifyRequest invalid uri:" + uri);
        }

        List<String> segments = uri.getPathSegments();
        modName = segments.get(1);
        modVersion = segments.get(2);
        type = segments.get(3);
        String fragment = uri.getFragment();
        // A missing fragment, or one that fails to parse, falls back to an update request built
        // from the name and version, with needUpdate false.
        task = fragment == null ? null : ModUtils.createRequest(Uri.parse(fragment), UpdateRequest.class);
        if (task == null) {
            task = new UpdateRequest.UpdateRequestBuilder(modName, modVersion).build();
        }

        switch (type) {
            case TYPE_PROGRESS:
                progress = Float.valueOf(segments.get(4));
                break;
            case TYPE_FAIL:
                failCode = Integer.valueOf(segments.get(4));
                break;
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", host= notify, type= " + type;
    }

    /**
     * Checks only the authority suffix, a first segment of "notify" and a count of at least four
     * segments. parseUri reads the fifth segment for the progress and fail types.
     */
    public static boolean isValid(Uri uri) {
        if (uri == null) return false;
        String host = uri.getAuthority();
        List<String> segments = uri.getPathSegments();
        return host != null && host.endsWith(".provider.modresource") &&
                segments != null && segments.size() >= 4 &&
                "notify".equals(segments.get(0));
    }
}
