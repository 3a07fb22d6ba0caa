package com.bilibili.bbq.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.common.NeuronConfig;
import app.common.NeuronLogger;
import app.common.NeuronManager2;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.AppContext;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/**
 * Sign-in from activity://bbq/login: the phone number asks the backend for an SMS code, the code
 * screen follows, and the right code signs the user in and closes the screen with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void phoneAndSmsCodeSignInThroughTheRoute() throws Exception {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            public String getAppKey() { return "Mozilla/5.0 BBQDroid/3.3.0.00 "; }
            public String getAppSecret() { return "test"; }
            public String getSignSeed() { return "android_bbq"; }
            public int getVersionCode() { return 30300000; }
            public String getHost() { return "online"; }
            public String getChannel() { return "3.3.0.00"; }
        });
        Application app = RuntimeEnvironment.getApplication();
        AppContext.attach(app);
        NeuronLogger.init(app, new NeuronManager2.NeuronDelegate() {
            public String getAppId() { return "qing"; }
            public void log(int priority, String message) { }
            public String getDeviceId() { return "device-1"; }
            public String getMid() { return "prod"; }
            public int getAppState() { return 10; }
            public long getTimeOffset() { return 0; }
            public NeuronConfig getTrafficConfig() { return new NeuronConfig.Builder().build(); }
            public String getAppVersion() { return "7"; }
            public String getChannel() { return "master"; }
            public int getBuild() { return 30300000; }
            public int getPlatform() { return 3; }
            public String getOsVersion() { return "15"; }
        });
        AccountService.getInstance().init(app);
        ProfileManager.getInstance().init(app);
        Router.getGlobal().init(app);
        Router.getGlobal().installModules(new ModuleMain());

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
