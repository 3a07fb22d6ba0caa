package app.common;

/**
 * Holds the pull-to-refresh callback that the refresh layouts (baseui refreshview and searchv2)
 * call when the user pulls far enough and lets go.
 */
public interface DownloadHost {

    interface DownloadResultListener {
        void onRefresh();
    }
}
