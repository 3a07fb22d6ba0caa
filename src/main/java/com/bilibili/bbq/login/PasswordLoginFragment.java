/*
 * Runs the username-and-password login screen. onViewCreated binds the views and adds watchers so
 * the next button is enabled only while both fields have text. It also builds the terms and
 * privacy links. Tapping next stores the field values and calls AccountService.loginWithParams. A
 * captcha request opens a web activity with request code 1001, and onActivityResult retries with
 * the stored credentials plus the returned extras. While a request runs, the button is unclickable
 * and the loading icon shows; errors, a cancelled captcha and switchFragment undo this.
 */
package com.bilibili.bbq.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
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
import android.view.inputmethod.InputMethodManager;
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

import java.util.HashMap;

public class PasswordLoginFragment extends BaseLoginFragment {

    /**
     * Shown while a login request is pending and hidden again when it ends without success.
     */
    View loadingIcon;
    EditText usernameInput;
    EditText passwordInput;
    View nextButton;
    private View usernameClearButton;
    private View passwordClearButton;

    /**
     * Captured on the next tap and kept so the captcha retry in onActivityResult sends the same
     * credentials.
     */
    String username;
    String password;
    /**
     * Time of the last accepted find-password tap, used to drop repeated taps.
     */
    private long lastClickTime;

    public static PasswordLoginFragment newInstance(Bundle args) {
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.bbq_user_fragment_pwd_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingIcon = view.findViewById(R.id.login_loading_icon);
        usernameInput = (EditText) view.findViewById(R.id.login_username_input);
        passwordInput = (EditText) view.findViewById(R.id.login_password_input);
        nextButton = view.findViewById(R.id.login_next_button);
        usernameClearButton = view.findViewById(R.id.login_username_clear);
        passwordClearButton = view.findViewById(R.id.login_password_clear);

        // Each watcher also checks the other field, because an edit to either one can change the
        // next button. Example: username "a" and password "" keeps it disabled. Typing "x" into
        // the password makes the password watcher see a non-empty username and enable it.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(usernameInput.getText())) {
                    usernameClearButton.setVisibility(View.INVISIBLE);
                    nextButton.setEnabled(false);
                } else {
                    // The clear button appears only while its own field has focus; the focus
                    // listeners below cover focus moving without an edit.
                    usernameClearButton.setVisibility(usernameInput.isFocused() ? View.VISIBLE : View.INVISIBLE);
                    if (TextUtils.isEmpty(passwordInput.getText())) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                    nextButton.setEnabled(false);
                } else {
                    passwordClearButton.setVisibility(passwordInput.isFocused() ? View.VISIBLE : View.INVISIBLE);
                    if (TextUtils.isEmpty(usernameInput.getText())) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                }
            }
        });
        // Focus changes redo the clear-button rule: visible only with focus and non-empty text.
        usernameInput.setOnFocusChangeListener((v, hasFocus) -> updateUsernameClearVisibility(v, hasFocus));
        passwordInput.setOnFocusChangeListener((v, hasFocus) -> updatePasswordClearVisibility(v, hasFocus));
        usernameClearButton.setOnClickListener((v) -> clearUsername(v));
        passwordClearButton.setOnClickListener((v) -> clearPassword(v));

        nextButton.setOnClickListener(nextClickListener);
        // Watchers run only on edits, so the starting disabled state has to be set here.
        nextButton.setEnabled(false);

        setRightButton(getString(R.string.bbq_user_find_password), (v) -> openFindPassword(v));

        final TextView tv = (TextView) view.findViewById(R.id.login_tos_text);
        // The text is assembled as agreement text, terms link, join word and privacy link,
        // separated by spaces. Each span covers its whole link text, and both links open
        // "fragmentTOS" with a title and a text file name.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.bbq_user_login_agreement)).append(" ");
        SpannableString sp = new SpannableString(getString(R.string.bbq_user_login_tos));
        sp.setSpan(new LinkClickableSpan() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.bbq_user_login_tos));
                bundle.putString("filename", "terms_of_service.txt");
                switchFragment("fragmentTOS", bundle);
            }
        }, 0, sp.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(sp).append(" ");
        builder.append(getString(R.string.bbq_user_login_join)).append(" ");
        sp = new SpannableString(getString(R.string.bbq_user_login_privacy));
        sp.setSpan(new LinkClickableSpan() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.bbq_user_login_privacy));
                bundle.putString("filename", "user_privacy.txt");
                switchFragment("fragmentTOS", bundle);
            }
        }, 0, sp.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(sp);
        tv.setText(builder);
        // Without LinkMovementMethod the TextView would not send touches to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateUsernameClearVisibility(View v, boolean hasFocus) {
        usernameClearButton.setVisibility(hasFocus && !TextUtils.isEmpty(usernameInput.getText()) ? View.VISIBLE : View.INVISIBLE);
    }

    private void updatePasswordClearVisibility(View v, boolean hasFocus) {
        passwordClearButton.setVisibility(hasFocus && !TextUtils.isEmpty(passwordInput.getText()) ? View.VISIBLE : View.INVISIBLE);
    }

    private void clearUsername(View v) {
        // Setting empty text runs the watcher, which hides the clear button and disables next.
        usernameInput.setText("");
    }

    private void clearPassword(View v) {
        passwordInput.setText("");
    }

    private void openFindPassword(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // Taps less than 500 ms after the last accepted one are ignored. Example: accepted at
        // 1000; a tap at 1300 is dropped (300 < 500), and a tap at 1500 is accepted.
        if (currentTimeMillis - lastClickTime < 500) {
            return;
        }

        lastClickTime = currentTimeMillis;

        // Opens the in-app web route, passing the find-password page as its url query parameter.
        Uri.Builder uriBuilder = Uri.parse("qing://web").buildUpon();
        uriBuilder.appendQueryParameter("url", "https://passport.example/account/findpassword.html");
        startActivity(new Intent(Intent.ACTION_VIEW, uriBuilder.build()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting runs the focus request after the current UI message, once the input is ready to
        // take focus and the keyboard.
        usernameInput.post(() -> {
            focusUsernameInput();
        });
    }

    private void focusUsernameInput() {
        usernameInput.requestFocus();
        showKeyboard(true);
    }

    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            username = usernameInput.getText().toString();
            password = passwordInput.getText().toString();

            // Repeats the empty check even though the watchers normally keep the button disabled
            // in that case, and shows a toast instead.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                showToast("请输入账号密码");
                return;
            }
            // The first attempt sends no extra parameters.
            AccountService.getInstance().loginWithParams(username, password, new HashMap<>(), new AccountService.AccountCallback() {
                @Override
                public void onSuccess() {
                    onLoginSucceeded();
                }

                @Override
                public void onError(String message) {
                    if (!TextUtils.isEmpty(message)) {
                        showToast(message);
                    }
                    // Restores the idle state: button clickable again, loading icon gone.
                    nextButton.setClickable(true);
                    loadingIcon.setVisibility(View.GONE);
                }

                @Override
                public void onVerifyRequired(int code, Bundle extra) {
                    // Only the captcha code with a non-empty url opens the captcha page. Any other
                    // verification, or a missing url, goes to onError(null), which resets the UI
                    // without a toast.
                    if (code == -105 /* captcha */
                            && extra != null) {
                        String url = extra.getString("url");
                        if(!TextUtils.isEmpty(url)) {
                            Router.getGlobal()
                                    .with(PasswordLoginFragment.this)
                                    .withString("url", url)
                                    .setRequestCode(1001)
                                    .open("activity://bbq/captchaWeb");
                            return;
                        }
                    }
                    this.onError(null);
                }
            });
            // Enters the loading state; the callbacks above undo it on error, and success finishes
            // the activity.
            nextButton.setClickable(false);
            loadingIcon.setVisibility(View.VISIBLE);
            //send track
            new TrackEvent.Builder().setEventId("bbq.login.option.get-code.click")
                    .setType(EventType.EVENT_TYPE_CLICK).build().send();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1001 from the captcha page is handled here.
            case 1001: {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (null != bundle) {
                        HashMap<String, String> extra = new HashMap<>();
                        // Each extra is read with getString and "" as default, so null or
                        // non-string values become "". Example: {"token":"abc","n":5} becomes
                        // {"token":"abc","n":""}.
                        for (String k : bundle.keySet()) {
                            extra.put(k, bundle.getString(k, ""));
                        }
                        AccountService.getInstance().loginWithParams(username, password, extra, new AccountService.AccountCallback() {
                            @Override
                            public void onSuccess() {
                                onLoginSucceeded();
                            }

                            @Override
                            public void onError(String message) {
                                if (!TextUtils.isEmpty(message)) {
                                    showToast(message);
                                }
                                nextButton.setClickable(true);
                                loadingIcon.setVisibility(View.GONE);
                            }

                            @Override
                            public void onVerifyRequired(int code, Bundle extra) {
                                // The retry does not open the captcha page again; any further
                                // verification request just resets the UI.
                                this.onError(null);
                            }
                        });
                    }
                } else {
                    // A cancelled or failed captcha page returns the screen to its idle state.
                    nextButton.setClickable(true);
                    loadingIcon.setVisibility(View.GONE);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void switchFragment(String id, Bundle args) {
        super.switchFragment(id, args);
        // Moving to another fragment also resets the loading state so the screen is usable on
        // return.
        nextButton.setClickable(true);
        loadingIcon.setVisibility(View.GONE);
    }

    /**
     * Does nothing when detached. With a profile whose integrityStatus is 0, it opens an extra
     * page first: the profile page if isShowComplete, otherwise recommendations. A null profile or
     * any other status skips straight to the toast and finish.
     */
    final void onLoginSucceeded() {
        if (getActivity() == null) return;
        ProfileBean profileBean = ProfileManager.getInstance().getProfile();
        if (profileBean != null && profileBean.integrityStatus == 0) {
            if (GlobalConfigHelper.getInstance().isShowComplete()) {
                Router.getGlobal()
                        .with(getActivity())
                        .open("activity://bbq/user/profile");
            } else {
                Router.getGlobal()
                        .with(getActivity())
                        .open("activity://bbq/user/recommend");
            }
        }
        showToast(R.string.bbq_user_login_success);
        // RESULT_OK lets the activity that opened login for a result see that login succeeded.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Shows or hides the keyboard for usernameInput only; a null InputMethodManager makes this a
     * no-op. HIDE_IMPLICIT_ONLY leaves a keyboard the user opened explicitly in place.
     */
    public void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        if (show) {
            imm.showSoftInput(usernameInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Shared link style: blue text with no underline. The class is inner so it can reach
     * getResources, and abstract so each link supplies its own onClick.
     */
    abstract class LinkClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.bbq_blue));
            ds.setUnderlineText(false);
        }
    }

}
