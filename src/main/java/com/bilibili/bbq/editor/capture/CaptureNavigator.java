/*
 * Opens the capture, cloud, template, upload and video-editor screens from static entry points,
 * each packing a Bundle of extras, usually with a nested "statistics" bundle. Every route except
 * the cloud page passes the same gates in order: a logged-in user, a network connection, then an
 * asynchronous server upload check whose UploadCheckBean either allows the action or supplies a
 * message to toast. Allowed capture, template and editor routes open directly when all permissions
 * are granted; otherwise they go through PermissionActivity with the target route and the bundle.
 */
package com.bilibili.bbq.editor.capture;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import app.common.CloudEditorUrls;
import app.common.NetworkMonitor;
import app.common.PermissionUtils2;
import app.common.ToastUtils;
import app.common.VideoEditorLauncher;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.capture.api.bean.UploadCheckBean;
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import com.bilibili.bbq.editor.utils.EditInfoReader;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.router.Router;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

/**
 * 导航器
 */
public class CaptureNavigator {

    /**
     * Permission groups that hasPermissions checks together; every entry of every group must be
     * granted.
     */
    public static final String[] cameraPermissions = new String[]{
            android.Manifest.permission.CAMERA
    };

    public static final String[] recordAudioPermissions = new String[]{
            android.Manifest.permission.RECORD_AUDIO
    };

    public static final String[] storagePermissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Static and volatile; openCaptureWithTopic stores the topic here, and the other public entry
     * points overwrite it with an empty string.
     */
    private static volatile String entrance;

    public static void setEntrance(String entrance) {
        CaptureNavigator.entrance = entrance;
    }

    /**
     * Reads the EditData stored under the "editdata" key, the same key that saveEditData writes
     * and clearEditData removes.
     */
    public static EditData loadEditData(Context context) {
        return EditInfoReader.Companion.getInstance().read(context, "editdata", EditData.class);
    }


    public static void saveEditData(Context context, EditData editData) {
        // A null EditData is ignored, leaving any stored copy in place.
        if (editData != null) {
            EditInfoReader.Companion.getInstance().write(context, "editdata", editData);
        }
    }

    public static void clearEditData(Context context) {
        EditInfoReader.Companion.getInstance().remove(context, "editdata");
    }

    /**
     * Needs both the edit data and its property, otherwise nothing opens. A property stage of 2
     * goes to the video editor and any other stage to the capture page, both through the login,
     * network and upload checks.
     */
    public static void openEditData(Context context, EditData editData) {
        if (editData == null || editData.property == null) {
            return;
        }
        entrance = "";
        Bundle bd = new Bundle();
        bd.putParcelable("editData", editData);

        if (editData.property.stage == 2) {
            openVideoEditor(context, bd);
        } else {
            openCaptureChecked(context, bd);
        }
    }

    /**
     * Opens the cloud page directly, with no login, network or upload check.
     */
    public static void openCloud(Context context, Bundle data) {
        entrance = "";
        openCloudPage(context, data);
    }

    /**
     * The item is attached only when it is non-null with an id above zero, together with a
     * statistics bundle holding that id; otherwise the cloud page opens with no extras. The
     * selected flag is written onto the passed item itself.
     */
    public static void openCloudWithItem(Context context, ItemListEntryBean itemRes, boolean selected) {
        Bundle data = null;
        if (itemRes != null && itemRes.id > 0) {
            data = new Bundle();
            data.putParcelable("itemRes", itemRes);

            itemRes.isSelected = selected;

            Bundle statis = new Bundle();
            statis.putString("itemid", String.valueOf(itemRes.id));
            data.putBundle("statistics", statis);
        }
        entrance = "";
        openCloudPage(context, data);
    }

    public static void openUpload(Context context) {
        entrance = "";
        openUploadPage(context);
    }

    public static void openTemplate(Context context) {
        entrance = "";
        Bundle data = new Bundle();
        openTemplateChecked(context, data);
    }

    /**
     * Reuses any existing statistics bundle, adding entrance "normal" and keeping its other keys.
     * A null bundle is replaced by a new one, so the capture page always gets extras from this
     * path.
     */
    public static void openCaptureNormal(Context context, Bundle data) {
        entrance = "";

        if (data == null) {
            data = new Bundle();
        }
        Bundle statis = data.getBundle("statistics");
        if (statis == null) {
            statis = new Bundle();
        }
        statis.putString("entrance", "normal");
        data.putBundle("statistics", statis);

        openCaptureChecked(context, data);
    }

    /**
     * An item that is null or has an id of zero or less gives a null bundle, so the capture page
     * opens without extras. Otherwise the item is marked selected and tagged with entrance "item"
     * and its id.
     */
    public static void openCaptureWithItem(Context context, ItemListEntryBean itemRes) {
        entrance = "";

        Bundle data = null;
        if (itemRes != null && itemRes.id > 0) {
            itemRes.isSelected = true;
            data = new Bundle();
            data.putParcelable("itemRes", itemRes);

            Bundle extra = new Bundle();
            extra.putString("entrance", "item");
            extra.putString("itemid", String.valueOf(itemRes.id));
            data.putBundle("statistics", extra);
        }

        openCaptureChecked(context, data);
    }

    /**
     * An empty or null topic gives a null bundle, so the topic id is recorded only together with a
     * non-empty topic.
     */
    public static void openCaptureWithTopic(Context context, String topic, long topicId) {
        entrance = topic;

        Bundle data = null;
        if (!TextUtils.isEmpty(topic)) {
            data = new Bundle();
            data.putString("topicString", topic);

            Bundle extra = new Bundle();
            extra.putString("entrance", "topic");
            extra.putString("topicid", String.valueOf(topicId));
            data.putBundle("statistics", extra);
        }

        openCaptureChecked(context, data);
    }

    /**
     * music must not be null, since its bgmId is read for the statistics bundle.
     */
    public static void openCaptureWithMusic(Context context, AudioRes music) {
        entrance = "";
        Bundle data = new Bundle();
        data.putParcelable("audioRes", music);

        Bundle statis = new Bundle();
        statis.putString("entrance", "music");
        statis.putString("musicid", String.valueOf(music.bgmId));
        data.putBundle("statistics", statis);

        openCaptureChecked(context, data);
    }

    /**
     * Both branches open the same route. The slide-up transition is applied only when the context
     * is an Activity, because overridePendingTransition is an Activity method.
     */
    private static void openCloudPage(Context context, Bundle data) {
        if (data == null) {
            Router.getGlobal().with(context).open("activity://editor/cloud/");
        } else {
            Router.getGlobal().with(context).withExtras(data).open("activity://editor/cloud/");
        }
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_videopick_bottom_in, R.anim.slide_videopick_no);
        }
    }

    /**
     * Once the check allows it, fires a VIEW intent for a web URI whose url query parameter is
     * CloudEditorUrls.cloudEditorUrl; this path has no permission check. A null check result does
     * nothing, and a failure shows a toast only for a BiliApiException.
     */
    private static void openUploadPage(Context context) {
        entrance = "";

        if (!isLoggedIn()) {
            Router.getGlobal().with(context).open("activity://bbq/login");
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtils.showToastRes(context, R.string.capture_error_no_network);
            return;
        }

        checkUpload(context, new UploadCheckListener() {
            @Override
            public void onUploadChecked(UploadCheckBean data) {
                if (data != null) {
                    if (data.isAllow) {
                        Uri.Builder builder = Uri.parse("qing://web")
                                .buildUpon()
                                .appendQueryParameter("url", CloudEditorUrls.cloudEditorUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                        context.startActivity(intent);
                    } else {
                        ToastUtils.showToast(context, data.msg);
                    }
                }
            }

            @Override
            public void onUploadCheckFailed(Throwable t) {
                if (t instanceof BiliApiException) {
                    ToastUtils.showToast(context, t.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same gates as openCaptureChecked but sends a logged-out user to the plain login
     * route. The bundle, which is empty when it comes from openTemplate, is forwarded to the
     * template page or to the permission screen.
     */
    private static void openTemplateChecked(Context context, Bundle bundle) {
        entrance = "";

        if (!isLoggedIn()) {
            Router.getGlobal().with(context).open("activity://bbq/login");
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtils.showToastRes(context, R.string.capture_error_no_network);
            return;
        }

        checkUpload(context, new UploadCheckListener() {
            @Override
            public void onUploadChecked(UploadCheckBean data) {
                if (data == null) {
                    return;
                }
                if (data.isAllow) {
                    if (hasPermissions(context)) {
                        openTemplateActivity(context, bundle);
                    } else {
                        startPermissionActivity(context, "activity://editor/theme/template", bundle);
                    }
                } else {
                    ToastUtils.showToast(context, data.msg);
                }
            }

            @Override
            public void onUploadCheckFailed(Throwable t) {
                if (t instanceof BiliApiException) {
                    ToastUtils.showToast(context, t.getMessage());
                }
            }
        });
    }

    private static void openVideoEditor(Context context, Bundle bundle) {
        if (!isLoggedIn()) {
            Router.getGlobal().with(context).open("activity://bbq/login");
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtils.showToastRes(context, R.string.capture_error_no_network);
            return;
        }

        long pageStart = SystemClock.elapsedRealtime();

        // When allowed, the bundle must hold "editData" for openEditorWithData to open anything;
        // the permission screen is given the video-editor route instead.
        checkUpload(context, new UploadCheckListener() {
            @Override
            public void onUploadChecked(UploadCheckBean data) {
                if (data != null) {
                    if (data.isAllow) {
                        if (hasPermissions(context)) {
                            openEditorWithData(context, bundle);
                        } else {
                            startPermissionActivity(context, "activity://editor/video-editor/", bundle);
                        }
                    } else {
                        ToastUtils.showToast(context, data.msg);
                    }
                }
            }

            @Override
            public void onUploadCheckFailed(Throwable t) {
                if (t instanceof BiliApiException) {
                    ToastUtils.showToast(context, t.getMessage());
                }
            }
        });
    }

    /**
     * Unlike the other gates, a logged-out user is sent to the login check action route. A
     * non-null bundle gets "_page_start", the elapsed-realtime clock in milliseconds, stamped
     * before the asynchronous check, so the recorded time comes before the server round trip.
     */
    private static void openCaptureChecked(Context context, Bundle bd) {
        if (!isLoggedIn()) {
            Router.getGlobal().with(context).open("action://bbq/login/check");
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtils.showToastRes(context, R.string.capture_error_no_network);
            return;
        }
        if (bd != null) {
            bd.putLong("_page_start", SystemClock.elapsedRealtime());
        }

        checkUpload(context, new UploadCheckListener() {
            @Override
            public void onUploadChecked(UploadCheckBean data) {
                if (data != null) {
                    if (data.isAllow) {
                        if (hasPermissions(context)) {
                            openCaptureActivity(context, bd);
                        } else {
                            startPermissionActivity(context, "activity://editor/capture/", bd);
                        }
                    } else {
                        ToastUtils.showToast(context, data.msg);
                    }
                }
            }

            @Override
            public void onUploadCheckFailed(Throwable t) {
                if (t instanceof BiliApiException) {
                    ToastUtils.showToast(context, t.getMessage());
                }
            }
        });
    }

    /**
     * Any user id above zero counts as logged in.
     */
    private static boolean isLoggedIn() {
        return AccountService.getInstance().getUserId() > 0;
    }

    /**
     * Creates the service on each call and enqueues the request with its callback wrapped in
     * UploadCheckCallback. Success passes the possibly null bean to onUploadChecked. Any error
     * reaches onUploadCheckFailed after the wrapper's own handling. A null listener drops the
     * result.
     */
    private static void checkUpload(Context context, UploadCheckListener listener) {
        UploadCheckApi api = ApiServiceFactory.createService(UploadCheckApi.class);
        api.fetchUploadCheck().enqueue(new UploadCheckCallback<>(context, new ApiCallback<UploadCheckBean>() {

            @Override
            public void onDataSuccess(UploadCheckBean data) {
                dispatchData(data);
            }

            @Override
            public void onError(Throwable t) {
                if (listener != null) {
                    listener.onUploadCheckFailed(t);
                }
            }

            void dispatchData(UploadCheckBean data) {
                if (listener != null) {
                    listener.onUploadChecked(data);
                }
            }
        }));
    }

    /**
     * Runs all three checks and returns true only if camera, audio and both storage permissions
     * are granted.
     */
    public static boolean hasPermissions(Context context) {
        boolean cameraPer = PermissionUtils2.hasPermissions(context, cameraPermissions);
        boolean audioPer = PermissionUtils2.hasPermissions(context, recordAudioPermissions);
        boolean storagePer = PermissionUtils2.hasPermissions(context, storagePermissions);
        return cameraPer && audioPer && storagePer;
    }

    /**
     * PermissionActivity receives the route to open afterwards, together with the original bundle.
     */
    private static void startPermissionActivity(Context context, String target, Bundle data) {
        context.startActivity(PermissionActivity.createIntent(context, target, data));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_videopick_bottom_in, R.anim.slide_videopick_no);
        }
    }

    private static void openCaptureActivity(Context context, Bundle bundle) {
        if (bundle != null) {
            Router.getGlobal().with(context).withExtras(bundle).open("activity://editor/capture/");
        } else {
            Router.getGlobal().with(context).open("activity://editor/capture/");
        }

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_videopick_bottom_in, R.anim.slide_videopick_no);
        }
    }

    /**
     * Does nothing when there is no bundle or no parcelable under "editData"; the transition is
     * applied after the editor is launched.
     */
    private static void openEditorWithData(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        EditData data = bundle.getParcelable("editData");

        if (data == null) {
            return;
        }

        VideoEditorLauncher.Companion.openEditor(context, data);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_videopick_bottom_in, R.anim.slide_videopick_no);
        }
    }

    private static void openTemplateActivity(Context context, Bundle bundle) {
        if (bundle != null) {
            Router.getGlobal().with(context).withExtras(bundle).open("activity://editor/theme/template");
        } else {
            Router.getGlobal().with(context).open("activity://editor/theme/template");
        }

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_videopick_bottom_in, R.anim.slide_videopick_no);
        }
    }

    /**
     * Wraps an ApiCallback: success passes straight through, and every error is forwarded to the
     * delegate, after a dialog is shown for one specific API error code.
     */
    static class UploadCheckCallback<T> extends ApiCallback<T> {
        private ApiCallback<T> delegate;
        private Context context;

        UploadCheckCallback(Context context, ApiCallback<T> apiCallback) {
            this.delegate = apiCallback;
            this.context = context;
        }

        @Override
        public void onDataSuccess(T data) {
            delegate.onDataSuccess(data);
        }

        @Override
        public void onError(Throwable t) {
            // For a BiliApiException with code 5000005, a non-cancelable alert is shown: its
            // negative button only dismisses it, and its positive button dismisses it and then
            // routes to a web page. The delegate still receives the error afterwards, so the
            // callers here also show its message as a toast.
            if (t instanceof BiliApiException && ((BiliApiException) t).mCode == 5000005) {
                new BaseAlertDialog.Builder(context)
                        .setCancelable2(false)
                        .setIcon(R.drawable.dialog_icon_mobile_card)
                        .setTitle(R.string.phone_binding_title)
                        .setMessage(R.string.phone_binding_content)
                        .setNegativeButton(R.string.phone_binding_btn_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setPositiveButton(R.string.phone_binding_btn_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                Router.getGlobal().with(context)
                                        .setUri(Uri.parse("https://passport.example/account/mobile/security/bindphone/mail/verify?type=interactive"))
                                        .open("activity://bbq/web/bbqweb");
                            }
                        })
                        .createAndShow();
            }
            delegate.onError(t);
        }
    }

    @BaseUrl("https://api.example")
    public interface UploadCheckApi {
        /**
         * A single GET that returns a GeneralResponse wrapping UploadCheckBean; the host comes
         * from the BaseUrl annotation.
         */
        @GET("/bbq/app-bbq/upload/sv/check")
        ApiCall<GeneralResponse<UploadCheckBean>> fetchUploadCheck();
    }

    /**
     * Callbacks for the upload check; onUploadChecked may receive null data, and every caller here
     * ignores that case.
     */
    public interface UploadCheckListener {
        void onUploadChecked(UploadCheckBean data);
        void onUploadCheckFailed(Throwable t);
    }

    /**
     * Route action that opens the cloud page, passing only the isFromJSB flag from the request
     * extras (false when absent). A null request or a request without a context does nothing, and
     * the action always returns null.
     */
    public static class CaptureRouteHandler implements RouteAction<Void> {

        @Override
        public Void act(RouteRequest request) {
            if (request == null || request.context == null) {
                return null;
            }

            boolean isFromJSB = false;
            if (request.extras != null) {
                isFromJSB = request.extras.getBoolean("isFromJSB", false);
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromJSB", isFromJSB);
            CaptureNavigator.openCloud(request.context, bundle);
            return null;
        }
    }

}
