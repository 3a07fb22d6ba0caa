/*
 * Shows a blocking time-limit screen whose text depends on the alertType extra, with back
 * navigation disabled and a forward button that opens the youth mode close page. It listens to
 * TeensModeManager while it exists and finishes itself when the state changes to 1.
 */
package com.bilibili.bbq.parental;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.StatusBarHelper;
import com.bilibili.qing.R;

public class TimeLimitActivity extends AppCompatActivity {

    private TeensModeManager.OnStateChangeListener limitListener = new TeensModeManager.OnStateChangeListener() {
        @Override
        public void onStateChanged(int oldState, int newState) {
            if (newState == 1) {
                TeensModeManager.getInstance().removeStateListener(this);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper.setTranslucentStatus(this, true);
        }

        // A missing extra counts as type 1; types other than 1 and 2 keep the layout's own content
        // text.
        int alertType = getIntent().getIntExtra("alertType", 1);

        setContentView(R.layout.bbq_activity_time_limit);
        View forwardButton;
        if (alertType == 1) {
            TextView contextText = findViewById(R.id.content_text);
            contextText.setText(R.string.time_limit_content);
        } else if (alertType == 2) {
            TextView contextText = findViewById(R.id.content_text);
            contextText.setText(R.string.hour_limit_content);
        }
        forwardButton = findViewById(R.id.forward_button);

        forwardButton.setOnClickListener(this::onForwardClicked);

        // The listener is registered here and removed in onDestroy, so the manager stops calling
        // it once the screen is destroyed.
        TeensModeManager.getInstance().addStateListener(limitListener);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is blocked on this screen
    }

    private void onForwardClicked(View v) {
        YouthModeLauncher.openYouthClosePage(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        TeensModeManager.getInstance().removeStateListener(limitListener);
    }

    /**
     * Builds the intent this screen reads, carrying the alertType chosen by the caller.
     */
    public static Intent createIntent(Context context, int alertType) {
        Intent intent = new Intent(context, TimeLimitActivity.class);
        intent.putExtra("alertType", alertType);
        return intent;
    }
}
