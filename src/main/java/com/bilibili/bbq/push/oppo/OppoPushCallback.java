/*
 * Receives result callbacks from the mcssdk push SDK and passes only the registration result on to
 * the app's OppoPushChannel. Each instance looks the channel up once, at construction, from the
 * shared push client; OppoPushChannel.start creates a new instance for each registration call. All
 * other callbacks are empty.
 */
package com.bilibili.bbq.push.oppo;

import app.common.PushService;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import app.common.PushServiceFactory;

import java.util.List;

public class OppoPushCallback implements PushCallback {

    /**
     * Stays null when the factory's current push service is some other implementation. In that
     * case onRegister does nothing.
     */
    private OppoPushChannel channel;
    public OppoPushCallback() {
        PushService service = PushServiceFactory.getInstance().getPushClient().getPushService();
        // The instanceof check also handles a null service, leaving channel unset.
        if (service instanceof OppoPushChannel) {
            channel = (OppoPushChannel) service;
        }
    }


    @Override
    public void onUnsetTags(int code, List<SubscribeResult> results) {

    }

    @Override
    public void onSetTags(int code, List<SubscribeResult> results) {

    }

    @Override
    public void onGetTags(int code, List<SubscribeResult> results) {

    }

    @Override
    public void onUnsetUserAccounts(int code, List<SubscribeResult> results) {

    }

    @Override
    public void onSetUserAccounts(int code, List<SubscribeResult> results) {

    }

    @Override
    public void onGetUserAccounts(int code, List<SubscribeResult> results) {

    }

    @Override
    public void onUnsetAliases(int code, List<SubscribeResult> results) {

    }

    @Override
    public void onSetAliases(int code, List<SubscribeResult> results) {

    }

    @Override
    public void onGetAliases(int code, List<SubscribeResult> results) {

    }

    @Override
    public void onUnRegister(int code) {

    }

    @Override
    public void onGetPushStatus(int code, int status) {

    }

    @Override
    public void onGetNotificationStatus(int code, int status) {

    }

    @Override
    public void onRegister(int code, String registerId) {
        // Only the result code is forwarded. The channel reads the register ID itself through
        // PushManager.getRegisterID when it reports success.
        if (channel != null) {
            channel.handleResult(code);
        }
    }

    @Override
    public void onSetPushTime(int code, String pushTime) {

    }
}
