/*
 * Draws QR codes and share posters as bitmaps using ZXing and the Android canvas. createQrBitmap
 * encodes text, trims the code to its set cells, paints them black on white and scales the result
 * to the requested size. createPoster draws a QR bitmap above an icon and a nickname and returns
 * null if any step throws.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import app.common.DensityUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrPosterUtils {

    public static Bitmap createQrBitmap(String data, int width, int height) {
        // Null or empty text gives null instead of a code.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, width, height, hints);
            // Cropping to the set cells removes the white border around the encoded code.
            bitMatrix = cropBitMatrix(bitMatrix);
            int cw = bitMatrix.getWidth();
            int ch = bitMatrix.getHeight();
            // Pixels are row-major: cell (x, y) goes to index y * cw + x, opaque black when set
            // and opaque white otherwise.
            int[] pixels = new int[cw * ch];
            for (int y = 0; y < ch; y++) {
                for (int x = 0; x < cw; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * cw + x] = 0xFF000000;
                    } else {
                        pixels[y * cw + x] = 0xFFFFFFFF;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, cw, 0, 0, cw, ch);
            // The cropped code is smaller than requested and is stretched back; for a 300x300
            // request cropped to 264x264, both scale factors are 300 / 264, about 1.14.
            return scaleBitmap(bitmap, height, width);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap scaleBitmap(Bitmap originBitmap, int newHeight, int newWidth) {
        int width = originBitmap.getWidth();
        int height = originBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(originBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 剪枝
     *
     * @param matrix 待剪枝矩阵
     * @return 剪枝后的数据
     */
    private static BitMatrix cropBitMatrix(BitMatrix matrix) {
        // Set cells inside the enclosing rectangle are copied into a new matrix that starts at
        // that rectangle's top-left corner.
        int[] tmpRect = matrix.getEnclosingRectangle();
        int rw = tmpRect[2] + 1;
        int rh = tmpRect[3] + 1;
        BitMatrix cropped = new BitMatrix(rw, rh);
        cropped.clear();
        for (int y = 0; y < rw; y++) {
            for (int x = 0; x < rh; x++) {
                if (matrix.get(tmpRect[0] + y, tmpRect[1] + x))
                    cropped.set(y, x);
            }
        }
        return cropped;
    }

    public static Bitmap createPoster(Context mContext, Bitmap bitmap, String nickname, int icon) {
        Bitmap iconBitmap = null;
        try {
            // The icon resource must be a BitmapDrawable; any other drawable fails the cast, and
            // the method returns null.
            iconBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(icon)).getBitmap();

            int height = bitmap.getHeight() + DensityUtils.dp2px(83);
            int width = bitmap.getWidth();
            Bitmap poster = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(poster);
            Paint paint = new Paint();

            canvas.drawBitmap(bitmap, 0, 0, paint);

            // The icon's right edge sits at the horizontal centre, 26 dp below the code, and the
            // nickname starts 6 dp right of the centre.
            canvas.drawBitmap(iconBitmap, width / 2 - iconBitmap.getWidth(), bitmap.getHeight() + DensityUtils.dp2px(26), paint);

            Typeface font = Typeface.create("宋体", Typeface.BOLD);
            paint.setColor(mContext.getResources().getColor(R.color.white));
            paint.setTypeface(font);
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtils.sp2px(12));
            Rect bounds = new Rect();
            paint.getTextBounds(nickname, 0, nickname.length(), bounds);
            // The text baseline is half of (text height + icon height) below the icon top; a 40 px
            // icon and 14 px text give 27 px.
            int centerY = (bounds.height() + iconBitmap.getHeight()) / 2;
            canvas.drawText(nickname, width / 2 + DensityUtils.dp2px(6),
                    bitmap.getHeight() + DensityUtils.dp2px(26) + centerY, paint);
            canvas.save();
            canvas.restore();
            return poster;
        } catch (Exception e) {
            iconBitmap = null;
            e.getStackTrace();
        }
        return iconBitmap;
    }


}
