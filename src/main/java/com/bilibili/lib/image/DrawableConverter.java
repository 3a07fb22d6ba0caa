package com.bilibili.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;

/**
 * Turns an image that the pipeline decoded into a drawable to show, or an animated one into its
 * first frame.
 */
public final class DrawableConverter {

    /** The bitmap of a decoded still image as a drawable, else null. */
    public static Drawable toDrawable(Context context, CloseableImage image) {
        if (image instanceof CloseableBitmap) {
            Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }

    /** The first frame of an animated image as a still image of its own, else null. */
    public static CloseableReference<CloseableImage> toBitmapReference(CloseableImage image) {
        if (image instanceof CloseableAnimatedImage) {
            CloseableReference<Bitmap> frame = ((CloseableAnimatedImage) image).getImageResult().getPreviewBitmap();
            if (frame != null) {
                try {
                    return CloseableReference.<CloseableImage>of(
                            new CloseableStaticBitmap(frame, ImmutableQualityInfo.FULL_QUALITY, 0));
                } finally {
                    CloseableReference.closeSafely(frame);
                }
            }
        }
        return null;
    }
}
