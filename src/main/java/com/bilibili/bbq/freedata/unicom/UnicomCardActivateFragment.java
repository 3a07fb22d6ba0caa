/*
 * Activates the free-data service in two network steps after the base fragment has checked the
 * phone number and the 6-digit code. onSubmit sends the encoded phone and the code for
 * verification. A reply with resultcode "0" and no errorinfo yields an encoded userid, which is
 * decoded and used for the flow query. That reply's card type must match the activate type, where
 * 51 accepts 1 to 3 and 52 accepts 4. If it matches and the service info is saved, the proxy is
 * re-initialized and the host activity finishes with RESULT_OK.
 */
package com.bilibili.bbq.freedata.unicom;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.common.FreeDataStorage;
import app.common.BiliProxyManager;
import app.common.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.freedata.R;
import com.bilibili.okretro.ResponseCallback;

import tv.danmaku.android.log.BLog;

public class UnicomCardActivateFragment extends UnicomVerifyFragment {

    /**
     * Phone number from the latest submit, kept here because the save happens only after both
     * requests have returned.
     */
    private String phoneNumber = "";
    /**
     * Plain user id decoded from the verification reply; set in checkServiceStatus, then used as
     * the flow query value and saved with the service info.
     */
    private String decodedUserId = "";

    // 51 activates a bound card, 52 a data package
    private int activateType = 51;

    public static UnicomCardActivateFragment newInstance() {
        return new UnicomCardActivateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String phoneNum = args.getString("phone_num");
            // A preset number is used only if it is non-empty and all digits, and focus then moves
            // straight to the code field.
            if (!TextUtils.isEmpty(phoneNum) && TextUtils.isDigitsOnly(phoneNum)) {
                phoneInput.setText(phoneNum);
                verifyCodeInput.requestFocus();
            }
            // Without arguments the type stays 51; any value other than 51 or 52 gets the generic
            // title, and isCardTypeAllowed then rejects every card type.
            activateType = args.getInt("activate_type", 51);
        }
        // Runs after super.onViewCreated has bound the views this method writes to; the base
        // initData is private, so the two methods do not override each other.
        initData();
    }

    private void initData() {
        if (activateType == 51) {
            getActivity().setTitle(R.string.title_unicom_service_activation_card);
        } else if (activateType == 52){
            getActivity().setTitle(R.string.title_unicom_service_activation_pkg);
        } else {
            getActivity().setTitle(R.string.title_unicom_service_activation);
        }
        submitButton.setText(R.string.activate_immediately);

        secDescView.setText(R.string.unicom_faq_tips);
        secDescView.setVisibility(View.VISIBLE);

        priDescView.setText(R.string.unicom_activate_tips);
    }

    @Override
    protected void updateSubmitState(String phoneNumber, String verifyNumber) {
        // The activation tip below the button shows only while both fields hold text, which is the
        // same condition that enables submit.
        super.updateSubmitState(phoneNumber, verifyNumber);
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verifyNumber)) {
            priDescView.setVisibility(View.GONE);
        } else {
            priDescView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSubmit(String phoneNumber, String verifyCode) {
        requestAccessId(phoneNumber, verifyCode);
    }

    /*************************************************************************
     *  Network
     *  第二步：验证验证码，获取accessId
     ***************************************************************************/
    private void requestAccessId(final String phoneNumber, String verifyNumber) {
        BLog.d(getLogTag(), "get access id start");
        showToastRes(R.string.unicom_activate_processing);
        // Stored before the request so that the final save uses the number that was actually
        // submitted.
        this.phoneNumber = phoneNumber;
        // The phone goes out encoded as userid and the code unchanged; isCancel drops the reply
        // once the fragment is detached or has no activity.
        api.verifySmsCode(FreeDataStorage.encodeValue(this.phoneNumber), verifyNumber).enqueue(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleAccessIdResponse(jsonObject);
            }

            @Override
            public boolean isCancel() {
                return UnicomCardActivateFragment.this.isDetached() || getActivity() == null;
            }

            @Override
            public void onError(Throwable t) {
                BLog.e(getLogTag(), "get access id fail", t);
                hideLoading();
                ToastUtils.show(getAppContext(), R.string.unicom_request_failed, 1);
            }
        });
    }

    private void handleAccessIdResponse(JSONObject response) {
        BLog.dfmt(getLogTag(), "get access id response: %s", response.toJSONString());
        final String error = response.getString("errorinfo");
        // Success needs both resultcode "0" and an empty errorinfo; for example, resultcode "0"
        // with errorinfo "x" takes the failure branch and shows "x".
        if ("0".equals(response.getString("resultcode")) && TextUtils.isEmpty(error)) {
            // success
            String userId = response.getString("userid");
            // Loading is not hidden on this path, because the next request continues it and
            // checkServiceStatus hides it when that request ends.
            if (!TextUtils.isEmpty(userId)) {
                // send userId to server
                checkServiceStatus(userId);
            } else {
                // response data error
                ToastUtils.showMessage(getAppContext(), getString(R.string.unicom_msg_verify_failed));
                hideLoading();
            }
        } else {
            hideLoading();
            // verity code error
            if (TextUtils.isEmpty(error)) {
                ToastUtils.showMessage(getAppContext(), getString(R.string.unicom_service_activate_failed));
            } else {
                ToastUtils.showMessage(getAppContext(), error);
            }
        }
    }

    /*************************************************************************
     *  Network
     *  激活；从服务端查询之前是否激活过
     ***************************************************************************/
    private void checkServiceStatus(String userId) {
        if (TextUtils.isEmpty(userId)) {
            hideLoading();
            return;
        }
        // The decoded value is used both as the usermob query and as the user id that is saved on
        // success.
        decodedUserId = FreeDataStorage.decodeValue(userId);
        BLog.dfmt(getLogTag(), "check service status start, plain(%s)", decodedUserId);
        api.getUnicomFlow(decodedUserId).enqueue(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();
                handleServiceStatusResponse(jsonObject);
            }

            @Override
            public boolean isCancel() {
                return UnicomCardActivateFragment.this.isDetached() || getActivity() == null;
            }

            @Override
            public void onError(Throwable t) {
                BLog.e(getLogTag(), "check service status fail", t);
                hideLoading();
                // The server's own message is shown only for a BiliApiException with a non-empty
                // message; any other failure gets the generic check-failed text.
                if (t instanceof BiliApiException && !TextUtils.isEmpty(t.getMessage())) {
                    ToastUtils.showText(getAppContext(), t.getMessage());
                } else {
                    ToastUtils.showText(getAppContext(), getString(R.string.unicom_activate_check_failed));
                }
            }
        });
    }

    private void handleServiceStatusResponse(JSONObject response) {
        BLog.dfmt(getLogTag(), "check service status response:%s", response);
        final String error = response.getString("message");
        if (response.getInteger("code") == 0 && TextUtils.isEmpty(error)) {
            // 获取最后一次激活成功时的业务code,即机卡绑定或者套餐包对应的业务code.
            // 用来判断当前服务是否是侦测内容激活的服务类型
            JSONObject data = response.getJSONObject("data");
            if (data != null) {
                String spid = data.getString("spid");
                int cardType = data.getIntValue("cardtype");
                // 非从机卡绑定或者套餐包激活的不能允许使用.
                if (!isCardTypeAllowed(activateType, cardType)) {
                    return;
                }
                // The card type is saved as text; for example, cardtype 2 is stored as "2". The
                // proxy is re-initialized only when this save reports success.
                boolean success = FreeDataStorage.saveServiceInfo(getContext(), decodedUserId, phoneNumber, spid, String.valueOf(cardType));
                if(success){
                    BiliProxyManager.init();
                    ToastUtils.showMessage(getContext(), getString(R.string.unicom_service_activate_success));
                    // The activity may already be gone, and in that case only the toast is shown.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    return;
                }
            }
        }
        // Reached when the code is non-zero, the message is non-empty, data is missing, or the
        // save failed; the server message is preferred over the generic text.
        if(TextUtils.isEmpty(error)){
            ToastUtils.showMessage(getAppContext(), getString(R.string.unicom_service_activate_failed));
        }else{
            ToastUtils.showMessage(getAppContext(), error);
        }
    }

    /**
     * Type 51 accepts card types 1, 2 and 3, and type 52 accepts only 4, each showing its own
     * error toast otherwise. For example, type 52 with card type 2 gives error_2 and false. Any
     * other activate type returns false with no toast.
     */
    private boolean isCardTypeAllowed(int activateType, int cardType) {
        if (activateType == 51) {
            if (cardType == 1 || cardType == 2 || cardType == 3) {
                return true;
            } else {
                ToastUtils.show(getAppContext(), R.string.unicom_service_activate_error_1);
            }
        } else if (activateType == 52){
            if (cardType == 4) {
                return true;
            } else {
                ToastUtils.show(getAppContext(), R.string.unicom_service_activate_error_2);
            }
        }
        return false;
    }

    @Override
    protected String getLogTag() {
        // Tag that the base class and this class use for every log line of the flow.
        return "unicom.card.activate";
    }
}
