package app.common;

/**
 * The sharer's id as it goes into a shared link's "shu" parameter: the user id in base 36, so
 * links stay short (for example 123456 gives "2n9c").
 */
public final class ShareIdEncoder {

    private ShareIdEncoder() {
    }

    public static String encode(long uid) {
        return Long.toString(uid, 36);
    }

    public static long decode(String shu) {
        return Long.parseLong(shu, 36);
    }
}
