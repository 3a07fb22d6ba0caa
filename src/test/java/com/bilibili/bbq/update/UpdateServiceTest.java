/*
 * Tests the in-app update flow in three cases: the first start of UpdateService queues one
 * DownloadManager request for the offered URL, and a later start opens the package installer on
 * the file at that request's destination. The installer is reached through a FileProvider content
 * URI with a read grant. Download progress reaches the service through a change notice on the
 * download's row URI, which the test sends after editing the shadow request. An unknown length
 * with the download still running opens nothing, a successful status opens the installer, and a
 * failed status stops the service under its first start id.
 */
package com.bilibili.bbq.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bilibili.bbq.AppTest;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * "Update now": UpdateService hands the offered APK of the backend to the system downloader; once
 * it has landed in the app's download folder, the service opens the installer on it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends AppTest {
    /** On a device the public Downloads folder lies under the storage root that the file provider shares; here they differ. */
    @Before
    public void storageRootHoldsDownloads() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider keeps the storage roots of its first use, a test's own temporary folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * The service runs twice: first with no file present, then with an empty file created where
     * the download was told to go.
     */
    @Test
    public void offeredApkIsDownloadedThenInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateBean offer = new UpdateBean();
        offer.versionCode = 30400000;
        offer.download = server.url() + "/media/qing-3.4.0.apk";
        // The offer travels inside the start intent, so both runs of the service read the same
        // UpdateBean.
        Intent start = new Intent(app, UpdateService.class).putExtra("EXTRA_UPDATE_INFO", offer);

        // Flags 0 and start id 1; the start id is what a later stopSelf call reports back.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // Exactly one request, so a single start must not queue the same APK twice.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(offer.download, request.getUri().toString());
        // Destroying the first instance makes the second start a fresh service that can only learn
        // of the download from the file on disk.
        service.destroy();

        // The destination comes from the request the service built, so the test writes exactly
        // where the service will look.
        File apk = new File(request.getDestination().getPath());
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback.
        assertTrue(apk.getParentFile().mkdirs() || apk.getParentFile().isDirectory());
        // createNewFile returns false if a file is left from an earlier run, which fails here
        // instead of passing by accident.
        assertTrue(apk.createNewFile());
        try {
            // Start id 2 with the file already present: this run should open the installer.
            service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 2);
            Intent install = shadowOf(app).getNextStartedActivity();
            // The expected URI is built from the same authority and file, so a mismatch means the
            // service shared another path or provider.
            assertEquals(FileProvider.getUriForFile(app, "com.bilibili.qing.fileprovider", apk), install.getData());
            // Without this grant the installer could not read the content URI.
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals("application/vnd.android.package-archive", install.getType());
            service.destroy();
        } finally {
            // Runs even when an assertion fails, so no later test finds a finished APK in place.
            apk.delete();
        }
    }

    /** A server that sends no length: the installer opens once the download is done, not while it runs. */
    @Test
    public void apkOfUnknownLengthIsInstalledOnceDownloaded() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateBean offer = new UpdateBean();
        offer.download = server.url() + "/media/qing-3.4.1.apk";
        Intent start = new Intent(app, UpdateService.class).putExtra("EXTRA_UPDATE_INFO", offer);
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0));
        // The row URI is the downloads URI with the request id appended; the notifyChange calls
        // below target it.
        Uri row = ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), request.getId());

        request.setStatus(DownloadManager.STATUS_RUNNING);
        // A total of -1 means the length is unknown, so no fraction such as 4096 / total can be
        // formed; the service must still wait.
        request.setTotalSize(-1);
        request.setBytesSoFar(4096);
        app.getContentResolver().notifyChange(row, null);
        // Idling runs the main-thread work posted by the change notice before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.getContentResolver().notifyChange(row, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A content scheme rather than file shows the installer got the provider URI.
        assertEquals("content", shadowOf(app).getNextStartedActivity().getData().getScheme());
        service.destroy();
    }

    /** A download that fails stops the service, which else would wait for it for good. */
    @Test
    public void failedDownloadStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateBean offer = new UpdateBean();
        offer.download = server.url() + "/media/qing-3.4.1.apk";
        Intent start = new Intent(app, UpdateService.class).putExtra("EXTRA_UPDATE_INFO", offer);
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0));

        request.setStatus(DownloadManager.STATUS_FAILED);
        // The sizes stop halfway, 4096 of 8192 bytes, so only the failed status can end the
        // download.
        request.setTotalSize(8192);
        request.setBytesSoFar(4096);
        app.getContentResolver().notifyChange(ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), request.getId()), null);
        shadowOf(Looper.getMainLooper()).idle();
        // 1 is the start id from startCommand above: the service stops itself for that start.
        assertEquals(1, shadowOf(service.get()).getStopSelfId());
        assertNull(shadowOf(app).getNextStartedActivity());
        service.destroy();
    }
}
