/*
 * Hosts one RelationListFragment in the content area, built from the list type and user id that
 * newIntent passes, and titles the page by that type. For type 3 on the signed-in user's own id,
 * it also shows a button that opens ImportFriendsActivity. On back, the activity returns RESULT_OK
 * if the fragment reports relationChanged; otherwise the result is left unset.
 */
package com.bilibili.bbq.space.relation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.NetworkActivity;
import app.common.R;

import com.bilibili.bbq.account.AccountService;
import app.common.StatusBarUtils2;

public class RelationListActivity extends NetworkActivity {


    private TextView titleView;
    private int listType;
    private long mid;
    RelationListFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_with_toobar;
    }

    @Override
    protected void onExtrasRead(Bundle args) {
        super.onExtrasRead(args);
        Intent intent = getIntent();
        // Without extras, the type defaults to 1 and the mid to -1.
        listType = intent.getIntExtra("args_type", 1);
        mid = intent.getLongExtra("args_mid", -1);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // applyStatusBarPadding, called after super.initContent, reads the toolbar field that
        // createToolbar assigns.
        StatusBarUtils2.setTranslucentStatus(this);
        super.initContent(savedInstanceState);
        StatusBarUtils2.setDarkStatusBar(this);
        StatusBarUtils2.applyStatusBarPadding(this, toolbar);

        titleView = findViewById(R.id.toolbar_title);
        updateTitle();
    }

    @Override
    protected Toolbar createToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return toolbar;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The fragment is added only on first creation; after a recreate, the fragment manager has
        // already restored it, so it is looked up by container id instead of a second copy being
        // added.
        if (savedInstanceState == null) {
            fragment = RelationListFragment.newInstance(mid, listType);
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment).commit();
        } else {
            fragment = (RelationListFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
        }
    }

    private void updateTitle() {
        // Types 1 to 5 each pick a title; any other value leaves the toolbar title as the layout
        // set it.
        switch (listType) {
            case 1:
                titleView.setText(R.string.space_fans_mine);
                break;
            case 2:
                titleView.setText(R.string.space_fans_othors);
                break;
            case 3:
                // The comparison with the signed-in user's id means the import button appears only
                // on one's own follow list.
                if (mid == AccountService.getInstance().getUserId()) {
                    showImportButton();
                }
                titleView.setText(R.string.space_follows_mine);
                break;
            case 4:
                titleView.setText(R.string.space_follows_othors);
                break;
            case 5:
                titleView.setText(R.string.space_black_list);
                break;
        }
    }

    public static Intent newIntent(Context context, int type, long mid) {
        Intent intent = new Intent(context, RelationListActivity.class);
        intent.putExtra("args_type", type);
        intent.putExtra("args_mid", mid);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity and delivers
        // the result.
        if (fragment != null && fragment.relationChanged) {
            setResult(RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }


    public void showImportButton() {
        // The button stays hidden until this makes it visible; its clicks open
        // ImportFriendsActivity.
        View btn = findViewById(R.id.to_import_friend);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this::onImportClicked);
    }

    private void onImportClicked(View view) {
        startActivity(ImportFriendsActivity.newIntent(this));
    }
}
