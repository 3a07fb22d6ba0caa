/*
 * Runs an action only once the user is logged in. With an access token present the callback fires
 * at once. Otherwise the login screen opens for a result, and the callback waits until the host
 * forwards that result here. Every check made before the result arrives is answered together.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;

public class LoginGate {

    private Context context;
    private Fragment fragment;

    /**
     * Callbacks waiting for the login result; emptied after each result carrying request code 100.
     */
    private List<LoginCallback> pendingCallbacks = new ArrayList<>();

    public LoginGate(Context context) {
        this.context = context;
        this.fragment = null;
    }

    public LoginGate(Fragment fragment) {
        this.context = fragment.getContext();
        this.fragment = fragment;
    }

    /**
     * Opens login through the fragment when there is one, so the result returns to it, and
     * otherwise through the context. Each call opens the screen again and queues its callback.
     */
    public void checkLogin(LoginCallback callback) {
        String token = AccountService.getInstance().getAccessToken();
        if (TextUtils.isEmpty(token)) {
            if (fragment != null) {
                Router.getGlobal()
                        .with(fragment)
                        .setRequestCode(100)
                        .open("activity://bbq/login");
                pendingCallbacks.add(callback);
            } else if (context != null) {
                Router.getGlobal()
                        .with(context)
                        .setRequestCode(100)
                        .open("activity://bbq/login");
                pendingCallbacks.add(callback);
            } else {
                // With neither a fragment nor a context there is nothing to open from, so the
                // request is cancelled at once.
                callback.onLoginCancel();
            }
        } else {
            callback.onLoginSuccess();
        }
    }

    /**
     * Must be called from the host's result handling. Success needs RESULT_OK and a non-empty
     * token afterwards. Any other result with request code 100 cancels every waiting callback.
     */
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
                for (LoginCallback callback : pendingCallbacks) {
                    callback.onLoginSuccess();
                }
                pendingCallbacks.clear();
            } else {
                for (LoginCallback callback : pendingCallbacks) {
                    callback.onLoginCancel();
                }
                pendingCallbacks.clear();
            }
        }
    }

    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginCancel();
    }
}
