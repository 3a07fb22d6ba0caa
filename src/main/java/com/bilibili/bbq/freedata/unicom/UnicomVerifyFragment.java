/*
 * Base screen for phone verification, with a phone field behind a fixed +86 prefix, a code field,
 * a button that requests an SMS code, and a submit button. onViewCreated binds the views and text
 * watchers, then builds a 60-second countdown and the UnicomApi client. Pressing the verify button
 * validates the phone and sends it encoded; a successful reply starts the countdown, which keeps
 * the button unclickable until it finishes. Submit requires a six-digit code and a valid phone
 * before passing both raw values to the subclass's onSubmit. showToast and hideLoading do nothing
 * here.
 */
package com.bilibili.bbq.freedata.unicom;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.common.BaseFragment;
import app.common.FreeDataStorage;
import app.common.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.freedata.R;
import com.bilibili.fd_service.FreeDataUtils;
import com.bilibili.okretro.ResponseCallback;
import com.bilibili.okretro.ApiServiceFactory;

import tv.danmaku.android.log.BLog;

public abstract class UnicomVerifyFragment extends BaseFragment implements View.OnClickListener {

    protected TextView tipView;
    protected TextView areaCodeView;
    protected EditText phoneInput;
    protected EditText verifyCodeInput;
    protected TextView verifyButton;
    protected Button submitButton;
    protected TextView priDescView;
    protected TextView secDescView;
    /**
     * Null until onViewCreated runs initData, so no request can be made before the view exists.
     */
    protected UnicomApi api;

    /**
     * Built in initData, started after a successful code request, and cancelled in onDetach.
     */
    private CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bbq_fragment_unicom_verify, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initData and before any subclass work that follows
        // super.onViewCreated, since the timer callbacks and the subclasses write to these views.
        bindViews(view);
        initData();
    }

    private void bindViews(View view) {
        tipView = view.findViewById(R.id.tip);
        areaCodeView = view.findViewById(R.id.area_code);
        phoneInput = view.findViewById(R.id.phone_number);
        verifyCodeInput = view.findViewById(R.id.verify_number);
        verifyButton = view.findViewById(R.id.verify);
        verifyButton.setOnClickListener(this);
        submitButton =  view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        priDescView = view.findViewById(R.id.pri_desc);
        secDescView = view.findViewById(R.id.sec_desc);

        areaCodeView.setText("+86");

        addTextWatchers();
    }

    private void addTextWatchers() {
        // One watcher serves both fields; only afterTextChanged acts, and it re-reads both fields
        // on every edit.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(getPhoneNumber(), getVerifyNumber());
            }
        };
        phoneInput.addTextChangedListener(watcher);
        verifyCodeInput.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; both buttons were registered with this listener in bindViews.
        final int index = v.getId();
        if (index == R.id.verify) {
            onVerifyClick();
        }  else if (index == R.id.submit) {
            onSubmitClick();
        }
    }

    protected void updateSubmitState(String phoneNumber, String verifyNumber) {
        // Only emptiness is checked here; the code length and the phone format are checked when
        // submit is pressed.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verifyNumber)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /*************************************************************************
     *  event handler
     ***************************************************************************/

    private void initData() {
        // Counts 60,000 ms down in 1,000 ms ticks; onFinish makes the verify button clickable
        // again.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountDown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                resetVerifyButton();
            }
        };
        api = ApiServiceFactory.create(UnicomApi.class);
    }

    private void updateCountDown(long millisUntilFinished) {
        verifyButton.setClickable(false);
        // Whole seconds by integer division; for example, 42,500 ms left shows 42.
        verifyButton.setText(getString(R.string.resend_msg_left_time, millisUntilFinished/1000));
        verifyButton.setTextColor(getResources().getColor(R.color.bbq_text_color_secondary_light));
        verifyButton.setBackgroundResource(R.drawable.shape_roundrect_trans_stroke_gray);
    }

    private void resetVerifyButton() {
        verifyButton.setClickable(true);
        verifyButton.setText(getString(R.string.activate_get_verify_num));
        verifyButton.setTextColor(getResources().getColor(R.color.bbq_yellow));
        verifyButton.setBackgroundResource(R.drawable.shape_roundrect_trans_stroke_highlight);
    }

    void onVerifyClick() {
        // An invalid phone stops here, and checkPhoneNumber has already switched the tip to its
        // error text.
        boolean isValidPhone = checkPhoneNumber();
        if (isValidPhone) {
            requestVerifyCode();
        }
    }


    void onSubmitClick() {
        // the phone number is only checked once the verify code is valid
        if (checkVerifyCode() && checkPhoneNumber()) {
            onSubmit(getPhoneNumber(), getVerifyNumber());
        }
    }

    /**
     * Receives the raw field text only after both the code check and the phone check have passed.
     */
    protected abstract void onSubmit(String phoneNumber, String verifyCode);

    /*************************************************************************
     *  Network
     *  第一步：验证手机号
     ***************************************************************************/

    protected boolean checkPhoneNumber() {
        // The tip text and its color change on both outcomes, so a later valid entry clears an
        // earlier error.
        if (!FreeDataUtils.isValidPhone(getPhoneNumber())) {
            tipView.setText(getString(R.string.incorrect_phone_num));
            tipView.setTextColor(getResources().getColor(R.color.black_alpha10));
            return false;
        } else {
            tipView.setText(getString(R.string.input_phone_num_tips));
            tipView.setTextColor(getResources().getColor(R.color.bbq_yellow));
            return true;
        }
    }

    private void requestVerifyCode() {
        showToastRes(R.string.activate_get_verifing_num);
        final String phoneNumber = getPhoneNumber();
        // The phone is sent encoded as userid, and the interceptor adds apptype and cpid.
        api.sendSmsCode(FreeDataStorage.encodeValue(phoneNumber)).enqueue(new ResponseCallback<JSONObject>() {

            @Override
            public boolean isCancel() {
                return UnicomVerifyFragment.this.isDetached() || getActivity() == null;
            }

            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                handleVerifyCodeResponse(json);
            }

            @Override
            public void onError(Throwable t) {
                BLog.e(getLogTag(), "get verify code fail", t);
                hideLoading();
                ToastUtils.show(getAppContext(), R.string.send_verifycode_failed, 1);
            }
        });
    }

    private void handleVerifyCodeResponse(JSONObject response) {
        BLog.dfmt(getLogTag(), "verify code response:%s", response.toJSONString());
        final String error = response.getString("errorinfo");
        // Success needs resultcode "0" and an empty errorinfo; otherwise errorinfo is shown as it
        // came back.
        if ("0".equals(response.getString("resultcode")) && TextUtils.isEmpty(error)) {
            // success
            BLog.d(getLogTag(), "count down timer start");
            verifyCodeInput.requestFocus();
            // Once started, the countdown keeps the button unclickable, so no second request can
            // be sent until it finishes.
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        } else {
            ToastUtils.showText(getAppContext(), error);
        }
    }

    /*************************************************************************
     *  Network
     *  第二部：输入验证码
     ***************************************************************************/

    private boolean checkVerifyCode() {
        String strVerifyNum = getVerifyNumber();
        // Needs exactly six digit characters; for example, "12345" fails on length and "12a456"
        // fails the digit check.
        if (TextUtils.isEmpty(strVerifyNum) || !TextUtils.isDigitsOnly(strVerifyNum) || strVerifyNum.length() != 6){
            tipView.setText(getString(R.string.incorrect_verify_code_formate));
            tipView.setTextColor(getResources().getColor(R.color.bbq_color_bg_dialog));
            return false;
        } else {
            tipView.setText(getString(R.string.input_phone_num_tips));
            tipView.setTextColor(getResources().getColor(R.color.bbq_yellow));
            return true;
        }
    }


    /******************************************************************************
     * Util function
     ******************************************************************************/
    protected final String getPhoneNumber() {
        // Raw field text with no trimming, so any spaces typed count toward the checks.
        return phoneInput.getText().toString();
    }

    protected final String getVerifyNumber() {
        return verifyCodeInput.getText().toString();
    }

    /**
     * No-op hook; subclasses override it to show progress messages.
     */
    protected void showToast(String msg) {
    }

    /**
     * No-op hook called on every request outcome; subclasses override it to end a loading state.
     */
    protected void hideLoading() {
    }

    protected abstract String  getLogTag();

    protected void showToastRes(int msg) {
        // Resolves the string resource first, so subclasses only need to override showToast.
        showToast(getString(msg));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the countdown so that its ticks do not update the verify button after the fragment
        // has left its activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
