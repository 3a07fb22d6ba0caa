/*
 * Decides what follows the launch screen: home directly, or the ad page first. On the first splash
 * since AdvertisementManager.init it waits for the manager's ad info. It opens
 * AdvertisementActivity only when an ad came back and its image file exists on disk; every other
 * case goes home. Once the ad info is handled it marks the ad as shown and finishes, so later
 * splashes in the same process go straight home.
 */
package com.bilibili.bbq.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppStartDetector;

import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.qing.R;

/**
 * 启动页面
 */
public class SplashActivity extends AppCompatActivity {

    private View splashMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppStartDetector.getInstance().isSlow()) {
            AppStartDetector.getInstance().markRecordStart();
        }

        setContentView(R.layout.bbq_activity_splash);
        splashMain = findViewById(R.id.splash_main);

        if (AdvertisementManager.getInstance().isNotShown()) {
            // The listener runs at once if the ad info is already loaded, otherwise after the
            // reply or the 500 ms timeout. The splash layout stays up meanwhile.
            AdvertisementManager.getInstance().setAdInfoListener(adInfo -> onAdInfoReceived(adInfo));
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            overridePendingTransition(R.anim.bbq_alpha_anim_in, R.anim.bbq_alpha_anim_out);
            finish();
        }
    }

    private void onAdInfoReceived(AdInfoBean adInfo) {
        Intent intent = null;

        Uri uri;
        // Both conditions are needed: an ad whose material file has not been downloaded falls back
        // to home.
        if (adInfo != null && (uri = AdvertisementManager.getInstance().getMaterialUri(adInfo.id)) != null) {
            intent = AdvertisementActivity.createIntent(this, uri.toString(), adInfo.scheme, adInfo.id);
            AppStartDetector.getInstance().pause();
        }

        if (intent == null) {
            intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.bbq_alpha_anim_in, R.anim.bbq_alpha_anim_out);

        // Marked even when home was opened instead, so a later splash in this process does not
        // wait for ad info again.
        AdvertisementManager.getInstance().markShown();
        finish();
    }
}
