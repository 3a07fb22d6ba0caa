/*
 * Fragment base that finds a StateLayout with id status_view and switches it between loading,
 * error, empty and content; each switch does nothing when the layout has no status_view.
 */
package app.common;

import android.os.Bundle;
import android.view.View;

import com.bilibili.bbq.baseui.widget.StateLayout;

/**
 * 带状态（加载中、空数据、错误）的 fragment 基类
 */
public abstract class StateFragment extends NetworkFragment {

    protected StateLayout stateLayout;


    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Starts in the content state; super is not called because initViews is abstract in
        // NetworkFragment.
        stateLayout = findStateLayout(view);
        if (stateLayout != null) {
            stateLayout.initContent();
        }
    }

    public StateLayout findStateLayout(View view) {
        return (StateLayout) view.findViewById(R.id.status_view);
    }


    public void showLoading() {
        if (stateLayout != null) {
            stateLayout.showLoading();
        }
    }

    public void showError() {
        if (stateLayout != null) {
            stateLayout.showError();
        }
    }

    public void showContent() {
        if (stateLayout != null) {
            // Content is shown through initContent, the same call used at setup.
            stateLayout.initContent();
        }
    }

    public void showEmpty() {
        if (stateLayout != null) {
            stateLayout.showEmpty();
        }
    }

}
