/*
 * Initializes BLog with logcat at ERROR and the file at INFO, then writes one line below the file
 * level and two at or above it. After a flush it reads back the single .blog file. That file is
 * raw deflate data, so inflate unpacks it before the text checks.
 */
package tv.danmaku.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLogTest {

    @Test
    public void writesTheDaysLogFileAtTheFileLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the file level at INFO, the DEBUG line from d must be missing from the file, while
        // the ifmt and event lines must be present.
        BLog.initialize(new LogConfig.Builder(app).setLogcatPriority(Log.ERROR).setLogFilePriority(Log.INFO).build());

        BLog.d("Test", "below the file level");
        BLog.ifmt("Test", "feed page %d loaded", 3);
        BLog.event("Network", "network changed: 1=>2");
        BLog.flush();

        File[] files = BLog.getLogDir().listFiles((dir, name) -> name.endsWith(".blog"));
        assertEquals(1, files.length);
        String text = inflate(Files.readAllBytes(files[0].toPath()));
        assertTrue(text, text.contains("I/Test: feed page 3 loaded"));
        assertTrue(text, text.contains("Network: network changed: 1=>2"));
        assertFalse(text, text.contains("below the file level"));
    }

    private static String inflate(byte[] raw) throws Exception {
        // true selects nowrap, meaning raw deflate data with no zlib header or checksum.
        Inflater inflater = new Inflater(true);
        inflater.setInput(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // inflate returns 0 once the input is used up or it needs more input, so a cut-off file
        // yields only its decoded prefix.
        while ((n = inflater.inflate(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
