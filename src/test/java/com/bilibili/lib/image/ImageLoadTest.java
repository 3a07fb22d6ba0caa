package com.bilibili.lib.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The covers of a user's works, served by the backend, go through the Fresco pipeline that
 * ImageLoader set up at start (ImageNetworkFetcher) and are decoded into its bitmap cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTest extends AppTest {
    @Test
    public void spaceWorkCoversAreFetchedAndDecoded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong("mid", 1002L)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        Activity space = Robolectric.buildActivity(SpaceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Robolectric leaves the window hidden, and a drawee loads only while it is shown.
        ReflectionHelpers.callInstanceMethod(space.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String cover = server.store().find("videos", "mid", 1002L).getString("cover");
        await(() -> Fresco.getImagePipeline().getBitmapMemoryCache().contains(key -> key.getUriString().endsWith(cover)));
    }
}
