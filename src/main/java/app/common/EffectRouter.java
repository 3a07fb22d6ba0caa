/*
 * Route handler that opens the capture screen for an effect id read from the request extras. It
 * shows a download dialog, then fetches the effect's details. With no download URL, or with
 * matchVer false, capture opens with a bare entry holding only the id. A cached item is filled
 * from the details and opened at once. Otherwise the engine is initialized and the material
 * downloaded, with progress shown, before capture opens. A failed fetch only closes the dialog.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.bbq.baseui.widget.dialog.DownloadProgressDialog;
import com.bilibili.bbq.editor.capture.CaptureNavigator;
import com.bilibili.bbq.editor.material.bean.EffectDetailInfo;
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;
import app.common.ApiCallback;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class EffectRouter {

    public static class EffectRouteAction implements RouteAction {

        @Override
        public Object act(RouteRequest request) {
            return handleRoute(request);
        }

        /**
         * Always returns null; the real work continues in callbacks. A missing request, extras or
         * context, or an effectID below 0 (-1 when absent), ends it before any dialog appears.
         */
        public Void handleRoute(RouteRequest request) {
            if (request == null || request.extras == null || request.context == null) {
                return null;
            }

            final ItemListEntryBean entryBean = new ItemListEntryBean();
            final Context context = request.context;
            long effectId = request.extras.getLong("effectID", -1L);
            if (effectId < 0) {
                return null;
            }
            entryBean.id = (int) effectId;
            // The dialog sits in a one-element array; every callback below reaches it as
            // progressDialog[0].
            final DownloadProgressDialog[] progressDialog = new DownloadProgressDialog[1];
            progressDialog[0] = new DownloadProgressDialog();
            progressDialog[0].setLayoutResId(R.layout.bbq_view_effect_download_dialog);
            progressDialog[0].setCancelable(false);
            // The context must be a FragmentActivity, otherwise a ClassCastException is
            // thrown.
            androidx.fragment.app.FragmentTransaction transaction = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state, where commit would throw.
            transaction.add(progressDialog[0], "EffectDialog");
            transaction.commitAllowingStateLoss();
            // onCancel only dismisses; the download observer later checks isCancelled() on the
            // dialog before opening capture.
            progressDialog[0].setProgressListener(new DownloadProgressDialog.ProgressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCancel(DownloadProgressDialog dialog) {
                    dialog.dismissAllowingStateLoss();
                }
            });


            EffectRepository.fetchEffect(effectId, new ApiCallback<EffectDetailInfo>() {
                @Override
                public void onDataSuccess(EffectDetailInfo data) {
                    handleEffectDetail(data);
                }

                @Override
                public boolean isCancel() {
                    return false;
                }

                public void handleEffectDetail(final EffectDetailInfo data) {
                    // No details or an empty downUrl: close the dialog and open capture with the
                    // bare entry.
                    if (data == null || TextUtils.isEmpty(data.downUrl)) {
                        DownloadProgressDialog dialog = progressDialog[0];
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }

                        CaptureNavigator.openCaptureWithItem(context, entryBean);
                        return;
                    }
                    // matchVer false goes to the else branch: a toast, then capture with the bare
                    // entry.
                    if (data.matchVer) {
                        // A cached item for this downUrl skips the download entirely.
                        ItemListEntryBean item = MaterialDownloader.INSTANCE
                                .findCachedItem(data.downUrl);
                        if (item == null) {
                            // If the engine cannot be initialized, the dialog is dismissed and
                            // nothing further happens here.
                            if (!VideoEngine.initialize(context)) {
                                DownloadProgressDialog dialog = progressDialog[0];
                                if (dialog != null) {
                                    dialog.dismissAllowingStateLoss();
                                }
                                return;
                            }
                            // Every terminal callback dismisses the dialog. onSuccess opens
                            // capture with a fresh entry built from the details plus basePath,
                            // unless the dialog was cancelled. onError and onCancel fall back to
                            // the bare entry.
                            DownloadTypes.DownloadObserver observer = new DownloadTypes.DownloadObserver() {
                                @Override
                                public void onSuccess(@NotNull String basePath) {
                                    if (progressDialog != null) {
                                        progressDialog[0].dismissAllowingStateLoss();
                                    }
                                    if (progressDialog[0].isCancelled()) {
                                        return;
                                    }
                                    // This local shadows the outer entryBean, so the bare entry
                                    // stays as it was for the fallback paths.
                                    ItemListEntryBean entryBean = new ItemListEntryBean();
                                    entryBean.id = (int) data.id;
                                    entryBean.name = data.name;
                                    entryBean.cover = data.coverUrl;
                                    entryBean.rank = data.rank;
                                    entryBean.downloadUrl = data.downUrl;
                                    entryBean.downloaded = true;
                                    entryBean.basePath = basePath;
                                    entryBean.setItemBean();
                                    CaptureNavigator.openCaptureWithItem(context, entryBean);
                                }

                                @Override
                                public void onProgress(int progress) {
                                    if (progressDialog != null) {
                                        progressDialog[0].setProgress(progress);
                                    }
                                }

                                @Override
                                public void onError(@NotNull String error) {
                                    if (progressDialog != null) {
                                        progressDialog[0].dismissAllowingStateLoss();
                                    }
                                    CaptureNavigator.openCaptureWithItem(context, entryBean);
                                }

                                @Override
                                public void onCancel(@NotNull String message) {
                                    if (progressDialog != null) {
                                        progressDialog[0].dismissAllowingStateLoss();
                                    }
                                    CaptureNavigator.openCaptureWithItem(context, entryBean);
                                }
                            };
                            // Nothing further happens on this path until the observer is called.
                            MaterialDownloader.INSTANCE.downloadWithConfig(data.downUrl, observer);
                        } else {
                            // Cached path: the dialog is set to 100 and closed, and the cached
                            // item is overwritten in place with the fetched fields.
                            DownloadProgressDialog dialog = progressDialog[0];
                            if (dialog != null) {
                                dialog.setProgress(100);
                                dialog.dismissAllowingStateLoss();
                            }
                            item.id = (int) data.id;
                            item.name = data.name;
                            item.cover = data.coverUrl;
                            item.rank = data.rank;
                            item.downloadUrl = data.downUrl;
                            item.downloaded = true;
                            item.musicBean = data.music;
                            // The music path is set only when a file for the music's name already
                            // exists in the BGM folder; otherwise path keeps its fetched value.
                            if (item.musicBean != null) {
                                File dest = new File(BgmUtil.INSTANCE.getBgmDir(), BgmUtil.INSTANCE.getBgmFileName(item.musicBean.name));
                                if (dest.exists()) {
                                    item.musicBean.path = dest.getAbsolutePath();
                                }
                            }
                            CaptureNavigator.openCaptureWithItem(context, item);
                        }
                    } else {
                        DownloadProgressDialog dialog = progressDialog[0];
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                        ToastUtils.showToast(context, "请升级到新版客户端使用哦", 1);
                        CaptureNavigator.openCaptureWithItem(context, entryBean);
                    }
                }

                // A failed fetch closes the dialog; capture is not opened on this path.
                @Override
                public void onError(Throwable e) {
                    DownloadProgressDialog dialog = progressDialog[0];
                    if (dialog == null) {
                        return;
                    }
                    dialog.dismissAllowingStateLoss();
                }
            });
            return null;
        }
    }
}
