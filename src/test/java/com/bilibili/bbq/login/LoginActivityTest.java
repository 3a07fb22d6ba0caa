package com.bilibili.bbq.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.bilibili.bbq.AppTest;

/**
 * Sign-in from activity://bbq/login: the phone number asks the backend for an SMS code, the code
 * screen follows (no message toasted), and the right code signs the user in and closes the screen
 * with RESULT_OK; a second code within a minute first asks for the code of the captcha image that
 * the backend drew; the password way sends the password encrypted with the key the backend served; the other app's SSO code is exchanged for a session;
 * the area picker lists the backend's countries.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {
    @Test
    public void phoneAndSmsCodeSignInThroughTheRoute() throws Exception {
        Activity activity = open();
        ((EditText) activity.findViewById(R.id.login_number_input)).setText("13800000002");
        activity.findViewById(R.id.login_next_button).performClick();
        await(() -> activity.findViewById(R.id.verify_number_input) != null);
        assertEquals(0, ShadowToast.shownToastCount()); // a sent code has no message to toast

        String code = server.store().find("sms_codes", "tel", "13800000002").getString("code");
        ((EditText) activity.findViewById(R.id.verify_number_input)).setText(code);
        activity.findViewById(R.id.verify_next_button).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1002L, (long) AccountService.getInstance().getUserId());
    }

    @Test
    public void secondCodeWithinAMinuteAsksForTheCaptcha() throws Exception {
        JSONObject sent = server.store().add("sms_codes", null, new JSONObject());
        sent.put("tel", "13800000003");
        sent.put("code", "earlier");
        sent.put("time", System.currentTimeMillis() / 1000);
        Activity activity = open();
        ((EditText) activity.findViewById(R.id.login_number_input)).setText("13800000003");
        activity.findViewById(R.id.login_next_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof VerifyDialog);

        // a wrong code is refused, and the dialog shows a new image
        VerifyDialog captcha = (VerifyDialog) ShadowDialog.getLatestDialog();
        shownImageCode(captcha);
        ((EditText) captcha.findViewById(R.id.verify_code_input)).setText("wrong");
        captcha.findViewById(R.id.verify_confirm).performClick();
        await(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()) && ShadowDialog.getLatestDialog() != captcha);
        assertEquals("earlier", server.store().find("sms_codes", "tel", "13800000003").getString("code"));

        // the code of the image the stand-in drew sends the new SMS code
        VerifyDialog again = (VerifyDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.verify_code_input)).setText(shownImageCode(again));
        again.findViewById(R.id.verify_confirm).performClick();
        await(() -> !"earlier".equals(server.store().find("sms_codes", "tel", "13800000003").getString("code")));
        assertNotEquals(null, activity.findViewById(R.id.verify_number_input));
    }

    @Test
    public void passwordSignsInWithTheServedKey() throws Exception {
        Activity activity = open();
        activity.findViewById(R.id.actionbar_button_right).performClick();
        await(() -> activity.findViewById(R.id.login_password_input) != null);
        // the password is shown as dots, and each 清除 shows only once its field has text
        EditText password = activity.findViewById(R.id.login_password_input);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_username_clear).getVisibility());
        ((EditText) activity.findViewById(R.id.login_username_input)).requestFocus();
        ((EditText) activity.findViewById(R.id.login_username_input)).setText("13800000003");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_username_clear).getVisibility());
        password.setText("pw1003");
        activity.findViewById(R.id.login_next_button).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1003L, (long) AccountService.getInstance().getUserId());
    }

    @Test
    public void otherAppsSsoSignsIn() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "tv.danmaku.bili";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        Activity activity = open();
        activity.findViewById(R.id.login_sso_bilibili).performClick();
        Intent sso = shadowOf(activity).getNextStartedActivity();
        assertEquals("tv.danmaku.bili.action.sso.authorize", sso.getAction());

        // The other app answers with a code the passport gave it for user 1003.
        JSONObject ticket = server.store().add("tickets", null, new JSONObject());
        ticket.put("ticket", "sso-code");
        ticket.put("mid", 1003L);
        shadowOf(activity).receiveResult(sso, Activity.RESULT_OK, new Intent().putExtra("code", "sso-code"));
        await(activity::isFinishing);
        assertEquals(1003L, (long) AccountService.getInstance().getUserId());
    }

    @Test
    public void ssoWithoutTheOtherAppsSignInScreenSaysSo() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "tv.danmaku.bili";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no screen answers the SSO intent
        Activity activity = open();
        View sso = activity.findViewById(R.id.login_sso_bilibili);
        sso.performClick();
        assertEquals("打开bilibili客户端并登录后，可以在轻视频一键登录哦", ShadowToast.getTextOfLatestToast());
        assertTrue(sso.isClickable()); // the user may try again
    }

    @Test
    public void pickedAreaGoesWithTheNumber() throws Exception {
        Activity activity = open();
        await(() -> AccountService.getInstance().getCountryList() != null); // fetched as the screen resumes
        activity.findViewById(R.id.login_area_select).performClick();
        await(() -> activity.findViewById(R.id.area_list) != null && shows(activity.findViewById(R.id.area_list), "中国香港 +852"));
        RecyclerView areas = activity.findViewById(R.id.area_list);
        for (int i = 0; i < areas.getChildCount(); i++) {
            if (shows(areas.getChildAt(i), "中国香港 +852")) {
                areas.getChildAt(i).performClick();
            }
        }
        await(() -> activity.findViewById(R.id.login_number_input) != null);
        assertEquals("+852", ((TextView) activity.findViewById(R.id.login_area_select)).getText().toString());
        ((EditText) activity.findViewById(R.id.login_number_input)).setText("13800000003");
        activity.findViewById(R.id.login_next_button).performClick();
        await(() -> shows(activity.getWindow().getDecorView(), "+852 13800000003"));
    }

    /** On a fresh install, until the first fetch of the countries ends, the area list is the bundled one (area.txt). */
    @Test
    public void countriesStartFromTheBundledList() {
        assertEquals("中国澳门", AccountService.getInstance().getCountryList().common[2].cname);
    }

    /**
     * The code the stand-in keeps for the image that the dialog loaded, once the user has tapped it
     * for a new one. The host leaves a dialog's window hidden, where a device shows it: shown here,
     * as the device's window manager does, its image loads.
     */
    private static String shownImageCode(VerifyDialog captcha) throws InterruptedException {
        ReflectionHelpers.callInstanceMethod(captcha.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Each refresh asks with a new key, so the user taps the image for a new one.
        captcha.findViewById(R.id.verify_code_img).performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return imageCode(captcha) != null;
        });
        return imageCode(captcha);
    }

    private static String imageCode(VerifyDialog captcha) {
        JSONObject image = server.store().find("captcha_images", "key", captcha.getCaptchaKey());
        return image == null ? null : image.getString("code");
    }

    private static Activity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withBoolean("disableQuickLogin", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/login");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.login_number_input) != null);
        return activity;
    }
}
