package app.common;

/**
 * Records a crash for the hotfix reports (so a crashing patch can be told apart), then hands the
 * exception on to the handler that was installed before.
 */
public class HotfixExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        HotfixReporter2.reportCrash();
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
