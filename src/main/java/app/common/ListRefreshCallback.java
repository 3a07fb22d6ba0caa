package app.common;

/**
 * Told by a list page how each load ended, so its host can close the page timing: confirmed when
 * a page of items arrived, dismissed when the load failed.
 */
public interface ListRefreshCallback {

    void onLoginConfirmed();

    void onLoginDismissed();
}
