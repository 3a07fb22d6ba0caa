/*
 * Abstract account facade covering login by password, ticket, fragment or captcha, and also
 * logout, token access, refresh, country and login-type data, and change listeners. getInstance
 * lazily creates the one AccountManagerImpl behind it, using double-checked locking on a volatile
 * field. Results come back through the nested callback interfaces rather than return values,
 * except for the direct getters.
 */
package com.bilibili.bbq.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bilibili.bbq.account.bean.CountryListBean;
import com.bilibili.bbq.account.bean.LoginTypeBean;
import com.bilibili.lib.account.model.CookieInfo;

import java.util.Map;

public abstract class AccountService {

    /**
     * The outer null test skips locking once the instance exists. The inner test inside the lock
     * keeps two racing threads from both constructing an instance.
     */
    public static AccountService getInstance() {
        if (instance == null) {
            synchronized (AccountService.class) {
                if (instance == null) {
                    instance = new AccountManagerImpl();
                }
            }
        }
        return instance;
    }

    public abstract void init(Context context);

    public abstract void loginByTicket(String activeCode, String openID, String openKey, AccountCallback callback);

    public abstract void loginWithFragment(Fragment fragment, int requestCode, Bundle bundle, AccountCallback callback);

    public abstract void logout(ResultCallback callback);

    public abstract void loginWithParams(String userName, String password, Map<String, String> params, AccountCallback callback);

    /**
     * Plain login is loginWithCaptcha with null key and captcha, so subclasses implement only the
     * captcha form.
     */
    public void login(String userName, String password, FailureCallback callback) {
        loginWithCaptcha(userName, password, null, null, callback);
    }

    public abstract void loginWithCaptcha(String userName, String password, String key, String captcha, FailureCallback callback);

    public abstract void fetchLoginType(LoginTypeCallback callback);

    public abstract CountryListBean getCountryList();

    public abstract void logout();

    public abstract String getAccessToken();

    public abstract Long getUserId();

    public abstract CookieInfo getAccountInfo();

    @Deprecated
    public abstract void refreshAccount();

    public abstract void refreshToken();

    public abstract void addAccountChangedListener(AccountChangedListener listener);

    /**
     * Has to be forwarded from the host screen's own result handler for loginWithFragment to learn
     * the outcome of the screen it started.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void removeAccountChangedListener(AccountChangedListener listener);

    /**
     * volatile makes the fully constructed instance visible to threads that read it without taking
     * the lock in getInstance.
     */
    private static volatile AccountService instance;

    public interface ResultCallback {
        void onSuccess();

        void onError(String err);
    }

    /**
     * Two failure paths: a message-only error, and a failure carrying a numeric errId alongside
     * the message.
     */
    public interface FailureCallback {
        void onError(String err);

        void onFailure(int errId, String err);
    }

    public interface AccountChangedListener {
        void onAccountChanged(boolean valid);
    }

    /**
     * onVerifyRequired lets a login pause for an extra check, with its type and extras passed
     * instead of a final result.
     */
    public interface AccountCallback {
        void onSuccess();

        void onVerifyRequired(int type, Bundle extras);

        void onError(String err);
    }

    public interface LoginTypeCallback {
        void onLoginTypeLoaded(LoginTypeBean bean);

        void onLoginFailed(int type, String msg);
    }
}
