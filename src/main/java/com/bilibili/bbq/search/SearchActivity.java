/*
 * Hosts the search screen: static helpers build an Intent carrying an optional query and a source
 * code, and onCreate hands both to a SearchFragment placed in the layout container. Opening and
 * closing use the same fade animations. getSuggestionProvider reaches through the fragment's
 * result tabs to the user tab. The page-stats methods name the screen search-input and switch
 * tracking off.
 */
package com.bilibili.bbq.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;
import app.common.SearchFragment;
import app.common.SearchTabsFragment;
import app.common.UserResultFragment;

import com.bilibili.qing.R;

public class SearchActivity extends NetworkActivity implements PageStatsProvider {
    private SearchFragment resultFragment;

    public static void start(Context context, int from) {
        // A null context is ignored, so no search screen opens.
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context, from);
        boolean isActivity = context instanceof Activity;
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The fade is applied only when launched from an Activity, since overridePendingTransition
        // is an Activity method.
        if (isActivity) {
            ((Activity) context).overridePendingTransition(R.anim.bbq_activity_alpha_in, R.anim.bbq_activity_alpha_out);
        }
    }

    public static Intent createIntent(Context context, int from) {
        // Passes a null query, so queryString is null in the extras.
        return createQueryIntent(context, null, from);
    }

    public static Intent createQueryIntent(Context context, String query, int from) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("queryString", query);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing from extra defaults to 1; each run of onCreate builds a new fragment and
        // replaces whatever is in R.id.container.
        resultFragment = SearchFragment.newInstance(getIntent().getStringExtra("queryString"), getIntent().getIntExtra("from", 1));
        getSupportFragmentManager().beginTransaction().replace(R.id.container, resultFragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_search;
    }

    @Override
    public String getEventId() {
        return "bbq.search-input.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "search-input";
    }

    @Override
    public boolean isTrack() {
        return false;
    }

    @Override
    public String[] getArgs() {
        return new String[0];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public UserResultFragment getSuggestionProvider() {
        // Returns null while the fragment, its result tabs or their user tab is not there yet.
        if (resultFragment != null) {
            SearchTabsFragment resultTabs = resultFragment.getResultTabs();
            if (resultTabs != null) {
                return resultTabs.getUserTab();
            }
        }
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.bbq_activity_alpha_in, R.anim.bbq_activity_alpha_out);
    }
}
