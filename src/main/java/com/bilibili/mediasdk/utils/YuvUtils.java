/*
 * Converts a packed RGBA buffer into a planar I420 buffer for the software encoder, with an
 * optional clockwise quarter-turn. rgba must hold width*height*4 bytes, and i420 must hold at
 * least outW*outH*3/2 bytes. Each output pixel is mapped back to its source pixel, so rotating
 * needs no extra buffer.
 */
package com.bilibili.mediasdk.utils;

/**
 * Colour conversion for the software encoder.
 */
public final class YuvUtils {
    private YuvUtils() {
    }

    /**
     * RGBA (width x height) to I420, turned clockwise by rotation degrees (0, 90, 180 or 270;
     * others count as 0). For 90 and 270 the I420 frame is height x width. BT.601 limited range.
     */
    public static void RgbaToI420(byte[] rgba, byte[] i420, int width, int height, int rotation) {
        boolean swap = rotation == 90 || rotation == 270;
        int outW = swap ? height : width;
        int outH = swap ? width : height;
        int ySize = outW * outH;
        int uOffset = ySize;
        // The planes follow one another: Y takes outW*outH bytes, then U and V take a quarter of
        // that each.
        int vOffset = ySize + ySize / 4;
        for (int oy = 0; oy < outH; oy++) {
            for (int ox = 0; ox < outW; ox++) {
                int sx;
                int sy;
                switch (rotation) {
                    case 90:
                        // For 90, output (0,0) reads source (0, height-1), so the bottom-left
                        // source corner lands top-left.
                        sx = oy;
                        sy = height - 1 - ox;
                        break;
                    case 180:
                        sx = width - 1 - ox;
                        sy = height - 1 - oy;
                        break;
                    case 270:
                        sx = width - 1 - oy;
                        sy = ox;
                        break;
                    default:
                        sx = ox;
                        sy = oy;
                        break;
                }
                int p = (sy * width + sx) * 4;
                int r = rgba[p] & 0xff;
                int g = rgba[p + 1] & 0xff;
                int b = rgba[p + 2] & 0xff;
                // This is BT.601 in fixed point: white (255,255,255) gives (56100+128)>>8 = 219,
                // plus 16 = 235, and black gives 16.
                i420[oy * outW + ox] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma takes the top-left pixel of each 2x2 block as it is, without averaging.
                if ((ox & 1) == 0 && (oy & 1) == 0) {
                    int c = (oy / 2) * (outW / 2) + ox / 2;
                    i420[uOffset + c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    i420[vOffset + c] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
