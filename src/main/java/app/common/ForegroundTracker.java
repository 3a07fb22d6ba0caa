/*
 * Tracks the app's activities and its foreground/background state by serving as activity lifecycle
 * callbacks. LifecycleCallbacks, made from the singleton, does four things: it pushes each created
 * activity onto a static weak-reference stack, removes it on destroy, remembers the last resumed
 * one, and counts started activities. When that count drops to zero, it posts a delayed task that
 * marks the app as in background. Each event is forwarded to registered listeners from a snapshot
 * taken under the list lock, together with first-created, last-destroyed, foreground and
 * background events. Most state is static, so getInstance must run before any method that needs
 * the application context.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ForegroundTracker {

	/**
	 * Created once by getInstance; it owns startedCount and backgroundRunnable, which every
	 * LifecycleCallbacks it creates shares.
	 */
	private static ForegroundTracker instance;

	/**
	 * Activities between onStart and onStop; reaching zero starts the background timer.
	 */
	private int startedCount = 0;
	private static Handler handler;
	/**
	 * Activities in creation order, with the top at the end. Weak references let destroyed
	 * activities be collected even if an entry lingers.
	 */
	private static List<WeakReference<Activity>> activityStack = new ArrayList<>();
    /**
     * Filled by getProcessName; isMainProcess reads it directly, so getProcessName must have run
     * first.
     */
    private static String processName;
	/**
	 * Set by backgroundRunnable, and cleared by cancelBackgroundCheck when an activity starts.
	 */
	private static boolean inBackground = false;
	private static ArrayList<LifecycleListener> listeners = new ArrayList<>();
	private String environment = "online";

	// 客户端进入后台延迟运行。
	private Runnable backgroundRunnable = new Runnable() {
		// Posted 300 ms after the last activity stops. If another activity starts within that
		// time, cancelBackgroundCheck removes it, so quick switches between activities never
		// report background.
		@Override
		public void run() {
			inBackground = true;
			Object[] current = snapshotListeners();
			if (current != null) {
				for (int i = 0; i < current.length; i++) {
					((SimpleLifecycleListener) current[i]).onBecameBackground();
				}
			}
		}
	};
	private static WeakReference<Activity> resumedActivity;
	private static Context appContext;

	/**
	 * Prefers the application context so the static field does not hold an activity; it falls back
	 * to the given context when getApplicationContext returns null.
	 */
	private ForegroundTracker(Context context) {
		if (context instanceof Application) {
			appContext = context;
		} else {
			appContext = context.getApplicationContext();
			if (appContext == null) {
				appContext = context;
			}
		}
	}

	/**
	 * Only the first call's context is used, and later calls get the same instance whatever they
	 * pass. A null context throws only on that first call.
	 */
	public static synchronized ForegroundTracker getInstance(Context context) {
		if (instance == null) {
			if (context == null) {
				throw new IllegalArgumentException("Context is null!");
			} else {
				instance = new ForegroundTracker(context);
			}
		}
		return instance;
	}

	public LifecycleCallbacks createCallbacks() {
		return new LifecycleCallbacks();
	}

    public static boolean isMainProcess() {
        // A ':' marks a secondary process name such as "app:push"; a plain package name counts as
        // the main process.
        return processName.indexOf(':') == -1;
    }

	public static Context getAppContext() {
		return appContext;
	}

	public void setEnvironment(String env) {
		environment = env;
	}

	public static String getProcessName() {
		// Looks this pid up in the running-process list first, and reads /proc/<pid>/cmdline only
		// if that lookup throws. An empty result is looked up again on the next call.
		if (TextUtils.isEmpty(processName)) {
            try {
                int pid = android.os.Process.myPid();
                String name = "";
                ActivityManager mActivityManager = (ActivityManager) appContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
                // Keeps the last matching entry; if the pid is not listed, name stays "".
                for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        name = appProcess.processName;
                    }
                }
                processName = name;
            } catch (Exception e) {
                try {
                    File f = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
                    BufferedReader in = new BufferedReader(new FileReader(f));
                    // trim removes every char at or below space, which strips the NUL padding that
                    // ends cmdline.
                    processName = in.readLine().trim();
                    in.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
		}
		return processName;
	}

	public static void addListener(LifecycleListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public static void removeListener(LifecycleListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Copies the list under its lock, so listeners can add or remove themselves during a callback
	 * without disturbing the loop. Returns null when no listener is registered.
	 */
	private Object[] snapshotListeners() {
		synchronized (listeners) {
			return (listeners.size() > 0) ? listeners.toArray() : null;
		}
	}

	public static boolean hasActivityOfClasses(List<Class> whiteList) {
		return countActivitiesOf(whiteList) > 0;
	}

	/**
	 * Returns true once the app has gone to background, until an activity is started again
	 **/
	public static boolean isInBackground() {
		return inBackground;
	}

	public static void postDelayed(Runnable runnable, long delay) {
		// Every post goes to the main-looper handler, so runnables run on the main thread.
		getHandler().postDelayed(runnable, delay);
	}

	public static void post(Runnable runnable) {
		postDelayed(runnable, 0);
	}

	public static void cancel(Runnable runnable) {
		getHandler().removeCallbacks(runnable);
	}

	public static void pushActivity(Activity activity) {
		activityStack.add(new WeakReference<>(activity));
	}

	/**
	 * Searches from the top down so the most recent entry for that activity is removed, and
	 * returns its index or -1. Entries whose activity has been collected never match and stay in
	 * the stack.
	 */
	public static int removeActivity(Activity activity) {
		int removeIndex = -1;
		for (int i = getActivityCount() - 1; i >= 0; i--) {
			WeakReference<Activity> ref = activityStack.get(i);
			if (ref != null && ref.get() != null && ref.get() == activity) {
				removeIndex = i;
				break;
			}
		}
		if (removeIndex > -1) {
			activityStack.remove(removeIndex);
		}
		return removeIndex;
	}

	public static boolean isTopActivity(Activity activity) {
		if (activity == null) {
			return false;
		}
		return activity == getTopActivity();
	}

	public static String getTopActivityName() {
		Activity activity = getTopActivity();
		// Returns "" rather than null when the stack is empty or the top entry has been collected.
		return activity != null ? activity.toString() : "";
	}
	
	/**
	 * @return The number of activities
	 */
	public static int getActivityCount() {
		return activityStack.size();
	}

	/**
	 * @return
	 *            return the number of activities but activity in whiteList is ignore
	 */
	public static int countActivitiesOf(List<Class> whiteList) {
		// Starts from the full stack size and subtracts each live activity whose class name equals
		// a listed class; collected entries still count. For example, a stack of [Main, Splash]
		// with the list [Splash] gives 1.
		int count = getActivityCount();
		if (whiteList == null) {
			return count;
		}
		for (WeakReference<Activity> item : activityStack) {
			if (item != null && item.get() != null) {
				Activity activity = item.get();
				for (Class aclass : whiteList) {
					if (aclass != null
							&& aclass.getName().equals(activity.getClass().getName())) {
						count--;
						break;
					}
				}
			}
		}
		return count;
	}

	private static Activity getActivityAt(int index) {
		// An out-of-range index gives null, including -1 on an empty stack and -1 for the entry
		// below a single top.
		if (index >= 0 && index < getActivityCount()) {
			WeakReference<Activity> activityRef = activityStack.get(index);
			if (activityRef != null) {
				return activityRef.get();
			}
		}
		return null;
	}

	public static Activity getTopActivity() {
		final int size = getActivityCount();
		Activity activity = getActivityAt(size - 1);
		// 如果top activity正在finish消亡过程中,而倒数第2个正好是resumedActivity,则取resumedActivity
		if (activity != null && activity.isFinishing()) {
			Activity previousActivity = getActivityAt(size - 2);
			WeakReference<Activity> weakResumedActivity = resumedActivity;
			Activity resumedActivity = (weakResumedActivity != null) ? weakResumedActivity
					.get() : null;
			// The resumed activity is returned only if it differs from the finishing top and is
			// exactly the entry just below it; otherwise the finishing activity is still returned.
			if (resumedActivity != null && resumedActivity != activity
					&& resumedActivity == previousActivity) {
				return resumedActivity;
			}
		}
		return activity;
	}

	/**
	 * Removes any pending background task and marks the app as foreground.
	 */
	private void cancelBackgroundCheck() {
		cancel(backgroundRunnable);
		inBackground = false;
	}

	/**
	 * Created lazily on the main looper, so runnables posted from any thread run on the main
	 * thread.
	 */
	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public interface LifecycleListener extends Application.ActivityLifecycleCallbacks {
	}

	/**
	 * No-op defaults, so a listener overrides only what it needs. Events are forwarded by casting
	 * each listener to this class, so registered listeners must extend it. The last four methods
	 * are the tracker's own events.
	 */
	public static abstract class SimpleLifecycleListener implements LifecycleListener {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		public void onFirstActivityCreated() {
		}

		public void onLastActivityDestroyed() {
		}

		public void onBecameForeground() {
		}

		public void onBecameBackground() {
		}
	}

	/**
	 * A non-static inner class, bound to the tracker whose startedCount and backgroundRunnable it
	 * updates.
	 */
	public class LifecycleCallbacks extends ForegroundTracker.SimpleLifecycleListener {

		private LifecycleCallbacks() {
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// The activity is pushed before listeners are told, so they already see it on the
			// stack and in the count.
			ForegroundTracker.pushActivity(activity);
			Object[] current = snapshotListeners();
			if (current != null) {
				for (int i = 0; i < current.length; i++) {
					((SimpleLifecycleListener) current[i])
							.onActivityCreated(activity, savedInstanceState);

					// Checked for each listener, so when this is the only activity every listener
					// gets onFirstActivityCreated right after its own onActivityCreated.
					if (ForegroundTracker.getActivityCount() == 1) {
						((SimpleLifecycleListener) current[i]).onFirstActivityCreated();
					}
				}
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			startedCount++;
			Object[] current = snapshotListeners();
			if (current != null) {
				for (int i = 0; i < current.length; i++) {
					((SimpleLifecycleListener) current[i]).onActivityStarted(activity);

					// A listener gets onBecameForeground only if background had actually been
					// reported.
					if (inBackground) {
						((SimpleLifecycleListener) current[i]).onBecameForeground();
					}
				}
			}
			// Runs after the loop so inBackground stays true for every listener above. It also
			// removes a background task still pending from a recent stop.
			cancelBackgroundCheck();
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Kept for getTopActivity's case of a finishing top activity.
			ForegroundTracker.resumedActivity = new WeakReference<>(activity);
			Object[] current = snapshotListeners();
			if (current != null) {
				for (int i = 0; i < current.length; i++) {
					((SimpleLifecycleListener) current[i]).onActivityResumed(activity);
				}
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Object[] current = snapshotListeners();
			if (current != null) {
				for (int i = 0; i < current.length; i++) {
					((SimpleLifecycleListener) current[i]).onActivityPaused(activity);
				}
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			startedCount--;
			Object[] current = snapshotListeners();
			if (current != null) {
				for (int i = 0; i < current.length; i++) {
					((SimpleLifecycleListener) current[i]).onActivityStopped(activity);
				}
			}

			// Posts only when the last started activity stops and background has not already been
			// reported. Cancelling first keeps at most one task pending. For example, with two
			// activities started, stops take the count from 2 to 1 to 0, and only the second stop
			// posts.
			if (startedCount == 0 && !inBackground) {
				cancelBackgroundCheck();
				postDelayed(backgroundRunnable, 300);
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			Object[] current = snapshotListeners();
			if (current != null) {
				for (int i = 0; i < current.length; i++) {
					((SimpleLifecycleListener) current[i]).onActivitySaveInstanceState(activity,
							outState);
				}
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Removed before listeners are told, so a count of 0 inside the loop means this was
			// the last activity.
			ForegroundTracker.removeActivity(activity);
			Object[] current = snapshotListeners();
			if (current != null) {
				for (int i = 0; i < current.length; i++) {
					((SimpleLifecycleListener) current[i]).onActivityDestroyed(activity);

					if (ForegroundTracker.getActivityCount() == 0) {
						((SimpleLifecycleListener) current[i]).onLastActivityDestroyed();
					}
				}
			}
		}
	}

}
