/*
 * Opens a web report page whose URL is built from the Intent's id extras before the web activity
 * loads it. When no access token is stored, onCreate opens the login page with request code 1799.
 * A successful login reloads the page and any other login result closes the screen. The web bridge
 * reports back through onReportStatus, and finish turns a reported state into RESULT_OK for the
 * caller.
 */
package com.bilibili.bbq.report;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.api.ApiHosts;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.web.BBQWebActivity;
import com.bilibili.bbq.web.WebBridgeRegistry;
import com.bilibili.lib.router.Router;

public class ReportActivity extends BBQWebActivity implements WebBridgeRegistry.ReportStatusListener {
    public static final String reportUrl = ApiHosts.API_BASE_URL + "/app/report/";
    private boolean reported;

    @Override
    protected void handleUriFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // A missing extras bundle is replaced with an empty one, so every id below falls back to
        // 0.
        if (bundle == null) {
            bundle = new Bundle();
        }
        int type;
        if (bundle.containsKey("type")) {
            type = bundle.getInt("type");
        } else {
            type = 0;
        }
        long uid = 0;
        if (bundle.containsKey("userid")) {
            uid = bundle.getLong("userid");
        }
        long videoId = 0;
        if (bundle.containsKey("svid")) {
            videoId = bundle.getLong("svid");
        }
        long commentId = 0;
        if (bundle.containsKey("rpid")) {
            commentId = bundle.getLong("rpid");
        }
        long danmuId = 0;
        if (bundle.containsKey("danmakuid")) {
            danmuId = bundle.getLong("danmakuid");
        }

        // Example: type 20, userid 5, svid 7 and rpid 9 give
        // reportUrl?type=20&up_mid=5&svid=7&oid=9, while a type other than 10, 20, 30 or 40 gets
        // no oid parameter at all.
        String link = String.format("%s?type=%s&up_mid=%s&svid=%s", reportUrl, type, uid, videoId);
        // The report type decides which id is sent as oid
        if (20 == type) {
            link = link + String.format("&oid=%s", commentId);
        } else if (30 == type) {
            link = link + String.format("&oid=%s", danmuId);
        } else if (40 == type) {
            link = link + String.format("&oid=%s", uid);
        } else if (10 == type) {
            link = link + String.format("&oid=%s", videoId);
        }
        // Overwrites any data URI the caller put on the Intent.
        intent.setData(Uri.parse(link));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1799 must match the request code checked in onActivityResult.
        if (registerBridges()) {
            Router.getGlobal().with(this).setRequestCode(1799).open("activity://bbq/login");
        }
    }

    /**
     * Returns true when AccountService holds a null or empty access token, which is the case in
     * which onCreate sends the user to log in.
     */
    public static boolean registerBridges() {
        return TextUtils.isEmpty(AccountService.getInstance().getAccessToken());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the base class alone.
        if (requestCode == 1799) {
            if (resultCode == RESULT_OK) {
                reloadWeb();
            } else {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set only after the web page has reported success; otherwise the default
        // result is left as it is.
        if (reported) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onReportStatus(boolean reported) {
        // Called through the web bridge listener; the last value wins, so a later false clears an
        // earlier success.
        this.reported = reported;
    }

    @Override
    protected boolean isKeyboardResizeEnabled() {
        return true;
    }
}
