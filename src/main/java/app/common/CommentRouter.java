package app.common;

import android.content.Context;
import android.os.Bundle;

public final class CommentRouter {
    /**
     * T is inferred from the caller's assignment of the resolved result.
     */
    public static <T> T navigate(Context context, Bundle extra) {
        return com.bilibili.lib.router.Router.getGlobal().with(context).withExtras(extra).resolve("action://comment/main");
    }

    public static class Builder {
        private final Bundle args;

        public Builder() {
            args = new Bundle();
        }

        public final Builder setOid(long oid) {
            args.putLong("oid", oid);
            return this;
        }

        public final Builder setQueryId(String queryId) {
            args.putString("query_id", queryId);
            return this;
        }

        public final Builder setType(int type) {
            args.putInt("type", type);
            return this;
        }

        public final Builder setUpperId(long upperId) {
            args.putLong("upperId", upperId);
            return this;
        }

        public final Builder setAnchor(long anchor) {
            args.putLong("anchor", anchor);
            return this;
        }

        public final Builder setCommentId(long id) {
            args.putLong("commentId", id);
            return this;
        }

        public final Builder setFrom(String from) {
            args.putString("from", from);
            return this;
        }

        /**
         * Returns the builder's own Bundle, not a copy, so setter calls made after build also
         * change the returned bundle. Keys never set are simply absent.
         */
        public final Bundle build() {
            return args;
        }
    }
}
