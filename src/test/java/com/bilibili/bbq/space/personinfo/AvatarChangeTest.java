package com.bilibili.bbq.space.personinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.baseui.avatar.ImageChooseActivity;
import com.bilibili.bbq.baseui.avatar.picker.MediaPickerActivity;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;
import com.facebook.drawee.view.DraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The profile's avatar row opens ImageChooseActivity. "拍照" takes a photo into the app's file provider;
 * "图片库" opens the gallery picker (action://helper/picker), which lists the images of the media store, and the
 * one tapped is cropped square. Either is shrunk to 300 px, uploaded to /bbq/app-bbq/img/upload, saved as the
 * user's face and shown on the profile and the space.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarChangeTest extends AppTest {
    /**
     * This is set by tapAvatarSheetItem, and newAvatarShown later checks its avatar view.
     */
    private PersonInfoActivity profile;
    /**
     * This is the size of the backend's images list before the tap, so the uploaded image is the
     * one at this index.
     */
    private int imagesBefore;
    /**
     * The controller is kept so that the gallery path can recreate the chooser as a rotation
     * would.
     */
    private ActivityController<ImageChooseActivity> chooserController;

    @Test
    public void photoTakenBecomesTheAvatar() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // Granting these permissions up front means the chooser never stops at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On a device the public Pictures folder lies under the external storage root; here they differ.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Index 0 is the sheet's first item.
        ImageChooseActivity chooser = tapAvatarSheetItem(0); // 拍照
        AtomicReference<Intent> capture = new AtomicReference<>();
        // The chooser may start other activities first, so the queue is drained until the capture
        // intent appears. The intent is held in an AtomicReference because the lambda cannot
        // assign a local variable.
        idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(chooser).getNextStartedActivityForResult();
            if (next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                capture.set(next.intent);
            }
            return capture.get() != null;
        });
        // The camera writes a 600x400 photo to the file that the provider's uri names.
        Uri output = await(capture).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The 600x400 size gives a width different from the expected 300 px result.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The file path is Pictures/bbq/ plus the uri's last segment, so it has to be the file
        // that the provider resolves that uri to.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "bbq/" + output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The result intent is empty, so the avatar can only come from the file written above.
        shadowOf(chooser).receiveResult(capture.get(), Activity.RESULT_OK, new Intent());
        // Only the width is checked here; a 600 px wide photo must come out 300 px wide.
        assertEquals(300, newAvatarShown().getWidth());
    }

    @Test
    public void pickedImageBecomesTheAvatar() throws Exception {
        // Worked example: the 600x400 image is cropped to 400x400 and then scaled to 300x300,
        // which these two asserts check.
        Bitmap avatar = avatarPickedFromGallery(false);
        // cropped square, then shrunk to 300 px as the helper does
        assertEquals(300, avatar.getWidth());
        assertEquals(300, avatar.getHeight());
    }

    @Test
    public void pickedImageBecomesTheAvatarAfterTheChooserIsRecreated() throws Exception {
        // The same pick must still produce the 300 px avatar when the result reaches a recreated
        // chooser.
        assertEquals(300, avatarPickedFromGallery(true).getWidth());
    }

    /** Picks a 600x400 image of the media store from the chooser's gallery, rotating the chooser meanwhile if asked. */
    private Bitmap avatarPickedFromGallery(boolean recreateChooser) throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The provider is registered under "media", MediaStore's authority, so queries on
        // Media.EXTERNAL_CONTENT_URI reach this table.
        Robolectric.setupContentProvider(MediaStoreOnDisk.class, "media");
        File photo = new File(app.getExternalFilesDir(null), "beach.png");
        Bitmap wide = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        // The row's columns match the provider table's columns and describe the PNG written above,
        // including its 600x400 size.
        row.put(Media.DATA, photo.getPath());
        row.put(Media.SIZE, photo.length());
        row.put(Media.MIME_TYPE, "image/png");
        row.put(Media.BUCKET_ID, "7");
        row.put(Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(Media.WIDTH, 600);
        row.put(Media.HEIGHT, 400);
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);

        // Index 1 is the sheet's second item.
        ImageChooseActivity chooser = tapAvatarSheetItem(1); // 图片库
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.media_recycleview);
        // Exactly one cell is expected because exactly one row was inserted.
        await(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).performClick();
        // Tapping the cell finishes the picker, so its result code and intent can be read back
        // here.
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        if (recreateChooser) {
            // The recreated chooser's shadow has no record of starting the picker, so the captured
            // request code is passed directly instead of using receiveResult.
            ImageChooseActivity recreated = chooserController.recreate().get();
            shadowOf(recreated).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, picked);
        } else {
            shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        }
        return newAvatarShown();
    }

    /** Opens the profile edit page, taps its avatar row and then the chooser sheet's item at index. */
    private ImageChooseActivity tapAvatarSheetItem(int index) throws Exception {
        // The count is taken before anything is uploaded, so it marks where the new image will
        // appear.
        imagesBefore = server.store().list("images").size();
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/profileEdit");
        profile = Robolectric.buildActivity(PersonInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> profile.findViewById(R.id.avatar_layout) != null);
        profile.findViewById(R.id.avatar_layout).performClick();
        // The profile starts the chooser with plain startActivity. The chooser is built through a
        // controller so that it can be recreated later.
        chooserController = Robolectric.buildActivity(ImageChooseActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        ImageChooseActivity chooser = chooserController.get();
        // The chooser shows its options in a dialog; the first child of that dialog's content view
        // holds the sheet items in order.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(index).performClick();
        return chooser;
    }

    /** The uploaded image, once it is the user's face and shows on the profile and on one's own space. */
    private Bitmap newAvatarShown() throws Exception {
        await(() -> server.store().list("images").size() > imagesBefore);
        // The expected url is built from the server's base url, "/img/", the new image's id and
        // ".jpg".
        String url = server.url() + "/img/" + server.store().list("images").get(imagesBefore).getLongValue("id") + ".jpg";
        // The user's face must point to the uploaded image before the views are checked.
        await(() -> url.equals(server.store().find("users", "mid", 1001L).getString("face")));
        byte[] uploaded;
        // The uploaded bytes are downloaded so the caller can check the image's size.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            uploaded = in.readAllBytes();
        }
        await(() -> showsImage(profile.findViewById(R.id.avatar_view), url));
        Application app = RuntimeEnvironment.getApplication();
        // The space page is opened for mid 1001, the same mid whose face was checked above.
        Router.getGlobal().with(app).withLong("mid", 1001L).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> showsImage(space.findViewById(R.id.space_user_avatar), url));
        return BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
    }

    /** Whether a drawee view in view loads the image at url. */
    static boolean showsImage(View view, String url) {
        // The match relies on the controller's string form containing the image uri; with no
        // controller the string is "null", which gives no match.
        if (view instanceof DraweeView && String.valueOf(((DraweeView<?>) view).getController()).contains(url)) {
            return true;
        }
        // The search goes depth first, and the first matching descendant ends it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsImage(((ViewGroup) view).getChildAt(i), url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The device's media store of images, a table in memory. */
    public static class MediaStoreOnDisk extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null creates an in-memory database, so the table disappears along with the
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, _data text, _size integer, mime_type text,"
                    + " bucket_id text, bucket_display_name text, width integer, height integer, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every query reads the images table with the caller's
            // projection, selection and order, and no grouping.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri; if the insert fails, db.insert returns -1 and
            // that is what gets appended.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update leave the table unchanged and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
