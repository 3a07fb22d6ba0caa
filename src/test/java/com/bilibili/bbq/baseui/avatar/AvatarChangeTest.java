package com.bilibili.bbq.baseui.avatar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.space.personinfo.PersonInfoActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The profile's avatar row opens ImageChooseActivity; "拍照" takes a photo into the app's file
 * provider, which is uploaded to /bbq/app-bbq/img/upload and saved as the user's face.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarChangeTest extends AppTest {
    @Test
    public void photoTakenBecomesTheAvatar() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On a device the public Pictures folder lies under the external storage root; here they differ.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/profileEdit");
        PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> profile.findViewById(R.id.avatar_layout) != null);

        profile.findViewById(R.id.avatar_layout).performClick();
        ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(0).performClick();
        AtomicReference<Intent> capture = new AtomicReference<>();
        idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(chooser).getNextStartedActivityForResult();
            if (next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                capture.set(next.intent);
            }
            return capture.get() != null;
        });
        byte[] photo = "a photo".getBytes();
        // The camera writes the photo to the file that the provider's uri names.
        Uri output = await(capture).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "bbq/" + output.getLastPathSegment()).toPath(), photo);

        shadowOf(chooser).receiveResult(capture.get(), Activity.RESULT_OK, new Intent());
        await(() -> server.store().find("images", "mid", 1001L) != null);
        assertEquals(photo.length, server.store().find("images", "mid", 1001L).getIntValue("size"));
        String url = server.url() + "/img/" + server.store().find("images", "mid", 1001L).getLongValue("id") + ".jpg";
        await(() -> url.equals(server.store().find("users", "mid", 1001L).getString("face")));
    }
}
