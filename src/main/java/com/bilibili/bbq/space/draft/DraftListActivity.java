/*
 * Screen that hosts the draft list fragment below a toolbar with a back arrow. The NetworkActivity
 * setup hooks build the toolbar and content, and initData adds the fragment on a fresh start.
 * Going back, whether by key or by the arrow, returns RESULT_OK, and the page stats methods give a
 * fixed event id and page name.
 */
package com.bilibili.bbq.space.draft;

import com.bilibili.qing.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;

import app.common.StatusBarUtils2;

public class DraftListActivity extends NetworkActivity implements PageStatsProvider {
    DraftListFragment draftFragment;
    private TextView toolbarTitle;
    private Toolbar toolbar3;

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_with_toobar;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Translucent status is set before the base setup runs, and dark status bar icons are set
        // after it.
        StatusBarUtils2.setTranslucentStatus(this);
        super.initContent(savedInstanceState);
        StatusBarUtils2.setDarkStatusBar(this);
        // Uses toolbar3, which createToolbar assigns, so that method must have run by this point.
        StatusBarUtils2.applyStatusBarPadding(this, toolbar3);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.draft_title);

    }


    @Override
    protected Toolbar createToolbar() {
        toolbar3 = (Toolbar) findViewById(R.id.toolbar);
        toolbar3.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
        toolbar3.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        return toolbar3;
    }



    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // earlier fragment, and adding again would stack a second copy. In that case draftFragment
        // stays null.
        if (savedInstanceState == null) {
            draftFragment = DraftListFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, draftFragment)
                    .commit();
        }

    }

    @Override
    public void onBackPressed() {
        // An empty Intent with RESULT_OK is set before finishing, so the caller sees success
        // whichever way back is triggered.
        setResult(RESULT_OK,new Intent());
        super.onBackPressed();
    }


    @Override
    public String[] getArgs() {
        // The page view event carries no extra arguments.
        return new String[0];
    }

    @Override
    public String getEventId() {
        return "bbq.postlist.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "post-list";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
