/*
 * Hosts one fragment in the window's content frame, instantiating the class named by the intent
 * extra fragment_class_name with the fragment_args bundle as its arguments.
 */
package com.bilibili.lib.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.common.BaseActivity;

public class StubSingleFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ViewGroup contentView = findViewById(android.R.id.content);
        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            final Bundle args = getIntent().getExtras();
            // Needs intent extras; a missing bundle fails here.
            Fragment fragment = Fragment.instantiate(this, args.getString("fragment_class_name"), args.getBundle("fragment_args"));
            getSupportFragmentManager().beginTransaction().add(contentView.getId(), fragment).commit();
        }
    }
}
