/*
 * Keeps one shared map from URL to DownloadTask and forwards start and pause calls to it; a URL
 * must be registered through addTask first, and unknown URLs are skipped.
 */
package app.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    private Map<String, DownloadTask> tasks = new HashMap<>();

    private static DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                // The second null check inside the lock stops two racing callers from each
                // creating an instance.
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void startTasks(String... urls) {
        for (String url : urls) {
            if (tasks.containsKey(url)) {
                tasks.get(url).start();
            }
        }
    }

    public void pauseTasks(String... urls) {
        for (String url : urls) {
            if (tasks.containsKey(url)) {
                // Pausing an idle task would leave isPaused set, so its next start would stop
                // after the first read.
                if (!tasks.get(url).isStarted()) {
                    continue;
                }

                tasks.get(url).pause();
            }
        }
    }

    /** Stops the task of this url, if any, and forgets it. */
    public void cancelTask(String url) {
        DownloadTask task = tasks.remove(url);
        if (task != null && task.isStarted()) {
            task.pause();
        }
    }

    public void addTask(String url, String dir, String filename, DownloadListener listener) {
        // Null or empty values fall back to the defaults; a second addTask for the same URL
        // replaces the earlier entry.
        dir = TextUtils.isEmpty(dir) ? defaultDir() : dir;
        filename = TextUtils.isEmpty(filename) ? defaultPathFor(url) : filename;

        tasks.put(url, new DownloadTask(listener, url, dir, filename));
    }

    public String defaultPathFor(String url) {
        return EditorUtils.getEntryFileName(url);
    }

    public String defaultDir() {
        return EditorUtils.getDefaultDir();
    }
}
