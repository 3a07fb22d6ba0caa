package com.bilibili.lib.image;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.decoder.DecodeException;
import com.facebook.imagepipeline.decoder.ImageDecoder;

import common.BitmapDecoder;
import common.ByteMatcher;
import common.DecodedBitmap;
import common.DecodedImage;
import common.FixedImageQuality;
import common.FormatType;
import common.ImageLog;
import common.ImageQuality;
import common.PipelineFactory;
import common.RawImage;

public final class HeifSupport {
    static class HeifFormatProvider implements FormatType.Checker {
        public static final FormatType HEIF_TYPE = new FormatType("HEIF", "heic");
        private static final String[] HEIF_BRANDS = {"ftypmif1", "ftypmsf1", "ftypheic", "ftypheix", "ftyphevc", "ftyphevx"};

        // Looks for one of the known HEIF brands in the header bytes.
        static boolean isHeif(final byte[] boxHeader, final int headerSize) {
            // A header shorter than 8 bytes is never HEIF.
            if (headerSize < 8) {
                return false;
            }

            // check box length
            final int boxLen = boxHeader[3];
            // Byte 3 is a signed Java byte, so values of 128 and above read as negative and are
            // rejected along with lengths under 8.
            if (boxLen < 8) {
                return false;
            }

            // Each brand is "ftyp" plus the brand code and may appear anywhere in the array.
            for (String brand : HEIF_BRANDS) {
                byte[] brandArray = ByteMatcher.asciiBytes(brand);
                if (ByteMatcher.indexOf(boxHeader, boxHeader.length, brandArray, brandArray.length) > -1) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public FormatType detect(byte[] bytes, int i) {
            return isHeif(bytes, i) ? HEIF_TYPE : FormatType.UNKNOWN;
        }

        @Override
        public int getHeaderSize() {
            // 24 header bytes are asked for; isHeif needs at least 8 of them.
            return 24;
        }

        static ImageDecoder createDecoder() {
            return HeifSupport.HeifFormatProvider::decodeHeif;
        }

        /**
         * Only HEIF_TYPE is decoded. Any other format reaches the throw at the end, outside the
         * try, so it is not wrapped twice.
         */
        private static DecodedImage decodeHeif(final RawImage imageref, final int i,
                                               final ImageQuality qualityInfo, ImageDecodeOptions options) {
            final FormatType imageFormat = imageref.getFormat();
            try {
                if (imageFormat == HEIF_TYPE) {
                    BitmapDecoder decoder = PipelineFactory.getInstance().getBitmapDecoder();
                    ImageLog.info("HEIF", "Try decoding HEIF image..");
                    final CloseableReference<Bitmap> bitmap =
                            decoder.decode(imageref, options.f, null);
                    try {
                        return new DecodedBitmap(bitmap,
                                FixedImageQuality.DEFAULT,
                                imageref.getRotationAngle(),
                                imageref.getExifOrientation());
                    } finally {
                        // Closed in finally, even if the DecodedBitmap constructor throws.
                        bitmap.close();
                    }
                }
            } catch (Throwable t) {
                ImageLog.error("HEIF", "Failure decoding HEIF image " + t.getMessage());
                throw new DecodeException("Decode heif failed", t, imageref);
            }
            throw new DecodeException("Unsupported image format in this decoder: " + imageFormat, imageref);
        }

        static FormatType.Checker create() {
            return new HeifFormatProvider();
        }
    }
}
