/*
 * Base of a media picker fragment. onCreate restores the selection that onSaveMedias stored, and
 * onViewCreated starts loading only when the storage permissions are held; otherwise it asks for
 * them and routes the answer to onRequestPermissionSuc or onRequestPermissionError. Images load
 * one page at a time, and albumId, currentPage, totalCount and loading keep track of the current
 * query for paging. Camera and crop results both end in onFinish, which sets the activity's result
 * and finishes it.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bilibili.boxing.model.config.CropConfig;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.qing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of a media picker screen: asks for the storage permission, loads the media store's
 * images page by page and its albums (BoxingManager), takes a photo with the camera app, crops
 * the picked image as the config's crop option says, and returns the picked media to its
 * activity's caller (PickerHelper.getResult).
 */
public abstract class BaseMediaFragment extends Fragment {
    /**
     * Both storage permissions must be held before loading starts.
     */
    public static final String[] LOAD_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Distinct request codes: the permission codes come back to onRequestPermissionSuc, and
     * REQUEST_CAMERA lets onActivityResult tell the camera's return apart from crop results.
     */
    private static final int REQUEST_LOAD_PERMISSIONS = 0x2001;
    private static final int REQUEST_CAMERA_PERMISSIONS = 0x2002;
    private static final int REQUEST_CAMERA = 0x2003;
    private static final String STATE_SELECTED = "com.bilibili.boxing.selected_medias";

    /**
     * The album of the last query, reused by loadMedias and onLoadNextPage.
     */
    private String albumId = "";
    /**
     * currentPage and totalCount come from the last loaded page and feed hasNextPage; loading is
     * true from a request until its page arrives.
     */
    private int currentPage;
    private int totalCount;
    private boolean loading;
    /**
     * The file the camera app is told to write, read back when it returns.
     */
    private File cameraFile;

    public abstract void onCreateWithSelectedMedias(Bundle savedInstanceState, List<BaseMedia> selectedMedias);

    public abstract void onCameraFinish(BaseMedia media);

    public abstract void onCameraError();

    public abstract void onRequestPermissionSuc(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onRequestPermissionError(String[] permissions, Exception e);

    public abstract void showMedia(List<BaseMedia> medias, int totalCount);

    public abstract void showAlbum(List<AlbumEntity> albums);

    public abstract void startLoading();

    public abstract void clearMedia();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation; a missing list also becomes an empty one, so the subclass always
        // gets a non-null selection.
        List<BaseMedia> selected = savedInstanceState == null ? null
                : savedInstanceState.<BaseMedia>getParcelableArrayList(STATE_SELECTED);
        onCreateWithSelectedMedias(savedInstanceState, selected != null ? selected : new ArrayList<BaseMedia>());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (PermissionHelper.hasPermissions(getContext(), LOAD_PERMISSIONS)) {
            startLoading();
        } else {
            requestPermissions(LOAD_PERMISSIONS, REQUEST_LOAD_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the permissions actually held rather than grantResults, so success requires every
        // requested permission to be granted.
        if (PermissionHelper.hasPermissions(getContext(), permissions)) {
            onRequestPermissionSuc(requestCode, permissions, grantResults);
        } else {
            onRequestPermissionError(permissions, new SecurityException("denied"));
        }
    }

    public final PickerConfig getConfig() {
        return BoxingManager.getInstance().getConfig();
    }

    public final int getMaxCount() {
        return getConfig().getMaxCount();
    }

    public final boolean hasCropBehavior() {
        return getConfig().isNeedCrop();
    }

    public final void loadMedias() {
        loadMediasOfAlbum(0, albumId);
    }

    public final void loadMediasOfAlbum(int page, String albumId) {
        this.albumId = albumId;
        currentPage = page;
        loading = true;
        // Page 0 starts a new query, so what the subclass shows is cleared first.
        if (page == 0) {
            clearMedia();
        }
        BoxingManager.getInstance().loadImages(getContext().getContentResolver(), page, albumId,
                new PageLoadListener<ImageMedia>() {
                    @Override
                    public void onPageLoaded(List<ImageMedia> images, int count) {
                        // Paging state is updated even when the fragment has been detached; only
                        // the display is skipped.
                        loading = false;
                        totalCount = count;
                        if (isAdded()) {
                            showMedia(new ArrayList<BaseMedia>(images), count);
                        }
                    }

                    @Override
                    public boolean shouldSkip(String path) {
                        // Media-store entries whose file no longer exists are left out.
                        return !new File(path).isFile();
                    }
                });
    }

    public final void loadAlbum() {
        BoxingManager.getInstance().loadAlbums(getContext().getContentResolver(),
                getString(R.string.picker_all_images), new PageLoadListener<AlbumEntity>() {
                    @Override
                    public void onPageLoaded(List<AlbumEntity> albums, int count) {
                        if (isAdded()) {
                            showAlbum(albums);
                        }
                    }

                    @Override
                    public boolean shouldSkip(String path) {
                        return false;
                    }
                });
    }

    public final boolean hasNextPage() {
        // Example: with a page size of 50, after page 1 (rows 0 to 99) a totalCount of 120 gives
        // 100 < 120, so another page exists; with 100, none does.
        return (currentPage + 1) * BoxingManager.PAGE_SIZE < totalCount;
    }

    public final boolean canLoadNextPage() {
        // Keeps scrolling from starting a second load while one page is still on its way.
        return !loading;
    }

    public final void onLoadNextPage() {
        loadMediasOfAlbum(currentPage + 1, albumId);
    }

    /** Marks each image of medias selected when it is in selected, else not. */
    public final void checkSelectedMedia(List<BaseMedia> medias, List<BaseMedia> selected) {
        for (BaseMedia media : medias) {
            // Non-image media are left untouched; a null selection unmarks every image. Membership
            // relies on the media's equals.
            if (media instanceof ImageMedia) {
                ((ImageMedia) media).setSelected(selected != null && selected.contains(media));
            }
        }
    }

    public final void onSaveMedias(Bundle outState, ArrayList<BaseMedia> selected) {
        outState.putParcelableArrayList(STATE_SELECTED, selected);
    }

    /** Returns the picked media to the caller of the picker's activity. */
    public final void onFinish(List<BaseMedia> medias) {
        Activity activity = getActivity();
        if (activity != null) {
            // Copied into an ArrayList because the parcelable list extra requires one.
            activity.setResult(Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra(PickerHelper.EXTRA_RESULT, new ArrayList<>(medias)));
            activity.finish();
        }
    }

    /** Opens the camera app for a photo into the activity's external cache (subFolder, or "camera"). */
    public final void startCamera(Activity activity, Fragment fragment, String subFolder) {
        // Without the camera permission the camera is not opened now; it has to be started again
        // once the permission result arrives.
        if (!PermissionHelper.hasPermissions(activity, CAMERA_PERMISSIONS)) {
            fragment.requestPermissions(CAMERA_PERMISSIONS, REQUEST_CAMERA_PERMISSIONS);
            return;
        }
        try {
            File dir = new File(activity.getExternalCacheDir(), subFolder != null ? subFolder : "camera");
            dir.mkdirs();
            // Named by the current milliseconds, so each photo goes to a new file.
            cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
            // The authority, package name plus ".fileprovider", must match the FileProvider
            // declared for the app; the grant flags let the camera app write to the content uri.
            Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fragment.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            // Any failure while preparing the file or starting the camera, such as having no
            // camera app, ends in onCameraError.
            onCameraError();
        }
    }

    /** The photo taken, once the camera app returned. */
    public void onCameraActivityResult(int cursor, int size) {
        // The arguments are ignored; a missing or empty file, as when the camera returned without
        // writing, is reported as null media.
        onCameraFinish(cameraFile != null && cameraFile.length() > 0 ? new ImageMedia(cameraFile) : null);
    }

    /**
     * Crops the image to the config's aspect ratio about its centre into the crop option's
     * destination; the result comes to handleActivityResult with requestCode.
     */
    public final void startCrop(BaseMedia media, int requestCode) {
        CropConfig crop = getConfig().getCropOption();
        Intent result = null;
        Bitmap bitmap = BitmapFactory.decodeFile(media.getPath());
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The ratio applies only when both of its parts are positive; otherwise the whole
            // image is kept.
            if (crop.getAspectRatioX() > 0 && crop.getAspectRatioY() > 0) {
                float ratio = crop.getAspectRatioX() / crop.getAspectRatioY();
                // Example with ratio 1 on a 400x300 image: width becomes min(400, 300) = 300 and
                // height min(300, 300) = 300.
                width = Math.min(width, Math.round(bitmap.getHeight() * ratio));
                height = Math.min(height, Math.round(width / ratio));
            }
            // Centred by splitting the surplus evenly, e.g. (400 - 300) / 2 = 50 pixels in from
            // the left and 0 from the top.
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
            File out = new File(crop.getDestination().getPath());
            // Creates the destination's folders so the output stream can open the file.
            out.getParentFile().mkdirs();
            try (OutputStream stream = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                result = new Intent().setData(Uri.fromFile(out));
            } catch (Exception e) {
                // On a write failure the toast is shown and result stays null, which becomes
                // RESULT_CANCELED below.
                ToastUtils.show(getContext(), R.string.picker_crop_failed);
            }
        }
        // The result is delivered synchronously through the same path as an activity result; an
        // undecodable image also ends as RESULT_CANCELED.
        handleActivityResult(requestCode, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                onCameraActivityResult(0, 0);
            } else {
                onCameraError();
            }
        } else {
            // Every code other than the camera's, including the crop's, goes to
            // handleActivityResult.
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    /** A crop's result: the cropped image is what was picked. */
    public void handleActivityResult(int requestCode, int resultCode, Intent result) {
        // Cancelled or empty results are ignored, so the picker stays open.
        if (resultCode == Activity.RESULT_OK && result != null && result.getData() != null) {
            List<BaseMedia> medias = new ArrayList<>();
            // The uri's path is used as a file path, so this expects a file uri like the one
            // startCrop builds.
            medias.add(new ImageMedia(new File(result.getData().getPath())));
            onFinish(medias);
        }
    }
}
