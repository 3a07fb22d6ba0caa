/*
 * Hosts the favorites screen for a signed-in account. It closes at once when the account id is not
 * positive; otherwise it places a FavorFragment under a fixed tag and shows a toolbar action that
 * toggles the fragment's edit mode. Each click finds the fragment by that tag, gives it one shared
 * listener the first time, and flips the mode. When the listener is called with a mode, it swaps
 * the button label, the button color and the toolbar title. Page reporting uses fixed codes and no
 * extra page values.
 */
package com.bilibili.bbq.favor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import base.ActivityPageHost;
import base.BaseActivity;
import base.ToolbarHelper;

import com.bilibili.bbq.account.AccountManager;
import com.bilibili.qing.R;

public class FavorActivity extends BaseActivity implements ActivityPageHost {

    /**
     * Created lazily on the first action click and kept for the activity's life, so the fragment
     * is handed it only once; null until then.
     */
    private FavorEditMode.EditModeListener editModeListener = null;

    @Override
    protected int getLayoutRes() {
        return R.layout.bbq_activity_favor;
    }

    @Override
    protected Toolbar createToolbar() {
        return new ToolbarHelper.Builder(this)
                .setTitle(getString(R.string.bbq_favor_title))
                .setBackEnabled(true)
                .setAction(R.id.toolbar_back, v -> onBackPressed())
                .setAction(R.id.toolbar_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the same tag used when the fragment is added in onCreate; a
                        // click before the fragment is attached, or when it is not a
                        // FavorFragment, does nothing.
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(favor_fragment);
                        if (fragment != null && fragment.isAdded() && fragment instanceof FavorFragment) {
                            if (editModeListener == null) {
                                editModeListener = isEdit -> {
                                    View actionBtn;
                                    // The action view is fetched again on every call and must be a
                                    // TextView, otherwise a mode change leaves the toolbar
                                    // untouched.
                                    if (toolbar != null && (actionBtn = toolbar.findViewById(R.id.toolbar_action)) instanceof TextView) {
                                        // Entering edit mode shows the done label in yellow with
                                        // the edit title; leaving it restores the edit label, grey
                                        // color and normal title.
                                        if (isEdit) {
                                            TextView textView = (TextView) actionBtn;
                                            textView.setText(R.string.bbq_favor_edit_done);
                                            textView.setTextColor(ContextCompat.getColor(actionBtn.getContext(), R.color.bbq_yellow));
                                            toolbar.setTitle(R.string.bbq_favor_edit_title);
                                        } else {
                                            TextView textView = (TextView) actionBtn;
                                            textView.setText(R.string.bbq_favor_edit);
                                            textView.setTextColor(ContextCompat.getColor(actionBtn.getContext(), R.color.bbq_black_777));
                                            toolbar.setTitle(R.string.bbq_favor_title);
                                        }
                                    }
                                };
                                ((FavorFragment)fragment).setEditModeListener(editModeListener);
                            }
                            FavorFragment favorFragment = (FavorFragment) fragment;
                            // Inverts the current mode, so successive clicks alternate between
                            // editing and viewing.
                            favorFragment.setEditMode(!favorFragment.isEditMode());
                        }
                    }
                })
                .build();
    }

    public void setActionVisible(boolean isShow) {
        // The toolbar field is used without a null check, so this must only run once the toolbar
        // exists; INVISIBLE keeps the button's space in the layout, unlike GONE.
        View actionBtn = toolbar.findViewById(R.id.toolbar_action);
        actionBtn.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    private static final String favor_fragment = "favor_fragment";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A mid of zero or below counts as signed out, and the activity closes before any fragment
        // is added or the action is shown.
        if (AccountManager.getInstance().getMid() <= 0) {
            finish();
            return;
        }
        setActionVisible(true);
        // After recreation the fragment manager restores the existing fragment with its tag, so
        // adding only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            FavorFragment startFragment = FavorFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.favor_content, startFragment, favor_fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean shouldReport() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @NonNull
    @Override
    public String getPvCode() {
        return "bbq.favorite.0.0.pv";
    }

    @NonNull
    @Override
    public String getPageName() {
        return "favorite";
    }

    @Override
    public String[] getPages() {
        // No extra page values are reported for this screen.
        return new String[0];
    }
}
