/*
 * Shows a downloaded splash ad image with a three-second countdown, then opens the home screen.
 * onCreate reads the image uri, click scheme and material id from the extras written by
 * createIntent, picks a layout from the screen shape, loads the image and starts a once-per-second
 * runnable on the countdown text view. The countdown reaching zero, the skip button and a
 * successful ad click all leave for home and finish the activity. Skip and ad click also remove
 * the pending runnable and send a click event carrying the ad id, while onResume sends a show
 * event.
 */
package com.bilibili.bbq.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.lib.image.ImageLoadListener;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.StaticImageView;
import com.bilibili.qing.R;

/**
 * 引导广告页面
 */
public class AdvertisementActivity extends AppCompatActivity {

    private TextView countdownText;
    private ImageView adImage;
    private View skipView;

    /**
     * Seconds left. The first value is drawn in onCreate and each tick decrements before drawing,
     * so the text reads 3, 2, 1 and then 0 just before home is launched.
     */
    private int countdownSeconds = 3;
    /**
     * Material id from the intent, 0 when the extra is absent; it is sent with every tracking
     * event.
     */
    private long adId = 0;

    /**
     * Runs once per second by reposting itself on the countdown view, so the chain lives only as
     * long as it keeps reposting.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            --countdownSeconds;
            countdownText.setText(String.format(getString(R.string.bbq_ad_counter),
                    countdownSeconds));
            // Reposting only while above zero ends the chain; at zero, launchHome finishes the
            // activity instead.
            if (countdownSeconds > 0) {
                countdownText.postDelayed(this, 1000);
            } else {
                launchHome();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String uri = getIntent().getStringExtra("uri");
        final String scheme = getIntent().getStringExtra("scheme");
        adId = getIntent().getLongExtra("id", 0);

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // Cross-multiplying compares the height:width ratio with 17:9 without division. A
        // 1080x2340 screen gives 21060 >= 18360 and gets the full layout; a 1080x1920 screen gives
        // 17280 < 18360 and gets the normal one.
        boolean isFullScreenAd = outSize.y * 9 >= outSize.x * 17;
        if (isFullScreenAd) {
            setContentView(R.layout.bbq_activity_advertisement_full);
        } else {
            setContentView(R.layout.bbq_activity_advertisement_normal);
        }
        skipView = findViewById(R.id.ad_skip);
        adImage = findViewById(R.id.ad_image);
        countdownText = findViewById(R.id.ad_countdown);

        if (isFullScreenAd) {
            // On the full layout the view's aspect ratio is set from the loaded bitmap, so the
            // image keeps its own proportions. A failed load, or a view that is not a
            // StaticImageView, leaves the view as laid out.
            ImageLoader.getInstance().loadWithListener(uri, adImage, new ImageLoadListener() {
                @Override
                public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (view instanceof StaticImageView && loadedImage != null) {
                        ((StaticImageView) view).setAspectRatio((float) loadedImage.getWidth() / loadedImage.getHeight());
                    }
                }

                @Override
                public void onLoadStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadFailed(String imageUri, View view, String message) {
                }
            });
        } else {
            ImageLoader.getInstance().load(uri, adImage);
        }

        adImage.setOnClickListener(view -> onAdClick(scheme, view));
        skipView.setOnClickListener(view -> onSkipClick(view));

        // The initial value is drawn now and the first tick is scheduled a second later, so the ad
        // stays up about countdownSeconds seconds.
        countdownText.setText(String.format(getString(R.string.bbq_ad_counter), countdownSeconds));
        countdownText.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Acts only when launchAdUri actually started something. With an empty scheme, or one no
     * activity can handle, the click is ignored and the countdown continues. The event parameter
     * is "2" here and "1" for skip.
     */
    private void onAdClick(String scheme, View view) {
        if (launchAdUri(scheme)) {
            // Stops the countdown so a tick arriving before onDestroy cannot start home a second
            // time.
            countdownText.removeCallbacks(countdownRunnable);

            new TrackEvent.Builder()
                    .setEventId("bbq.rcmd.entrance.launch-ad.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .putParam(String.valueOf(adId), "2")
                    .build()
                    .send();
        }
    }

    /**
     * Goes home at once, then cancels the countdown and records the click with parameter "1".
     */
    private void onSkipClick(View view) {
        launchHome();
        countdownText.removeCallbacks(countdownRunnable);

        new TrackEvent.Builder()
                .setEventId("bbq.rcmd.entrance.launch-ad.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .putParam(String.valueOf(adId), "1")
                .build()
                .send();
    }

    /**
     * Sent on every resume, so coming back to this activity while it is still open records another
     * show.
     */
    @Override
    protected void onResume() {
        super.onResume();

        new TrackEvent.Builder()
                .setEventId("bbq.rcmd.entrance.launch-ad.show")
                .setType(EventType.EVENT_TYPE_SHOW)
                .withArgs(new Object[]{String.valueOf(adId)})
                .build()
                .send();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the runnable never runs against a destroyed activity.
        countdownText.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    /**
     * REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a new one;
     * finish removes the ad page from the back stack.
     */
    private void launchHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.bbq_alpha_anim_in, R.anim.bbq_alpha_anim_out);
        finish();
    }

    /**
     * Returns true only after it has started the target. The scheme is parsed into a VIEW intent,
     * and false is returned if no activity resolves it. Home and the target are then started
     * together, with the target last, so it is on top and backing out of it lands on home.
     */
    private boolean launchAdUri(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        Intent advertisementIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        if (advertisementIntent.resolveActivity(getPackageManager()) == null) {
            return false;
        }
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivities(new Intent[]{homeIntent, advertisementIntent});
        overridePendingTransition(R.anim.bbq_alpha_anim_in, R.anim.bbq_alpha_anim_out);
        finish();
        return true;
    }

    /**
     * 创建进入该Activity的Intent
     *
     * @param from   来源上下文
     * @param uri    广告素材的uri
     * @param scheme 广告点击后跳转的Schema
     * @param id     广告素材的id
     * @return 该Activity的Intent
     */
    public static Intent createIntent(Context from, String uri, String scheme, long id) {
        // These extra keys must match the ones onCreate reads: "id", "uri" and "scheme".
        Intent intent = new Intent(from, AdvertisementActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("uri", uri);
        intent.putExtra("scheme", scheme);
        return intent;
    }
}
