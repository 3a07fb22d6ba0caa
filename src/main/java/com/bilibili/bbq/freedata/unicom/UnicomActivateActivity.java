/*
 * Hosts the Unicom activation flow in a screen with a back-arrow toolbar and a translucent, dark
 * status bar. onCreate sets up the toolbar and its title. On a fresh start it adds an
 * UnicomCardActivateFragment to the content container. createIntent builds the Intent that opens
 * this screen.
 */
package com.bilibili.bbq.freedata.unicom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bilibili.bbq.freedata.R;

import app.common.StatusBarUtils2;

public class UnicomActivateActivity extends androidx.appcompat.app.AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Set only on a fresh start; after recreation it stays null even though the fragment manager
     * still holds the restored fragment.
     */
    UnicomCardActivateFragment activateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_activity_with_toobar);
        StatusBarUtils2.setTranslucentStatus(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.bbq_ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        StatusBarUtils2.setDarkStatusBar(this);
        StatusBarUtils2.applyStatusBarPadding(this, toolbar);
        toolbarTitle =  findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_unicom_service);

        // On recreation the fragment manager restores the earlier fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            // Created without arguments, so the fragment keeps its default activate type 51 and
            // shows no preset phone number.
            activateFragment = UnicomCardActivateFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, activateFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*************************************************************************
     *  Factory method
     ***************************************************************************/
    public static Intent createIntent(Context context) {
        return new Intent(context, UnicomActivateActivity.class);
    }
}
