/*
 * Computes output video sizes for editing. Width is rounded up to a multiple of 4 and height to a
 * multiple of 2. A target aspect ratio is fitted inside a source frame. The AVC decoder is probed
 * for whether it accepts a given resolution.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Range;

import com.bilibili.bbq.editor.videoeditor.editdata.Size;

import tv.danmaku.android.log.BLog;

/**
 * Generate the final edit resolution
 */
public class VideoResolutionUtil {

    public static Size createAlignedSize(int width, int height, boolean needAdjustSize) throws IllegalArgumentException {
        // Zero in either dimension is rejected with IllegalArgumentException before any rounding.
        if (width == 0 || height == 0) {
            BLog.e("illegal param : width==0 || height==0");
            throw new IllegalArgumentException("IllegalArgumentException");
        }
        // 宽按4对齐，高按2对齐
        Size size = new Size(width,height);
        // Adding 3 and clearing the two low bits rounds up to a multiple of 4, so 1081 becomes
        // 1084 and 1080 stays 1080. Height uses 1 and one bit the same way, so 607 becomes 608.
        size.setWidth((width + 0x03) & ~0x03);
        size.setHeight((height + 0x01) & ~0x01);
        return size;
    }
    /**
     * Returns the largest size with the given width-to-height ratio that fits inside width ×
     * height, or null for a zero ratio.
     */
    public static Size adjustResolutionByRatio(int width, int height, float ratio) {
        BLog.e("adjustResolutionByRatio before w:" + width + " h:" + height);
        if (ratio == 0) return null;
        // The first candidate keeps the full width and derives the height, falling back to full
        // height when that overflows. For example, 1920 × 1080 at ratio 1.0 gives 1080 × 1080.
        int keepW = width;
        int keepH = (int)(width / ratio);
        if (keepH > height) {
            keepH = height;
            keepW = (int)(height * ratio);
        }

        // The second candidate starts from full height and shrinks when the derived width
        // overflows; int casts truncate both candidates.
        int keepW2 = (int)(height * ratio);
        int keepH2 = height;
        if (keepW2 > width) {
            keepW2 = width;
            keepH2 = (int)(width / ratio);
        }

        int size1 = keepW * keepH;
        int size2 = keepW2 * keepH2;
        // The larger area wins, and a tie keeps the first candidate.
        if (size1 >= size2) {
            keepW2 = keepW;
            keepH2 = keepH;
        }

        BLog.e("adjustResolutionByRatio after w:" + keepW2 + " h:" + keepH2);
        return new Size(keepW2, keepH2);

    }

    /*
     * check video support...
     */
    public static int checkDecoderSupport(int mVideoWidth, int mVideoHeight) {
        // Returns 0 when the AVC decoder's width and height ranges both contain the size. Returns
        // -1 when either doesn't or a range is null. Returns -2 below Lollipop or when querying
        // the codec throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodec mediaCodec = null;
            MediaCodecInfo codecInfo;
            MediaCodecInfo.VideoCapabilities videoCapabilities;
            Range<Integer> videoWidthRange;
            Range<Integer> videoHeightRange;
            try {
                // A decoder is created only to read its capabilities, and the finally block
                // releases it on success or failure before the ranges are compared.
                mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                codecInfo = mediaCodec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                videoCapabilities = capabilities.getVideoCapabilities();
                videoWidthRange = videoCapabilities.getSupportedWidths();
                videoHeightRange = videoCapabilities.getSupportedHeights();
            } catch (Exception e) {
                e.printStackTrace();
                return -2; // ignore it...
            } finally {
                if (mediaCodec != null) {
                    mediaCodec.release();
                }
            }

            if (videoWidthRange != null && videoHeightRange != null) {
                if (videoWidthRange.contains(mVideoWidth) && videoHeightRange.contains(mVideoHeight)) {
                    return 0;
                } else {
                    return -1;
                }
            }
            return -1;
        }
        return -2;
    }
    
}
