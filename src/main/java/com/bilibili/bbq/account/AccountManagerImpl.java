/*
 * Keeps the signed-in account: it runs the login flows through AccountApiClient, persists the
 * resulting AccessToken and CookieInfo, and tells listeners when the account changes. The login
 * paths that yield a token (password, ticket, rapid registration and SSO) all end in
 * onLoginSuccess, which fetches a ProfileBean before anything is saved. The token and cookie are
 * cached in fields guarded by this object's lock and are loaded lazily from their storages, and
 * each save writes both the storage and the cache. AccountSyncBroadcaster carries change events
 * between processes, and its listener drops the caches when an event comes from another process.
 * init must run first, because it sets the context that every storage call uses and creates the
 * broadcaster.
 */
package com.bilibili.bbq.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.common.ForegroundTracker;

import com.bilibili.api.BiliApiException;
import com.bilibili.api.StringStore;
import com.bilibili.bbq.account.bean.AuthInfo;
import com.bilibili.bbq.account.bean.CountryListBean;
import com.bilibili.bbq.account.bean.LabelledValue;
import com.bilibili.bbq.account.bean.LoginTypeBean;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.account.bean.RapidLoginBean;
import com.bilibili.bbq.account.bean.RapidRegBean;
import com.bilibili.bbq.account.bean.TicketLoginBean;
import com.bilibili.bbq.account.bean.TokenInfoBean;
import com.bilibili.bbq.account.sso.SsoManager;
import com.bilibili.lib.account.model.CookieInfo;
import com.bilibili.lib.passport.AccessToken;
import com.bilibili.lib.passport.AuthKey;
import com.bilibili.lib.passport.PassportStorage;
import app.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountManagerImpl extends AccountService {
    private AccountApiClient accountApi;
    private PassportStorage passportStorage;
    private AccountCookieStorage cookieStorage;
    private CountryListCache countryStorage;
    private AccountSyncBroadcaster accountNotifier;

    /**
     * Shared sentinel for "no stored token": the static block sets its mid to -1 and its token to
     * null, so a cache holding it is non-null and loadPassportAccount does not re-read storage on
     * each call.
     */
    private static final AccessToken emptyPassportAccount = new AccessToken();
    /**
     * Cached token. Null means it is not yet loaded from passportStorage, or it was dropped after
     * another process changed the account.
     */
    private AccessToken passportAccount;
    /**
     * Cached cookie info. Unlike the token it has no sentinel, so null also covers the case where
     * storage held nothing.
     */
    private CookieInfo accountModel;
    private Context context;

    private AccountSyncBroadcaster.OnSyncListener accountChangeListener = new AccountSyncBroadcaster.OnSyncListener() {
        @Override
        public void onSync(int event, int pid) {
            // An event from another process means that process changed the shared storages, so
            // both caches are dropped and the next load re-reads storage. Events from this process
            // keep the caches, because the saving code already updated them.
            if (pid != android.os.Process.myPid()) {
                synchronized (AccountManagerImpl.this) {
                    passportAccount = null;
                    accountModel = null;
                }
            }
            // onLoginSuccess sends event 1 and refreshAccount sends event 2. Any other value
            // notifies nobody.
            switch (event) {
                case 2:
                    notifyAccountChanged(false);
                    break;

                case 1:
                    notifyAccountChanged(true);
                    break;
            }
        }
    };
    /**
     * Guarded by this object's lock, like the caches.
     */
    private List<AccountService.AccountChangedListener> accountListeners = new ArrayList<>();

    static {
        emptyPassportAccount.mid = -1L;
        emptyPassportAccount.accessToken = null;
    }

    /**
     * Each storage gets its own key. Nothing is read here, because context is only set in init.
     */
    AccountManagerImpl() {
        accountApi = new AccountApiClient();
        passportStorage = new PassportStorage("bbq.storage.access");
        cookieStorage = new AccountCookieStorage("bbq.storage.cookie");
        countryStorage = new CountryListCache("bbq.storage.area");
    }

    @Override
    public void init(Context context) {
        // With a null context nothing is loaded and no broadcaster is created.
        if (context == null) {
            return;
        }

        this.context = context;

        // Loading fills passportAccount with either the stored token or the sentinel, so the
        // isExpired call below always has an object to act on.
        loadPassportAccount();
        loadAccountModel();

        // An expired token is cleared together with its cookie, but only while the app is not in
        // the background.
        if (passportAccount.isExpired() && !ForegroundTracker.isInBackground()) {
            saveAccessToken(null);
            saveAccountModel(null);
        }

        accountNotifier = new AccountSyncBroadcaster(context);
        accountNotifier.setListener(accountChangeListener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementations of account
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void logout() {
        // Requests the country list and writes it to countryStorage, where getCountryList reads
        // it. Errors are dropped and the stored list stays as it was.
        accountApi.fetchCountryList(new ApiCallback<CountryListBean>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onDataSuccess(CountryListBean countryListBean) {
                handleCountryList(countryListBean);
            }

            public void handleCountryList(CountryListBean countryListBean) {
                countryStorage.write(context, countryListBean);
            }
        });
    }

    @Override
    public void loginWithCaptcha(
            String account,
            String password,
            String guid,
            String captcha,
            final FailureCallback callback
    ) {
        accountApi.requestSms(account, password, guid, captcha, new ApiCallback<LabelledValue>() {
            @Override
            public void onError(Throwable e) {
                // API errors pass on their own code and message. Any other failure reports -1 with
                // no message.
                if (e instanceof BiliApiException) {
                    callback.onFailure(((BiliApiException) e).mCode, e.getMessage());
                } else {
                    callback.onFailure(-1, null);
                }
            }

            @Override
            public void onDataSuccess(LabelledValue labelledValue) {
                handleCaptchaResult(labelledValue);
            }

            public void handleCaptchaResult(LabelledValue labelledValue) {
                if (labelledValue != null) {
                    callback.onError(labelledValue.label);
                }
            }
        });
    }

    @Override
    public void loginByTicket(
            final String ticket,
            final String authCode,
            final String device,
            final AccountCallback callback
    ) {
        accountApi.rapidLogin(ticket, authCode, device, new ApiCallback<RapidLoginBean>() {
            @Override
            public void onError(Throwable e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onDataSuccess(RapidLoginBean rapidLoginBean) {
                handleRapidLogin(rapidLoginBean);
            }

            public void handleRapidLogin(RapidLoginBean rapidLoginBean) {
                if (rapidLoginBean == null) {
                    onError(new BiliApiException());
                    return;
                }

                if (rapidLoginBean.isNew) {
                    // Needs to register
                    rapidRegister(ticket, authCode, device, callback);
                } else {
                    // An existing account logs in directly with login type 0.
                    onLoginSuccess(rapidLoginBean.tokenInfo.toAccessToken(), rapidLoginBean.cookieInfo, 0, callback);
                }
            }
        });
    }

    @Override
    public void loginWithParams(
            final String account,
            final String password,
            final Map<String, String> params,
            final AccountCallback callback
    ) {
        // The key is used only to encrypt the password. If fetching it fails or it is null, the
        // plain password is sent instead, so the login still goes ahead.
        accountApi.getKey(new ApiCallback<AuthKey>() {
            @Override
            public void onError(Throwable e) {
                loginWithAuthInfo(account, password, params, callback);
            }

            @Override
            public void onDataSuccess(AuthKey authKey) {
                handleAuthKey(authKey);
            }

            public void handleAuthKey(AuthKey authKey) {
                final String encryptedPassword;
                if (authKey == null) {
                    encryptedPassword = password;
                } else {
                    encryptedPassword = authKey.encryptPassword(password);
                }
                loginWithAuthInfo(account, encryptedPassword, params, callback);
            }
        });
    }

    private void loginWithAuthInfo(String account, String password, Map<String, String> params, final AccountCallback callback) {
        accountApi.loginV3(account, password, params, new ApiCallback<AuthInfo>() {
            @Override
            public void onError(Throwable e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onDataSuccess(AuthInfo authInfo) {
                handleAuthInfo(authInfo);
            }

            public void handleAuthInfo(AuthInfo authInfo) {
                if (authInfo == null) {
                    onError(new BiliApiException());
                    return;
                }

                // A non-empty url means the server asks for extra verification. The url goes to
                // the caller in a Bundle under the key "url" with code -105, and the login stops
                // there.
                if (!TextUtils.isEmpty(authInfo.url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", authInfo.url);
                    callback.onVerifyRequired(-105, bundle);
                    return;
                }

                // Any non-zero status ends with a fixed error message, and nothing is saved.
                if (authInfo.status != 0) {
                    callback.onError("账号异常");
                    return;
                }

                onLoginSuccess(authInfo.accessToken, authInfo.cookieInfo, 0, callback);
            }
        });
    }

    @Override
    public void loginWithFragment(Fragment fragment, int requestCode, Bundle args, AccountCallback callback) {
        Activity activity = fragment.getActivity();
        startSsoLogin(activity, fragment, requestCode, args, callback);
    }

    void startSsoLogin(Activity activity, Fragment fragment, int requestCode, Bundle args, final AccountCallback callback) {
        // A cancel is reported like a failure with a null message. Success enters the common
        // onLoginSuccess path with login type 0.
        SsoManager.getInstance().startLogin(activity, fragment, requestCode, args, new SsoManager.SsoListener() {
            @Override
            public void onCancel() {
                onFailure(null);
            }

            @Override
            public void onFailure(String errMsg) {
                callback.onError(errMsg);
            }

            @Override
            public void onSuccess(AccessToken token, CookieInfo model) {
                onLoginSuccess(token, model, 0, callback);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO results are forwarded to the same SsoManager singleton that startSsoLogin used.
        SsoManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers a new account from the rapid-login ticket, then exchanges the ticket the server
     * returns through the two-argument loginByTicket.
     */
    void rapidRegister(String ticket, String authCode, String device, final AccountCallback callback) {
        accountApi.rapidRegister(ticket, authCode, device, new ApiCallback<RapidRegBean>() {
            @Override
            public void onError(Throwable e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onDataSuccess(RapidRegBean rapidRegBean) {
                handleRapidRegister(rapidRegBean);
            }

            public void handleRapidRegister(RapidRegBean rapidRegBean) {
                if (rapidRegBean == null) {
                    onError(new BiliApiException());
                    return;
                }

                loginByTicket(rapidRegBean.ticket, callback);
            }
        });
    }

    /**
     * Exchanges a ticket using the "authorization_code" grant. This path passes login type 1 to
     * onLoginSuccess, while the other paths pass 0.
     */
    void loginByTicket(String token, final AccountCallback callback) {
        accountApi.ticketLogin(token, "authorization_code", new ApiCallback<TicketLoginBean>() {
            @Override
            public void onError(Throwable e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onDataSuccess(TicketLoginBean ticketLoginBean) {
                handleTicketLogin(ticketLoginBean);
            }

            public void handleTicketLogin(TicketLoginBean ticketLoginBean) {
                if (ticketLoginBean == null) {
                    onError(new BiliApiException());
                    return;
                }

                onLoginSuccess(ticketLoginBean.tokenInfo.toAccessToken(),
                        ticketLoginBean.cookieInfo, 1, callback);
            }
        });
    }

    /**
     * Final step of every login: the token is checked by a bbqLogin call, and only a non-null
     * profile lets the token, cookie and profile be saved.
     */
    void onLoginSuccess(final AccessToken token, final CookieInfo model, int loginType, final AccountCallback callback) {
        accountApi.bbqLogin(token.accessToken, loginType, new ApiCallback<ProfileBean>() {
            @Override
            public void onError(Throwable e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onDataSuccess(ProfileBean profileBean) {
                handleProfile(profileBean);
            }

            public void handleProfile(ProfileBean profileBean) {
                if (profileBean == null) {
                    onError(new BiliApiException());
                    return;
                }

                // Saving happens before event 1 is broadcast, so another process that drops its
                // caches on the event reloads the new values. The caller hears of success last.
                saveAccessToken(token);
                saveAccountModel(model);
                ProfileManager.getInstance().saveProfile(profileBean);
                accountNotifier.sendSync(context, 1);
                callback.onSuccess();
            }
        });
    }

    void logoutRemote(final AccountService.ResultCallback callback) {
        accountApi.bbqLogout(new ApiCallback<Void>() {
            @Override
            public void onError(Throwable e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onDataSuccess(Void v) {
                handleLogout(v);
            }

            // Local account data is cleared only after the server confirms the logout. On error
            // the local state is kept and only the message reaches the caller.
            public void handleLogout(Void v) {
                refreshAccount();
                callback.onSuccess();
            }
        });
    }

    @Override
    public CountryListBean getCountryList() {
        return countryStorage.read(context);
    }

    @Override
    public String getAccessToken() {
        // Null whenever loadPassportAccount finds the cached token not valid.
        AccessToken accessToken = loadPassportAccount();
        return accessToken == null ? null : accessToken.accessToken;
    }

    @Override
    public Long getUserId() {
        AccessToken accessToken = loadPassportAccount();
        // -1 when there is no valid token, which matches the sentinel's mid.
        return accessToken == null ? -1L : accessToken.mid;
    }

    @Override
    public CookieInfo getAccountInfo() {
        return loadAccountModel();
    }

    private AccessToken loadPassportAccount() {
        synchronized (this) {
            // Loads only once. A missing stored token becomes the sentinel, so later calls skip
            // storage until a save, or a sync from another process, resets the field.
            if (passportAccount == null) {
                AccessToken accessToken = passportStorage.readToken(context);
                if (accessToken == null) {
                    passportAccount = emptyPassportAccount;
                } else {
                    passportAccount = accessToken;
                }
            }

            // Validity is checked on every call, not only at load, so a token that turns invalid
            // later is hidden from callers.
            return passportAccount.isValid() ? passportAccount : null;
        }
    }

    private CookieInfo loadAccountModel() {
        synchronized (this) {
            // A null read leaves the field null, so storage is read again on the next call.
            if (accountModel == null) {
                CookieInfo temp = cookieStorage.readAccount(context);
                if (temp != null) {
                    accountModel = temp;
                }
            }

            return accountModel;
        }
    }

    private void saveAccessToken(AccessToken token) {
        synchronized (this) {
            // Clearing sets the sentinel rather than null, so the cache stays loaded and storage
            // is not read again.
            if (token == null) {
                passportStorage.clearToken(context);
                passportAccount = emptyPassportAccount;
            } else {
                passportStorage.saveToken(token, context);
                passportAccount = token;
            }
        }
    }

    private void saveAccountModel(CookieInfo model) {
        synchronized (this) {
            if (model == null) {
                cookieStorage.clearAccount(context);
                accountModel = null;
            } else {
                cookieStorage.saveAccount(model, context);
                accountModel = model;
            }
        }
    }

    @Override
    public void refreshAccount() {
        // Clears the token and then the cookie, then broadcasts event 2 so that listeners in other
        // processes drop their caches and report a logout.
        saveAccessToken(null);
        saveAccountModel(null);
        accountNotifier.sendSync(context, 2);
    }

    @Override
    public void logout(ResultCallback callback) {
        logoutRemote(callback);
    }

    @Override
    public void refreshToken() {
        final String token = getAccessToken();
        if (token != null) {
            accountApi.bbqLogin(token, 0, new ApiCallback<ProfileBean>() {
                @Override
                public void onDataSuccess(ProfileBean profileBean) {
                    handleProfile(profileBean);
                }

                public void handleProfile(ProfileBean profileBean) {

                }

                @Override
                public void onError(Throwable e) {

                }
            });
            // Checks the current token. The remaining lifetime the server reports decides whether
            // the token is renewed.
            accountApi.verifyAccessToken(token, new ApiCallback<TokenInfoBean>() {
                @Override
                public void onDataSuccess(TokenInfoBean tokenInfoBean) {
                    handleTokenInfo(tokenInfoBean);
                }

                public void handleTokenInfo(TokenInfoBean tokenInfoBean) {
                    // The account may have logged out while the request ran. In that case nothing
                    // is renewed.
                    String refreshedToken = getAccessToken();
                    if (refreshedToken == null) {
                        return;
                    }

                    if (tokenInfoBean != null) {
                        // Renew when the token expires within a week
                        if (tokenInfoBean.expiresIn < 7 * 24 * 60 * 60) {
                            // The limit is 604800 seconds. For example, an expiresIn of 86400 (one
                            // day) triggers renewal, and 1209600 (two weeks) does not.
                            final AccessToken current = loadPassportAccount();
                            if (current == null) {
                                return;
                            }
                            // Renewal uses the refresh token of the cached account, read after the
                            // checks above.
                            accountApi.updateAccessToken(current.refreshToken, new ApiCallback<TicketLoginBean>() {
                                @Override
                                public void onDataSuccess(TicketLoginBean ticketLoginBean) {
                                    handleRefreshedTicket(ticketLoginBean);
                                }

                                public void handleRefreshedTicket(TicketLoginBean ticketLoginBean) {
                                    // Checked again because a logout may have happened during this
                                    // second request. Saving at that point would write an account
                                    // back that had just been cleared.
                                    String refreshedToken = getAccessToken();
                                    if (refreshedToken == null) {
                                        return;
                                    }

                                    if (ticketLoginBean != null) {
                                        saveAccessToken(ticketLoginBean.tokenInfo.toAccessToken());
                                        saveAccountModel(ticketLoginBean.cookieInfo);
                                        // StringStore receives the new token string, read back
                                        // through getAccessToken after the save.
                                        StringStore.setValue(getAccessToken());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            });
                        }
                    } else {
                        // A null info is routed to this callback's own onError, which does nothing
                        // with it.
                        onError(new BiliApiException());
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    @Override
    public void fetchLoginType(final LoginTypeCallback callback) {
        accountApi.getLoginTypeInfo(new ApiCallback<LoginTypeBean>() {
            @Override
            public void onError(Throwable e) {
                // The callback is optional. When it is null, the results are dropped.
                if (callback == null) {
                    return;
                }
                // Non-API errors report code 0, unlike loginWithCaptcha, which uses -1.
                int errCode = 0;
                if (e instanceof BiliApiException) {
                    errCode = ((BiliApiException) e).mCode;
                }
                callback.onLoginFailed(errCode, e.getMessage());
            }

            @Override
            public void onDataSuccess(LoginTypeBean loginTypeBean) {
                handleLoginType(loginTypeBean);
            }

            public void handleLoginType(LoginTypeBean loginTypeBean) {
                if (loginTypeBean == null) {
                    // A null bean becomes an API exception, so the caller sees it through
                    // onLoginFailed.
                    onError(new BiliApiException());
                    return;
                }
                if (callback != null) {
                    callback.onLoginTypeLoaded(loginTypeBean);
                }
            }
        });
    }

    @Override
    public void addAccountChangedListener(AccountChangedListener listener) {
        synchronized (this) {
            // Null listeners are ignored. The same listener can be added twice and is then
            // notified twice.
            if (listener != null) {
                accountListeners.add(listener);
            }
        }
    }

    @Override
    public void removeAccountChangedListener(AccountChangedListener listener) {
        synchronized (this) {
            if (listener != null) {
                // remove drops only the first matching entry.
                accountListeners.remove(listener);
            }
        }
    }

    private void notifyAccountChanged(boolean isLogin) {
        synchronized (this) {
            // Walks from the end, so the most recently added listener hears first. A listener that
            // removes itself during its call, on the same thread under the same reentrant lock,
            // does not make the loop skip another listener.
            for (int i = accountListeners.size() - 1; i >= 0; i--) {
                accountListeners.get(i).onAccountChanged(isLogin);
            }
        }
    }
}
