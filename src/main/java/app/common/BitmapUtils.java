/*
 * Decodes, downsizes, compresses and saves Android bitmaps for sharing. decodeFile reads the image
 * bounds first and picks a sample size from DecodeOptions. createThumbnail then scales, and for
 * center crop also crops, to the requested size. compressToSize and saveBitmap turn a bitmap into
 * JPEG bytes in memory or on disk. computeScale serves both the sample-size and thumbnail paths,
 * so both follow the same crop-versus-inside rule, and methods given a recycle flag may recycle
 * their input bitmap.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class BitmapUtils {

    /**
     * Compresses the bitmap to JPEG, lowering the quality until the data is at most thumbSize bytes.
     */
    public static byte[] compressToSize(Bitmap bitmapWeChat, int thumbSize, boolean recycle) {
        if (bitmapWeChat == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first pass runs at full quality, and each retry lowers quality from there.
        int options = 100;
        bitmapWeChat.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // 循环判断如果压缩后图片是否大于thumbSize,大于继续压缩
        int baosLength = baos.size();
        while (baosLength > thumbSize && options > 0) {
            baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
            // The step depends on how far over the limit the data is. With thumbSize 32768, 400000
            // bytes is over ten times the limit, so quality drops 30 to 70; 200000 bytes drops it
            // 20; anything smaller drops it 10.
            if (baosLength > thumbSize * 10) {
                options -= 30;
            } else if (baosLength > thumbSize * 5) {
                options -= 20;
            } else {
                options -= 10;
            }
            // Clamping lets the last pass run at quality 0. The loop stops there whatever the
            // size, so the result can still exceed thumbSize.
            options = Math.max(options, 0);
            bitmapWeChat.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            baosLength = baos.size();
        }

        // Recycling happens only after the final compress, because the JPEG bytes already sit in
        // baos.
        if (recycle) bitmapWeChat.recycle();
        byte[] thumb = baos.toByteArray();
        IoUtils.closeQuietly(baos);

        return thumb;
    }

    public static Bitmap decodeUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;

        int size = 1024 * 50;
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            // Returns null instead of decoding when available() reports 50 KiB or more.
            if (in.available() >= size) return null;
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static Bitmap decodeFile(String file, DecodeOptions options) {
        if (TextUtils.isEmpty(file)) return null;

        // DecodeOptions defaults both sizes to -1, so options left untouched decode at full size.
        if (options != null && options.reqWidth > 0 && options.reqHeight > 0) {
            Log.d("BShare.bmpUtil", "start decode file");
            BitmapFactory.Options op = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, op);
            op.inSampleSize = computeSampleSize(op.outWidth, op.outHeight, options);
            op.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel and drops alpha.
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            Log.d("BShare.bmpUtil", "finish decode file");
            return BitmapFactory.decodeFile(file, op);
        } else {
            return BitmapFactory.decodeFile(file);
        }
    }

    private static int computeSampleSize(float outWidth, float outHeight, DecodeOptions options) {
        // computeScale returns target over source, so its inverse is source pixels per target
        // pixel. A 4000x3000 file with a 1000x1000 center-inside request gives 0.25, so scale is
        // 4.
        float scale = 1 / computeScale(outWidth, outHeight, options);
        Log.d("BShare.bmpUtil", String.format("preDecodeFile: fakeScale(%s)", scale));

        int sampleSize;
        if (options.scaleType == 2) {
            // The scale rounds up only when its fraction reaches 0.7 for crop or 0.6 for inside.
            // For scale 2.65, crop gives 2 and inside gives 3.
            sampleSize = scale > 1 && scale % 1 >= 0.7f ? (int) (scale + 1) : (int) scale;
        } else {
            sampleSize = scale > 1 && scale % 1 >= 0.6f ? (int) (scale + 1) : (int) scale;
        }

        // Upscaling (scale below 1) truncates to 0, which is raised to the minimum of 1.
        sampleSize = sampleSize < 1 ? 1 : sampleSize;
        Log.d("BShare.bmpUtil", String.format("preDecodeFile: inSampleSize(%s)", sampleSize));
        return sampleSize;
    }

    private static float computeScale(float outWidth, float outHeight, DecodeOptions options) {
        float result;
        int reqWidth = options.reqWidth;
        int reqHeight = options.reqHeight;
        if (options.scaleType == 2) {
            // CenterCrop
            result = Math.max(reqWidth / outWidth, reqHeight / outHeight);
            Log.d("BShare.bmpUtil", String.format("decodeScale: center_crop, sw(%s) sh(%s) dw(%s) dh(%s), result(%s)", outWidth, outHeight, (float) reqWidth, (float) reqHeight, result));
        } else {
            // CenterInside
            float sw, sh, dw, dh;
            // Matching short side to short side lets a portrait request fit a landscape image.
            // 4000x3000 against 1000x2000 compares 1000/3000 and 2000/4000 and keeps 0.333.
            if (!options.orientationFree) {
                sw = Math.min(outWidth, outHeight);
                sh = Math.max(outWidth, outHeight);

                dw = Math.min(reqWidth, reqHeight);
                dh = Math.max(reqWidth, reqHeight);
            } else {
                sw = outWidth;
                sh = outHeight;

                dw = reqWidth;
                dh = reqHeight;
            }

            result = Math.min(dw / sw, dh / sh);
            Log.d("BShare.bmpUtil", String.format("decodeScale: center_inside, sw(%s) sh(%s) dw(%s) dh(%s), result(%s)", sw, sh, dw, dh, result));
        }
        return result;
    }

    public static Bitmap createThumbnail(Bitmap source, DecodeOptions options, boolean recycle) {
        if (source == null || source.isRecycled()) return null;
        Log.d("BShare.bmpUtil", "start decode thumb");
        float width = source.getWidth();
        float height = source.getHeight();

        float reqWidth = options.reqWidth;
        float reqHeight = options.reqHeight;

        // An exact size match returns the source itself, which stays unrecycled even when recycle
        // is true.
        if (width == reqWidth && height == reqHeight) {
            return source;
        }

        float scale = computeScale(width, height, options);
        width *= scale;
        height *= scale;

        Bitmap scaled;
        if (options.scaleType == 2) {
            // center crop
            scaled = Bitmap.createScaledBitmap(source, (int) (width), (int) (height), false);
            Log.d("BShare.bmpUtil", String.format("decodeThumb: center_crop, create scaled bitmap w(%s) h(%s)", width, height));
            if (scaled == null) {
                return source;
            } else if (recycle && scaled != source) {
                source.recycle();
            }


            // The offsets center the crop. A 1000x1000 request on a 1333x1000 scaled bitmap gives
            // xOffset 166.5, truncated to 166, and yOffset 0.
            float xOffset = Math.max(0, (width - reqWidth) / 2);
            float yOffset = Math.max(0, (height - reqHeight) / 2);

            // Float-to-int truncation can leave the scaled bitmap a pixel smaller than the
            // request, so the crop is clamped to its real size.
            float w = Math.min(reqWidth, scaled.getWidth());
            float h = Math.min(reqHeight, scaled.getHeight());
            Bitmap crop = Bitmap.createBitmap(scaled,
                    (int) xOffset, (int) yOffset, (int) w, (int) h);

            Log.d("BShare.bmpUtil", String.format("decodeThumb: center_crop, crop bitmap xOff(%s) yOff(%s) w(%s) h(%s)", xOffset, yOffset, w, h));

            // 原始bitmap,如果没被回收，释放掉
            if (recycle && !source.isRecycled() && source != crop) {
                source.recycle();
            }
            // The intermediate is freed unless it is the returned crop or the source.
            if (scaled != source && scaled != crop) {
                scaled.recycle();
            }

            return crop;
        } else {
            // center inside
            if (scale >= 1) {
                Log.d("BShare.bmpUtil", String.format("decodeThumb: center_inside, skip create scale bitmap"));
                return source;
            }
            scaled = Bitmap.createScaledBitmap(source, (int) (width), (int) (height), false);
            Log.d("BShare.bmpUtil", String.format("decodeThumb: center_inside, create scaled bitmap w(%s) h(%s)", width, height));
            if (recycle && scaled != source) {
                source.recycle();
            }

            return scaled;
        }
    }

    public static File saveBitmap(Bitmap bitmap, String directory) {
        if (bitmap == null || bitmap.isRecycled()) return null;

        File dirFile = new File(directory);
        // If the directory cannot be created, the method returns null before compressing anything.
        if (!dirFile.exists()) if (!dirFile.mkdirs()) return null;

        // The file name is a random UUID with no extension.
        File bitmapFile = new File(dirFile, UUID.randomUUID().toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(bitmapFile);
            baos.writeTo(fos);
            // Returning inside try still runs finally, so both streams are closed before the
            // caller receives the file.
            return bitmapFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
