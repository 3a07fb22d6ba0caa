package com.bilibili.bbq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import app.common.AppInfo;
import app.common.AppInitializer;
import app.common.BiliIdInitializer;
import app.common.BiliIdManager;
import app.common.NeuronManager2;

import com.bilibili.api.BiliConfig;
import com.bilibili.bbq.core.switcher.SwitcherContext;
import com.bilibili.bbq.utils.misc.ChannelUtils;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import server.BackendServer;

import java.time.Duration;

/**
 * The program starts: the manifest's Application initialises through MainInitDelegate, and the
 * launcher reaches HomeActivity with its five bottom tabs (skipped while the home is not yet in the
 * build: its tabs come in as the parts they use land).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest {
    static final String HOME = "com.bilibili.bbq.main.home.HomeActivity";

    /** Each step of MainInitDelegate ran: API config, ids, foundation, network, router, switches. */
    @Test
    public void applicationInitialisesThroughMainInitDelegate() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainDummyApplication);
        assertEquals("online", BiliConfig.getHost());
        assertSame(app, Foundation.instance().getApp());
        String buvid = BiliIdInitializer.getDeviceId();
        assertTrue(buvid.startsWith("XY"));
        assertEquals(buvid, BiliIdManager.getInstance().getDeviceId());
        assertEquals(app, SwitcherContext.INSTANCE.getContext());
        assertNotNull(AppInitializer.getPushChannel());
    }

    /** The stats provider gives the device's id. */
    @Test
    public void statsProviderGivesTheDeviceId() {
        assertEquals(BiliIdInitializer.getDeviceId(), AppInfo.instance.getDeviceId());
    }

    /** Neuron events carry the app's distribution channel. */
    @Test
    public void neuronHeaderCarriesTheChannel() {
        assertEquals(ChannelUtils.getChannel(), NeuronManager2.getInstance().buildPublicHeader().channel);
    }

    @Test
    public void launcherReachesHomeWithTabs() throws Exception {
        BackendServer server = BackendServer.startForApp();
        try {
            Application app = RuntimeEnvironment.getApplication();
            assertTrue(app instanceof MainDummyApplication);
            // MainInitDelegate installed the router's tables.
            assertEquals(Class.forName(HOME), Router.getGlobal().createRoute("activity://bbq/main").getTarget());

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(HOME, next.getComponent().getClassName());

            Activity home = Robolectric.buildActivity(Class.forName(HOME).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The bottom bar holds the tab strip that MainHomeFragment built: five tabs.
            ViewGroup bar = home.findViewById(app.getResources().getIdentifier("bottomTabView", "id", app.getPackageName()));
            assertEquals(5, ((ViewGroup) bar.getChildAt(0)).getChildCount());
        } finally {
            server.stop();
        }
    }
}
