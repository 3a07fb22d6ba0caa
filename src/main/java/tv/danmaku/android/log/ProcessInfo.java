package tv.danmaku.android.log;

import tv.danmaku.android.log.internal.ProcessNameKt;

/** The short name of this process in log lines: "main", or the part after ':' of a secondary process. */
final class ProcessInfo {

    private ProcessInfo() {
    }

    static String getProcessName() {
        return ProcessNameKt.processName();
    }
}
