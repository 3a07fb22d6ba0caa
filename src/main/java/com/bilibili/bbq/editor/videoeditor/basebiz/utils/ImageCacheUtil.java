/*
 * Collects view and cache helpers. They pre-measure a view from its layout params, compute the hex
 * MD5 of a string, locate the image cache directory, and read the screen width. A formatter
 * delegates to CountFormatter. measureView turns each dimension's layout param into a MeasureSpec
 * and calls measure, reading the parent's measured size for MATCH_PARENT, so the parent should
 * already be measured. getImageCacheDir keeps the resolved directory path in a static field, so
 * later calls skip the lookup.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bilibili.bbq.utils.misc.CountFormatter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 获取设备像素信息、view测量等
 */
public class ImageCacheUtil {

    /**
     * The view must have layout params, and for MATCH_PARENT its parent must be a View, because
     * both are read without checks.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        int width = 0;
        int height = 0;
        int widthSpec = 0;
        int heightSpec = 0;

        switch (p.width) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                // Margins are subtracted only when the parent is a vertical LinearLayout. For
                // example, a 1080 px parent with 16 px left and right margins gives 1048.
                if (view.getParent() instanceof LinearLayout
                        && ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.VERTICAL) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    width = ((View) view.getParent()).getMeasuredWidth() - lp.leftMargin - lp.rightMargin;
                } else {
                    width = ((View) view.getParent()).getMeasuredWidth();
                }
                widthSpec = View.MeasureSpec.EXACTLY;
                break;
            // WRAP_CONTENT becomes UNSPECIFIED with size 0, letting the view report its own
            // desired size.
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                width = 0;
                widthSpec = View.MeasureSpec.UNSPECIFIED;
                break;
            // Any fixed pixel size is measured exactly at that value.
            default:
                width = p.width;
                widthSpec = View.MeasureSpec.EXACTLY;
                break;
        }

        switch (p.height) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                // Height mirrors the width logic, subtracting top and bottom margins only inside a
                // horizontal LinearLayout.
                if (view.getParent() instanceof LinearLayout
                        && ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.HORIZONTAL) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    height = ((View) view.getParent()).getMeasuredHeight() - lp.topMargin - lp.bottomMargin;
                } else {
                    height = ((View) view.getParent()).getMeasuredHeight();
                }
                heightSpec = View.MeasureSpec.EXACTLY;
                break;
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                height = 0;
                heightSpec = View.MeasureSpec.UNSPECIFIED;
                break;
            default:
                height = p.height;
                heightSpec = View.MeasureSpec.EXACTLY;
                break;
        }
        int w = View.MeasureSpec.makeMeasureSpec(width, widthSpec);
        int h = View.MeasureSpec.makeMeasureSpec(height, heightSpec);
        view.measure(w, h);
    }


    /**
     * Returns the lowercase 32-character hex MD5 of the string's UTF-8 bytes, or an empty string
     * if MD5 or UTF-8 is unavailable.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes("UTF-8"));
            hash = digest.digest();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Bytes below 0x10 get a leading zero so each byte takes exactly two hex digits; for
            // example, 0x0A becomes "0a", not "a".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
            } else {
                hex.append(Integer.toHexString(b & 0xFF));
            }
        }
        return hex.toString();
    }

    /**
     * Absolute path of the cache directory, empty until the first successful lookup; after that,
     * getImageCacheDir returns a new File for it without touching the disk.
     */
    private static String cacheDirPath = "";

    /*
     * 获取缓存路径
     * @return File对象，路径
     */
    public static File getImageCacheDir(Context context) {
        if (!TextUtils.isEmpty(cacheDirPath)) {
            return new File(cacheDirPath);
        }
        File cacheFile = null;
        try {
            // The external cache is preferred, and the internal cache dir is used when
            // getExternalCacheDir returns null.
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null)
                cacheDir = context.getCacheDir();
            cacheFile = new File(cacheDir, "VideoImgCache");
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the method returns null and leaves the stored path empty, so the
            // next call tries again.
            cacheFile = null;
        }
        if (cacheFile != null) {
            cacheDirPath = cacheFile.getAbsolutePath();
        }
        return cacheFile;
    }

    /**
     * Reads widthPixels from the current display metrics on every call, unlike DisplayUtil, which
     * keeps the first value.
     */
    public static int getWidthPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width;
    }

    @SuppressLint("DefaultLocale")
    public static String formatSize(long size) {
        return CountFormatter.formatMillis(size);
    }

}
