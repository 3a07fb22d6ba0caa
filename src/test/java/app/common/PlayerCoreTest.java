/*
 * Runs SurfaceTextureWrap through the same calls a player view makes: construct it with options
 * and params, prepare it, wait for onPrepared, then start, pause, start again and reset.
 * Robolectric's ShadowMediaPlayer serves the media info registered for the DataSource.
 * prepareAndPlay is shared by playerType 1 and 3, which the test names call the system and native
 * players. A last test passes prepare an argument that is not VideoParams and expects an
 * InitException.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.evsavo.player.core.exception.InitException;
import com.evsavo.player.leaf.res.QMediaResource;
import com.evsavo.player.leaf.res.QualityUrl;
import com.evsavo.player.leaf.res.VideoParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

/** The player core as a player view drives it: factory, codec, prepare, start, pause. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerCoreTest {
    /**
     * One URL is used both as the resource URL and as its only quality URL.
     */
    private static final String URL = "http://127.0.0.1/media/v5001.mp4";

    private static VideoParams params() {
        VideoParams params = new VideoParams();
        params.mediaResource = new QMediaResource(URL, Collections.singletonList(32),
                Collections.singletonList(new QualityUrl(URL, Collections.emptyList())), 5001L, 15000L);
        return params;
    }

    private static int[] prepareAndPlay(int playerType, DataSource source) throws Exception {
        // ShadowMediaPlayer fails to prepare a source that has no registered MediaInfo. The info
        // gives a 15000 ms duration and no preparation delay, which the getDuration check then
        // expects.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(15000, 0));
        PlaybackOptions options = new PlaybackOptions();
        options.playerType = playerType;
        VideoParams params = params();
        SurfaceTextureWrap player = new SurfaceTextureWrap(RuntimeEnvironment.getApplication(), options, params);
        // A one-element array lets the listener lambda count calls. A plain local variable could
        // not be changed inside the lambda.
        int[] events = new int[1];
        player.setOnPreparedListener(mp -> events[0]++);
        player.prepare(options, params);
        // The prepared callback is delivered only once the main looper runs. Exactly one call is
        // expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events[0]);
        assertEquals(15000L, player.getDuration());
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        // pausing and starting again resumes playback
        player.pause();
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getCurrentPosition() >= 0);
        assertTrue(player.isAlive());
        // After reset the player reports that it is no longer alive.
        player.reset();
        assertTrue(!player.isAlive());
        return events;
    }

    @Test
    public void systemPlayerPlaysHttpSource() throws Exception {
        // Each test registers its info under the DataSource form its player type is expected to
        // open: a context and Uri here, a plain string for type 3.
        prepareAndPlay(1, DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(URL)));
    }

    @Test
    public void nativePlayerPlaysThroughEngineEvents() throws Exception {
        prepareAndPlay(3, DataSource.toDataSource(URL));
    }

    @Test
    public void prepareRefusesArgumentsThatAreNoMediaSource() throws Exception {
        PlaybackOptions options = new PlaybackOptions();
        options.playerType = 1;
        SurfaceTextureWrap player = new SurfaceTextureWrap(RuntimeEnvironment.getApplication(), options, params());
        try {
            // A String is passed where prepare expects VideoParams, so prepare must throw instead
            // of returning. The test checks only that the exception's code is 2000.
            player.prepare(options, "not a source");
            fail();
        } catch (InitException e) {
            assertEquals(2000, e.getCode());
        }
    }
}
