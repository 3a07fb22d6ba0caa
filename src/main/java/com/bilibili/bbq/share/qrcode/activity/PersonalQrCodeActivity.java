/*
 * Shows a user's QR code share page. newIntent packs profile fields into Intent extras under fixed
 * string keys, and onCreate reads the same keys back and passes them to a PersonalQrCodeFragment
 * placed in the content container. The toolbar title depends on isUser, and the toolbar's back
 * icon finishes the activity. The keys in newIntent and onCreate must match one for one, because a
 * key that does not match is read back as null or as the numeric or boolean default.
 */
package com.bilibili.bbq.share.qrcode.activity;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.PersonalQrCodeFragment;

import com.bilibili.bbq.commons.data.OfficialInfoBean;

/**
 * 二维码分享页
 */
public class PersonalQrCodeActivity extends AppCompatActivity {
    private Toolbar toolbar;

    /**
     * Builds the launch Intent for this activity. officialInfoBean is read back in onCreate with
     * getParcelableExtra, and dressUrl travels under its own key, separate from the key_user_
     * group.
     */
    public static Intent newIntent(Context context, String userName, String userDesc, String userIcon, int product, int fans, int liked, String imageurl,
                                   String targeturl, boolean isUser, long userId, OfficialInfoBean officialInfoBean, String dressUrl){
        Intent intent = new Intent(context, PersonalQrCodeActivity.class);
        intent.putExtra("key_user_name", userName);
        intent.putExtra("key_user_desc", userDesc);
        intent.putExtra("key_user_icon", userIcon);
        intent.putExtra("key_user_product", product);
        intent.putExtra("key_user_fans", fans);
        intent.putExtra("key_user_imageurl", imageurl);
        intent.putExtra("key_user_targeturl", targeturl);
        intent.putExtra("key_user_liked", liked);
        intent.putExtra("key_user_isuser", isUser);
        intent.putExtra("key_user_id", userId);
        intent.putExtra("key_official_info", officialInfoBean);
        intent.putExtra("key_dressurl", dressUrl);

        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_activity_personalqrcode);

        String userName = getIntent().getStringExtra("key_user_name");
        String userDesc = getIntent().getStringExtra("key_user_desc");
        String userIcon = getIntent().getStringExtra("key_user_icon");
        String imageurl = getIntent().getStringExtra("key_user_imageurl");
        String targeturl = getIntent().getStringExtra("key_user_targeturl");
        // Missing numeric extras default to 0, and a missing isUser flag defaults to false, which
        // selects the title used for another user's page.
        int product = getIntent().getIntExtra("key_user_product", 0);
        int fans = getIntent().getIntExtra("key_user_fans", 0);
        int liked = getIntent().getIntExtra("key_user_liked", 0);
        boolean isUser = getIntent().getBooleanExtra("key_user_isuser", false);
        long userId = getIntent().getLongExtra("key_user_id", 0);
        String dressUrl = getIntent().getStringExtra("key_dressurl");
        OfficialInfoBean officialInfoBean = getIntent().getParcelableExtra("key_official_info");

        // replace clears whatever fragment R.id.content holds. When the activity is recreated,
        // onCreate runs again and builds a fresh fragment from the same Intent extras.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content,PersonalQrCodeFragment.newInstance(userName,userDesc,userIcon,imageurl,targeturl,product,fans,liked,isUser,userId, officialInfoBean, dressUrl))
                .commit();


        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.bbq_baseui_nav_back);

        TextView title = findViewById(R.id.toolbar_title);
        // isUser true selects bbq_share_myqrcode; otherwise bbq_share_taqrcode is shown.
        if (isUser) {
            title.setText(R.string.bbq_share_myqrcode);
        } else {
            title.setText(R.string.bbq_share_taqrcode);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isFinishing check prevents a second finish call when the back icon is tapped
                // while the activity is already closing.
                if (!PersonalQrCodeActivity.this.isFinishing()) {
                    finish();
                }
            }
        });
    }
}
