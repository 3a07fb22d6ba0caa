/*
 * Checks that the pack is unavailable before init, then starts the client with an arm64-v8a ABI
 * supplier. It polls getResource until the pack resolves and reads sticker.json from the resolved
 * folder.
 */
package com.bilibili.lib.mod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bilibili.bbq.AppTest;

/**
 * Remote resource packs: once started, the manager fetches the pool list from the backend
 * stand-in, downloads and unpacks the pack, and ModResourceClient.getResource resolves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModResourceTest extends AppTest {
    @Test
    public void packIsFetchedUnpackedAndResolved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ModResourceClient client = ModResourceClient.getInstance();
        // Nothing resolves before init, so availability afterwards comes from the fetch and
        // unpack.
        assertFalse(client.getResource(app, "qing_effects", "sticker_pack").isAvailable());

        client.init(app, new ModStatus(() -> "arm64-v8a", false, false, false));
        await(() -> client.getResource(app, "qing_effects", "sticker_pack").isAvailable());
        File pack = new File(client.getResource(app, "qing_effects", "sticker_pack").getFile(), "sticker.json");
        assertTrue(new String(Files.readAllBytes(pack.toPath()), StandardCharsets.UTF_8).contains("heart"));
        // A name the fetched pool does not list stays unavailable even after init.
        assertFalse(client.getResource(app, "qing_effects", "unknown").isAvailable());
    }
}
