/*
 * Shows one of three text documents (community rules, terms of service or privacy policy) in a
 * TosFragment, with the layout's toolbar hidden. The type comes from the protocal_type extra set
 * by createIntent. Values 1, 2 and 3 choose a title string and a text file name, and the "from"
 * argument is always "setting". Any other value finishes the activity.
 */
package com.bilibili.bbq.space.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.bilibili.bbq.helper.ActivityHelper;
import com.bilibili.bbq.login.TosFragment;
import com.bilibili.qing.R;

public class ProtocalActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private int protocalType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_activity_with_toobar);
        ActivityHelper.setupTheme(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The shared layout's toolbar is hidden; only the fragment is shown.
        toolbar.setVisibility(View.GONE);

        // A missing extra gives -1, which falls to the default branch.
        protocalType = getIntent().getIntExtra("protocal_type", -1);

        Bundle args = new Bundle();
        args.putString("from", "setting");

        switch (protocalType) {
            case 1:
                args.putString("title", getString(R.string.bbq_user_community_rules));
                args.putString("filename", "community_rules.txt");
                break;
            case 2:
                args.putString("title", getString(R.string.bbq_user_user_protocal));
                args.putString("filename", "terms_of_service.txt");
                break;
            case 3:
                args.putString("title", getString(R.string.bbq_user_privacy_protocal));
                args.putString("filename", "user_privacy.txt");
                break;
            // Unknown types, including the -1 default, close the activity.
            default:
                finish();
                break;
        }
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            TosFragment fragment = TosFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment).commit();
        }

    }

    public static Intent createIntent(Context context, int protocalType) {
        Intent intent = new Intent(context, ProtocalActivity.class);
        intent.putExtra("protocal_type", protocalType);
        return intent;
    }
}
