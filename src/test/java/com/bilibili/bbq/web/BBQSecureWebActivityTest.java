package com.bilibili.bbq.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.login.LoginActivity;
import com.bilibili.bbq.login.PasswordLoginFragment;
import com.bilibili.bbq.web.secure.BBQSecureWebActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * After a wrong password the backend asks the next password sign-in for a captcha: the captcha page
 * opens, its script hands the solved captcha to the "secure" bridge, and the sign-in goes on with it.
 */
@RunWith(RobolectricTestRunner.class)
public class BBQSecureWebActivityTest extends AppTest {
    @Test
    public void signInAfterAWrongPasswordPassesTheCaptchaPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withBoolean("disableQuickLogin", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/login");
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        await(() -> login.findViewById(R.id.actionbar_button_right) != null);
        login.findViewById(R.id.actionbar_button_right).performClick();
        await(() -> login.findViewById(R.id.login_password_input) != null);
        ((EditText) login.findViewById(R.id.login_username_input)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_password_input)).setText("wrong");
        login.findViewById(R.id.login_next_button).performClick();
        await(() -> server.store().find("users", "mid", 1002L).getBooleanValue("captcha_due")
                && login.findViewById(R.id.login_next_button).isClickable());

        ((EditText) login.findViewById(R.id.login_password_input)).setText("pw1002");
        login.findViewById(R.id.login_next_button).performClick();
        await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult captcha = shadowOf(login).peekNextStartedActivityForResult();
        assertEquals(BBQSecureWebActivity.class.getName(), captcha.intent.getComponent().getClassName());
        BBQSecureWebActivity page = Robolectric.buildActivity(BBQSecureWebActivity.class, captcha.intent).setup().get();

        // the page's script: biliInject.invoke("secure.captcha", {...})
        String challenge = Uri.parse(shadowOf(page.webView).getLastLoadedUrl()).getQueryParameter("challenge");
        Object bridge = shadowOf(page.webView).getJavascriptInterface("biliInject");
        java.lang.reflect.Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, "secure.captcha", "{\"challenge\":\"" + challenge + "\",\"validate\":\"v1\",\"seccode\":\"v1|jordan\"}");
        await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // the result reaches the sign-in page that asked for it (request code 1001)
        for (Fragment f : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (f instanceof PasswordLoginFragment) {
                f.onActivityResult(1001, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            }
        }
        await(() -> AccountService.getInstance().getUserId() == 1002L);
    }
}
