/*
 * Screen for entering a six-digit phone verification code and logging in with it. onCreate reads
 * the phone, area and captcha flag from the arguments. onActivityCreated then either opens the
 * captcha dialog or starts the 60-second retry countdown straight away. A confirmed captcha and
 * the retry button both go through submitVerifyCode, whose error path restarts the countdown and
 * whose failure codes may reopen the dialog. The next button is enabled only while the input holds
 * exactly six characters; it calls loginByTicket, and on success uploads the number, routes onward
 * and finishes the activity with RESULT_OK.
 */
package com.bilibili.bbq.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.login.api.LoginApi;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.lib.router.Router;
import app.common.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;
import com.bilibili.qing.R;

public class VerifyCodeFragment extends BaseLoginFragment {

    /**
     * 60s倒计时
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (isResumed()) {
                // Shows whole seconds left, truncated: 45999 ms shows as 45. A tick that arrives
                // while the fragment is not resumed is skipped, not queued.
                String hint = String.format(getString(R.string.bbq_user_verify_countdown), millisUntilFinished / 1000);
                retryButton.setText(hint);
            }
        }

        @Override
        public void onFinish() {
            // A null context means the fragment is detached, so the retry button is left
            // unchanged.
            if (getContext() != null) {
                retryButton.setEnabled(true);
                retryButton.setText(R.string.bbq_user_verify_retry);
            }
        }
    };
    /**
     * All three values come from the arguments. areaNumber is only shown beside the phone in the
     * hint, while areaCode is what both login calls receive.
     */
    private String phoneNumber;
    private String areaCode;
    private String areaNumber;
    private EditText codeInput;
    private View nextButton;
    private TextView hintText;
    private TextView hintNumber;
    private TextView retryButton;
    private View loadingIcon;
    /**
     * When true, the captcha dialog must be passed before any countdown starts.
     */
    private boolean captchaMode;

    public static VerifyCodeFragment newInstance(Bundle bundle) {
        VerifyCodeFragment verifyCodeFragment = new VerifyCodeFragment();
        verifyCodeFragment.setArguments(bundle);
        return verifyCodeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required here: a fragment given no argument bundle throws at this line.
        phoneNumber = bundle.getString("keyPhone");
        areaCode = bundle.getString("keyArea");
        areaNumber = bundle.getString("keyAreaNum");
        captchaMode = bundle.getBoolean("keyCaptcha", false);
    }

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.bbq_user_fragment_verify, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        codeInput = view.findViewById(R.id.verify_number_input);
        nextButton = view.findViewById(R.id.verify_next_button);
        hintText = view.findViewById(R.id.verify_hint_text);
        hintNumber = view.findViewById(R.id.verify_hint_number);
        retryButton = view.findViewById(R.id.verify_retry);

        // With area number "+1" and phone "23456789", the hint reads "+1 23456789".
        String numberString = areaNumber + " " + phoneNumber;
        hintNumber.setText(numberString);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters enables next, while five or seven both disable it. The
                // click handler's own length check therefore only ever meets shorter input if the
                // button is clicked some other way.
                if (codeInput.getText().length() != 6) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });

        nextButton.setOnClickListener(nextClickListener);
        // Starts disabled because the input is empty until the watcher sees six characters.
        nextButton.setEnabled(false);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying resubmits with a null captcha key and code, through the same method a
                // confirmed captcha uses.
                submitVerifyCode(null, null);
            }
        });

        loadingIcon = view.findViewById(R.id.verify_loading_icon);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (captchaMode) {
            // 需要先完成图形验证码
            showCaptchaDialog();
        } else {
            // 直接开始短信倒计时
            startCountdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting to the input view defers the focus and keyboard request to a later pass on the
        // UI thread instead of running it inside onResume.
        codeInput.post(this::focusAndShowKeyboard);
    }

    private void focusAndShowKeyboard() {
        codeInput.requestFocus();
        toggleKeyboard(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    private void startCountdown() {
        // Sets the label to 60 seconds and disables retry before the timer runs; only onFinish
        // re-enables the button.
        String hint = String.format(getString(R.string.bbq_user_verify_countdown), 60);
        retryButton.setText(hint);
        retryButton.setEnabled(false);
        hintText.setVisibility(View.VISIBLE);
        hintNumber.setVisibility(View.VISIBLE);
        countDownTimer.start();

        // 打开软键盘
        toggleKeyboard(true);
    }

    private void onVerifySuccess() {
        // 资料不完整时，根据配置进入填写资料页面或推荐列表
        ProfileBean profile = ProfileManager.getInstance().getProfile();
        // A null profile, or any integrityStatus other than 0, opens no page. In every case the
        // activity then finishes with RESULT_OK.
        if (profile != null && profile.integrityStatus == 0) {
            if (GlobalConfigHelper.getInstance().isShowComplete()) {
                Router.getGlobal().with(getActivity()).open("activity://bbq/user/profile");
            } else {
                // 打开推荐列表
                Router.getGlobal().with(getActivity()).open("activity://bbq/user/recommend");
            }
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Public listener, attached to nextButton in onViewCreated.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 启动登录流程
            if (codeInput.getText().length() < 6) {
                showToast(R.string.bbq_user_verify_invalid);
            } else {
                String verifyCode = codeInput.getText().toString();
                AccountService.getInstance().loginByTicket(phoneNumber, areaCode, verifyCode, new AccountService.AccountCallback() {
                    @Override
                    public void onSuccess() {
                        // The phone upload is fire-and-forget: both of its callbacks are empty, so
                        // its result never delays or changes the navigation in onVerifySuccess.
                        ApiCall<GeneralResponse<Void>> uploadPhone = favorApi.getService(LoginApi.class).uploadPhoneNum(phoneNumber);
                        favorApi.enqueue(uploadPhone, new ApiCallback<Void>() {
                            @Override
                            public void onDataSuccess(Void data) {

                            }

                            @Override
                            public void onError(Throwable t) {

                            }
                        });
                        onVerifySuccess();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        showToast(errorMsg);
                        // Undoes the unclickable state and the spinner that the lines after the
                        // login call set up.
                        nextButton.setClickable(true);
                        loadingIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onVerifyRequired(int routeType, Bundle bundle) {

                    }
                });
                // 禁用按钮并显示加载图标
                nextButton.setClickable(false);
                loadingIcon.setVisibility(View.VISIBLE);
                // The tracking event is sent once per submitted code, never for input shorter than
                // six characters.
                new TrackEvent.Builder()
                        .setEventId("bbq.login.option.vertify.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build()
                        .send();
            }
        }
    };

    private void showCaptchaDialog() {
        // A new dialog is built on every call, so each reopen from submitVerifyCode shows a fresh
        // one.
        VerifyDialog verifyDialog = new VerifyDialog(getContext());
        verifyDialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The captcha key and code are read from the dialog passed to the listener before
                // it is dismissed.
                submitVerifyCode(((VerifyDialog) dialog).getCaptchaKey(), ((VerifyDialog) dialog).getCode());
                dialog.dismiss();
            }
        });
        verifyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the captcha leaves this screen through navigateBack, which is
                // inherited from the base fragment.
                navigateBack();
                dialog.dismiss();
            }
        });
        verifyDialog.show();
    }

    private void submitVerifyCode(String captchaKey, String code) {
        // The service call takes the code before the key, the reverse of this method's parameter
        // order.
        AccountService.getInstance().loginWithCaptcha(phoneNumber, areaCode, code, captchaKey, new AccountService.FailureCallback() {
            @Override
            public void onError(String errorMsg) {
                // Whenever the service reports onError, the countdown restarts and retry is
                // disabled for another 60 seconds.
                startCountdown();
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // 2400 reopens the captcha dialog without a message, and 2403 shows the message
                // before reopening it. Any other code shows the message and raises the keyboard,
                // leaving the countdown as it is.
                switch (code) {
                    case 2400:
                        showCaptchaDialog();
                        break;
                    case 2403:
                        showToast(errorMessage);
                        showCaptchaDialog();
                        break;
                    default:
                        showToast(errorMessage);
                        toggleKeyboard(true);
                }
            }
        });
    }

    /**
     * Returns quietly when detached or when no input manager is available. Hiding uses
     * HIDE_IMPLICIT_ONLY, which leaves a keyboard the user opened explicitly on screen.
     */
    public void toggleKeyboard(boolean show) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager == null) {
            return;
        }
        if (show) {
            manager.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(codeInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
