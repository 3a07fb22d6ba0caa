package app.common;

/**
 * Told when a space list's load ends: onLoginConfirmed when a page arrived, onLoginDismissed when
 * the load failed.
 */
public interface ListRefreshCallback {
    void onLoginConfirmed();

    void onLoginDismissed();
}
