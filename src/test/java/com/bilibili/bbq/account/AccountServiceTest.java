/*
 * Signs in against the test backend server that AppTest starts for the class. The code-sending
 * callback and each login outcome are turned into strings in AtomicReferences. await runs the main
 * looper until a string arrives. The SMS code is read back from the server's store, not from the
 * app, and the server's users table is edited to make a token close to expiry.
 */
package com.bilibili.bbq.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;


import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bilibili.bbq.AppTest;

/**
 * Sign-in by phone and SMS code through AccountService against the backend stand-in: the code is
 * sent, a wrong code is refused, the right one signs the user in and stores the token; logout
 * clears it. A token in its last week is renewed through the refresh token at the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest extends AppTest {
    /**
     * Puts whichever of the three outcomes arrives into one reference, so await returns it and the
     * test can compare text. Errors carry the server's message after "error: ".
     */
    private static AccountService.AccountCallback result(AtomicReference<String> out) {
        return new AccountService.AccountCallback() {
            @Override
            public void onSuccess() {
                out.set("ok");
            }

            @Override
            public void onVerifyRequired(int type, Bundle extras) {
                out.set("verify");
            }

            @Override
            public void onError(String err) {
                out.set("error: " + err);
            }
        };
    }

    @Test
    public void smsSignInStoresTheTokenAndLogoutClearsIt() throws Exception {
        AccountService service = AccountService.getInstance();

        AtomicReference<String> sent = new AtomicReference<>();
        // A sent code is reported through onError, so that path is recorded as "sent". onFailure
        // is the real failure and keeps its errId for the message.
        service.login("13800000001", "86", new AccountService.FailureCallback() {
            @Override
            public void onError(String err) {
                sent.set("sent");
            }

            @Override
            public void onFailure(int errId, String err) {
                sent.set("failed " + errId);
            }
        });
        assertEquals("sent", await(sent));
        // The code the server generated for this number, looked up by tel in its sms_codes table.
        String code = server.store().find("sms_codes", "tel", "13800000001").getString("code");

        AtomicReference<String> wrong = new AtomicReference<>();
        // Picks a code that surely differs from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        service.loginByTicket("13800000001", "86", code.equals("000000") ? "111111" : "000000", result(wrong));
        assertEquals("error: 验证码错误", await(wrong));

        AtomicReference<String> signedIn = new AtomicReference<>();
        service.loginByTicket("13800000001", "86", code, result(signedIn));
        assertEquals("ok", await(signedIn));
        // The id and the profile name are the ones the server holds for this number.
        assertEquals(1001L, (long) service.getUserId());
        assertNotNull(service.getAccessToken());
        assertEquals("小青", ProfileManager.getInstance().getProfile().uname);

        AtomicReference<String> out = new AtomicReference<>();
        service.logout(new AccountService.ResultCallback() {
            @Override
            public void onSuccess() {
                out.set("ok");
            }

            @Override
            public void onError(String err) {
                out.set("error: " + err);
            }
        });
        assertEquals("ok", await(out));
        assertNull(service.getAccessToken());
    }

    @Test
    public void tokenInItsLastWeekIsRenewed() throws Exception {
        // A different number from the other test, which maps to mid 1002, whose row is edited
        // next.
        signIn("13800000002");
        String old = AccountService.getInstance().getAccessToken();
        // Expiry is in epoch seconds, so the token now has one hour left. That puts it inside its
        // last week, which the class comment names as the renewal window.
        server.store().find("users", "mid", 1002L).put("expires", System.currentTimeMillis() / 1000 + 3600);
        AccountService.getInstance().refreshToken(); // the app's start (MainInitDelegate) does this
        // Waits until the stored token is no longer the one from sign-in.
        await(() -> !old.equals(AccountService.getInstance().getAccessToken()));
        // The new token must equal the access_key the server now stores for the user, not just be
        // any changed value.
        assertEquals(server.store().find("users", "mid", 1002L).getString("access_key"), AccountService.getInstance().getAccessToken());
    }
}
