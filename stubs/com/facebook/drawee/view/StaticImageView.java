// Stand-in for the StaticImageView of the app maker's Fresco fork (not served): a SimpleDraweeView
// that asks for the image at the size it is shown, through the thumbnail resizer that ImageLoader sets.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import app.common.ImageResizer;

public class StaticImageView extends SimpleDraweeView {

    private static Supplier<Boolean> qualitySupplier;
    private static Supplier<ImageResizer> thumbnailSupplier;
    private static Context appContext;

    public StaticImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public StaticImageView(Context context) {
        super(context);
    }

    public StaticImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether high quality images are wanted (else thumbnails are asked at half size). */
    public static void setQualitySupplier(Supplier<Boolean> supplier) {
        qualitySupplier = supplier;
    }

    public static void setThumbnailSupplier(Supplier<ImageResizer> supplier) {
        thumbnailSupplier = supplier;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        setImageURI(uri, callerContext, null);
    }

    public void setImageURI(Uri uri, Object callerContext, ControllerListener listener) {
        setController(Fresco.newDraweeControllerBuilder()
                .setCallerContext(callerContext)
                .setUri(resize(uri))
                .setControllerListener(listener)
                .setOldController(getController())
                .build());
    }

    /** Network images are asked at the view's size when a resizer is set and the size is known. */
    private Uri resize(Uri uri) {
        Supplier<ImageResizer> supplier = thumbnailSupplier;
        ImageResizer resizer = supplier == null ? null : supplier.get();
        if (uri == null || resizer == null || getWidth() <= 0 || getHeight() <= 0
                || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            return uri;
        }
        boolean high = qualitySupplier == null || Boolean.TRUE.equals(qualitySupplier.get());
        int scale = high ? 1 : 2;
        String url = resizer.resize(ImageResizer.ResizeParams.create(uri.toString(),
                getWidth() / scale, getHeight() / scale, true));
        return url == null ? uri : Uri.parse(url);
    }
}
