/*
 * Keeps runnables in a SparseArray; remove deletes the first entry that is the same object,
 * compared by identity, and returns whether one existed.
 */
package app.common;

import android.util.SparseArray;

class PendingTasks {

    private SparseArray<Runnable> tasks = new SparseArray<>();

    public boolean remove(Runnable runnable) {
        int indexOf = tasks.indexOfValue(runnable);
        if (indexOf < 0) {
            return false;
        } else {
            tasks.removeAt(indexOf);
            return true;
        }
    }
}
