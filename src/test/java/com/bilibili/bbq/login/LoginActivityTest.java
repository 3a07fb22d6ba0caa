package com.bilibili.bbq.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bilibili.bbq.AppTest;

/**
 * Sign-in from activity://bbq/login: the phone number asks the backend for an SMS code, the code
 * screen follows, and the right code signs the user in and closes the screen with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {
    @Test
    public void phoneAndSmsCodeSignInThroughTheRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        Router.getGlobal().with(app).withBoolean("disableQuickLogin", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/login");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        await(() -> activity.findViewById(R.id.login_number_input) != null);
        ((EditText) activity.findViewById(R.id.login_number_input)).setText("13800000002");
        activity.findViewById(R.id.login_next_button).performClick();
        await(() -> activity.findViewById(R.id.verify_number_input) != null);

        String code = server.store().find("sms_codes", "tel", "13800000002").getString("code");
        ((EditText) activity.findViewById(R.id.verify_number_input)).setText(code);
        activity.findViewById(R.id.verify_next_button).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1002L, (long) AccountService.getInstance().getUserId());
    }
}
