/*
 * Serves the share handlers in two ways. prepareAndRun downloads a param's net picture through the
 * configuration's downloader before the share task runs. buildThumbData decodes an image, scales
 * it down and compresses it under a size cap. decode falls back to the configuration's default
 * picture when the image is not a bitmap, a local file or a resource; this includes a net image
 * that was never fetched.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bilibili.bbq.share.core.BiliShareConfiguration;
import com.bilibili.bbq.share.core.param.BaseShareParam;
import com.bilibili.bbq.share.core.param.ShareImage;
import com.bilibili.bbq.share.core.param.ShareParamImage;
import com.bilibili.bbq.share.core.param.ShareParamMinProgram;
import com.bilibili.bbq.share.core.param.ShareParamWebPage;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Makes a param's net image local before a share runs, and turns images into the small thumbnail
 * bytes a platform accepts.
 */
public class ShareImageHelper {

    private final Context context;
    private final BiliShareConfiguration configuration;

    public ShareImageHelper(Context context, BiliShareConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    /**
     * Runs the task on the main thread once the param's image is local. Without a net image, or
     * without a downloader, it runs at once.
     */
    public void prepareAndRun(BaseShareParam param, final Runnable task) {
        final ShareImage image = imageOf(param);
        // The task is always posted, never run inline, so it runs on the main thread whichever
        // thread this is called from or the downloader calls back on.
        final Handler main = new Handler(Looper.getMainLooper());
        ImageDownloader downloader = configuration == null ? null : configuration.getImageDownloader();
        // Only image, web page and mini program params can yield an image here, so text, audio and
        // video shares skip the download.
        if (image == null || !image.isNetImage() || downloader == null) {
            main.post(task);
            return;
        }
        downloader.download(context, image.getNetImageUrl(), configuration.getImageCachePath(context),
                new ImageDownloader.DownloadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        // The ShareImage is changed in place, so a task that reads the same object
                        // sees the local file.
                        image.setLocalFile(new File(filePath));
                        main.post(task);
                    }

                    @Override
                    public void onFailed(String url) {
                        // A failed download still runs the share; the image keeps only its url.
                        main.post(task);
                    }
                });
    }

    private static ShareImage imageOf(BaseShareParam param) {
        if (param instanceof ShareParamImage) {
            return ((ShareParamImage) param).getImage();
        } else if (param instanceof ShareParamWebPage) {
            return ((ShareParamWebPage) param).getThumb();
        } else if (param instanceof ShareParamMinProgram && ((ShareParamMinProgram) param).getMinProgram() != null) {
            return ((ShareParamMinProgram) param).getMinProgram().getImage();
        }
        return null;
    }

    /**
     * decode does not use options; only buildThumbData reads them.
     */
    public Bitmap decode(ShareImage image, DecodeOptions options) {
        if (image == null) {
            return null;
        }
        if (image.isBitmapImage()) {
            return image.getBitmap();
        }
        if (image.isLocalImage()) {
            return BitmapFactory.decodeFile(image.getLocalPath());
        }
        if (image.isResImage()) {
            return BitmapFactory.decodeResource(context.getResources(), image.getResId());
        }
        // A default resource id of 0 or less means there is no default, and null is returned.
        if (configuration != null && configuration.getDefaultShareImage() > 0) {
            return BitmapFactory.decodeResource(context.getResources(), configuration.getDefaultShareImage());
        }
        return null;
    }

    /**
     * JPEG bytes of the image scaled into the options' size, lowering the quality until they fit
     * in maxBytes. Null when no image can be decoded.
     */
    public byte[] buildThumbData(ShareImage image, int maxBytes, DecodeOptions options) {
        Bitmap bitmap = decode(image, options);
        if (bitmap == null) {
            return null;
        }
        if (options != null && options.reqWidth > 0 && options.reqHeight > 0) {
            // One factor for both sides keeps the aspect ratio. For example, a 600x400 bitmap with
            // 150x150 requested gives min(0.25, 0.375) = 0.25, so the result is 150x100.
            float scale = Math.min(options.reqWidth / (float) bitmap.getWidth(), options.reqHeight / (float) bitmap.getHeight());
            // This only shrinks: a bitmap already inside the box is kept as is, and max(1, ...)
            // keeps each side at least one pixel.
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
        }
        // Tries qualities 90, 80 and so on down to 10, at most nine compressions. The bytes from
        // quality 10 are returned even if they are still above maxBytes.
        int quality = 90;
        byte[] data;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 10;
        } while (data.length > maxBytes && quality > 0);
        return data;
    }
}
