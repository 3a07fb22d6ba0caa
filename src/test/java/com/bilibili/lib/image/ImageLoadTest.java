package com.bilibili.lib.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
        RecyclerView works = space.findViewById(R.id.opus_list);
        await(() -> works.getAdapter() != null && works.getAdapter().getItemCount() > 0);
        // the list shows after its half-second loading view (a post on the paused clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String cover = server.store().find("videos", "mid", 1002L).getString("cover");
        await(() -> Fresco.getImagePipeline().getBitmapMemoryCache().contains(key -> key.getUriString().endsWith(cover)));
    }
}
