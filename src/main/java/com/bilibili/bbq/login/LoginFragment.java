/*
 * Drives the phone-number login page. Tapping next calls AccountService.login with the typed
 * number, then hands country, area number and phone to the "fragmentVerify" page with a flag
 * saying whether a captcha is needed. A second path signs in through another installed app via
 * AccountService.loginWithFragment; its activity results are forwarded from onActivityResult, and
 * on success finishLogin picks a follow-up page and closes the activity. The area chosen on the
 * "fragmentArea" page comes back through the base class's login data, which getArea and
 * getAreaNumber read and setUserVisibleHint shows. Every switchFragment call also resets the next
 * button and the loading icon.
 */
package com.bilibili.bbq.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.List;

/**
 * Page changes go through switchFragment with string keys. The Bundle keys "keyArea" and
 * "keyAreaNum" are the same keys that getArea and getAreaNumber read from the login data.
 */
public class LoginFragment extends BaseLoginFragment {

    private TextView tosText;
    EditText phoneInput;
    View nextButton;
    /**
     * Looked up at the end of onViewCreated. It is shown while a code request is pending and
     * hidden again by switchFragment or by a failed request.
     */
    View loadingIcon;
    private TextView areaText;
    private View clearButton;
    private View ssoButton;

    /**
     * Arguments go through setArguments so they survive the fragment being re-created.
     */
    public static LoginFragment newInstance(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned to the base class rather than added
        // here.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_user_fragment_login, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tosText = (TextView) view.findViewById(R.id.login_tos_text);
        phoneInput = (EditText) view.findViewById(R.id.login_number_input);
        nextButton = view.findViewById(R.id.login_next_button);
        areaText = (TextView) view.findViewById(R.id.login_area_select);
        clearButton = view.findViewById(R.id.login_number_clear);
        ssoButton = view.findViewById(R.id.login_sso_bilibili);
        // Keeps the next button and the clear button in step with whether the field has any text.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables next and hides the clear button. Any text, even spaces,
                // enables next and shows the clear button.
                if (s.length() == 0) {
                    nextButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                } else {
                    nextButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        nextButton.setOnClickListener(nextClickListener);
        // The watcher fires only on edits, so the initial disabled state for the empty field must
        // be set here.
        nextButton.setEnabled(false);
        ssoButton.setOnClickListener(ssoClickListener);
        clearButton.setOnClickListener(this::clearPhone);
        areaText.setOnClickListener(this::onAreaClick);
        // Adds a header action that switches to the password login page.
        setRightButton(getString(R.string.bbq_user_password_login), this::onPasswordClick);

        // Builds the agreement line: agreement text, terms link, joining text, privacy link, with
        // single spaces between them.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(R.string.bbq_user_login_agreement)).append(" ");

        SpannableString tosSpannableString = new SpannableString(getString(R.string.bbq_user_login_tos));
        // Both links open the same "fragmentTOS" page and differ only in the title and text file
        // name passed in the Bundle.
        tosSpannableString.setSpan(new LinkSpan() {

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.bbq_user_login_tos));
                bundle.putString("filename", "terms_of_service.txt");
                switchFragment("fragmentTOS", bundle);
            }
        }, 0, tosSpannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(tosSpannableString).append(" ");
        spannableStringBuilder.append(getString(R.string.bbq_user_login_join)).append(" ");
        SpannableString privacySpannableString = new SpannableString(getString(R.string.bbq_user_login_privacy));
        privacySpannableString.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.bbq_user_login_privacy));
                bundle.putString("filename", "user_privacy.txt");
                switchFragment("fragmentTOS", bundle);
            }
        }, 0, privacySpannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(privacySpannableString);

        tosText.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tosText.setMovementMethod(LinkMovementMethod.getInstance());
        loadingIcon = view.findViewById(R.id.login_loading_icon);
    }

    /**
     * Emptying the field fires the watcher, which then disables next and hides this button.
     */
    private void clearPhone(View view) {
        phoneInput.setText("");
    }

    private void onAreaClick(View view) {
        switchFragment("fragmentArea", null);
    }

    private void onPasswordClick(View view) {
        switchFragment("fragmentPassword", null);
    }

    /**
     * Starts code login for the typed number. Next stays unclickable, with the loading icon shown,
     * until switchFragment or a failed callback restores them.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String mobile = phoneInput.getText().toString();
            // Area values come from the shared login data, or from the fixed defaults in getArea
            // and getAreaNumber when none is stored.
            final String country = getArea();
            final String areaNum = getAreaNumber();
            // The button is disabled while the field is empty, so this branch mainly guards direct
            // calls to the public listener.
            if (mobile.length() == 0)  {
                showToast("请输入手机号");
            } else {
                AccountService.getInstance().login(mobile, country, new AccountService.FailureCallback() {
                    @Override
                    public void onError(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            showToast(response);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("keyArea", country);
                        bundle.putString("keyAreaNum", areaNum);
                        bundle.putString("keyPhone", mobile);
                        bundle.putBoolean("keyCaptcha", false);
                        switchFragment("fragmentVerify", bundle);
                    }

                    @Override
                    public void onFailure(int status, String errorMsg) {
                        // Any other status stays on this page, shows errorMsg and makes next
                        // usable again so the user can retry.
                        if (status == 2400) {
                            // captcha required
                            Bundle bundle = new Bundle();
                            bundle.putString("keyArea", country);
                            bundle.putString("keyAreaNum", areaNum);
                            bundle.putString("keyPhone", mobile);
                            bundle.putBoolean("keyCaptcha", true);
                            switchFragment("fragmentVerify", bundle);
                        } else {
                            showToast(errorMsg);
                            nextButton.setClickable(true);
                            loadingIcon.setVisibility(View.GONE);
                        }
                    }
                });
                // Blocks repeat taps while the request runs. setClickable keeps the button's
                // enabled look, which setEnabled would not.
                nextButton.setClickable(false);
                loadingIcon.setVisibility(View.VISIBLE);
                // Sent for each tap that passes the empty check, before the request's outcome is
                // known.
                new TrackEvent.Builder().setEventId("bbq." + "login" + ".option.get-code.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build().send();
            }
        }
    };

    public View.OnClickListener ssoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Re-enabled in onError and onVerifyRequired, which may run before the call returns.
            // On success the activity finishes.
            ssoButton.setClickable(false);
            // AccountService receives this fragment; onActivityResult below forwards every
            // activity result back to AccountService.
            AccountService.getInstance().loginWithFragment(LoginFragment.this, 1, null, new AccountService.AccountCallback() {
                @Override
                public void onSuccess() {
                    // On success the button is left unclickable, because finishLogin closes the
                    // activity when the fragment is attached.
                    LoginFragment.this.finishLogin();
                }

                @Override
                public void onError(String response) {
                    // The toast is skipped when the fragment is detached, but the button is still
                    // made clickable again.
                    if (getContext() != null) {
                        if (!TextUtils.isEmpty(response)) {
                            showToast(response);
                        }

                    }
                    ssoButton.setClickable(true);
                }

                @Override
                public void onVerifyRequired(int status, Bundle bundle) {
                    // A verify request only re-enables the button; the status and Bundle are not
                    // used here.
                    ssoButton.setClickable(true);
                }
            });
            new TrackEvent.Builder().setEventId("bbq." + "login" + ".option.bilibili.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .build().send();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so installing or removing the app while this page is in the
        // background takes effect on return.
        if (isBilibiliInstalled()) {
            ssoButton.setVisibility(View.VISIBLE);
        } else {
            ssoButton.setVisibility(View.GONE);
        }
        // The activity adds the page anew on return from the area picker and never hints it visible.
        setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a visible page refreshes the area label. An empty stored area number leaves the
        // label's current text.
        if (isVisibleToUser) {
            final String areaNum = getAreaNumber();
            if (!TextUtils.isEmpty(areaNum)) {
                areaText.setText(areaNum);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the sign-in started in ssoClickListener can complete; the base
        // call runs first.
        AccountService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void switchFragment(String fragment, Bundle bundle) {
        super.switchFragment(fragment, bundle);
        nextButton.setClickable(true);
        loadingIcon.setVisibility(View.GONE);
    }

    /**
     * Returns the stored "keyAreaNum" as text, or "+86" when nothing is stored.
     */
    final String getAreaNumber() {
        Object object = getLoginData("keyAreaNum");
        return object == null ? "+86" : String.valueOf(object);
    }

    /**
     * Returns the stored "keyArea" as text, or "1" when nothing is stored.
     */
    final String getArea() {
        Object object = getLoginData("keyArea");
        return object == null ? "1" : String.valueOf(object);
    }

    private boolean isBilibiliInstalled() {
        // Scans all installed packages for one exact package name. A null or empty list gives
        // false.
        PackageManager packageManager = getContext().getPackageManager();
        List<PackageInfo> list = packageManager.getInstalledPackages(0);
        if (list != null && !list.isEmpty()) {
            for (PackageInfo packageInfo : list) {
                if ("tv.danmaku.bili".equals(packageInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void finishLogin() {

        // Does nothing once the fragment is detached, since routing, the toast and the result all
        // need the activity.
        if (getActivity() != null) {
            ProfileBean bean = ProfileManager.getInstance().getProfile();
            // A follow-up page opens only for a non-null profile whose integrityStatus is 0, and
            // the config flag chooses the profile page over the recommend page. Every other case
            // goes straight to finishing.
            if (bean != null && bean.integrityStatus == 0) {
                if (GlobalConfigHelper.getInstance().isShowComplete()) {
                    Router.getGlobal().with(getActivity()).open("activity://bbq/user/profile");
                } else {
                    Router.getGlobal().with(getActivity()).open("activity://bbq/user/recommend");
                }
            }
            showToast(R.string.bbq_user_login_success);
            // RESULT_OK is set before finish so the starting activity receives it.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Shared link style, drawn in the app's blue without underline. Each subclass supplies its own
     * onClick.
     */
    abstract class LinkSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.bbq_blue));
            ds.setUnderlineText(false);
        }
    }

}
