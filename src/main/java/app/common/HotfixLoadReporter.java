/*
 * Keeps Tinker's default handling of patch loads, then passes each load result and load exception
 * on to HotfixReporter2, which turns them into report codes.
 */
package app.common;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;

import java.io.File;

/**
 * Tinker's load reporter that also reports each load result and load failure.
 */
public class HotfixLoadReporter extends DefaultLoadReporter {
    public HotfixLoadReporter(Context context) {
        super(context);
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        // The default runs first, so the report follows Tinker's own handling.
        super.onLoadResult(patchDirectory, loadCode, cost);
        HotfixReporter2.reportLoadResult(loadCode, cost);
    }

    @Override
    public void onLoadException(Throwable e, int errorCode) {
        super.onLoadException(e, errorCode);
        HotfixReporter2.reportLoadException(e, errorCode);
    }
}
