package app.common;

import android.os.Bundle;

import com.bilibili.bbq.baseui.widget.StateLayout;

/**
 * 带状态（加载中、空数据、错误）的 Activity 基类
 */
public abstract class StateActivity extends NetworkActivity {

    protected StateLayout stateLayout;


    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        // Runs after super, so the toolbar and status bar are set up first; without a status_view
        // stateLayout stays null.
        stateLayout = findStateLayout();
        if (stateLayout != null) {
            stateLayout.initContent();
        }
    }


    public StateLayout findStateLayout() {
        return (StateLayout) findViewById(R.id.status_view);
    }

    /**
     * Switches to the empty state. These methods do not check for null and throw when the layout
     * has no status_view.
     */
    public void showEmptyState() {
        stateLayout.showEmpty();
    }

    public void showError() {
        stateLayout.showError();
    }

    /**
     * Shows the content (the callers' lists), hiding the state views.
     */
    public void showEmpty() {
        stateLayout.initContent();
    }

}
