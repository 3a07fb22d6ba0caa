package com.bilibili.bbq.space.personinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.baseui.avatar.ImageChooseActivity;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The profile's avatar row opens ImageChooseActivity; "拍照" takes a photo into the app's file
 * provider, which is shrunk to 300 px, uploaded to /bbq/app-bbq/img/upload, saved as the user's
 * face and shown on the profile and the space.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // The camera writes a 600x400 photo to the file that the provider's uri names.
        Uri output = await(capture).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "bbq/" + output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        shadowOf(chooser).receiveResult(capture.get(), Activity.RESULT_OK, new Intent());
        await(() -> server.store().find("images", "mid", 1001L) != null);
        String url = server.url() + "/img/" + server.store().find("images", "mid", 1001L).getLongValue("id") + ".jpg";
        await(() -> url.equals(server.store().find("users", "mid", 1001L).getString("face")));
        byte[] uploaded;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            uploaded = in.readAllBytes();
        }
        assertEquals(300, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        await(() -> AvatarFromGalleryTest.showsImage(profile.findViewById(R.id.avatar_view), url));
        Router.getGlobal().with(app).withLong("mid", 1001L).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> AvatarFromGalleryTest.showsImage(space.findViewById(R.id.space_user_avatar), url));
    }
}
