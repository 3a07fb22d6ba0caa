/*
 * Contract for one sign-in method. startAuth begins the attempt and reports through the callback.
 * SsoManager routes the matching onActivityResult back to the same instance only after that
 * instance has reported PENDING.
 */
package com.bilibili.bbq.account.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

interface AuthStrategy {
    void startAuth(Activity activity,
                   Fragment fragment,
                   int requestCode,
                   @Nullable Bundle extras,
                   AuthResult.AuthResultCallback callback);

    void onActivityResult(int requestCode,
                          int resultCode,
                          @Nullable Intent data,
                          AuthResult.AuthResultCallback callback);
}
