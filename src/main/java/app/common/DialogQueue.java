package app.common;

import android.os.Handler;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Shows the app's dialogs one at a time, in the order they are queued: the next one is shown when
 * the one showing is dismissed. A dialog whose mutually exclusive type was already shown is
 * skipped; a group shows the one dialog its state selects. While paused, nothing new is shown.
 */
public class DialogQueue {
    public static final DialogQueue instance = new DialogQueue();

    DialogQueue() {
    }

    /** Each entry is a DialogTaskSpec or a DialogGroup. */
    private final LinkedList<Object> pending = new LinkedList<>();
    private final Set<Integer> shownTypes = new HashSet<>();
    private DialogTaskSpec current;
    private boolean paused;

    public static DialogQueue getInstance() {
        return instance;
    }

    /** The dialog on screen now, or null. */
    public synchronized DialogTaskSpec getCurrent() {
        return current;
    }

    public synchronized void enqueue(DialogTaskSpec task) {
        pending.add(task);
        showNext();
    }

    public void add(DialogTaskSpec task) {
        enqueue(task);
    }

    public void addDialog(DialogTaskSpec task) {
        enqueue(task);
    }

    public synchronized void addGroup(DialogGroup group) {
        pending.add(group);
        showNext();
    }

    /**
     * Drops every dialog not yet shown; the one showing stays.
     */
    public synchronized void clear() {
        pending.clear();
    }

    public synchronized void removeByKey(String identity) {
        Iterator<Object> it = pending.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof DialogTaskSpec && TextUtils.equals(identity, ((DialogTaskSpec) item).getIdentity())) {
                it.remove();
            }
        }
    }

    public synchronized void removeByType(int type) {
        Iterator<Object> it = pending.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof DialogTaskSpec && ((DialogTaskSpec) item).getType() == type) {
                it.remove();
            }
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        showNext();
    }

    private void showNext() {
        while (!paused && current == null && !pending.isEmpty()) {
            Object head = pending.poll();
            final DialogTaskSpec task = head instanceof DialogGroup ? ((DialogGroup) head).select() : (DialogTaskSpec) head;
            if (task == null || isExcluded(task)) {
                continue;
            }
            current = task;
            shownTypes.add(task.getType());
            task.setDismissListener(() -> onDismissed(task));
            Handler handler = task.getHandler();
            if (handler != null) {
                handler.post(task::show);
            } else {
                task.show();
            }
        }
    }

    private boolean isExcluded(DialogTaskSpec task) {
        for (Integer type : task.getMutuallyExclusiveTypeList()) {
            if (shownTypes.contains(type)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void onDismissed(DialogTaskSpec task) {
        if (current == task) {
            current = null;
            showNext();
        }
    }
}
