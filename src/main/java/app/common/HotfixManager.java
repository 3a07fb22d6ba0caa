/*
 * Wires the hotfix system together in two phases. init stores the ApplicationLike and delegate,
 * installs the reporters, the Tinker logger and the process-wide crash handler, and enables patch
 * retry. resume then installs Tinker once, reports any retry state and schedules the last-crash
 * report. scheduleIdleUpdate defers the patch-info download until the current thread's message
 * queue goes idle.
 */
package app.common;

import android.os.Looper;

import com.bilibili.lib.hotfix.downloader.HotfixDownloader;
import com.bilibili.lib.hotfix.service.HotfixResultService;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

public class HotfixManager {


    private static ApplicationLike applicationLike;
    private static HotfixExceptionHandler exceptionHandler;
    private static boolean installed;
    private static int retryState;

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }
    /**
     * The applicationLike field must be assigned first, because setRetryEnabled reads its
     * Application at the end of this method.
     */
    public static void init(ApplicationLike applicationLike,HotfixConfig.Delegate delegate){
        HotfixManager.applicationLike=applicationLike;
        HotfixConfig.setDelegate(delegate);
        HotfixReporter2.setReporter(new HotfixReporter());
        TinkerInstaller.setLogIml(new TinkerBLogLogger());
        installUncaughtHandler();
        setRetryEnabled(true);

    }
    /**
     * Call this only after init, since installTinker dereferences the stored applicationLike.
     */
    public static void resume(){
        installTinker(applicationLike);
        handleRetryState();
        HotfixReporter.scheduleLastCrashReport();
    }
    public static void scheduleIdleUpdate(){
        // Looper.myQueue() belongs to the calling thread, so that thread must have a Looper.
        // Because updatePatchInfo returns false, the idle handler is removed after its first run.
        Looper.myQueue().addIdleHandler(()-> updatePatchInfo());
    }
    private static boolean updatePatchInfo(){
        TinkerLog.i("HotfixManager","try to start patch info update");
        HotfixDownloader.getInstance().startUpdate();
        return false;
    }
    /**
     * The null check means repeated calls register the handler only once.
     */
    private static void installUncaughtHandler(){
        if (exceptionHandler==null){
            exceptionHandler=new HotfixExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        }
    }
    private static void setRetryEnabled(boolean enabled){
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enabled);
    }
    private static void installTinker(ApplicationLike applicationLike){
        // The installed flag stops a second resume from installing Tinker again.
        if (installed){
            TinkerLog.w("HotfixManager","install tinker, but has installed, ignore");
            return ;
        }
        TinkerInstaller.install(applicationLike,new HotfixLoadReporter(applicationLike.getApplication()),
                new HotfixPatchReporter(applicationLike.getApplication()),
                new HotfixPatchListener(applicationLike.getApplication()),HotfixResultService.class,new UpgradePatch());
        installed=true;
    }
    private static void handleRetryState(){
        // Only the values 1 and -1 are reported; the default of 0 is skipped.
        if (retryState==1||retryState==-1){
            HotfixReporter2.reportRetryState(retryState);
        }

    }
}
