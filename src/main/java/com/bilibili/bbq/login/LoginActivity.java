/*
 * Host activity for the login flow. It shows one initial screen in the login_content container,
 * then swaps in step fragments on request from BaseLoginFragment.switchFragment. Unless the launch
 * extras disable quick login, it first asks PhoneAuthHelper for the device's phone number. It
 * shows one-click login when a number is found and the plain login screen otherwise, with a 10
 * second timer that falls back to the plain screen if no answer has come. A key/value map kept
 * here lets step fragments pass data, such as the chosen area, between them. The activity logs the
 * account out on every resume and reports itself as the tracked "login" page.
 */
package com.bilibili.bbq.login;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.ForegroundTracker;
import app.common.NetworkActivity;
import app.common.PageStatsProvider;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.sso.PhoneAuthHelper;
import com.bilibili.qing.R;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends NetworkActivity implements PageStatsProvider {
    private View loadingIcon;
    /**
     * Guards showFragment so only the first of the SSO result and the timeout puts up an initial
     * screen.
     */
    private boolean fragmentShown;
    /**
     * Shared between step fragments through putValue and getValue. It lasts only as long as this
     * activity instance.
     */
    private Map<String, Object> loginData;
    /**
     * Created only on the quick-login path and null otherwise, which onDestroy checks.
     */
    private Handler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_user_activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null discards saved state, so fragments from an earlier instance are not
        // restored and the flow starts anew.
        super.onCreate(null);
        loginData = new HashMap<>();
        loadingIcon = findViewById(R.id.login_loading_icon);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setTransparentStatusBar();

        boolean disableQuickLogin = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Stores an empty string when the extras lack the key.
            loginData.put("abtest", bundle.getString("abtest", ""));
            disableQuickLogin = bundle.getBoolean("disableQuickLogin", false);
        }

        fragmentShown = false;
        if (disableQuickLogin) {
            showFragment(LoginFragment.newInstance(null));
        } else {
            // If SSO login cost too much time
            handler = new Handler(Looper.getMainLooper());
            // Fires after 10000 ms. If SSO has already produced a screen, showFragment ignores
            // this call.
            handler.postDelayed(() -> showFallbackLogin(), 10000);

            startSsoLogin();
        }
    }

    private void showFallbackLogin() {
        showFragment(LoginFragment.newInstance(null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another activity.
        AccountService.getInstance().logout();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops the pending fallback so it cannot run after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    protected void setTransparentStatusBar() {
        Window window = getWindow();
        // Older versions cannot draw behind the status bar, matching BaseLoginFragment's immersive
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int vis = window.getDecorView().getSystemUiVisibility();
            // These flags let the layout extend under the status bar while keeping insets stable.
            // The bar itself is then made transparent.
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(vis);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // KitKat gets the translucent status bar flag instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void switchFragment(String tag, Bundle data) {
        // Null tags, and any switch while the activity is finishing, are ignored.
        if (tag != null && !isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            BaseLoginFragment fragment;
            // The tag picks the step fragment and its animations. The login, verify and password
            // steps slide in from right to left, while the terms and area pickers slide up from
            // the bottom. The quick-login and login tags both create a LoginFragment.
            if (tag.equals("fragmentQuickLogin")) {
                fragment = LoginFragment.newInstance(data);
                transaction.setCustomAnimations(
                        R.anim.bbq_user_fragment_slidein_rtl, R.anim.bbq_user_fragment_fadeout,
                        R.anim.bbq_user_fragment_fadein, R.anim.bbq_user_fragment_slideout_ltr);
            } else if (tag.equals("fragmentLogin")) {
                fragment = LoginFragment.newInstance(data);
                transaction.setCustomAnimations(
                        R.anim.bbq_user_fragment_slidein_rtl, R.anim.bbq_user_fragment_fadeout,
                        R.anim.bbq_user_fragment_fadein, R.anim.bbq_user_fragment_slideout_ltr);
            } else if (tag.equals("fragmentVerify")) {
                fragment = VerifyCodeFragment.newInstance(data);
                transaction.setCustomAnimations(
                        R.anim.bbq_user_fragment_slidein_rtl, R.anim.bbq_user_fragment_fadeout,
                        R.anim.bbq_user_fragment_fadein, R.anim.bbq_user_fragment_slideout_ltr);
            } else if (tag.equals("fragmentTOS")) {
                fragment = TosFragment.newInstance(data);
                transaction.setCustomAnimations(
                        R.anim.bbq_user_fragment_slidein_btt, R.anim.bbq_user_fragment_fadeout,
                        R.anim.bbq_user_fragment_fadein, R.anim.bbq_user_fragment_slideout_ttb);
            } else if (tag.equals("fragmentArea")) {
                fragment = AreaFragment.newInstance(data);
                transaction.setCustomAnimations(
                        R.anim.bbq_user_fragment_slidein_btt, R.anim.bbq_user_fragment_fadeout,
                        R.anim.bbq_user_fragment_fadein, R.anim.bbq_user_fragment_slideout_ttb);
            } else if (tag.equals("fragmentPassword")) {
                fragment = PasswordLoginFragment.newInstance(data);
                transaction.setCustomAnimations(
                        R.anim.bbq_user_fragment_slidein_rtl, R.anim.bbq_user_fragment_fadeout,
                        R.anim.bbq_user_fragment_fadein, R.anim.bbq_user_fragment_slideout_ltr);
            } else {
                // Unknown tag: returns before anything is committed, so the screen stays as it is.
                return;
            }
            Fragment current = fm.findFragmentById(R.id.login_content);
            if (current != null) {
                // Removes the current step rather than hiding it. Popping the back stack entry
                // re-adds it.
                transaction.remove(current);
            }
            transaction.add(R.id.login_content, fragment);
            // Back from the new step reverses this transaction and brings the previous step back
            // with the pop animations.
            transaction.addToBackStack(null);
            // Allows the switch even after state is saved, accepting that it may be lost if the
            // activity is recreated.
            transaction.commitAllowingStateLoss();
        }
    }

    public void putValue(String key, Object value) {
        loginData.put(key, value);
    }

    public Object getValue(String key) {
        return loginData.get(key);
    }

    private void startSsoLogin() {
        // The result arrives in onSsoResult, where an empty phone means no number was obtained.
        PhoneAuthHelper.fetchPhoneInfo(this, this::onSsoResult);
    }

    private void onSsoResult(String phone, String operator, Bundle bundle) {
        if (!TextUtils.isEmpty(phone)) {
            // The operator and extras from SSO are passed to the one-click screen together with
            // the number.
            showFragment(OneClickLoginFragment.newInstance(operator, phone, bundle));
        } else {
            showFragment(LoginFragment.newInstance(null));
        }
    }

    private void showFragment(Fragment fragment) {
        // Only the first call shows anything. Later calls, such as the timeout after an SSO
        // result, return here.
        if (fragmentShown || isFinishing()) {
            return;
        }
        fragmentShown = true;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Uses replace without adding to the back stack, so nothing sits behind the initial
        // screen.
        transaction.replace(R.id.login_content, fragment);
        transaction.commitAllowingStateLoss();
        loadingIcon.setVisibility(View.GONE);
    }

    @Override
    public String[] getArgs() {
        return new String[0];
    }

    @Override
    public void finish() {
        super.finish();
        // Deregisters from ForegroundTracker as soon as finishing starts.
        ForegroundTracker.removeActivity(this);
    }

    @Override
    public String getEventId() {
        return "bbq.login.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "login";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
