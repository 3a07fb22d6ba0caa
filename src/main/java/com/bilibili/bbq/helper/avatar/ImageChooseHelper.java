/*
 * Drives image selection for the chooser activity. It keeps caller callbacks in a static map keyed
 * by the fragment's string and launches ImageChooseActivity. From there it runs either the camera
 * flow (storage permission, camera permission, camera probe, capture into a public pictures file)
 * or the picker flow with a crop step. When the result comes back, resolveResultPath fixes EXIF
 * rotation for photos and scales the image to at most 300 pixels a side; deliverResult then
 * uploads that file as a multipart body on a background task and reports the outcome on the main
 * thread. The capture path is kept in static state between launching the camera and receiving its
 * result.
 */
package com.bilibili.bbq.helper.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import common.ApiCall;
import common.ErrorLogger;
import common.ExifReader;
import common.IoUtils;
import common.MediaPicker;
import common.TaskExecutors;
import common.ToastUtils;
import common.UploadChecker;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.bbq.account.AccountManager;
import com.bilibili.bbq.helper.R;
import com.bilibili.boxing.model.config.CropConfig;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.ProcessInfo;
import com.bilibili.okretro.BaseResponse;
import com.bilibili.okretro.ServiceGenerator;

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

public class ImageChooseHelper {
    private static final String TAG = "ImageChooseHelper";
    /**
     * Request codes given to startActivityForResult; resolveResultPath switches on them to tell a
     * capture result from a picker result.
     */
    private static final int REQUEST_CAMERA = 4097;
    private static final int REQUEST_GALLERY = 4098;
    /**
     * Longest side in pixels for images returned by resolveResultPath; also the bound used when
     * sampling during a decode.
     */
    private static final int MAX_DIMENSION = 300;
    /**
     * Bounds used only by uploadResizedImage before its upload.
     */
    private static final int MAX_WIDTH = 1080;
    private static final int MAX_HEIGHT = 1920;
    /**
     * Set just before the capture intent starts and read when the camera result arrives, because
     * the output file was chosen here; each new capture overwrites it.
     */
    private static String lastCapturePath;
    /**
     * Holds callbacks between launchChooser and the activity's onCreate; entries leave only
     * through takeCallback, so a key that is never claimed stays in the map.
     */
    private static Map<String, ImageChooseCallback> pendingCallbacks = new HashMap<>();

    public static void registerCallback(String listenerKey, ImageChooseCallback callback) {
        // An empty key or a null callback is ignored; a second registration under the same key
        // replaces the first.
        if (!TextUtils.isEmpty(listenerKey) && callback != null) {
            pendingCallbacks.put(listenerKey, callback);
        }
    }

    /**
     * Returns the callback and removes it, so a second call with the same key yields null.
     */
    public static ImageChooseCallback takeCallback(String listenerKey) {
        ImageChooseCallback callback = null;
        if (pendingCallbacks != null && !TextUtils.isEmpty(listenerKey)) {
            if (pendingCallbacks.containsKey(listenerKey)) {
                callback = pendingCallbacks.remove(listenerKey);
            }
        }
        return callback;
    }

    public static void launchChooser(Fragment fragment, ImageChooseCallback listener) {
        launchChooser(fragment, listener, false);
    }

    public static void launchChooser(Fragment fragment, ImageChooseCallback listener, boolean autoUploadImage) {
        // With no fragment, or a fragment without a context, nothing is registered or started and
        // the listener is never called.
        if (fragment != null && fragment.getContext() != null) {
            // The fragment's toString is the key; it travels as the "imageChooseListener" extra,
            // which ImageChooseActivity reads back.
            String listenerKey = fragment.toString();
            registerCallback(listenerKey, listener);
            Intent intent = new Intent(fragment.getContext(), ImageChooseActivity.class);
            intent.putExtra("autoUploadImage", autoUploadImage);
            intent.putExtra("imageChooseListener", listenerKey);
            fragment.startActivity(intent);
        }
    }

    public static void takePhoto(Activity activity, final ImageChooseCallback listener) {
        BLog.ifmt(TAG, "takePhoto...activity=%s", activity);
        // The camera flow is a chain: storage permission, then camera permission, then a camera
        // probe, then the capture intent; any step that fails calls onFailure and stops the chain.
        requestStoragePermission(activity, listener);
    }

    private static void requestStoragePermission(final Activity activity, final ImageChooseCallback listener) {
        ProcessInfo.grantPermissions(activity, ProcessInfo.STORAGE_PERMISSIONS, 16, R.string.person_info_request_storage)
                .a(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // When either check on the permission task holds, the storage step counts
                        // as refused: a toast is shown, the listener fails, and no camera
                        // permission is requested.
                        if (task.d() || task.e()) {
                            ToastUtils.showToast(activity, R.string.person_info_request_storage);
                            if (listener != null) {
                                listener.onFailure(new Exception());
                            }
                        } else {
                            requestCameraPermission(activity, listener);
                        }
                        return null;
                    }
                }, Task.b);
    }

    private static void requestCameraPermission(final Activity activity, final ImageChooseCallback listener) {
        ProcessInfo.grantPermissions(activity, ProcessInfo.CAMERA_PERMISSIONS, 17, R.string.person_info_request_camera)
                .a(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        if (task.d() || task.e()) {
                            ToastUtils.showToast(activity, R.string.person_info_request_camera);
                            if (listener != null) {
                                listener.onFailure(new Exception());
                            }
                        } else {
                            // probe the camera once so a busy or missing camera fails early
                            boolean canUseCamera = true;
                            // Declared outside the try so that a camera which did open is released
                            // at once, leaving it free for the capture app.
                            Camera camera = null;
                            try {
                                camera = Camera.open();
                            } catch (Exception e) {
                                canUseCamera = false;
                                ToastUtils.showToast(activity, R.string.person_info_request_camera);
                                if (listener != null) {
                                    listener.onFailure(e);
                                }
                            }
                            if (camera != null) {
                                camera.release();
                            }
                            if (canUseCamera) {
                                launchCamera(activity, REQUEST_CAMERA, listener);
                            }
                        }
                        return null;
                    }
                }, Task.b);
    }

    private static boolean launchCamera(Activity activity, int requestCode, ImageChooseCallback listener) {
        BLog.ifmt(TAG, "takePhoto...activity=%s,requestCode=%d", activity, requestCode);
        // Null when external storage is not mounted; the listener then fails and no intent is
        // started.
        String imgPath = createImageFilePath();
        if (!TextUtils.isEmpty(imgPath)) {
            // Stored before launching, since only this code knows where the camera will write the
            // image.
            lastCapturePath = imgPath;
            Uri imageUri = toUri(activity, imgPath);
            return startCaptureIntent(activity, imageUri, requestCode, listener);
        }
        if (listener != null) {
            listener.onFailure(new Exception());
        }
        return false;
    }

    private static boolean startCaptureIntent(Activity activity, Uri imageUri, int requestCode, ImageChooseCallback listener) {
        boolean canLaunch = false;
        BLog.ifmt(TAG, "takePhoto...activity=%s,imageUri=%s,requestCode=%d", activity, imageUri, requestCode);
        try {
            Intent captureIntent = new Intent();
            // From API 24 the output URI is a FileProvider content URI, so the receiving camera
            // app needs a URI grant to use it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Returns true once the intent is handed off; an exception, such as no app handling
            // the capture action, goes to onFailure and returns false.
            activity.startActivityForResult(captureIntent, requestCode);
            canLaunch = true;
        } catch (Exception e) {
            BLog.wfmt(TAG, "takePhoto...%s", e.fillInStackTrace());
            if (listener != null) {
                listener.onFailure(e);
            }
        }
        return canLaunch;
    }

    public static void openGallery(Activity activity, final ImageChooseCallback listener) {
        openGalleryForResult(activity, REQUEST_GALLERY, listener);
    }

    private static void openGalleryForResult(Activity activity, int requestCode, ImageChooseCallback listener) {
        BLog.ifmt(TAG, "openGallery...activity=%s,requestCode=%d", activity, requestCode);
        // The crop output is written under the external cache directory; without that directory
        // the picker is not started, a toast is shown and the listener fails.
        File cacheDir = activity.getExternalCacheDir();
        if (cacheDir != null) {
            // The picker activity class comes from the router; when no route is registered the
            // listener fails instead.
            Class cls = (Class) Router.getInstance().findRoute("action://helper/picker");
            if (cls != null) {
                // The destination is a file URI under the cache directory, named by the current
                // time in milliseconds with a .jpg suffix.
                Uri destinationUri = new Uri.Builder()
                        .scheme("file")
                        .appendPath(cacheDir.getAbsolutePath())
                        .appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis()))
                        .build();
                CropConfig cropConfig = CropConfig.a(destinationUri);
                cropConfig = cropConfig.a(1.0F, 1.0F);
                PickerConfig config = new PickerConfig(PickerConfig.Mode.SINGLE_IMG).a(cropConfig);
                // The picker result returns to the activity's onActivityResult under
                // REQUEST_GALLERY.
                MediaPicker.of(config).withIntent(activity, cls).start(activity, requestCode);
            } else {
                BLog.w(TAG, "Cannot find picker!");
                if (listener != null) {
                    listener.onFailure(new Exception("Cannot find picker!"));
                }
            }
        } else {
            ToastUtils.showToast(activity, "存储不可用!");
            if (listener != null) {
                listener.onFailure(new Exception("存储不可用!"));
            }
        }
    }

    @Nullable
    public static String resolveResultPath(Activity activity, int requestCode, int resultCode, Intent data) {
        BLog.ifmt(TAG, "onActivityResult...activity=%s,requestCode=%d,resultCode=%d,data=%s", activity, requestCode, resultCode, data);
        String imgPath = "";
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // When rotation is needed, the rotated copy goes to a new file, so the scaled
                    // path may differ from lastCapturePath.
                    imgPath = amendRotatedPicture(lastCapturePath);
                    imgPath = scaleImageFile(imgPath, MAX_DIMENSION);
                    break;
                case REQUEST_GALLERY:
                    if (data != null) {
                        ArrayList<BaseMedia> medias = MediaPicker.getResult(data);
                        if (medias != null && !medias.isEmpty()) {
                            // Only the first media item is read, which matches the single-image
                            // picker mode.
                            ImageMedia media = (ImageMedia) medias.get(0);
                            imgPath = getPathFromUri(activity, media.h());
                            // Scaling overwrites the picked file in place when a side is larger
                            // than MAX_DIMENSION.
                            imgPath = scaleImageFile(imgPath, MAX_DIMENSION);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        BLog.ifmt(TAG, "onActivityResult...imgPath=%s", imgPath);
        return imgPath;
    }

    /**
     * The path is resolved synchronously on the calling thread before uploadImage takes over; an
     * empty or null path goes straight to onUploadFailed.
     */
    public static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data, UploadListener listener) {
        BLog.ifmt(TAG, "onActivityResult...activity=%s,requestCode=%d,resultCode=%d,data=%s,listener=%s", activity, requestCode, resultCode, data, listener);
        String imgPath = resolveResultPath(activity, requestCode, resultCode, data);
        uploadImage(activity, imgPath, listener);
    }

    /**
     * Same upload flow as uploadImage, but it first rewrites the file at path to fit 1080x1920 and
     * sends type 1 instead of 0.
     */
    public static void uploadResizedImage(final Context context, final String path, final UploadListener listener) {
        BLog.ifmt(TAG, "uploadImage...context=%s,path=%s,listener=%s", context, path, listener);
        // A null context or an empty path fails at once on the calling thread, and no task is
        // started.
        if (context == null || TextUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onUploadFailed(context);
            }
            return;
        }
        Task.a(new Callable<ImgUploadResponse>() {
            @Override
            public ImgUploadResponse call() throws Exception {
                // When the upload checker refuses, the task result is null, which the continuation
                // reports as a failure.
                if (!UploadChecker.getInstance().canUpload()) {
                    return null;
                }

                // resizeImageFile writes back over path, so the File built from path below already
                // holds the resized image.
                String resizePath = resizeImageFile(path, MAX_WIDTH, MAX_HEIGHT);
                BLog.ifmt(TAG, "uploadImage...resizePath=%s", resizePath);
                File file = new File(path);
                // A null media type leaves the part without a Content-Type header.
                RequestBody requestFile = RequestBody.create(null, file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                UploadService service = ServiceGenerator.createService(UploadService.class);
                ApiCall<ImgUploadResponse> call = service.uploadImage(AccountManager.getInstance().getAccessKey(), 1, body);
                ImgUploadResponse response = call.execute().body();
                return response;
            }

        }).a(new Continuation<ImgUploadResponse, Object>() {
            @Override
            public Object then(Task<ImgUploadResponse> task) throws Exception {
                ImgUploadResponse response = task.f();
                BLog.ifmt(TAG, "result=%s", response);
                // Success needs a non-null body whose code is 0; anything else goes to
                // onUploadFailed.
                if (response != null && response.code == 0) {
                    if (listener != null) {
                        listener.onUploadSuccess(context, response.data);
                    }
                } else {
                    if (listener != null) {
                        listener.onUploadFailed(context);
                    }
                }
                return null;
            }
        }, TaskExecutors.mainThread());
    }

    /**
     * Used by deliverResult; uploads the file as it is, with type 0, and reports on the main
     * thread just as uploadResizedImage does.
     */
    public static void uploadImage(final Context context, final String path, final UploadListener listener) {
        BLog.ifmt(TAG, "uploadImage...context=%s,path=%s,listener=%s", context, path, listener);
        if (context == null || TextUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onUploadFailed(context);
            }
            return;
        }
        Task.a(new Callable<ImgUploadResponse>() {
            @Override
            public ImgUploadResponse call() throws Exception {
                if (!UploadChecker.getInstance().canUpload()) {
                    return null;
                }

                File file = new File(path);
                RequestBody requestFile = RequestBody.create(null, file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                UploadService service = ServiceGenerator.createService(UploadService.class);
                ApiCall<ImgUploadResponse> call = service.uploadImage(AccountManager.getInstance().getAccessKey(), 0, body);
                ImgUploadResponse response = call.execute().body();
                return response;
            }

        }).a(new Continuation<ImgUploadResponse, Object>() {
            @Override
            public Object then(Task<ImgUploadResponse> task) throws Exception {
                ImgUploadResponse response = task.f();
                BLog.ifmt(TAG, "result=%s", response);
                if (response != null && response.code == 0) {
                    if (listener != null) {
                        listener.onUploadSuccess(context, response.data);
                    }
                } else {
                    if (listener != null) {
                        listener.onUploadFailed(context);
                    }
                }
                return null;
            }
        }, TaskExecutors.mainThread());
    }

    private static Uri toUri(Context context, String path) {
        File outFile = new File(path);
        Uri outUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outFile);
        } else {
            outUri = Uri.fromFile(outFile);
        }
        return outUri;
    }

    private static String getPathFromUri(Context context, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        String uriStr = uri.toString();
        String filePathPrefix = "file://";
        if (uriStr.startsWith(filePathPrefix)) {
            return uri.getPath();
        }
        String filePath = null;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(0);
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * Leaves onUploadSuccess abstract; the no-argument constructor turns the failure toast on.
     */
    public static abstract class ToastFailureListener implements UploadListener {
        private boolean showFailureToast;

        public ToastFailureListener() {
            this(true);
        }

        public ToastFailureListener(boolean showToast) {
            this.showFailureToast = showToast;
        }

        @Override
        public void onUploadFailed(Context context) {
            if (showFailureToast) {
                ToastUtils.showToast(context, "图片上传失败");
            }
        }
    }

    public interface UploadListener {
        void onUploadSuccess(Context context, String imgUrl);

        void onUploadFailed(Context context);
    }

    /**
     * The type query is 0 from uploadImage and 1 from uploadResizedImage; access_key is the
     * current account's key.
     */
    @BaseUrl(a = "https://api.example")
    public interface UploadService {

        @Multipart
        @POST("/bbq/app-bbq/img/upload")
        ApiCall<ImgUploadResponse> uploadImage(@Query("access_key") String accessKey,
                                               @Query("type") int type,
                                               @Part MultipartBody.Part image);
    }

    @Keep
    static class ImgUploadResponse extends BaseResponse {
        /**
         * On success this holds the value passed to onUploadSuccess as the image URL.
         */
        public String data;

        @Override
        public String toString() {
            return "ImgUploadResponse{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", ttl=" + ttl +
                    ", data='" + data + '\'' +
                    '}';
        }
    }

    public interface ImageChooseCallback {
        void onSuccess(String path);

        void onFailure(Exception e);
    }


    /**
     * Only the suffix decides, after lowercasing and trimming: photo.JPG passes, photo.webp does
     * not, and decodeBitmapFile then returns null.
     */
    private static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        path = path.toLowerCase().trim();
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".heif") || path.endsWith(".heic");
    }

    /**
     * Full-size decode with a sample size of 1, used before rotating so no detail is lost before
     * the later rescale.
     */
    private static Bitmap decodeBitmap(String path) {
        return decodeBitmapFile(path, false);
    }

    /**
     * Returns null for an empty path, a missing file, an unsupported suffix or a stream that
     * cannot be opened; with sampleDimension it reads only the bounds first and then picks a
     * power-of-two sample size.
     */
    private static Bitmap decodeBitmapFile(String path, boolean sampleDimension) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        try {
            if (isImageFile(path)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (sampleDimension) {
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixels are allocated.
                    BitmapFactory.decodeFile(path, options);
                    options = calculateSampleOptions(options.outHeight, options.outWidth, MAX_DIMENSION);
                } else {
                    options.inSampleSize = 1;
                }
                inputStream = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
        } catch (FileNotFoundException e) {
            BLog.wfmt(TAG, "readImage...%s", e.fillInStackTrace());
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Doubles the sample size until both halved sides fit within minSize. Example: 1200x800 with
     * 300 becomes 600x400 (2), then 300x200 (4), so inSampleSize is 4. Sides that are already
     * small, or -1 from a failed bounds decode, give 1.
     */
    private static BitmapFactory.Options calculateSampleOptions(int outHeight, int outWidth, int minSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int height = outHeight;
        int width = outWidth;
        int inSampleSize = 1;

        while (height > minSize || width > minSize) {
            height /= 2;
            width /= 2;
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Always re-encodes the image over path as JPEG, scaling down only when a side exceeds its
     * bound; taking the smaller ratio keeps the aspect. Example: 2160x1920 into 1080x1920 gives
     * ratios 0.5 and 1.0, so 1080x960. A failed decode throws inside the try and leaves the file
     * untouched; path is returned either way.
     */
    private static String resizeImageFile(String path, int maxWidth, int maxHeight) {
        try {
            Bitmap source = BitmapFactory.decodeFile(path);
            Bitmap dest;
            float ratio = 1.0F;
            if (((float) source.getWidth() > maxWidth) || ((float) source.getHeight() > maxHeight)) {
                float widthRatio = (float) maxWidth / ((float) source.getWidth());
                float heightRatio = (float) maxHeight / ((float) source.getHeight());
                ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
                dest = Bitmap.createScaledBitmap(source, (int) ((float) source.getWidth() * ratio + 0.5F), (int) ((float) source.getHeight() * ratio + 0.5F), true);
                if (source != dest) {
                    source.recycle();
                }
            } else {
                dest = source;
            }
            saveBitmap(dest, path);
        } catch (Exception e) {
            BLog.wfmt(TAG, "resizeImage...%s", e.fillInStackTrace());
        }

        return path;

    }

    /**
     * Works like resizeImageFile with a square bound, but rewrites the file only when it scaled.
     * Example: 4000x3000 at 300 gives ratios 0.075 and 0.1, so 0.075 and 300x225. The path comes
     * back unchanged even when decoding or saving failed.
     */
    private static String scaleImageFile(String path, int length) {
        try {
            Bitmap source = BitmapFactory.decodeFile(path);
            Bitmap dest;
            float ratio = 1.0F;
            if (((float) source.getWidth() > length) || ((float) source.getHeight() > length)) {
                float widthRatio = (float) length / ((float) source.getWidth());
                float heightRatio = (float) length / ((float) source.getHeight());
                ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
                dest = Bitmap.createScaledBitmap(source, (int) ((float) source.getWidth() * ratio + 0.5F), (int) ((float) source.getHeight() * ratio + 0.5F), true);
                if (source != dest) {
                    source.recycle();
                }
                saveBitmap(dest, path);
            }
        } catch (Exception e) {
            BLog.wfmt(TAG, "resizeImage...%s", e.fillInStackTrace());
        }
        return path;
    }

    /**
     * Creates missing parent directories and the file, writes JPEG at quality 100 over any
     * existing content, and returns the absolute path, or "" on an IOException.
     */
    private static String saveBitmap(Bitmap bitmap, String outPath) {
        String newPath = "";
        try {
            File out = new File(outPath);
            if (!out.exists()) {
                out.getParentFile().mkdirs();
                out.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            newPath = out.getAbsolutePath();
        } catch (IOException e) {
            BLog.wfmt(TAG, "saveBitmap...%s", e.fillInStackTrace());
        }
        return newPath;
    }

    /**
     * Gives the angle that rotateBitmap should apply; any other orientation code, or a read error,
     * gives 0, meaning no rotation.
     */
    private static int readExifRotation(String path) {
        int rotation = 0;
        try {
            ExifReader exif = new ExifReader(path);
            // EXIF orientation codes: 1 normal, 6 = 90, 3 = 180, 8 = 270 degrees
            int orientation = exif.getAttributeInt("Orientation", 1);
            switch (orientation) {
                case 6:
                    rotation = 90;
                    break;
                case 3:
                    rotation = 180;
                    break;
                case 8:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return rotation;
    }

    /**
     * On OutOfMemoryError the original bitmap comes back unrotated; the original is recycled only
     * when a new bitmap replaced it, so callers must use the returned one.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            ErrorLogger.log(e);
        }
        if (newBitmap == null) {
            newBitmap = bitmap;
        }
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Decodes at full size, rotates, and saves to a new file in the pictures folder, returning
     * that path and leaving the original in place; an angle of 0 or a failed decode returns the
     * input path, and a failed save returns "".
     */
    public static String amendRotatedPicture(String path) {
        BLog.ifmt(TAG, "amendRotatedPicture...path=%s", path);
        int rotation = readExifRotation(path);
        BLog.ifmt(TAG, "amendRotatedPicture...angle=%d", rotation);
        if (rotation == 0) {
            return path;
        } else {
            Bitmap old = decodeBitmap(path);
            BLog.ifmt(TAG, "amendRotatedPicture...bitmap=%s", old);
            if (old == null) {
                return path;
            } else {
                Bitmap newBitmap = rotateBitmap(old, rotation);
                BLog.ifmt(TAG, "amendRotatedPicture...newBitmap=%s", newBitmap);
                if (newBitmap == null) {
                    return path;
                }
                return saveBitmap(newBitmap, createImageFilePath());
            }
        }
    }

    /**
     * Names the file by the current milliseconds, so two calls within the same millisecond yield
     * the same path.
     */
    private static String createImageFilePath() {
        String imageName = String.valueOf(System.currentTimeMillis());
        return buildFilePath(imageName);
    }

    private static String buildFilePath(String fileName) {
        String imgPath = null;
        File output = null;
        // Only when external storage is mounted; otherwise null is returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            output = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bbq");
        }
        if (output == null) {
            return imgPath;
        }
        if (!output.exists()) {
            output.mkdirs();
        }
        // Example: the name 123 yields <public Pictures>/bbq/123.jpg.
        imgPath = output.getAbsolutePath() + File.separator + fileName + ".jpg";
        return imgPath;
    }
}
