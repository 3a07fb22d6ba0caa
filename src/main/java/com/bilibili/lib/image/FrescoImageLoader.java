/*
 * Adapts the ImageLoader API to Fresco. initWithConfig must run first: it builds the pipeline
 * config (network fetcher, Java-memory buffers, WebP, HEIF decoder, executors, disk cache) and
 * initializes Fresco and StaticImageView. The load methods then hand URIs to Drawee views.
 * StaticImageView targets go through setImageURI, while other Drawee views get a new controller
 * that is given the old one. Static helpers turn pipeline images into Drawables or flatten an
 * animated image's preview frame into a smaller static bitmap.
 */
package com.bilibili.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.view.StaticImageView;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;

public class FrescoImageLoader extends ImageLoader {
    /**
     * Set by initWithConfig and null until then.
     */
    private ImagePipelineConfig imagePipeline;

    public static String buildResUri(String packageName, int resId) {
        return "res://" + packageName + "/" + resId;
    }

    @Override
    public String buildAssetUri(String name) {
        return "asset://android_asset/" + name;
    }

    @Override
    public void loadResource(int resId, ImageView target) {
        if (!(target instanceof SimpleDraweeView)) {
            target.setImageResource(resId);
        } else {
            String resourceUri = buildResUri(target.getContext().getPackageName(), resId);
            load(resourceUri, target);
        }
    }

    @Override
    public void load(String url, ImageView target) {
        if (!(target instanceof SimpleDraweeView)) {
            // IllegalAccessError is an Error, so callers' catch (Exception) blocks do not catch
            // it.
            throw new IllegalAccessError("ssss1");
        }
        // A null or empty url passes a null URI to the view.
        target.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    @Override
    public void loadWithOptions(String url, ImageView target, ImageDisplayOptions options) {
        if (!(target instanceof SimpleDraweeView)) {
            throw new IllegalAccessError("ssss2");
        }
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) target;
        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        // With null options or a null hierarchy, the hierarchy is left as is but the URI below is
        // still loaded.
        if (options != null &&hierarchy != null) {
            int placeholderRes = options.getPlaceholderRes();
            // For each resource field, 0 means unset, and any other value is used as a resource
            // id.
            if (placeholderRes != 0) {
                hierarchy.setPlaceholderImage(placeholderRes);
            }
            int failureRes = options.getFailureRes();
            if (failureRes != 0) {
                // From Lollipop on, the drawable is resolved through the target's context; older
                // versions pass the raw id to the hierarchy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    hierarchy.setFailureImage(ContextCompat.getDrawable(target.getContext(), failureRes));
                } else {
                    hierarchy.setFailureImage(failureRes);
                }
            }
            // Hierarchy settings stay on the view, so a zero fade or an earlier placeholder
            // carries over to later loads that don't set them again.
            if (options.getFadeDisabled()) {
                hierarchy.setFadeDuration(0);
            }

            int backgroundRes = options.getBackgroundRes();
            if (backgroundRes != 0) {
                hierarchy.setBackgroundImage(ContextCompat.getDrawable(target.getContext(), backgroundRes));
            }
        }

        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);

        // StaticImageView takes the URI directly and ignores autoPlay. Other Drawee views get a
        // fresh controller, with autoPlay false when options are null.
        if (target instanceof StaticImageView) {
            target.setImageURI(uri);
        } else {
            boolean autoPlay = options != null ? options.getAutoPlay() : false;
            simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(simpleDraweeView.getController())
                .setUri(uri)
                .setAutoPlayAnimations(autoPlay)
                .build());
        }
    }

    @Override
    public void loadWithListener(String url, final ImageView target, final ImageLoadListener l) {
        // Only StaticImageView targets report to the listener; any other target just receives the
        // URI and l is never called.
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        if (target instanceof StaticImageView) {
            StaticImageView imageView = (StaticImageView) target;
            // A new callback per load holds the listener, the url and a weak reference to the
            // view.
            ImageLoadCallback callback = new ImageLoadCallback();
            callback.bind(l, url, target);
            imageView.setImageURI(uri, null, callback);
        } else {
            target.setImageURI(uri);
        }
    }

    @Override
    public void init() {
        // Any exception from clearing caches is swallowed, and a garbage collection is requested
        // either way.
        try {
            Fresco.getImagePipeline().clearMemoryCaches();
        } catch (Exception ex) {
            // do nothing.
        }
        System.gc();
    }

    @Override
    public void loadFile(File file, SimpleDraweeView target,
                         com.facebook.imagepipeline.common.ResizeOptions size) {
        // A null file yields a null URI. size must be non-null: a 400×300 size sets the aspect
        // ratio to 400/300 ≈ 1.33.
        Uri uri = (file == null) ? null : Uri.parse("file://" + file.getAbsolutePath());
        target.setAspectRatio(size.width / (float) size.height);
        // StaticImageView ignores the resize options. Other views get an ImageRequest that carries
        // them.
        if (target instanceof StaticImageView) {
            ((StaticImageView) target).setImageURI(uri);
        } else {
            ImageRequestBuilder locator = ImageRequestBuilder.newBuilderWithSource(uri);
            ImageRequest request = locator.setResizeOptions(size).build();
            target.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(target.getController())
                .setImageRequest(request)
                .build());
        }
    }

    @Override
    public void loadWithPlaceholder(String url, ImageView target, int res) {
        // res becomes the failure image and no placeholder is set. loadWithOptions is then called,
        // so the target must be a SimpleDraweeView.
        ImageDisplayOptions opts = new ImageDisplayOptions();
        opts.setFailureRes(res);
        opts.setAutoPlay(true);

        loadWithOptions(url, target, opts);
    }


    @Override
    public void initWithConfig(final Context context, LoaderConfig config) {
        // The decode and background pools are sized from pooledByteBufferFactory.getFlexByteArrayPoolMaxNumThreads().
        final PoolFactory pooledByteBufferFactory = new PoolFactory(PoolConfig.newBuilder().build());
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
            .setNetworkFetcher(ImageNetworkFetcher.getInstance())
            .setDownsampleEnabled(true)
            .setPoolFactory(pooledByteBufferFactory)
            // Bytes stay in Java memory and no native code runs: the host has no native imagepipeline library.
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .experiment()
            .setNativeCodeDisabled(true)
            .experiment()
            .setWebpSupportEnabled(true)
            .setExecutorSupplier(new FrescoExecutorSupplier(pooledByteBufferFactory.getFlexByteArrayPoolMaxNumThreads()));
        // The lambda runs each time the disk cache asks for its base directory, so the external or
        // internal choice is made then.
        com.facebook.common.internal.Supplier<File> s = () -> getDiskCacheDir(context);
        // disk cache limits: 100 MB, 60 MB, 20 MB
        builder.setMainDiskCacheConfig(com.facebook.cache.disk.DiskCacheConfig.newBuilder(context)
            .setBaseDirectoryPathSupplier(s)
            .setBaseDirectoryName("ImagePipeLine")
            .setMaxCacheSize(104857600L)
            .setMaxCacheSizeOnLowDiskSpace(62914560L)
            .setMaxCacheSizeOnVeryLowDiskSpace(20971520L)
            .build());
        // Registers a HEIF decoder next to Fresco's built-in formats.
        builder.setImageDecoderConfig(com.facebook.imagepipeline.decoder.ImageDecoderConfig.newBuilder()
                .addDecodingCapability(HeifSupport.HeifFormatProvider.HEIF_TYPE,
                        HeifSupport.HeifFormatProvider.create(),
                        HeifSupport.HeifFormatProvider.createDecoder())
                .build());
        // The config must be built and Fresco initialized before StaticImageView is set up. Its
        // quality and thumbnail suppliers are set before its own initialize call.
        imagePipeline = builder.build();
        Fresco.initialize(context, imagePipeline);
        StaticImageView.setQualitySupplier(config.getEnabledSupplier());
        StaticImageView.setThumbnailSupplier(config.getOptionsSupplier());
        StaticImageView.initialize(context);
    }

    /**
     * Prefers the external cache directory. If that throws or returns null, as when external
     * storage is unavailable, the internal cache directory is used.
     */
    private static File getDiskCacheDir(Context context) {
        File cacheDir = null;
        try {
            cacheDir = context.getApplicationContext().getExternalCacheDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cacheDir == null) {
            cacheDir = context.getApplicationContext().getCacheDir();
        }
        return cacheDir;
    }

    @Override
    public void resume() {
        // Works on the global Fresco pipeline, so Fresco must already be initialized by
        // initWithConfig.
        Fresco.getImagePipeline().resume();
    }

    @Override
    public void pause() {
        Fresco.getImagePipeline().pause();
    }

    /**
     * Static bitmaps become BitmapDrawables, wrapped in OrientedDrawable unless the rotation is 0
     * or -1. Animated images use Fresco's animated drawable factory. Anything else, including a
     * null image or an animated image for which no drawable is produced, throws
     * UnsupportedOperationException.
     */
    public static Drawable toDrawable(Context context, CloseableImage image) {
        if (image instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
            Drawable underlyingDrawable = toBitmapDrawable(context, closeableStaticBitmap.getUnderlyingBitmap());
            if (closeableStaticBitmap.getRotationAngle() != 0 && closeableStaticBitmap.getRotationAngle() != -1) {
                underlyingDrawable = new com.facebook.drawee.drawable.OrientedDrawable(underlyingDrawable,
                        closeableStaticBitmap.getRotationAngle());
            }

            return underlyingDrawable;
        }
        if (image instanceof CloseableAnimatedImage) {
            DrawableFactory factory = Fresco.getImagePipelineFactory().getAnimatedDrawableFactory(context);
            if (factory != null) {
                Drawable drawable = factory.createDrawable(image);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        throw new UnsupportedOperationException("Unrecognized image class: " + image);
    }

    /**
     * Returns null for null or non-animated images. Width is halved until it is at most 720, and
     * height until it is at most 1080, independently. The height is then capped at width×h/w. For
     * 2000×1500, width goes 2000→1000→500 and height 1500→750; the cap of 500×0.75=375 gives
     * 500×375. For 600×2400, width stays 600, height becomes 600, and the cap of 2400 leaves
     * 600×600, so the aspect ratio is not kept.
     */
    public static com.facebook.common.references.CloseableReference<CloseableImage> toBitmapReference(CloseableImage image) {
        if (image != null && image instanceof CloseableAnimatedImage) {
            CloseableAnimatedImage closeableAnimatedImage = (CloseableAnimatedImage) image;
            AnimatedImageResult animatedResult = closeableAnimatedImage.getImageResult();
            AnimatedImage animatedImage = animatedResult.getImage();
            int w = animatedImage.getWidth();
            int h = animatedImage.getHeight();

            // halve the size until it fits into 720x1080
            int preferredWidth = w;
            int preferredHeight = h;
            boolean resized = false;
            while (preferredWidth > 720) {
                preferredWidth = preferredWidth >> 1;
                resized = true;
            }
            while (preferredHeight > 1080) {
                preferredHeight = preferredHeight >> 1;
                resized = true;
            }

            float ratioWidth = (float) h / (float) w;
            preferredHeight = Math.min(preferredHeight, (int)(preferredWidth * ratioWidth));

            // The preview frame is rendered at the full w×h first and only scaled afterwards.
            Bitmap bitmap = renderFrame(animatedResult, animatedImage, w, h);
            return com.facebook.common.references.CloseableReference.of(toCloseableImage(preferredWidth, preferredHeight, resized, bitmap));
        }

        return null;
    }

    private static Bitmap renderFrame(AnimatedImageResult animatedResult,
                                      AnimatedImage animatedImage, int w, int h) {
        // An ARGB_8888 bitmap the size of the image is cleared with SRC mode, so the frame is
        // drawn over fully transparent pixels.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

        animatedImage.getFrame(animatedResult.getFrameForPreview()).renderFrame(w, h, bitmap);

        return bitmap;
    }

    /**
     * When resized, a filtered scaled copy replaces the full-size render, which is recycled at
     * once. Otherwise the rendered bitmap is wrapped as is. The result has full quality and
     * rotation 0, and it recycles its bitmap when the reference is closed.
     */
    private static CloseableImage toCloseableImage(int preferredWidth, int preferredHeight, boolean resized, Bitmap renderedBitmap) {
        Bitmap destBitmap = renderedBitmap;
        if (resized) {
            destBitmap = Bitmap.createScaledBitmap(renderedBitmap, preferredWidth, preferredHeight, true);
            renderedBitmap.recycle();
        }

        return new CloseableStaticBitmap(destBitmap, bitmap -> {
            recycleBitmap(bitmap);
        }, ImmutableQualityInfo.FULL_QUALITY, 0);
    }

    private static void recycleBitmap(Bitmap bitmap) {
        // Skips bitmaps that are already recycled, so releasing twice does nothing more.
        if (bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
    }

    /**
     * Without a context the drawable gets null Resources and no theme. From Lollipop on, the
     * context theme is applied when the drawable supports it.
     */
    static BitmapDrawable toBitmapDrawable(Context context, Bitmap bitmap) {
        BitmapDrawable drawable;
        if (context != null) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable.canApplyTheme()) {
                drawable.applyTheme(context.getTheme());
            }
        } else {
            drawable = new BitmapDrawable(null, bitmap);
        }

        return drawable;
    }


    /**
     * bind must be called before the controller fires events. The view is held weakly, so
     * listeners may receive null once the view has been collected.
     */
    static class ImageLoadCallback extends com.facebook.drawee.controller.BaseControllerListener<ImageInfo> {
        private ImageLoadListener listener;
        private WeakReference<ImageView> imageViewRef;
        private String imageUrl;

        public void bind(ImageLoadListener l, String url, ImageView view) {
            listener = l;
            imageUrl = url;
            imageViewRef = new WeakReference<>(view);
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
            if (listener != null) {
                listener.onLoadStarted(imageUrl, imageViewRef.get());
            }
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            if (listener != null && imageViewRef != null) {
                ImageView view = imageViewRef.get();
                // Only bitmap results pass a Bitmap; other image kinds, such as animations, report
                // completion with a null bitmap.
                if (imageInfo != null && imageInfo instanceof CloseableBitmap) {
                    CloseableBitmap closeableImage = (CloseableBitmap) imageInfo;
                    Bitmap bitmap = closeableImage.getUnderlyingBitmap();
                    listener.onLoadComplete(imageUrl, view, bitmap);
                } else {
                    listener.onLoadComplete(imageUrl, view, (Bitmap) null);
                }
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            if (listener != null) {
                // A null throwable is reported with an empty message.
                listener.onLoadFailed(imageUrl, imageViewRef.get(), throwable != null ?throwable.getMessage() : "");
            }
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            super.onIntermediateImageFailed(id, throwable);
        }

        @Override
        public void onRelease(String id) {
            super.onRelease(id);
        }
    }

}
