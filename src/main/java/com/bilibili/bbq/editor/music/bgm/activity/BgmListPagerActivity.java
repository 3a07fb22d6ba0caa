/*
 * Hosts a background-music list fragment that is built from the category id, sid and start time
 * passed in the launching intent, and offers a back button and a search entry. Tapping search
 * opens the search screen with request code 10. When that screen returns OK with a picked Bgm,
 * this activity copies the Bgm into its own result intent under the same key and finishes, so the
 * pick passes straight back to whoever launched this screen.
 */
package com.bilibili.bbq.editor.music.bgm.activity;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import app.common.BgmListFragment;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.Bgm;
import com.bilibili.bbq.editor.music.search.BgmSearchActivity;

public class BgmListPagerActivity extends AppCompatActivity implements View.OnClickListener {
    private BgmListFragment bgmFragment;
    private long bgmSid;
    private int catId;
    private long startTime;
    private ImageView backButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If an extra is missing, sid and category fall back to -1 and the start time falls back
        // to 0, and the fragment receives these defaults unchanged.
        bgmSid = getIntent().getLongExtra("key_bgm_sid", -1);
        catId = getIntent().getIntExtra("key_bgm_catid", -1);
        startTime = getIntent().getLongExtra("key_bgm_start_time", 0);

        setContentView(R.layout.bbq_activity_bgmlistpager);
        bgmFragment = BgmListFragment.newInstance(catId, bgmSid, startTime);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, bgmFragment).commit();

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        findViewById(R.id.bgm_search_wrapper).setOnClickListener(v -> {
            //搜索Activity
            Intent intent = BgmSearchActivity.newIntent(BgmListPagerActivity.this);
            // Request code 10 must match the check in onActivityResult, or the search result is
            // ignored.
            startActivityForResult(intent, 10);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // A result with no extras is dropped, and this screen stays open.
            if (data.getExtras() == null) {
                return;
            }
            Bgm bgm = data.getExtras().getParcelable("key_bgm_instance");
            Intent intent = new Intent();
            intent.putExtra("key_bgm_instance", (Parcelable) bgm);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
