/*
 * Adapts a Retrofit callback over GeneralResponse into success and error hooks. onResponse sends a
 * body with code 0 to onSuccess and turns a non-zero code, a null body or a failed HTTP status
 * into an ApiError for onError, while onFailure wraps the thrown exception the same way. The
 * default onSuccess and onError(ApiCall, ApiError) forward to onDataSuccess and
 * onError(Throwable), so a subclass overrides whichever level it needs.
 */
package app.common;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

public abstract class ApiCallback<T> implements retrofit2.Callback<GeneralResponse<T>> {

    /**
     * Set only when the incoming call is an ApiCall; otherwise it keeps its previous value, which
     * is null on a fresh instance.
     */
    private ApiCall call;

    // 任务执行成功，服务器返回了数据，但是未必是我们想要的数据，需要先判断一下。
    @Override
    public void onResponse(retrofit2.Call<GeneralResponse<T>> bCall, retrofit2.Response<GeneralResponse<T>> httpResponse) {
        if (bCall instanceof ApiCall) call = (ApiCall) bCall;
        // Starts as code -1 with no message, so a successful HTTP response with a null body
        // reaches onError with exactly these values and no cause.
        ApiError error = new ApiError(-1, null);
        if (httpResponse.isSuccessful()) {
            GeneralResponse<T> rsp = httpResponse.body();
            if (rsp != null) {
                if (rsp.code == 0) {
                    onSuccess(call, rsp);
                    return;
                }

                // Example: body code 404 copies code 404 and the server message; cause stays null,
                // so the default onError builds a BiliApiException from them.
                error.code = rsp.code;
                error.message = rsp.message;
            }
        } else {
            // For an HTTP status outside 200-299 the code stays -1, and the cause set here is what
            // the default onError passes on.
            error.cause = new retrofit2.HttpException(httpResponse);
        }
        onError(call, error);
    }

    // 任务执行异常，客户端未能连接上服务器，或其他非业务逻辑错误。
    @Override
    public void onFailure(retrofit2.Call<GeneralResponse<T>> bCall, Throwable throwable) {
        if (bCall instanceof ApiCall) call = (ApiCall) bCall;
        ApiError error = new ApiError(-1, throwable.getMessage());
        error.cause = throwable;
        onError(call, error);
    }

    /**
     * By default hands the payload to onDataSuccess.
     */
    public void onSuccess(ApiCall call, GeneralResponse<T> rsp) {
        onDataSuccess(rsp.data);
    }

    /**
     * By default hands the failure to onError(Throwable): the transport error itself, or a
     * BiliApiException with the server's code and message.
     */
    public void onError(ApiCall call, ApiError error) {
        onError(error.cause != null ? error.cause : new BiliApiException(error.code, error.message));
    }

    public void onDataSuccess(T data) {
    }

    public void onError(Throwable t) {
    }

    /**
     * True once the receiver is gone (a closed screen): the call then delivers nothing.
     */
    public boolean isCancel() {
        return false;
    }

    public class ApiError {
        public String message;
        public int code;
        public Throwable cause;

        public ApiError(int code, String msg) {
            this.message = msg;
            this.code = code;
        }
    }
}
