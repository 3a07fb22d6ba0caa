/*
 * Process-wide, lazily created tracker of distinct ids, with an enabled flag that addId does not
 * consult.
 */
package app.common;

import java.util.ArrayList;

public class ShownIdTracker {
    private boolean enabled;
    private ArrayList<Long> ids = new ArrayList<>();
    private static ShownIdTracker instance;

    public static synchronized ShownIdTracker getInstance() {
        if (instance == null) {
            instance = new ShownIdTracker();
        }
        return instance;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getIdCount() {
        return this.ids.size();
    }

    public void addId(long id) {
        // contains is a linear scan, so duplicates are skipped at a cost that grows with the list.
        if (!this.ids.contains(Long.valueOf(id))) {
            this.ids.add(Long.valueOf(id));
        }
    }
}
