/*
 * Single entry point for the login strategies. startLogin picks a strategy by type, registers the
 * listener, gives the attempt a fresh request code and routes the strategy's reports to the
 * listeners. A PENDING report parks the strategy in StrategyRegistry under that code, and the
 * host's onActivityResult takes it out again so it can finish. Each final outcome goes to every
 * registered listener, newest first, and then empties the list, so each registration hears at most
 * one outcome.
 */
package com.bilibili.bbq.account.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bilibili.lib.account.model.CookieInfo;
import com.bilibili.lib.passport.AccessToken;

import java.util.ArrayList;
import java.util.List;

public final class SsoManager {
    private static SsoManager instance;

    private List<SsoListener> listeners;
    private StrategyRegistry registry;
    private AuthRepository authRepository;

    private SsoManager() {
        listeners = new ArrayList<>();
        registry = new StrategyRegistry();
        authRepository = new AuthRepository();
    }

    public static SsoManager getInstance() {
        // Created lazily on first use; the class lock guards creation.
        if (instance == null) {
            synchronized (SsoManager.class) {
                if (instance == null) {
                    instance = new SsoManager();
                }
            }
        }

        return instance;
    }

    public void startLogin(Activity activity,
                           Fragment fragment,
                           final int type,
                           @Nullable Bundle extras,
                           SsoListener listener) {

        // Types 1 to 4 are known; any other type leaves the listeners and the registry untouched.
        final AuthStrategy strategy = StrategyRegistry.createStrategy(type);
        if (strategy != null) {
            // The listener is added before startAuth because a strategy can report synchronously.
            // AppSsoStrategy does so when no app handles its intent, and TelecomStrategy does so
            // when its extras are missing.
            listeners.add(listener);

            // Codes count up from 1000, one per attempt (the first is 1000, the next 1001),
            // whether or not the attempt ends up PENDING.
            final int requestCode = registry.allocateRequestCode();

            strategy.startAuth(activity, fragment, requestCode, extras,
                    result -> dispatchStartResult(requestCode, strategy, result));
        }
    }

    private void dispatchStartResult(int requestCode, AuthStrategy strategy, AuthResult result) {
        if (result.resultType == AuthResult.RESULT_LOGIN) {
            notifySuccess(result.token, result.cookieInfo);
        } else if (result.resultType == AuthResult.RESULT_CANCELLED) {
            notifyCancelled();
        } else if (result.resultType == AuthResult.RESULT_FAILED) {
            notifyFailure(result.errorMessage);
        } else if (result.resultType == AuthResult.RESULT_PENDING) {
            // Only a PENDING strategy is kept. After a final result nothing is stored, so a later
            // onActivityResult with this code finds nothing.
            registry.putStrategy(requestCode, strategy);
        }
    }

    public void onActivityResult(int requestCode, int requestResultCode, Intent data) {
        // takeStrategy removes the entry, so a repeated result for the same code finds nothing.
        // Codes not issued here are ignored.
        final AuthStrategy strategy = registry.takeStrategy(requestCode);
        if (strategy != null) {
            strategy.onActivityResult(requestCode, requestResultCode, data,
                    result -> dispatchActivityResult(requestCode, strategy, result));
        }
    }

    private void dispatchActivityResult(int requestCode, AuthStrategy strategy, AuthResult result) {
        if (result.resultType == AuthResult.RESULT_LOGIN) {
            notifySuccess(result.token, result.cookieInfo);
        } else if (result.resultType == AuthResult.RESULT_CANCELLED) {
            notifyCancelled();
        } else if (result.resultType == AuthResult.RESULT_FAILED) {
            notifyFailure(result.errorMessage);
        } else if (result.resultType == AuthResult.RESULT_PENDING) {
            // A strategy can report PENDING again to stay parked for another result.
            registry.putStrategy(requestCode, strategy);
        }
    }

    AuthRepository getAuthRepository() {
        return authRepository;
    }

    private void notifySuccess(AccessToken accessToken, CookieInfo cookieInfo) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onSuccess(accessToken, cookieInfo);
        }

        listeners.clear();
    }

    private void notifyCancelled() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onCancel();
        }

        listeners.clear();
    }

    private void notifyFailure(String errorMessage) {
        // The list is copied and cleared before notifying, so a listener that starts a new login
        // from onFailure keeps its new registration.
        List<SsoListener> current = new ArrayList<>(listeners);
        listeners.clear();

        for (int i = current.size() - 1; i >= 0; i--) {
            current.get(i).onFailure(errorMessage);
        }
    }

    private static class StrategyRegistry {
        private SparseArray<AuthStrategy> strategies;
        private int nextRequestCode;

        static AuthStrategy createStrategy(int type) {
            switch (type) {
                case 1:
                    return new AppSsoStrategy();

                case 2:
                    return new CmccStrategy();

                case 3:
                    return new UnicomAuthProvider();

                case 4:
                    return new TelecomStrategy();
            }

            return null;
        }

        StrategyRegistry() {
            strategies = new SparseArray<>();
            nextRequestCode = 1000;
        }

        // strategies waiting for onActivityResult, keyed by request code
        void putStrategy(int requestCode, AuthStrategy strategy) {
            // Non-positive codes and null strategies are dropped without notice.
            if (requestCode > 0 && strategy != null) {
                strategies.put(requestCode, strategy);
            }
        }

        AuthStrategy takeStrategy(int requestCode) {
            // Returns null when nothing is parked under the code; the remove makes each parked
            // strategy usable only once.
            AuthStrategy strategy = strategies.get(requestCode);
            strategies.remove(requestCode);
            return strategy;
        }

        int allocateRequestCode() {
            // Post-increment returns the current value, then advances it.
            return nextRequestCode++;
        }
    }

    public interface SsoListener {
        void onCancel();

        void onSuccess(AccessToken accessToken, CookieInfo cookieInfo);

        void onFailure(String errorMsg);
    }
}
