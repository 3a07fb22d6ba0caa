/*
 * Both tests fake the SIM operator and line number through Robolectric's telephony shadow, open
 * the login check route from a bare host activity, and build the sheet from the intent that route
 * started. Each waits for the dialog fragment, found by its tag, to show the masked number before
 * tapping one of its buttons. The first follows the one-tap button until the account service holds
 * a token. The second follows the other-login button and hands a result back to the sheet.
 */
package com.bilibili.bbq.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One-tap sign-in from action://bbq/login/check on a China Mobile SIM: the carrier (stand-in)
 * gives the line number, the quick-login sheet shows it, and its button signs that user in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest extends AppTest {
    @Test
    public void oneTapSignsInTheSimsNumber() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator and line number are set before the route is opened, so anything the route
        // reads already sees this SIM.
        shadowOf(phone).setSimOperator("46000");
        shadowOf(phone).setLine1Number("13800000002");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("action://bbq/login/check");
        // The route may start its screen after open returns, so this only peeks until an intent is
        // recorded; getNextStartedActivity below then takes it.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(QuickLoginDialogActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the sheet is built here
        // from the captured intent and keeps its extras.
        FragmentActivity sheet = Robolectric.buildActivity(QuickLoginDialogActivity.class, intent).setup().get();
        await(() -> sheet.getSupportFragmentManager().findFragmentByTag("QuickLoginDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) sheet.getSupportFragmentManager().findFragmentByTag("QuickLoginDialogFragment");
        // The number shows masked, keeping its first three and last four digits: 13800000002
        // becomes 138****0002.
        await(() -> shows(dialog.getDialog().getWindow().getDecorView(), "138****0002"));
        dialog.getDialog().findViewById(R.id.login_next_button).performClick();
        // Sign-in completes later, so the token is awaited before the user id is read.
        await(() -> AccountService.getInstance().getAccessToken() != null);
        assertEquals(1002L, (long) AccountService.getInstance().getUserId());
    }

    /** A sign-in on the full login page, opened from the sheet's other-login button, ends the sheet's screen with RESULT_OK. */
    @Test
    public void signInOnTheFullPageEndsTheSheetWithOk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimOperator("46000");
        shadowOf(phone).setLine1Number("13800000002");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("action://bbq/login/check");
        await(() -> shadowOf(host).peekNextStartedActivity() != null);

        FragmentActivity sheet = Robolectric.buildActivity(QuickLoginDialogActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> sheet.getSupportFragmentManager().findFragmentByTag("QuickLoginDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) sheet.getSupportFragmentManager().findFragmentByTag("QuickLoginDialogFragment");
        await(() -> shows(dialog.getDialog().getWindow().getDecorView(), "138****0002"));
        dialog.getDialog().findViewById(R.id.login_other_button).performClick();
        Intent login = shadowOf(sheet).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The click only records the LoginActivity intent; receiveResult delivers RESULT_OK as if
        // that page had returned, and the sheet must then finish with the same code.
        shadowOf(sheet).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
    }
}
