package com.bilibili.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.baseui.avatar.ImageChooseActivity;
import com.bilibili.bbq.space.personinfo.PersonInfoActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The profile's avatar row, "take photo": PermissionHelper asks for storage, then, once granted,
 * for the camera; once that is granted too, the camera is opened for the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPermissionTest extends AppTest {
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Test
    public void takePhotoAsksStorageThenCameraThenOpensTheCamera() throws Exception {
        // a request an earlier test's screen left unanswered would be taken as still pending (a static of the process)
        ReflectionHelpers.<android.util.SparseArray<?>>getStaticField(PermissionHelper.class, "pendingRequests").clear();
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/profileEdit");
        PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> profile.findViewById(R.id.avatar_layout) != null);
        profile.findViewById(R.id.avatar_layout).performClick();
        ImageChooseActivity sheet = Robolectric.buildActivity(ImageChooseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The camera writes to the public Pictures folder: the storage is mounted, with that folder under its root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) items.getChildAt(0)).getChildAt(0).performClick(); // "拍照"

        // FileProvider keeps the storage roots of its first use, a test's own temporary folders.
        Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        roots.clear();
        try {
            grant(sheet, PermissionHelper.WRITE_STORAGE_PERMISSIONS);
            grant(sheet, PermissionHelper.CAMERA_PERMISSIONS);
            assertNotNull(startedForResult(sheet, intent -> MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())));
        } finally {
            roots.clear();
        }
    }

    /** Storage is asked as two permissions; with one of them denied the camera is not asked, and the storage notice shows. */
    @Test
    public void takePhotoWithStoragePartlyDeniedShowsTheStorageNotice() throws Exception {
        ReflectionHelpers.<android.util.SparseArray<?>>getStaticField(PermissionHelper.class, "pendingRequests").clear();
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/profileEdit");
        PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> profile.findViewById(R.id.avatar_layout) != null);
        profile.findViewById(R.id.avatar_layout).performClick();
        ImageChooseActivity sheet = Robolectric.buildActivity(ImageChooseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) items.getChildAt(0)).getChildAt(0).performClick(); // "拍照"

        String[] storage = PermissionHelper.WRITE_STORAGE_PERMISSIONS;
        Intent asked = startedForResult(sheet, intent -> Arrays.equals(storage, intent.getStringArrayExtra(NAMES)));
        shadowOf(app).grantPermissions(storage[0]);
        shadowOf(sheet).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(NAMES, storage)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.person_info_request_storage), ShadowToast.getTextOfLatestToast());
    }

    /** Once the screen has asked the system for permissions, the user grants them there. */
    private static void grant(Activity screen, String[] permissions) throws InterruptedException {
        Intent asked = startedForResult(screen, intent -> Arrays.equals(permissions, intent.getStringArrayExtra(NAMES)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // PERMISSION_GRANTED is 0 for each
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(NAMES, permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[permissions.length]));
    }

    /** The first intent that the screen starts for a result and that matches (the others are passed over). */
    private static Intent startedForResult(Activity screen, Predicate<Intent> match) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        idleUntil(() -> {
            IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && match.test(next.intent)) {
                found.set(next.intent);
            }
            return found.get() != null;
        });
        return found.get();
    }
}
