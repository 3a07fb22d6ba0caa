package com.bilibili.bbq.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.login.LoginActivity;
import com.bilibili.bbq.login.PasswordLoginFragment;
import com.bilibili.bbq.web.secure.BBQSecureWebActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * After a wrong password the backend asks the next password sign-in for a captcha: the captcha page
 * opens on the stand-in, its script hands the solved captcha to the "secure" bridge, and the sign-in
 * goes on with it; a validate that the page did not give is refused.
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
        // a validate the captcha page never gave is refused: the sign-in stays out
        BBQSecureWebActivity page = openCaptcha(login);
        String challenge = Uri.parse(shadowOf(page.webView).getLastLoadedUrl()).getQueryParameter("challenge");
        answer(login, page, "{\"challenge\":\"" + challenge + "\",\"validate\":\"v1\",\"seccode\":\"v1|jordan\"}");
        await(() -> login.findViewById(R.id.login_next_button).isClickable());
        assertNull(AccountService.getInstance().getAccessToken());

        // the page the stand-in serves asks a sum; its answer gives the validate the page hands to the bridge
        page = openCaptcha(login);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/captcha/?challenge="));
        challenge = Uri.parse(url).getQueryParameter("challenge");
        String html = fetch(url, null);
        assertTrue(html, html.contains("biliInject.invoke('secure.captcha', JSON.stringify({challenge: challenge, validate: r.data.validate,"));
        Matcher sum = Pattern.compile("请计算 (\\d+) \\+ (\\d+) = \\?").matcher(html);
        assertTrue(html, sum.find());
        String answer = "challenge=" + challenge + "&answer=" + (Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2)));
        String validate = JSON.parseObject(fetch(url, answer)).getJSONObject("data").getString("validate");
        answer(login, page, "{\"challenge\":\"" + challenge + "\",\"validate\":\"" + validate + "\",\"seccode\":\"" + validate + "|jordan\"}");
        await(() -> AccountService.getInstance().getUserId() == 1002L);
    }

    /** Signs in with the typed password; the captcha page opens for the result, request code 1001. */
    private static BBQSecureWebActivity openCaptcha(Activity login) throws Exception {
        login.findViewById(R.id.login_next_button).performClick();
        await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult captcha = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BBQSecureWebActivity.class.getName(), captcha.intent.getComponent().getClassName());
        return Robolectric.buildActivity(BBQSecureWebActivity.class, captcha.intent).setup().get();
    }

    /** The page's script: biliInject.invoke("secure.captcha", {...}); the page's result reaches the sign-in page. */
    private static void answer(Activity login, BBQSecureWebActivity page, String captcha) throws Exception {
        Object bridge = shadowOf(page.webView).getJavascriptInterface("biliInject");
        java.lang.reflect.Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, "secure.captcha", captcha);
        await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        for (Fragment f : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (f instanceof PasswordLoginFragment) {
                f.onActivityResult(1001, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            }
        }
    }

    /** The page as the WebView loads it (GET), or its form posted as the page's script posts it. */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
