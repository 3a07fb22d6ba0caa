package app.common;

/**
 * Dialogs of which at most one is shown: the one at the index that the state provider gives when
 * the group's turn in the queue comes.
 */
public class DialogGroup {
    private final StateProvider stateProvider;
    private final DialogTaskSpec[] dialogs;

    public DialogGroup(StateProvider stateProvider, DialogTaskSpec... dialogs) {
        this.stateProvider = stateProvider;
        this.dialogs = dialogs;
    }

    /**
     * The dialog for the current state, or null when the state names none.
     */
    DialogTaskSpec select() {
        int state = stateProvider.getState();
        return state >= 0 && state < dialogs.length ? dialogs[state] : null;
    }
}
