/*
 * Wraps the account and profile HTTP endpoints in callback-style methods and allows at most one
 * pending request per endpoint. Each public method checks and clears its own flag in inFlight. It
 * then builds the call from the AccountApi or ProfileApi service that apiManager supplies and
 * enqueues it with an anonymous callback. That callback sets the flag again on success or error
 * before passing the result to the caller's callback. Seven methods also report the failing URL
 * and error code through ApiErrorReporter. requestSms and loginV3 receive the whole response
 * envelope and decide for themselves which server codes count as success.
 */
package com.bilibili.bbq.account;

import android.util.SparseBooleanArray;

import app.common.ApiErrorReporter;
import app.common.ApiManager;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.bean.AuthInfo;
import com.bilibili.bbq.account.bean.CountryListBean;
import com.bilibili.bbq.account.bean.LabelledValue;
import com.bilibili.bbq.account.bean.LoginTypeBean;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.account.bean.RapidLoginBean;
import com.bilibili.bbq.account.bean.RapidRegBean;
import com.bilibili.bbq.account.bean.TicketLoginBean;
import com.bilibili.bbq.account.bean.TokenInfoBean;
import com.bilibili.lib.passport.AccessToken;
import com.bilibili.lib.passport.AuthKey;
import app.common.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ResponseCallback;
import com.bilibili.okretro.call.ApiCall;

import java.util.Date;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

class AccountApiClient {

    /**
     * Keys into inFlight, one per endpoint. Each must stay distinct, because two methods sharing a
     * key would block each other's requests.
     */
    private static final int TYPE_FETCH_COUNTRY_LIST = 1;
    private static final int TYPE_REQUEST_SMS = 2;
    private static final int TYPE_RAPID_LOGIN = 3;
    private static final int TYPE_RAPID_REGISTER = 4;
    private static final int TYPE_TICKET_LOGIN = 5;
    private static final int TYPE_LOGIN_V3 = 6;
    private static final int TYPE_GET_KEY = 7;
    private static final int TYPE_BBQ_LOGIN = 8;
    private static final int TYPE_BBQ_LOGOUT = 9;
    private static final int TYPE_VERIFY_ACCESS_TOKEN = 10;
    private static final int TYPE_UPDATE_ACCESS_TOKEN = 11;
    private static final int TYPE_GET_LOGIN_TYPE_INFO = 12;

    /**
     * Supplies the service interfaces and runs the enqueued calls; every method here goes through
     * this one instance.
     */
    private ApiManager apiManager = new ApiManager();

    /**
     * Idle flag per endpoint: true or absent means nothing is pending, and false means a request
     * was enqueued and has not yet reached success or error. The array has no locking of its own.
     */
    private SparseBooleanArray inFlight = new SparseBooleanArray();

    public AccountApiClient() {
    }

    public void fetchCountryList(final ApiCallback<CountryListBean> callback) {
        // get with a default of true treats an endpoint that was never called as idle. When the
        // flag is false the method returns at once and the given callback is never invoked, so two
        // quick calls produce one result, not two.
        if (inFlight.get(TYPE_FETCH_COUNTRY_LIST, true)) {
            // Cleared before the call is built, so a second call made before this one finishes
            // falls into the skip branch above.
            inFlight.put(TYPE_FETCH_COUNTRY_LIST, false);
            final ApiCall<GeneralResponse<CountryListBean>> call =
                    apiManager.getService(AccountApi.class).getCountryList();
            // This wrapper callback is what restores the flag; the caller's callback only receives
            // the unwrapped data or the error.
            apiManager.enqueue(call, new ApiCallback<CountryListBean>() {
                @Override
                public void onDataSuccess(CountryListBean data) {
                    dispatch(data);
                }

                public void dispatch(CountryListBean data) {
                    // The flag is set back before the caller's callback runs, so that callback may
                    // itself start a new fetch.
                    inFlight.put(TYPE_FETCH_COUNTRY_LIST, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_FETCH_COUNTRY_LIST, true);
                    // Reports the request URL with the server's code when the error is a
                    // BiliApiException, or -1 for any other throwable such as a network failure.
                    // The error is then forwarded unchanged.
                    ApiErrorReporter.reportApiError(call.request().url().toString(),
                            String.valueOf(throwable instanceof BiliApiException ? ((BiliApiException) throwable).mCode : -1));
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * Asks the server to send a verification SMS to tel, passing the captcha arguments through as
     * given. Success arrives as a LabelledValue carrying the server's code and message.
     */
    public void requestSms(String countryId,
                                  String tel,
                                  String recaptchaToken,
                                  String gtChallenge,
                                  final ApiCallback<LabelledValue> callback) {
        if (inFlight.get(TYPE_REQUEST_SMS, true)) {
            inFlight.put(TYPE_REQUEST_SMS, false);
            final ApiCall<GeneralResponse<Void>> call =
                    apiManager.getService(AccountApi.class).requestSms(countryId, tel, recaptchaToken, gtChallenge);
            // ResponseCallback hands over the full GeneralResponse rather than only its data, so
            // dispatch can inspect code and message itself.
            apiManager.enqueue(call, new ResponseCallback<GeneralResponse<Void>>() {
                @Override
                public void onSuccess(GeneralResponse<Void> data) {
                    dispatch(data);
                }

                public void dispatch(com.bilibili.okretro.GeneralResponse<Void> data) {
                    inFlight.put(TYPE_REQUEST_SMS, true);
                    // A missing response is passed on as a success with null, so callers must
                    // accept a null LabelledValue.
                    if (data == null) {
                        callback.onDataSuccess(null);
                    } else {
                        // Both 0 and 1003 are delivered as success, and the caller tells them
                        // apart by value. For example, code 1003 with message m yields value 1003
                        // and label m.
                        if (data.code == 0 || 1003 == data.code) {
                            LabelledValue v = new LabelledValue();
                            v.value = data.code;
                            v.label = data.message;
                            callback.onDataSuccess(v);
                        } else {
                            // Any other code becomes a BiliApiException routed through onError
                            // below. It is therefore reported and restores the flag just like a
                            // transport failure.
                            onError(new BiliApiException(data.code, data.message));
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_REQUEST_SMS, true);
                    ApiErrorReporter.reportApiError(call.request().url().toString(),
                            String.valueOf(throwable instanceof BiliApiException ? ((BiliApiException) throwable).mCode : -1));
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * Signs in with tel and the SMS code. The bean is passed straight through, with no code check
     * in this class.
     */
    public void rapidLogin(String tel,
                                  String code,
                                  String gid,
                                  final ApiCallback<RapidLoginBean> callback) {
        if (inFlight.get(TYPE_RAPID_LOGIN, true)) {
            inFlight.put(TYPE_RAPID_LOGIN, false);
            final ApiCall<GeneralResponse<RapidLoginBean>> call =
                    apiManager.getService(AccountApi.class).rapidLogin(tel, code, gid);
            apiManager.enqueue(call, new ApiCallback<RapidLoginBean>() {
                @Override
                public void onDataSuccess(RapidLoginBean data) {
                    dispatch(data);
                }

                public void dispatch(RapidLoginBean data) {
                    inFlight.put(TYPE_RAPID_LOGIN, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_RAPID_LOGIN, true);
                    ApiErrorReporter.reportApiError(call.request().url().toString(),
                            String.valueOf(throwable instanceof BiliApiException ? ((BiliApiException) throwable).mCode : -1));
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * Registers with tel, code and captchaKey; success and failure follow the same path as
     * rapidLogin.
     */
    public void rapidRegister(String tel,
                              String code,
                              String captchaKey,
                              final ApiCallback<RapidRegBean> callback) {
        if (inFlight.get(TYPE_RAPID_REGISTER, true)) {
            inFlight.put(TYPE_RAPID_REGISTER, false);
            final ApiCall<GeneralResponse<RapidRegBean>> call =
                    apiManager.getService(AccountApi.class).rapidRegister(tel, code, captchaKey);
            apiManager.enqueue(call, new ApiCallback<RapidRegBean>() {
                @Override
                public void onDataSuccess(RapidRegBean data) {
                    dispatch(data);
                }

                public void dispatch(RapidRegBean data) {
                    inFlight.put(TYPE_RAPID_REGISTER, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_RAPID_REGISTER, true);
                    ApiErrorReporter.reportApiError(call.request().url().toString(),
                            String.valueOf(throwable instanceof BiliApiException ? ((BiliApiException) throwable).mCode : -1));
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * Exchanges accessKey and device for a TicketLoginBean; failures are reported before they are
     * forwarded.
     */
    public void ticketLogin(String accessKey, String device,
                            final ApiCallback<TicketLoginBean> callback) {
        if (inFlight.get(TYPE_TICKET_LOGIN, true)) {
            inFlight.put(TYPE_TICKET_LOGIN, false);
            final ApiCall<GeneralResponse<TicketLoginBean>> call = apiManager.getService(AccountApi.class).ticketLogin(accessKey, device);
            apiManager.enqueue(call, new ApiCallback<TicketLoginBean>() {

                @Override
                public void onDataSuccess(TicketLoginBean data) {
                    dispatch(data);
                }

                public void dispatch(TicketLoginBean data) {
                    inFlight.put(TYPE_TICKET_LOGIN, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_TICKET_LOGIN, true);
                    ApiErrorReporter.reportApiError(call.request().url().toString(),
                            String.valueOf(throwable instanceof BiliApiException ? ((BiliApiException) throwable).mCode : -1));
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * Password login. The access token in the result gets an absolute expiry computed here before
     * it reaches the caller.
     */
    public void loginV3(String username,
                        String password,
                        Map<String, String> captchaMap,
                        final ApiCallback<AuthInfo> callback) {
        if (inFlight.get(TYPE_LOGIN_V3, true)) {
            inFlight.put(TYPE_LOGIN_V3, false);
            final ApiCall<GeneralResponse<AuthInfo>> call =
                    apiManager.getService(AccountApi.class).loginV3(username, password, captchaMap);
            apiManager.enqueue(call, new ResponseCallback<GeneralResponse<AuthInfo>>() {
                // Server time from this response's Date header, captured in onResponse before
                // dispatch runs. It is null when the header is absent or cannot be parsed.
                private Date date;

                @Override
                public void onSuccess(GeneralResponse<AuthInfo> data) {
                    dispatch(data);
                }

                // Unlike requestSms, a null response is turned into an error here rather than a
                // null success.
                public void dispatch(GeneralResponse<AuthInfo> data) {
                    inFlight.put(TYPE_LOGIN_V3, true);
                    if (data == null) {
                        onError(new BiliApiException());
                    } else {
                        // Codes 0 and -105 both count as success and hand data.data to the caller,
                        // which may be null.
                        if (data.code == 0 || -105 == data.code) {
                            // Without data or an access token no expiry is computed, but the
                            // success callback still fires.
                            if(data.data != null && data.data.accessToken != null) {
                                AccessToken accessToken = data.data.accessToken;
                                // prefer the server's clock from the Date header
                                if (date != null) {
                                    // expiresAt is in seconds. A Date header of 1,000,000,000,000
                                    // ms with expiresIn 7200 gives 1,000,000,000 + 7200 =
                                    // 1,000,007,200. Using the server's clock keeps the expiry
                                    // right when the device clock is off.
                                    accessToken.expiresAt = date.getTime() / 1000 + accessToken.expiresIn;
                                } else {
                                    // Falls back to the device clock, converted to seconds with
                                    // the same arithmetic.
                                    accessToken.expiresAt = System.currentTimeMillis() / 1000 + accessToken.expiresIn;
                                }
                            }
                            // Cleared so a stale header value is not reused by a later dispatch
                            // through this callback.
                            date = null;
                            callback.onDataSuccess(data.data);
                        } else {
                            onError(new BiliApiException(data.code, data.message));
                        }
                    }
                }

                @Override
                public void onResponse(Call<GeneralResponse<AuthInfo>> call, Response<GeneralResponse<AuthInfo>> response) {
                    // Stored before super.onResponse passes the response on, so dispatch can
                    // already see it when it computes the expiry.
                    date = response.headers().getDate("Date");
                    super.onResponse(call, response);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_LOGIN_V3, true);
                    ApiErrorReporter.reportApiError(call.request().url().toString(),
                            String.valueOf(throwable instanceof BiliApiException ? ((BiliApiException) throwable).mCode : -1));
                    callback.onError(throwable);
                }

            });
        }
    }

    /**
     * Fetches an AuthKey from the account service. Failures are reported, like the methods above.
     */
    public void getKey(final ApiCallback<AuthKey> callback) {
        if (inFlight.get(TYPE_GET_KEY, true)) {
            inFlight.put(TYPE_GET_KEY, false);
            final ApiCall<GeneralResponse<AuthKey>> call =
                    apiManager.getService(AccountApi.class).getKey();
            apiManager.enqueue(call, new ApiCallback<AuthKey>() {
                @Override
                public void onDataSuccess(AuthKey data) {
                    dispatch(data);
                }

                public void dispatch(AuthKey data) {
                    inFlight.put(TYPE_GET_KEY, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_GET_KEY, true);
                    ApiErrorReporter.reportApiError(call.request().url().toString(),
                            String.valueOf(throwable instanceof BiliApiException ? ((BiliApiException) throwable).mCode : -1));
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * Logs into the profile service with a ticket and its expires value. From here on, failures
     * are forwarded to the caller without going through ApiErrorReporter.
     */
    public void bbqLogin(String ticket,
                         int expires,
                         final ApiCallback<ProfileBean> callback) {
        if (inFlight.get(TYPE_BBQ_LOGIN, true)) {
            inFlight.put(TYPE_BBQ_LOGIN, false);
            final ApiCall<GeneralResponse<ProfileBean>> call =
                    apiManager.getService(ProfileApi.class).bbqLogin(ticket, expires);
            apiManager.enqueue(call, new ApiCallback<ProfileBean>() {
                @Override
                public void onDataSuccess(ProfileBean data) {
                    dispatch(data);
                }

                public void dispatch(ProfileBean data) {
                    inFlight.put(TYPE_BBQ_LOGIN, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_BBQ_LOGIN, true);
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * Logs out of the profile service. The data passed on is always null, since Void has no
     * instances.
     */
    public void bbqLogout(final ApiCallback<Void> callback) {
        if (inFlight.get(TYPE_BBQ_LOGOUT, true)) {
            inFlight.put(TYPE_BBQ_LOGOUT, false);
            final ApiCall<GeneralResponse<Void>> call =
                    apiManager.getService(ProfileApi.class).bbqLogout();
            apiManager.enqueue(call, new ApiCallback<Void>() {
                @Override
                public void onDataSuccess(Void data) {
                    dispatch(data);
                }

                public void dispatch(Void data) {
                    inFlight.put(TYPE_BBQ_LOGOUT, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_BBQ_LOGOUT, true);
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * Checks accessToken with the account service and returns its TokenInfoBean.
     */
    public void verifyAccessToken(String accessToken, final ApiCallback<TokenInfoBean> callback) {
        if (inFlight.get(TYPE_VERIFY_ACCESS_TOKEN, true)) {
            inFlight.put(TYPE_VERIFY_ACCESS_TOKEN, false);
            final ApiCall<GeneralResponse<TokenInfoBean>> call =
                    apiManager.getService(AccountApi.class).verifyAccessToken(accessToken);
            apiManager.enqueue(call, new ApiCallback<TokenInfoBean>() {
                @Override
                public void onDataSuccess(TokenInfoBean data) {
                    dispatch(data);
                }

                public void dispatch(TokenInfoBean data) {
                    inFlight.put(TYPE_VERIFY_ACCESS_TOKEN, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_VERIFY_ACCESS_TOKEN, true);
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * Exchanges accessToken for a fresh TicketLoginBean, the same result type that ticketLogin
     * returns.
     */
    public void updateAccessToken(String accessToken, final ApiCallback<TicketLoginBean> callback) {
        if (inFlight.get(TYPE_UPDATE_ACCESS_TOKEN, true)) {
            inFlight.put(TYPE_UPDATE_ACCESS_TOKEN, false);
            final ApiCall<GeneralResponse<TicketLoginBean>> call =
                    apiManager.getService(AccountApi.class).updateAccessToken(accessToken);
            apiManager.enqueue(call, new ApiCallback<TicketLoginBean>() {
                @Override
                public void onDataSuccess(TicketLoginBean data) {
                    dispatch(data);
                }

                public void dispatch(TicketLoginBean data) {
                    inFlight.put(TYPE_UPDATE_ACCESS_TOKEN, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_UPDATE_ACCESS_TOKEN, true);
                    callback.onError(throwable);
                }
            });
        }
    }

    /**
     * Fetches which login types are offered. As with the four methods before it, errors go
     * straight to the caller without being reported.
     */
    public void getLoginTypeInfo(final ApiCallback<LoginTypeBean> callback) {
        if (inFlight.get(TYPE_GET_LOGIN_TYPE_INFO, true)) {
            inFlight.put(TYPE_GET_LOGIN_TYPE_INFO, false);
            final ApiCall<GeneralResponse<LoginTypeBean>> call =
                    apiManager.getService(AccountApi.class).getLoginTypeInfo();
            apiManager.enqueue(call, new ApiCallback<LoginTypeBean>() {
                @Override
                public void onDataSuccess(LoginTypeBean data) {
                    dispatch(data);
                }

                public void dispatch(LoginTypeBean data) {
                    inFlight.put(TYPE_GET_LOGIN_TYPE_INFO, true);
                    callback.onDataSuccess(data);
                }

                @Override
                public void onError(Throwable throwable) {
                    inFlight.put(TYPE_GET_LOGIN_TYPE_INFO, true);
                    callback.onError(throwable);
                }
            });
        }
    }

}
