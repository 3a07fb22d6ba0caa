/*
 * Hosts DraftListFragment under a toolbar titled with the draft-box string. Every back action,
 * from the toolbar arrow or the system, returns RESULT_OK to the caller. Through PageStatsProvider
 * it reports a tracked page view with a fixed event id, page name "draft" and no arguments.
 */
package com.bilibili.bbq.editor.draft;

import com.bilibili.qing.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;

public class EditDraftListActivity extends NetworkActivity implements PageStatsProvider{

    DraftListFragment draftListFragment;
    private Toolbar toolbar2;
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_editor_activity_draft;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(R.string.editor_draft_box);
    }

    @Override
    protected Toolbar createToolbar() {
        // The navigation arrow goes through onBackPressed, so it also sets RESULT_OK.
        toolbar2 = findViewById(R.id.toolbar);
        toolbar2.setNavigationIcon(R.drawable.bbq_baseui_nav_back);

        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return toolbar2;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it and draftListFragment stays null.
        if (savedInstanceState == null) {
            draftListFragment = DraftListFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_layout, draftListFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    public String[] getArgs() {
        // An empty array means the page view carries no extra arguments.
        return new String[0];
    }

    @Override
    public String getEventId() {
        return "bbq.draft.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "draft";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
