/*
 * Each test first initialises the global Router, installs the share module's routes and registers
 * a callback route that records each reported result int. The share helper adds the platform and
 * that callback URL to the params bundle and opens the share action from a live Activity. It then
 * idles the looper, so both the share and any result report are done before the asserts run.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.bilibili.lib.router.ModuleShareWrapper;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Sharing to a channel goes through the router's share action: the copy-link channel puts the
 * link (or its override text) on the clipboard; a channel without a handler reports a failure to
 * the caller's result route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareRouterActionTest {
    private Activity activity;
    /**
     * Filled by the callback route registered in setUp, one entry per report.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // init must come before installModuleClasses and before any open. Installing
        // ModuleShareWrapper registers the share action routes that share opens.
        Router.getGlobal().init(app);
        Router.getGlobal().installModuleClasses(ModuleShareWrapper.class);
        // This is the route named as callback_url in share. It reads the int extra "result" from
        // each request it receives.
        Router.getGlobal().openWithCallback("action://share/result", request -> results.add(request.extras.getInt("result")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void share(String platform, Bundle params) {
        params.putString("platform", platform);
        params.putString("callback_url", "action://share/result");
        Router.getGlobal().with(activity).withExtras(params).open("action://share/shareto");
        // Runs the posted share work and the callback before the test reads the clipboard or
        // results.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void copyLinkPutsTheLinkOnTheClipboard() {
        share("COPYLINK", new ShareParamsBuilder().setTitle("A video").setContent("By 阿木").setTargetUrl("https://api.app.example/video/?id=7")
                .setType("type_web").setCopyLinkText("Watch this: https://api.app.example/video/?id=7").build());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Watch this: https://api.app.example/video/?id=7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void channelWithoutHandlerReportsFailure() {
        share("SINA", new ShareParamsBuilder().setTitle("A video").setContent("By 阿木").setTargetUrl("https://api.app.example/video/?id=7")
                .setType("type_web").build());
        // SINA has no handler, so exactly one report is expected, with result 2.
        assertEquals(1, results.size());
        assertEquals(2, (int) results.get(0));
    }
}
