/*
 * Web activity that opens a fixed free-data page with a title extra and plugs in FreeDataJsBridge
 * as its JavaScript bridge, so the page can reach the Unicom methods.
 */
package com.bilibili.bbq.freedata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.bbq.web.BBQWebActivity;
import com.bilibili.bbq.web.bili.JsbModule;

public class FreeDataEntranceActivity extends BBQWebActivity {
    @Override
    protected JsbModule getWebClient() {
        return new FreeDataJsBridge();
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FreeDataEntranceActivity.class);
        // Both the title extra and the data URI are fixed, so callers cannot choose the page.
        intent.putExtra("title", "\u8054\u901a\u514d\u6d41\u91cf\u670d\u52a1");
        intent.setData(Uri.parse("https://www.video.example/blackboard/activity-h148RN7pi.html"));
        return intent;
    }
}
