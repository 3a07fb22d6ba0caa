/*
 * Forwards activity lifecycle events to the Statistics singleton, once registered through
 * Application.registerActivityLifecycleCallbacks. Only the created, resumed, paused and destroyed
 * events reach Statistics, in the order the framework reports them.
 */
package app.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        Statistics.getInstance().onActivityCreated(activity);
    }

    /**
     * Started, stopped and save-state events are accepted but have no effect.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Statistics.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Statistics.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Statistics.getInstance().onActivityDestroyed(activity);
    }
}
