/*
 * Copies the image at a URL into a target file by letting the Fresco pipeline fetch and decode it,
 * then reading the encoded bytes back out of Fresco's main disk cache. downloadTo reports onStart
 * at once and subscribes to the fetch. On a result, it looks up the disk-cache entry under the
 * same URL's encoded cache key and copies that file over the target. If the entry is not a plain
 * file, the work passes to an ImageDownloadTask with the same callback; a null result, a copy
 * error or a fetch failure ends in onFailed with the URL.
 */
package app.common;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import tv.danmaku.android.log.BLog;

/**
 * 定制fresco的下载行为
 */
class FrescoImageDownloader extends BaseImageDownloader {

    @Override
    protected void downloadTo(final String url, final String target, final ImageDownloader.DownloadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        DataSource<CloseableReference<CloseableImage>> result =
                Fresco.getImagePipeline().fetchDecodedImage(
                        imageRequest, /*callerContext*/ null);
        // CallerThreadExecutor runs the subscriber directly on whichever thread delivers the
        // result, so the file copy below also happens on that thread.
        result.subscribe(new com.facebook.datasource.BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                CloseableReference<CloseableImage> imageRef = dataSource.getResult();
                if (imageRef != null) {
                    // The decoded bitmap itself is never used, so it is released before the
                    // disk-cache lookup rather than held while copying.
                    CloseableReference.closeSafely(imageRef);
                    final ImageRequest requestBuilder = ImageRequest.fromUri(url);
                    // The key comes from a new request for the same URL with a null caller
                    // context, so it is derived the same way as for the fetch above.
                    final CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                            .getEncodedCacheKey(requestBuilder, null);
                    final BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(cacheKey);
                    // instanceof is also false for null, so a missing cache entry falls back to
                    // ImageDownloadTask too; that task gets the same callback, and onStart has
                    // already fired once.
                    if (!(resource instanceof FileBinaryResource)) {
                        BLog.d("BShare.fresco", "onNewResultImpl wrong resource type, start download with default task");
                        ImageDownloadTask downloadTask = new ImageDownloadTask(url,target,callback);
                        downloadTask.start();
                        return;
                    }

                    final File cacheFile = ((FileBinaryResource) resource).getFile();
                    try {
                        // REPLACE_EXISTING overwrites any file already at target; the cache file
                        // stays in place.
                        Files.copy(cacheFile.toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
                        if (callback != null) {
                            callback.onSuccess(target);
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    BLog.d("BShare.fresco", "onNewResultImpl null result");
                }
                BLog.d("BShare.fresco", "onNewResultImpl: failed");
                if (callback != null) {
                    callback.onFailed(url);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                BLog.d("BShare.fresco", "onFailureImpl");
                if (callback != null) {
                    callback.onFailed(url);
                }
            }
        }, CallerThreadExecutor.getInstance());
    }
}
