/*
 * Shows PersonInfoFragment for the user's profile, loads the latest profile once through
 * ProfileManager, and saves avatar, sex, region and birthday edits as soon as the fragment reports
 * them through onModified. For name and signature this activity sends no request and only records
 * that something changed. When anything changed, back navigation returns RESULT_OK. The activity
 * also supplies page-tracking identifiers and a route handler that opens it. When opened with
 * isFromJSB, it routes to the home page after finishing.
 */
package com.bilibili.bbq.space.personinfo;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;

import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.router.Router;

public class PersonInfoActivity extends NetworkActivity implements PageStatsProvider, PersonInfoFragment.ModifyListener {

    private Toolbar toolbar5;
    private TextView titleView;

    private ProfileBean profile;

    private PersonInfoFragment contentFragment;
    /**
     * This is the last kind of change reported by the fragment, and saveChanges switches on it.
     */
    private ModifyType modifyType = ModifyType.NONE;

    /**
     * Set by any save attempt or by a name or signature report, and never reset, so back
     * navigation then returns RESULT_OK.
     */
    private boolean modified = false;

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_with_toobar;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.person_info_title);
    }

    @Override
    protected Toolbar createToolbar() {
        toolbar5 = (Toolbar) findViewById(R.id.toolbar);
        toolbar5.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
        toolbar5.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return toolbar5;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (savedInstanceState == null) {
            contentFragment = PersonInfoFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, contentFragment).commit();
        } else {
            contentFragment = (PersonInfoFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
        }
        // The profile is requested on every initData, including after recreation.
        loadProfile();
    }

    private void loadProfile() {
        ProfileManager.getInstance().refreshProfile();
        // This listener is one-shot: it removes itself after its first callback, whether or not
        // that callback succeeded. It applies the profile only if the profile is non-null, the
        // fragment is still attached to this activity, and the activity is not finishing.
        ProfileManager.getInstance().addListener(new ProfileManager.ProfileListener() {
            @Override
            public void onProfileChanged(ProfileBean profile, boolean success) {
                if (profile != null && contentFragment != null && !isFinishing()) {
                    PersonInfoActivity.this.profile = profile;
                    contentFragment.updateProfile(PersonInfoActivity.this.profile);
                }
                ProfileManager.getInstance().removeListener(this);
            }
        });
    }

    private void saveChanges() {
        // No edit is sent before the profile has loaded, because each case also writes into this
        // local copy.
        if (profile == null) {
            return;
        }
        ProfileManager.ProfileCallback cb = new ProfileManager.ProfileCallback() {
            @Override
            public void onSuccess(String msg) {
                profile = ProfileManager.getInstance().loadProfile();
                if (profile == null) {
                }
            }

            @Override
            public void onError(int code, String msg) {
                profile = ProfileManager.getInstance().loadProfile();
                Toast.makeText(PersonInfoActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        };
        // Each case updates the local profile before sending. The callback then replaces the copy
        // with ProfileManager's stored profile on both success and error.
        switch (modifyType) {
            case AVATAR: {
                String face = contentFragment.getAvatarUrl();
                if (!TextUtils.isEmpty(face)) {
                    profile.face = face;
                    ProfileManager.getInstance().updateUserFace(face, cb);
                }
                break;
            }
            case SEX: {
                int sex = contentFragment.getSex();
                // Zero is accepted and sent; only negative values skip the update.
                if (sex >= 0) {
                    profile.sex = sex;
                    ProfileManager.getInstance().updateUserSex(sex, cb);
                }
                break;
            }
            case REGION: {
                int code = contentFragment.getRegionCode();
                // Only positive region codes are sent; the region name is taken from the fragment
                // alongside the code.
                if (code > 0) {
                    profile.region = code;
                    profile.regionName = contentFragment.getRegionName();
                    ProfileManager.getInstance().updateUserRegion(code, cb);
                }
                break;
            }
            case BIRTHDAY: {
                String birth = contentFragment.getBirthday();
                if (!TextUtils.isEmpty(birth)) {
                    profile.birthday = birth;
                    ProfileManager.getInstance().updateUserBirth(birth, cb);
                }
                break;
            }
        }
        // This is set even when no case sent anything, such as an empty avatar URL, and before any
        // request completes.
        modified = true;
    }

    @Override
    public void onBackPressed() {
        if (modified) {
            // The result carries an empty intent; only RESULT_OK tells the caller that a change
            // happened.
            setResult(RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, PersonInfoActivity.class);
    }

    @Override
    public void onModified(ModifyType modifyType) {
        this.modifyType = modifyType;
        switch (modifyType) {
            case AVATAR:
            case SEX:
            case REGION:
            case BIRTHDAY:
                if (!isFinishing() && contentFragment != null) {
                    saveChanges();
                }
                break;
            case NAME:
            case SIGNATURE:
                modified = true;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field makes a late profile callback skip the update, because that callback
        // checks contentFragment for null.
        contentFragment = null;
    }

    @Override
    public void finish() {
        // The redirect runs after super.finish, and only when the route handler passed isFromJSB
        // as true.
        super.finish();
        Intent intent = getIntent();
        boolean isFromJsb = intent != null ? intent.getBooleanExtra("isFromJSB", false) : false;
        if (isFromJsb) {
            // Opens the home route with selectedPage 0 and selectedIndex 4. CLEAR_TOP removes
            // activities above an existing home instance, and NO_ANIMATION suppresses the
            // transition.
            Router.getGlobal()
                    .with(this)
                    .withInt("selectedPage", 0)
                    .withInt("selectedIndex", 4)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .resolve("action://openPage/home");
        }
    }

    /**
     * Page-tracking data: no extra arguments, a fixed event id and page name, and tracking
     * switched on.
     */
    @Override
    public String[] getArgs() {
        return new String[0];
    }

    @Override
    public String getEventId() {
        return "bbq.info-edit.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "info-edit";
    }

    @Override
    public boolean isTrack() {
        return true;
    }

    /**
     * Route action that starts this activity from a RouteRequest and always returns null.
     */
    public static class PersonInfoRouteHandler implements RouteAction {

        @Override
        public Object act(RouteRequest request) {
            return openPage(request);
        }

        public Void openPage(RouteRequest request) {
            // Without a request or a context, nothing is opened.
            if (request == null || request.context == null) {
                return null;
            }
            // The isFromJSB flag is copied from the route extras into the intent, where finish()
            // later reads it; missing extras mean false.
            boolean isFromJSB = request.extras != null ? request.extras.getBoolean("isFromJSB", false) : false;
            Intent intent = PersonInfoActivity.createIntent(request.context);
            intent.putExtra("isFromJSB", isFromJSB);
            request.context.startActivity(intent);
            return null;
        }

    }
}
