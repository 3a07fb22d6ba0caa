package app.common;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * A toolbar activity whose status bar is set up once its views exist: subclasses call
 * initStatusBar after initToolbar and override setupStatusBar for their own colours and insets.
 */
public abstract class BaseActivity2 extends BaseToolbarActivity {

    protected void initStatusBar() {
        setupStatusBar();
    }

    /**
     * Default: a translucent status bar with the toolbar padded below it.
     */
    protected void setupStatusBar() {
        StatusBarUtils2.setTranslucentStatus(this);
        if (toolbar != null) {
            StatusBarUtils2.applyStatusBarPadding(this, toolbar);
        }
    }
}
