/*
 * Lets the user pick a profile image by camera capture or through a picker with a square crop,
 * turns the activity result into a local file path, and uploads that file as multipart form data.
 * Camera capture runs a chain: storage permission, camera permission, a camera open probe, then
 * the capture intent. That chain stores the target file in lastCapturePath, which
 * getImagePathFromResult reads back for REQUEST_CODE_TAKE_PHOTO. Picker results come from
 * PickerHelper and are mapped to a file path through a content query, and both kinds of result are
 * shrunk to at most 300 pixels per side. Uploads run as background tasks whose listeners are
 * called on the UI thread. ResultCallback instances can also be parked in a static map under a
 * string key until they are taken once.
 */
package com.bilibili.bbq.baseui.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.common.NetworkMonitor;
import app.common.PickerHelper;
import com.bilibili.qing.R;
import app.common.IoUtils;
import app.common.ToastUtils;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.boxing.model.config.CropConfig;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.BaseResponse;
import com.bilibili.okretro.call.ApiCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import tv.danmaku.android.log.BLog;

/**
 * for choose image from gallery or capture from camera
 */
@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public class ImageChooseHelper {

    // Log tag shared by every log call in the class, including those inside the anonymous upload
    // tasks.
    public static final String TAG = "ImageChooseHelper";
    // key-imageChooseListener的缓存
    private static Map<String, ResultCallback> pendingListeners = new HashMap<>();

    /**
     * 放入监听，一般发出intent前先执行
     * @param key imageChooseListener
     * @param listener ImageChooseListener
     */
    public static void putListener(String key, ResultCallback listener) {
        // A null listener or an empty key is ignored, so takeListener later returns null for that
        // key; a second put under the same key replaces the first listener.
        if (!TextUtils.isEmpty(key) && listener != null) {
            pendingListeners.put(key, listener);
        }
    }

    /**
     * 取出监听，一般回调的时候调用
     * @param key imageChooseListener
     * @return ImageChooseListener
     */
    public static ResultCallback takeListener(String key) {
        // Removing on take makes each stored listener one-shot: a second call with the same key
        // returns null.
        if (pendingListeners != null
                && !TextUtils.isEmpty(key) && pendingListeners.containsKey(key)) {
            return pendingListeners.remove(key);
        }
        return null;
    }

    // Same as the auto-upload variant with autoUpload set to false.
    public static void startImageChoose(Fragment fragment, final ResultCallback listener) {
        startImageChooseWithAutoUpload(fragment, listener, false);
    }

    public static void startImageChooseWithAutoUpload(@NonNull Fragment fragment,
            @Nullable final ResultCallback listener,
            final boolean autoUpload) {
        if (fragment != null && fragment.getContext() != null) {
            // Fragment.toString() serves as the map key, and the same string is sent as an extra
            // so the listener can be fetched again through takeListener.
            String imageChoosekey = fragment.toString();
            putListener(imageChoosekey, listener);
            Intent intent = new Intent(fragment.getContext(), ImageChooseActivity.class);
            intent.putExtra("autoUploadImage", autoUpload);
            intent.putExtra("imageChooseListener", imageChoosekey);
            fragment.startActivity(intent);
        }
    }

    // Receives the outcome of the take-photo and picker flows. onFailure gets a plain Exception
    // when a permission is refused or no capture path can be made, and gets the thrown exception
    // when the camera probe or the intent dispatch fails.
    public interface ResultCallback {
        void onSuccess(String path);

        void onFailure(Exception e);
    }

    // Absolute path of the file the camera was last asked to write. Only openCamera sets it, and
    // getImagePathFromResult reads it, so a take-photo result is matched with the most recent
    // capture request.
    private static String lastCapturePath;
    // Request codes passed to startActivityForResult; getImagePathFromResult branches on them, so
    // callers must forward the same codes from onActivityResult.
    public static final int REQUEST_CODE_TAKE_PHOTO = 0x1001;
    public static final int REQUEST_CODE_OPEN_GALLERY = 0x1002;

    /**
     * request for take photo
     *
     * @param activity       The Context.
     * @param resultCallback result callback
     */
    public static void takePhoto(final Activity activity,
            final ResultCallback resultCallback) {
        BLog.ifmt(TAG, "takePhoto...activity=%s", activity);
        // Storage is asked for first because the capture file goes to the shared Pictures
        // directory; the camera request is made only from the storage result callback.
        requestStoragePermission(activity, resultCallback);
    }

    private static void requestStoragePermission(final Activity activity, final ResultCallback resultCallback) {
        // The continuation runs on the UI thread, so the toast and the follow-up camera permission
        // request happen on the main thread.
        PermissionHelper.requestPermissions(activity,
                PermissionHelper.WRITE_STORAGE_PERMISSIONS,
                16, R.string.person_info_request_storage)
                .continueWith(task -> onStoragePermissionResult(activity, resultCallback, task),
                        Task.UI_THREAD_EXECUTOR);
    }


    private static Object onStoragePermissionResult(Activity activity, ResultCallback resultCallback, Task task) throws Exception {
        // A cancelled or faulted permission task counts as refusal, and the same string resource
        // used as the request rationale is shown as a toast.
        if (task.isCancelled() || task.isFaulted()) {
            // 授权失败
            ToastUtils.show(activity, R.string.person_info_request_storage);
            if (null != resultCallback) {
                resultCallback.onFailure(new Exception());
            }
            return null;
        }
        // 授权成功
        requestCameraPermission(activity, resultCallback);
        return null;
    }

    private static void requestCameraPermission(final Activity activity, final ResultCallback resultCallback) {
        PermissionHelper.requestPermissions(activity, PermissionHelper.CAMERA_PERMISSIONS,
                17, R.string.person_info_request_camera)
                .continueWith(task -> onCameraPermissionResult(activity, resultCallback, task), Task.UI_THREAD_EXECUTOR);
    }

    private static Object onCameraPermissionResult(Activity activity, ResultCallback resultCallback, Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            // 授权失败
            ToastUtils.show(activity, R.string.person_info_request_camera);
            if (null != resultCallback) {
                resultCallback.onFailure(new Exception());
            }
            return null;
        }
        // 授权成功
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            ToastUtils.show(activity, R.string.person_info_request_camera);
            if (null != resultCallback) {
                resultCallback.onFailure(e);
            }
            return null;
        } finally {
            // Released in finally so the probe does not keep holding the camera when the capture
            // app is started.
            if (camera != null) {
                camera.release();
            }
        }
        // Always uses REQUEST_CODE_TAKE_PHOTO, so the result must reach getImagePathFromResult
        // with that code.
        openCamera(activity, REQUEST_CODE_TAKE_PHOTO, resultCallback);
        return null;
    }

    private static boolean openCamera(final Activity activity,
            final int requestCode,
            final ResultCallback resultCallback) {
        BLog.ifmt(TAG, "takePhoto...activity=%s,requestCode=%d", activity, requestCode);
        // createImageFilePath returns null when external storage isn't mounted; that case fails
        // with a plain Exception and leaves lastCapturePath at its earlier value.
        String path = createImageFilePath();
        if (!TextUtils.isEmpty(path)) {
            lastCapturePath = path;
            return dispatchCaptureIntent(activity, path, requestCode, resultCallback);
        } else {
            if (null != resultCallback) {
                resultCallback.onFailure(new Exception());
            }
            return false;
        }
    }

    private static boolean dispatchCaptureIntent(final Activity activity,
            final String path,
            final int requestCode,
            final ResultCallback resultCallback) {
        BLog.ifmt(TAG, "takePhoto...activity=%s,path=%s,requestCode=%d", activity, path, requestCode);
        try {
            // A file outside the provider's paths throws here, and is reported as a failure.
            Uri imageUri = getUriForFile(activity, path);
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 添加这一句表示对目标应用临时授权该Uri所代表的文件
            }
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the capture app write the full image to the given URI, which is
            // why the result is later read from lastCapturePath rather than from the result
            // intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // True is returned once the intent is sent; the outcome arrives later through the
            // activity's onActivityResult.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            BLog.wfmt(TAG, "takePhoto...%s", e.fillInStackTrace());
            if (null != resultCallback) {
                resultCallback.onFailure(e);
            }
            return false;
        }
        return true;
    }

    /**
     * request for open gallery
     *
     * @param activity The Context.
     */
    public static void openGallery(final Activity activity, final ResultCallback resultCallback) {
        launchGalleryPicker(activity, REQUEST_CODE_OPEN_GALLERY, resultCallback) ;
    }

    /*
     * 使用{@link #getImagePathFromResult(Activity, int, int, Intent)}来回调
     */
    private static void launchGalleryPicker(@NonNull Activity activity, int requestCode, final ResultCallback resultCallback) {
        BLog.ifmt(TAG, "openGallery...activity=%s,requestCode=%d", activity, requestCode);

        // The external cache directory holds the cropped output; when it is unavailable the flow
        // stops with a toast and a failure callback.
        File croppedImageFile = activity.getExternalCacheDir();
        if (croppedImageFile == null) {
            ToastUtils.show(activity, "存储不可用!");
            if (null != resultCallback) {
                resultCallback.onFailure(new Exception("存储不可用!"));
            }
            return;
        }

        // The picker activity class is looked up at runtime through the global router; a missing
        // registration ends the flow with a failure instead of starting anything.
        Class picker = (Class) Router.getGlobal().resolveObject("action://helper/picker");

        if (picker == null) {
            BLog.w(TAG, "Cannot find picker!");
            if (null != resultCallback) {
                resultCallback.onFailure(new Exception("Cannot find picker!"));
            }
            return;
        }

        // The output file is named after the current time in milliseconds, so successive picks get
        // distinct files in the cache directory.
        Uri outputUri = new Uri.Builder()
                .scheme("file")
                .appendPath(croppedImageFile.getAbsolutePath())
                .appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis()))
                .build();

        // A 1:1 ratio makes the crop square, and single-image mode limits the pick to one item.
        CropConfig cropConfig = new CropConfig(outputUri).aspectRatio(1.0F, 1.0F);
        PickerConfig pickerConfig = new PickerConfig(PickerConfig.Mode.SINGLE_IMG)
                .withCropOption(cropConfig);

        // Started for a result with requestCode, which getImagePathFromResult expects to be
        // REQUEST_CODE_OPEN_GALLERY.
        PickerHelper.config(pickerConfig)
                .start(activity, picker)
                .startForResult(activity, requestCode);
    }

    @Nullable
    public static String getImagePathFromResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        BLog.ifmt(TAG, "onActivityResult...activity=%s,requestCode=%d,resultCode=%d,data=%s", activity,
                requestCode, resultCode, data);
        // An empty string comes back for a cancelled result, an unknown request code, a missing
        // capture path or an empty picker selection; uploadImage treats that as a failure.
        String imgPath = "";
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PHOTO && !TextUtils.isEmpty(lastCapturePath)) {
                // Orientation is corrected before shrinking, so the shrink works on upright
                // pixels; when rotation is needed, the upright copy goes to a new timestamped
                // file, and that new path is what gets shrunk and returned.
                imgPath = amendRotatedPicture(lastCapturePath);
                imgPath = shrinkImageToMax(imgPath, 300);
            } else if (requestCode == REQUEST_CODE_OPEN_GALLERY && data != null) {
                ArrayList<BaseMedia> selectedMedia = PickerHelper.getResult(data);
                if (selectedMedia != null && !selectedMedia.isEmpty()) {
                    // Only the first selected item is used, cast to ImageMedia; its URI may be a
                    // file URI or a content URI, and getPathFromUri can return null.
                    imgPath = getPathFromUri(activity, ((ImageMedia)selectedMedia.get(0)).getImageUri());
                    // Shrinking rewrites the file in place; a decode failure is caught inside, and
                    // the path comes back as given.
                    imgPath = shrinkImageToMax(imgPath, 300);
                }
            }
        }
        BLog.ifmt(TAG, "onActivityResult...imgPath=%s", imgPath);
        return imgPath;
    }

    public static void handleActivityResult(@NonNull Activity activity, int requestCode, int resultCode,
                                            @Nullable Intent data, @Nullable UploadListener listener) {
        BLog.ifmt(TAG, "onActivityResult...activity=%s,requestCode=%d,resultCode=%d,data=%s,listener=%s", activity,
                requestCode, resultCode, data, listener);
        // Chaining the path lookup into uploadImage means a cancelled pick still ends in
        // onUploadFailed when a listener is given.
        String imgPath = getImagePathFromResult(activity, requestCode, resultCode, data);
        uploadImage(activity, imgPath, listener);
    }

    public interface UploadListener {
        void onUploadSuccess(@NonNull Context context, String url);

        void onUploadFailed(@NonNull Context context);
    }

    // Supplies only the failure half: subclasses must implement onUploadSuccess, and a failure
    // shows a toast unless the object was built with false.
    public static abstract class ToastUploadListener implements UploadListener {
        private boolean showToast;
        public ToastUploadListener() {
            this(true);
        }
        public ToastUploadListener(boolean showToast) {
            this.showToast = showToast;
        }

        @Override
        public void onUploadFailed(@NonNull Context context) {
            if (showToast) {
                ToastUtils.show(context, "图片上传失败");
            }
        }
    }

    // 上传前先把图片缩放到不超过1080*1920
    public static void uploadImageWithPreview(@NonNull Context context, @Nullable String path, @Nullable UploadListener listener) {
        BLog.ifmt(TAG, "uploadImage...context=%s,path=%s,listener=%s", context, path, listener);
        // A null context or empty path fails at once on the caller's thread, before any background
        // work starts.
        if (context == null || TextUtils.isEmpty(path)) {
            if (listener != null) listener.onUploadFailed(context);
            return;
        }

        Callable<ImgUploadResponse> task = new Callable<ImgUploadResponse>() {
            @Override
            public ImgUploadResponse call() throws Exception {
                return doUpload();
            }

            public ImgUploadResponse doUpload() throws Exception {
                ImgUploadResponse response = null;
                // When offline, no request is made and null is returned, which the continuation
                // reports as a failure.
                if (NetworkMonitor.getInstance().isConnected()) {
                    // Rewrites the file at path in place so it fits within 1080x1920, so the
                    // upload below reads the shrunk file; the returned value equals path.
                    String resizePath = shrinkImageFile(path, 1080, 1920);
                    BLog.ifmt(TAG, "uploadImage...resizePath=%s", resizePath);

                    File file = new File(path);
                    RequestBody requestFile = RequestBody.create(null, file);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                    // execute() blocks until the response arrives, which is why it runs inside the
                    // background task; the type query is 1 here and 0 in uploadImage.
                    ImgUploadResponse resp = ApiServiceFactory.create(UploadApi.class)
                            .uploadImage(AccountService.getInstance().getAccessToken(), 1, body)
                            .execute()
                            .body();

                    response = resp;
                }
                return response;
            }
        };
        // The listener runs on the main thread: it shows the new image and toasts a failure.
        Task.callInBackground(task).continueWith(new Continuation<ImgUploadResponse, Object>() {
            @Override
            public Object then(Task<ImgUploadResponse> task) throws Exception {
                ImgUploadResponse resp = task.getResult();
                BLog.ifmt(TAG, "result=%s", resp);
                // Success requires a non-null response with code 0; its data is then passed as the
                // url argument.
                if (resp != null && resp.code == 0) {
                    if (listener != null) listener.onUploadSuccess(context, resp.data);
                } else {
                    if (listener != null) listener.onUploadFailed(context);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    // Uploads the file as it is, without the 1080x1920 shrink done by uploadImageWithPreview; the
    // rest of the flow matches that method.
    public static void uploadImage(@NonNull Context context, @Nullable String path, @Nullable UploadListener listener) {
        BLog.ifmt(TAG, "uploadImage...context=%s,path=%s,listener=%s", context, path, listener);
        if (context == null || TextUtils.isEmpty(path)) {
            if (listener != null) listener.onUploadFailed(context);
            return;
        }

        Callable<ImgUploadResponse> task = new Callable<ImgUploadResponse>() {
            @Override
            public ImgUploadResponse call() throws Exception {
                return doUpload();
            }

            public ImgUploadResponse doUpload() throws Exception {
                ImgUploadResponse response = null;
                if (NetworkMonitor.getInstance().isConnected()) {
                    File file = new File(path);
                    RequestBody requestFile = RequestBody.create(null, file);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                    ImgUploadResponse resp = ApiServiceFactory.create(UploadApi.class)
                            .uploadImage(AccountService.getInstance().getAccessToken(), 0, body)
                            .execute()
                            .body();

                    response = resp;
                }
                return response;
            }
        };
        // The task result is handled on the UI thread, so listener methods run there.
        Task.callInBackground(task).continueWith(new Continuation<ImgUploadResponse, Object>() {
            @Override
            public Object then(Task<ImgUploadResponse> task) throws Exception {
                ImgUploadResponse resp = task.getResult();
                BLog.ifmt(TAG, "result=%s", resp);
                if (resp != null && resp.code == 0) {
                    if (listener != null) listener.onUploadSuccess(context, resp.data);
                } else {
                    if (listener != null) listener.onUploadFailed(context);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    // From Android N on, a content URI is built through FileProvider with the package name plus
    // ".fileprovider" as authority, since file URIs can't be handed to another app there; older
    // versions use a plain file URI.
    private static Uri getUriForFile(final Context context, final String path) {
        Uri imageUri;
        File output = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    output);
        } else {
            imageUri = Uri.fromFile(output);
        }
        return imageUri;
    }

    /**
     * file path from uri
     *
     * @param context context
     * @param uri     uri of image
     * @return file path
     */
    private static String getPathFromUri(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        String uriStr = uri.toString();
        // A file URI gives its decoded path. Any other URI is looked up through its
        // DATA column and yields null when the query returns no cursor or no row.
        if (uriStr.startsWith("file://")) {
            return uri.getPath();
        }

        String path = null;
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 0 is DATA, the only column in the projection.
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private static boolean isSupportedImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Lower-cased and trimmed so the extension check ignores case and surrounding spaces; only
        // the name is checked, not the file contents.
        path = path.toLowerCase().trim();
        return path.endsWith(".jpg")
                || path.endsWith(".jpeg")
                || path.endsWith(".png")
                || path.endsWith(".heif")
                || path.endsWith(".heic");
    }

    /**
     * create bitmap.Options to sample image to proper scale.
     *
     * @param height the original height of image
     * @param width  the original width of image
     * @param max    the max height & width
     * @return a new {@link Options} to sample image.
     */
    private static Options createSampleOptions(int height, int width, int max) {
        // Both sides are halved and the sample size doubled until neither side exceeds max.
        // Example: 1200x800 with max 300 becomes 600x400 (sample 2), then 300x200 (sample 4), and
        // stops there, giving inSampleSize 4.
        Options options = new Options();
        int inSampleSize = 1;
        while (max < height || max < width) {
            height /= 2;
            width /= 2;
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * @return image file path
     */
    private static String createImageFilePath() {
        // The name is the current time in milliseconds, so two calls in the same millisecond give
        // the same path.
        return createImageFile(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * @param name file name
     * @return image file path
     */
    private static String createImageFile(String name) {
        File exportDir = null;
        // Files go to a "bbq" folder in the public Pictures directory; null is returned when
        // external storage isn't mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            exportDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "bbq");
        }
        if (exportDir == null) {
            return null;
        }
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        return exportDir.getAbsolutePath() + File.separator + name + ".jpg";
    }

    private static Bitmap loadBitmap(String path) {
        return decodeBitmapFromPath(path, false);
    }

    /***
     * @param path file path
     * @return bitmap of image
     */
    private static Bitmap decodeBitmapFromPath(String path, boolean justBounds) {
        // Returns null for an empty path, a missing file, an unsupported extension or a file that
        // can't be opened.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        Bitmap result = null;
        FileInputStream inputStream = null;
        try {
            if (!isSupportedImage(path)) {
                return null;
            }
            Options options = new Options();
            // With justBounds, a first decode reads only the size, then fresh options from
            // createSampleOptions replace these, with inJustDecodeBounds false, so the second
            // decode yields pixels sampled down by the 300 rule; otherwise the full image is
            // decoded.
            if (justBounds) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options = createSampleOptions(options.outHeight, options.outWidth, 300);
            } else {
                options.inSampleSize = 1;
            }

            inputStream = new FileInputStream(path);
            result = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (FileNotFoundException e) {
            BLog.wfmt(TAG, "readImage...%s", e.fillInStackTrace());
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return result;
    }

    /**
     * 缩放至不超过指定宽高，并保存回原路径
     */
    private static String shrinkImageFile(String path, int maxWidth, int maxHeight) {
        // Any exception, such as a null bitmap when decoding fails, is caught and logged, and the
        // path is returned unchanged.
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            Bitmap resizedBitmap = bitmap;

            float width = bitmap.getWidth();
            float height = bitmap.getHeight();

            // The smaller of the two ratios is used so both limits hold and the aspect ratio is
            // kept. Example: 4000x3000 gives min(1080/4000, 1920/3000) = min(0.27, 0.64) = 0.27,
            // so 1080x810.
            if (width > maxWidth || height > maxHeight) {
                float scale = Math.min(maxWidth / width, maxHeight / height);

                int newWidth = Math.round(bitmap.getWidth() * scale);
                int newHeight = Math.round(bitmap.getHeight() * scale);

                resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

                // createScaledBitmap can return the same object when the size is unchanged, so the
                // source is recycled only when a new bitmap was made.
                if (bitmap != resizedBitmap) {
                    bitmap.recycle();
                }
            }

            // Saved even when no scaling happened, so an image already within the limits is still
            // re-encoded as JPEG at quality 100 over the original file.
            ImageChooseHelper.saveBitmap(resizedBitmap, path);
        } catch (Exception e) {
            BLog.wfmt(ImageChooseHelper.TAG, "resizeImage...%s", e.fillInStackTrace());
        }

        return path;
    }

    /**
     * 根据最大尺寸限制进行缩放，新图保存在原位置
     */
    private static String shrinkImageToMax(String path, int maxSize) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            Bitmap resizedBitmap = bitmap;

            float width = bitmap.getWidth();
            float height = bitmap.getHeight();

            // Only a side over maxSize triggers work, and only then is the file rewritten. Example
            // with 300: 4000x3000 gives min(0.075, 0.1) = 0.075, so 300x225.
            if (width > maxSize || height > maxSize) {
                float scale = Math.min(maxSize / width, maxSize / height);

                int newWidth = Math.round(bitmap.getWidth() * scale);
                int newHeight = Math.round(bitmap.getHeight() * scale);

                resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

                if (bitmap != resizedBitmap) {
                    bitmap.recycle();
                }

                ImageChooseHelper.saveBitmap(resizedBitmap, path);
            }
        } catch (Exception e) {
            BLog.wfmt(ImageChooseHelper.TAG, "resizeImage...%s", e.fillInStackTrace());
        }

        return path;
    }

    private static String saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream outputStream;
        File file = null;
        try {
            file = new File(path);
            // Missing parent folders and the file itself are created first; the output is always
            // JPEG at quality 100, whatever the extension of the path.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            BLog.wfmt(ImageChooseHelper.TAG, "saveBitmap...%s", e.fillInStackTrace());
            // An empty string signals a write failure, and callers receive it as the image path.
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取拍照时的角度
     */
    private static int readExifRotation(String path) {
        // Only the three plain rotation orientations map to an angle; normal, missing, mirrored
        // and transposed orientations and a read failure all give 0.
        int angle = 0;
        ExifInterface exifReader = null;
        try {
            exifReader = new ExifInterface(path);
            int orientation = exifReader.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    private static Bitmap rotateBitmap(Bitmap bmp, int angle) {
        if (bmp != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap rotatedBitmap = null;
            // An OutOfMemoryError while building the rotated copy is caught, and the original
            // bitmap is then returned unrotated.
            try {
                rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                        matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (rotatedBitmap == null) {
                rotatedBitmap = bmp;
            }
            // The source is recycled only when a distinct rotated bitmap exists, so the caller
            // never receives a recycled bitmap.
            if (bmp != rotatedBitmap) {
                bmp.recycle();
            }
            bmp = rotatedBitmap;
        }
        return bmp;
    }

    /**
     * 调整方向
     */
    public static String amendRotatedPicture(String path) {
        BLog.ifmt(TAG, "amendRotatedPicture...path=%s", path);
        int angle = readExifRotation(path);
        BLog.ifmt(TAG, "amendRotatedPicture...angle=%d", angle);
        // An angle of 0 returns the original path without decoding anything.
        if (angle == 0) {
            return path;
        }

        // A full-resolution decode with no sampling, so the rotated copy keeps the original size
        // until it is shrunk later.
        Bitmap bitmap = loadBitmap(path);
        BLog.ifmt(TAG, "amendRotatedPicture...bitmap=%s", bitmap);
        if (bitmap == null) {
            return path;
        }

        Bitmap newBitmap = rotateBitmap(bitmap, angle);
        BLog.ifmt(TAG, "amendRotatedPicture...newBitmap=%s", newBitmap);
        if (newBitmap == null) {
            return path;
        }

        // The upright image is saved to a new timestamped file rather than over the original; the
        // returned path is that file, or an empty string if the write fails.
        String savePath = createImageFilePath();
        return saveBitmap(newBitmap, savePath);
    }

    // Multipart POST that carries the access key and a type flag as query parameters and the image
    // as a part named "file".
    @BaseUrl("https://api.example")
    public interface UploadApi {
        @Multipart
        @POST("/bbq/app-bbq/img/upload")
        ApiCall<ImgUploadResponse> uploadImage(
                @Query("access_key") String accessKey,
                @Query("type") int shrinkImage,
                @Part MultipartBody.Part file);
    }

    // @Keep stops code shrinking from removing or renaming the class and its members; data holds
    // the value handed to onUploadSuccess as url.
    @Keep
    static class ImgUploadResponse extends BaseResponse {
        public String data;

        @Override
        public String toString() {
            // Feeds the result log line in both upload methods, showing code, message, ttl and
            // data.
            return "ImgUploadResponse{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", ttl=" + ttl +
                    ", data='" + data + '\'' +
                    '}';
        }
    }
}
