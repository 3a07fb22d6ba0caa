/*
 * Backs the QR screen: it builds the card item, renders the card view into a poster saved as a
 * JPEG in the public DCIM Camera folder, and routes shares to interceptors. Sharing passes through
 * performShare, registerHandlers, shareWith, dispatchShare and dispatchToHandler. The Bundle comes
 * from the caller's callback, and the first handler that accepts the mode does the sharing. Saving
 * reports back through SaveCallback from a Runnable posted to the view, so results arrive on the
 * UI thread.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.bilibili.bbq.share.qrcode.bean.QrCodeShareBean;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.utils.misc.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class QrCodePresenterImpl extends QrCodePresenter<QrCodeShareBean> {

    private static final String TAG = "asg";

    /**
     * Filled by registerHandlers on first use and searched in order by dispatchToHandler.
     */
    private List<ShareInterceptor> shareHandlers = new ArrayList<>();

    @Override
    public void bindView(final View contentContainer, final SaveCallback callback) {
        // Posting runs the capture later on the UI thread, after the messages already queued
        // there.
        contentContainer.post(new Runnable() {
            @Override
            public void run() {
                contentContainer.setDrawingCacheEnabled(true);
                contentContainer.buildDrawingCache();
                Bitmap qrCodeBitmap = contentContainer.getDrawingCache();
                // The capture, a caption string and a small logo go to createPoster, and a null
                // poster is reported as an error.
                Bitmap bitmapForSave = QrPosterUtils.createPoster(
                        contentContainer.getContext(), qrCodeBitmap,
                        ForegroundTracker.getAppContext().getResources().getString(R.string.bbq_share_myqrcode_bottom_logo_desc),
                        R.drawable.bbq_small_logo);

                if (bitmapForSave != null) {
                    String filePath = saveBitmap(contentContainer.getContext(), bitmapForSave);
                    // saveBitmap returns an empty string on any failure, so an empty path leads to
                    // onError.
                    if (StringUtils2.isNotEmpty(filePath)) {
                        callback.onSuccess(filePath);
                    } else {
                        callback.onError();
                    }
                } else {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Values land by position. With the fragment's call order (product, fans, liked), liked stores
     * product, product stores fans and fans stores liked. description gets userName, icon gets
     * userDesc, name gets userIcon and dressUrl gets targetUrl. The second item is a new bean with
     * no values set.
     */
    @Override
    public List<QrCodeShareBean> queryItems(final String userName, final String userDesc, final String userIcon, final String targetUrl, final int likedCount, final int productionCount, final int fansCount) {
        QrCodeShareBean itemBean = new QrCodeShareBean();
        itemBean.description = userName;
        itemBean.icon = userDesc;
        itemBean.name = userIcon;
        itemBean.dressUrl = targetUrl;
        itemBean.liked = likedCount;
        itemBean.product = productionCount;
        itemBean.fans = fansCount;

        QrCodeShareBean itemBean2 = new QrCodeShareBean();

        List<QrCodeShareBean> result = new ArrayList<>();
        result.add(itemBean);
        result.add(itemBean2);

        return result;
    }

    @Override
    public void performShare(SharePlatform shareParamBean, Context context, ShareHelper.ShareCallback callback) {
        // Handlers are registered before dispatch, so the list has a handler on the first share.
        registerHandlers(context);
        shareWith(shareParamBean, context, callback);
    }

    public void shareWith(SharePlatform shareParamBean, Context context, ShareHelper.ShareCallback callback) {
        String shareMode = shareParamBean.mediaName;
        dispatchShare(shareMode, context, callback);
    }

    public void dispatchShare(String shareMode, Context context, ShareHelper.ShareCallback callback) {
        Bundle shareParams = callback.getShareContent(shareMode);
        // A null Bundle from the callback stops the share, leaving only a debug log.
        if (shareParams == null) {
            BLog.d(TAG, "empty share params");
            return;
        }

        dispatchToHandler(shareMode, shareParams, callback);
    }

    public void dispatchToHandler(String shareMode, Bundle shareParams, ShareHelper.ShareCallback callback) {
        // Only the first matching handler shares; with no match nothing is shared and no callback
        // method is called here.
        for (ShareInterceptor handler : shareHandlers) {
            if (handler.canHandle(shareMode)) {
                handler.share(shareMode, shareParams, callback);
                break;
            }
        }
    }

    /**
     * Adds the OrdinaryShareInterceptor once; later calls return early and keep the handler built
     * with the first call's context.
     */
    public void registerHandlers(Context context) {
        if (CollectionUtils.isNotEmpty(shareHandlers) && shareHandlers.size() > 0) {
            return;
        }

        shareHandlers.add(new OrdinaryShareInterceptor(context));
    }

    /**
     * Writes a JPEG at quality 100 to DCIM/Camera, named by the millisecond clock. Returns "" when
     * the space check or the write fails, which bindView treats as an error.
     */
    public String saveBitmap(Context context, Bitmap bm) {
        final String SAVE_PATH_IN_SDCARD = "/Camera/";
        String sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        File file = new File(sdcardPath, SAVE_PATH_IN_SDCARD);
        // mkdir creates only the Camera folder itself, not any missing parent.
        if (!file.exists()) {
            file.mkdir();
        }
        // Writing goes ahead only while the available size reported for DCIM is larger than
        // File.length() of the Camera directory. Otherwise a centered toast is shown and an empty
        // string returned.
        long Storage = file.length();
        long sdCardSize = StorageUtils.getAvailableSize(sdcardPath);
        if (sdCardSize > Storage) {
            String jpegName = System.currentTimeMillis() + ".jpg";
            file = new File(file, jpegName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "";
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                // Closes again in case an exception skipped the close in the try block.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return file.getAbsolutePath();
        } else {
            Toast toast = Toast.makeText(ForegroundTracker.getAppContext(), ForegroundTracker.getAppContext().getResources().getString(R.string.bbq_new_post_copy_fail), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.show(toast);
            BLog.e(TAG, "拷贝失败");
            return "";
        }
    }

    /**
     * Both methods are called from the Runnable that bindView posts, so they run on the UI thread;
     * onSuccess receives the saved JPEG's absolute path.
     */
    public interface SaveCallback {
        void onError();

        void onSuccess(String filePath);
    }
}
