/*
 * Recognises HEIF headers and decodes HEIF images for the Fresco pipeline. HeifFormatProvider is
 * the format checker: determineFormat returns HEIF_TYPE when a known brand string appears in the
 * header bytes. createDecoder supplies an ImageDecoder that sends images tagged HEIF_TYPE to the
 * pipeline's platform decoder and wraps the bitmap in a CloseableStaticBitmap. A decoding failure
 * or any other format ends in a DecodeException.
 */
package com.bilibili.lib.image;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.decoder.DecodeException;
import com.facebook.imagepipeline.decoder.ImageDecoder;

import com.facebook.common.logging.FLog;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatCheckerUtils;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.platform.PlatformDecoder;

public final class HeifSupport {
    static class HeifFormatProvider implements ImageFormat.FormatChecker {
        public static final ImageFormat HEIF_TYPE = new ImageFormat("HEIF", "heic");
        /**
         * Each entry is the ASCII box type "ftyp" followed by a four-character brand, so a hit
         * needs both together.
         */
        private static final String[] HEIF_BRANDS = {"ftypmif1", "ftypmsf1", "ftypheic", "ftypheix", "ftyphevc", "ftyphevx"};

        // Looks for one of the known HEIF brands in the header bytes.
        static boolean isHeif(final byte[] boxHeader, final int headerSize) {
            // Fewer than 8 bytes cannot hold a 4-byte box size plus a 4-byte box type.
            if (headerSize < 8) {
                return false;
            }

            // check box length
            final int boxLen = boxHeader[3];
            if (boxLen < 8) {
                return false;
            }

            for (String brand : HEIF_BRANDS) {
                byte[] brandArray = ImageFormatCheckerUtils.asciiBytes(brand);
                // The pattern is searched over the whole array, up to boxHeader.length rather than
                // headerSize, and a match at any offset counts.
                if (ImageFormatCheckerUtils.indexOfPattern(boxHeader, boxHeader.length, brandArray, brandArray.length) > -1) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public ImageFormat determineFormat(byte[] bytes, int i) {
            return isHeif(bytes, i) ? HEIF_TYPE : ImageFormat.UNKNOWN;
        }

        @Override
        public int getHeaderSize() {
            return 24;
        }

        static ImageDecoder createDecoder() {
            return HeifSupport.HeifFormatProvider::decodeHeif;
        }

        private static CloseableImage decodeHeif(final EncodedImage imageref, final int i,
                                               final QualityInfo qualityInfo, ImageDecodeOptions options) {
            final ImageFormat imageFormat = imageref.getImageFormat();
            try {
                // Any other format skips this block and reaches the unsupported-format throw
                // below, which lies outside the catch.
                if (imageFormat == HEIF_TYPE) {
                    PlatformDecoder decoder = ImagePipelineFactory.getInstance().getPlatformDecoder();
                    FLog.i("HEIF", "Try decoding HEIF image..");
                    final CloseableReference<Bitmap> bitmap =
                            decoder.decodeFromEncodedImage(imageref, options.bitmapConfig, null);
                    // The local bitmap reference is closed in finally whether or not building the
                    // result succeeds; the result is always marked full quality and keeps the
                    // encoded image's rotation and EXIF orientation.
                    try {
                        return new CloseableStaticBitmap(bitmap,
                                ImmutableQualityInfo.FULL_QUALITY,
                                imageref.getRotationAngle(),
                                imageref.getExifOrientation());
                    } finally {
                        bitmap.close();
                    }
                }
            } catch (Throwable t) {
                // Any Throwable raised while decoding is logged and rethrown as a DecodeException
                // carrying the encoded image.
                FLog.e("HEIF", "Failure decoding HEIF image " + t.getMessage());
                throw new DecodeException("Decode heif failed", t, imageref);
            }
            throw new DecodeException("Unsupported image format in this decoder: " + imageFormat, imageref);
        }

        static ImageFormat.FormatChecker create() {
            return new HeifFormatProvider();
        }
    }
}
