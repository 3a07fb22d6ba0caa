package app.common;

/**
 * Tells a DialogGroup which of its dialogs to show: the state is the dialog's index, any other
 * value shows none.
 */
public interface StateProvider {
    int getState();
}
