/*
 * Hosts the picker screen. onCreate first stores the intent's PickerConfig in the shared
 * BoxingManager, then builds the layout and adds the picker fragment. The fragment is looked up by
 * tag before a new one is made. After a recreation, the restored fragment is reused and only the
 * album title view is bound again.
 */
package com.bilibili.bbq.baseui.avatar.picker;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.BoxingManager;
import app.common.PickerHelper;

import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.qing.R;

/**
 * The screen of the gallery picker (action://helper/picker): MediaPickerFragment under a toolbar
 * whose title chooses the album, with the PickerConfig that PickerHelper puts in its intent.
 */
public class MediaPickerActivity extends AppCompatActivity {
    private static final String TAG_PICKER = "media_picker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the fragment is added, because the grid reads its config from
        // BoxingManager rather than from this intent.
        BoxingManager.getInstance().setConfig(getIntent().getParcelableExtra(PickerHelper.EXTRA_CONFIG));
        setContentView(R.layout.bbq_app_activity_picker);
        Toolbar toolbar = findViewById(R.id.nav_top_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the fragment under TAG_PICKER, so no second
        // one is added.
        MediaPickerFragment picker = (MediaPickerFragment) getSupportFragmentManager().findFragmentByTag(TAG_PICKER);
        if (picker == null) {
            picker = MediaPickerFragment.newInstance();
            // commitNow attaches the fragment synchronously, so it is in place before
            // bindAlbumTextView below.
            getSupportFragmentManager().beginTransaction().add(R.id.picker_content, picker, TAG_PICKER).commitNow();
        }
        // Bound on every create, since the title view is new after a recreation even when the
        // fragment is reused.
        picker.bindAlbumTextView((TextView) findViewById(R.id.picker_album_title));
    }

    /** The picker screen's class, which ImageChooseHelper starts with its config. */
    public static class PickerRoute implements RouteAction<Class<?>> {
        @Override
        public Class<?> act(RouteRequest request) {
            // Returns only the screen's class; building and starting the intent is left to the
            // caller.
            return MediaPickerActivity.class;
        }
    }
}
