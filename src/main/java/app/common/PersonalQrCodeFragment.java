/*
 * Shows a user's QR code card above a horizontal row of share targets, and on a tap saves the
 * rendered card as an image, then either adds it to the gallery or shares it. newInstance packs
 * the profile values into arguments. onCreateView reads them back, asks the presenter for the card
 * item, starts QR encoding on a background task and fills the share row. A tap asks for storage
 * permission, has the presenter render and save contentContainer, then either scans the saved file
 * into the media store or hands its path to the presenter's share flow. Each tap, and each
 * destruction of the fragment, sends a tracking event with the user id, the name and a user-or-not
 * flag.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.api.ApiHosts;
import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.baseui.widget.StateLayout;
import com.bilibili.bbq.commons.data.OfficialInfoBean;
import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.qrcode.bean.QrCodeShareBean;
import com.bilibili.bbq.share.qrcode.bean.QrCodeUserBean;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.DisplayUtils;
import com.bilibili.bplus.followingshare.BiliDynamicShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class PersonalQrCodeFragment extends BaseShareSource {

    /**
     * bindViews looks up every card view inside this layout, after showContent has been given the
     * card layout.
     */
    protected StateLayout stateLayout;
    /**
     * The area the presenter captures into the saved poster in saveThenShare.
     */
    private FrameLayout contentContainer;
    private AuthAvatarView avatarView;
    private TextView nameView;
    private TextView descView;
    private ImageView qrCodeView;
    private RelativeLayout qrContentLayout;
    /**
     * Shown while the QR bitmap is being made, and swapped with qrContentLayout once the bitmap is
     * set.
     */
    private FrameLayout loadingView;
    private RecyclerView shareList;

    private SharePlatformAdapter shareAdapter;

    private static final String downloadUrl = ApiHosts.API_BASE_URL + "/download/?from=weibo";

    private String userName;
    private String userDesc;
    private String userIcon;
    private String targetUrl;
    private String imageUrl;
    private int product;
    private int fans;
    private int liked;
    private boolean isUser;
    private long userId;
    /**
     * Avatar decoration passed to loadDressedAvatarDefault; it is separate from the card item's
     * dressUrl, which holds targetUrl.
     */
    private String dressUrl;
    /**
     * Optional; its type becomes the avatar's dressType, which is 0 when this is null.
     */
    private OfficialInfoBean officialInfo;

    /**
     * Same text as the argument key newInstance uses for the user name.
     */
    protected String keyUserName = "key_user_name";

    /**
     * Stores each value under a fixed key, and readArguments must read the same keys; missing int,
     * long and boolean values fall back to 0 or false there.
     */
    public static PersonalQrCodeFragment newInstance(String userName,
                                                     String userDesc,
                                                     String userIcon,
                                                     String imageUrl,
                                                     String targetUrl,
                                                     int product,
                                                     int fans,
                                                     int liked,
                                                     boolean isUser,
                                                     long userId,
                                                     OfficialInfoBean officialInfo,
                                                     String dressUrl) {
        Bundle args = new Bundle();
        args.putString("key_user_name", userName);
        args.putString("key_user_desc", userDesc);
        args.putString("key_user_icon", userIcon);
        args.putString("key_user_imageurl", imageUrl);
        args.putString("key_user_targeturl", targetUrl);
        args.putInt("key_user_product", product);
        args.putInt("key_user_fans", fans);
        args.putInt("key_user_liked", liked);
        args.putBoolean("key_user_isuser", isUser);
        args.putLong("key_user_id", userId);
        args.putParcelable("key_official_info", officialInfo);
        args.putString("key_dressurl", dressUrl);
        PersonalQrCodeFragment frag = new PersonalQrCodeFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Delegates to createQrPresenter so a subclass can supply another QrCodePresenter; the
     * fragment casts presenter to that type wherever it uses it.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createQrPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater Inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = Inflater.inflate(R.layout.bbq_layout_fragment_personalqrcode, container, false);
        stateLayout = (StateLayout) view.findViewById(R.id.status_view);
        stateLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The fields must be filled before queryItems below reads them.
        readArguments();
        stateLayout.showContent(R.layout.bbq_qrcode_fragment);
        // Runs after showContent so the card's views can be found inside stateLayout.
        bindViews();

        // Values land by position: userName becomes the item's description, userIcon its name, and
        // targetUrl its dressUrl, which showQrCode encodes.
        List<QrCodeShareBean> data = ((QrCodePresenter) presenter).queryItems(
                userName, userDesc, userIcon, targetUrl, product, fans, liked);

        // A non-empty targetUrl is what the adapter receives as its scrollable flag.
        boolean scrollable = StringUtils2.isNotEmpty(targetUrl);
        showQrCode(data);
        setupShareList(scrollable);
        stateLayout.initContent();

        return view;
    }

    private void bindViews() {
        avatarView = (AuthAvatarView) stateLayout.findViewById(R.id.ivHeader);
        nameView = (TextView) stateLayout.findViewById(R.id.bbq_qrcode_name);
        descView = (TextView) stateLayout.findViewById(R.id.bbq_qrcode_desc);
        qrCodeView = (ImageView) stateLayout.findViewById(R.id.iv_qrcode);
        qrContentLayout = (RelativeLayout) stateLayout.findViewById(R.id.ll_qrcode_content);
        loadingView = (FrameLayout) stateLayout.findViewById(R.id.qrcode_loading);
        shareList = (RecyclerView) stateLayout.findViewById(R.id.rv_share_list);
        contentContainer = (FrameLayout) stateLayout.findViewById(R.id.content_container);
    }

    /**
     * Fills the card from the first item only, and encodes its dressUrl into a 180dp square QR
     * bitmap on a background task. The loading view is then swapped for the card on the UI thread.
     * If the url is empty or encoding returns null, the card stays invisible and the loading view
     * stays shown.
     */
    private void showQrCode(List<QrCodeShareBean> result) {
        // Nothing is filled unless the list has at least one item.
        if (!CollectionUtils.isNotEmpty(result) || result.size() <= 0) {
            return;
        }
        QrCodeShareBean qrCode = result.get(0);
        final int width = DisplayUtils.dp2px(180);
        final int height = DisplayUtils.dp2px(180);
        int dressType = 0;
        qrContentLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (officialInfo != null) {
            dressType = officialInfo.type;
        }

        // qrCode.name holds userIcon and is passed as the avatar image; the decoration comes from
        // the fragment's dressUrl field, not from the item.
        avatarView.loadDressedAvatarDefault(dressUrl, qrCode.name, dressType, R.drawable.bbq_player_panel_head_none);
        nameView.setText(qrCode.description);
        // Shows the numeric userId inside a fixed label text.
        descView.setText(String.format("轻视频ID:%s", userId));
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!StringUtils2.isNotEmpty(qrCode.dressUrl)) {
                    return null;
                }
                final Bitmap bitmap = QrPosterUtils.createQrBitmap(
                        qrCode.dressUrl, width, height);
                if (bitmap == null) {
                    return null;
                }
                // The fragment may have been detached while encoding ran; without an activity
                // there is nothing to post the result through.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return null;
                }
                // Views may only be touched on the UI thread, so the bitmap is posted back to it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qrCodeView.setImageBitmap(bitmap);
                        qrContentLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
                return null;
            }
        });
    }

    /**
     * Builds the share bean for the saved file and lets the presenter dispatch it. The callback
     * turns the bean into a Bundle for the chosen mode. Toasts report the result only for the
     * BILIBILI mode, and a cancel shows the failure text.
     */
    private void shareToPlatform(SharePlatform shareParamBean, String filePath) {
        final QrCodeUserBean shareBean = buildShareBean(filePath);
        ((QrCodePresenter) presenter).performShare(shareParamBean, getActivity(), new ShareHelper.ShareCallback() {
            @Override
            public Bundle getShareContent(String shareMode) {
                String shareType = shareBean.shareType;
                // Only BILIBILI forces the image type; other modes keep the bean's type, which
                // buildShareBean also sets to type_image.
                if (shareMode.equals(SocializeMedia.BILIBILI.mName)) {
                    shareType = "type_image";
                }
                // The saved poster is sent both as imagePath and as the only local image.
                String[] images = {shareBean.imagePath};
                return new ShareParamsBuilder().setTitle(shareBean.title).setContent(shareBean.content)
                        .setImagePath(shareBean.imagePath).setTargetUrl(shareBean.targetUrl).setType(shareType)
                        .setBizType(12).setBizId(201).setLocalImages(images).setFrom("fromWhere").build();
            }

            @Override
            public void onShareSuccess(String shareMode, ShareResult shareResult) {
                if (shareMode.equals(SocializeMedia.BILIBILI.mName)) {
                    ToastUtils.showShort(ForegroundTracker.getAppContext(), R.string.bbq_share_tip_success);
                }
            }

            @Override
            public void onShareFail(String shareMode, ShareResult shareResult) {
                if (shareMode.equals(SocializeMedia.BILIBILI.mName)) {
                    ToastUtils.showShort(ForegroundTracker.getAppContext(), R.string.bbq_share_tip_failure);
                }
            }

            @Override
            public void onShareCancel(String shareMode, ShareResult shareResult) {
                if (shareMode.equals(SocializeMedia.BILIBILI.mName)) {
                    ToastUtils.showShort(ForegroundTracker.getAppContext(), R.string.bbq_share_tip_failure);
                }
            }

        });
    }

    /**
     * Keys match newInstance, and getArguments() is non-null when the fragment is created through
     * it.
     */
    private void readArguments() {
        userName = getArguments().getString("key_user_name");
        userDesc = getArguments().getString("key_user_desc");
        userIcon = getArguments().getString("key_user_icon");
        imageUrl = getArguments().getString("key_user_imageurl");
        targetUrl = getArguments().getString("key_user_targeturl");
        product = getArguments().getInt("key_user_product", 0);
        fans = getArguments().getInt("key_user_fans", 0);
        liked = getArguments().getInt("key_user_liked", 0);
        isUser = getArguments().getBoolean("key_user_isuser", false);
        userId = getArguments().getLong("key_user_id", 0);
        officialInfo = getArguments().getParcelable("key_official_info");
        dressUrl = getArguments().getString("key_dressurl");

    }

    /**
     * The title inserts userName into a fixed sentence, and the content is fixed text. filePath is
     * the poster that saveThenShare has just saved.
     */
    private QrCodeUserBean buildShareBean(String filePath) {
        QrCodeUserBean shareBean = new QrCodeUserBean();
        String title = String.format("快来%s的轻视频主页看看吧", userName);
        String icon = imageUrl;
        String targetUrl = this.targetUrl;
        shareBean.title = title;
        shareBean.content = "我的二维码";
        shareBean.imageUrl = icon;
        shareBean.targetUrl = targetUrl;
        shareBean.shareType = "type_image";
        shareBean.imagePath = filePath;
        return shareBean;
    }

    /**
     * Runs in three steps: storage permission, then the presenter renders and saves
     * contentContainer, then the file goes to the gallery for SAVELOCAL or to shareToPlatform for
     * other targets. The continuation runs on the UI thread executor. A faulted or cancelled
     * permission task ends with a save-failure toast.
     */
    private void saveThenShare(final SharePlatform platform) {
        PermissionUtils2.requestStorageForFragment(this).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (task.isFaulted() || task.isCancelled()) {
                    ToastUtils.showShort(ForegroundTracker.getAppContext(), ForegroundTracker.getAppContext().getResources().getString(R.string.save_failure));
                    return null;
                }

                //存储二维码到指定路径并用于分享
                ((QrCodePresenter) presenter).bindView(contentContainer, new QrCodePresenterImpl.SaveCallback() {
                    @Override
                    public void onSuccess(String savePath) {
                        // SAVELOCAL only keeps the file: the toast confirms the save, and the scan
                        // broadcast asks the media scanner to index the new file so galleries can
                        // list it.
                        if(platform.mediaName.equals(SocializeMedia.SAVELOCAL.getName())) {
                            ToastUtils.showShort(ForegroundTracker.getAppContext(), ForegroundTracker.getAppContext().getResources().getString(R.string.save_video));
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(savePath)));
                            getContext().sendBroadcast(intent);
                        }else{
                            shareToPlatform(platform, savePath);
                        }
                    }

                    @Override
                    public void onError() {
                        ToastUtils.showShort(ForegroundTracker.getAppContext(), ForegroundTracker.getAppContext().getResources().getString(R.string.save_failure));
                    }
                });

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Hook behind createPresenter; the default presenter builds the card item, saves posters and
     * shares through OrdinaryShareInterceptor.
     */
    protected QrCodePresenter<QrCodeShareBean> createQrPresenter() {
        return new QrCodePresenterImpl();
    }

    /**
     * Lays the targets out horizontally, with a 15dp right margin per item set through
     * ShareDividerDecoration. Its line after position 0 separates save-local, which
     * buildSharePlatforms puts first, from the share targets.
     */
    public void setupShareList(boolean scrollable) {

        shareList.setLayoutManager(
                new LinearLayoutManager(shareList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        shareList.addItemDecoration(new ShareDividerDecoration(
                getActivity(), new Rect(0, 0, DisplayUtils.dp2px(15F), 0)));

        shareAdapter = new SharePlatformAdapter(scrollable);
        List<SharePlatform> platforms = buildSharePlatforms();
        shareAdapter.setPlatforms(platforms);
        shareAdapter.setOnPlatformClickListener(new SharePlatformAdapter.OnPlatformClickListener() {
            @Override
            public void onPlatformClick(Context context, final SharePlatform sharePlatform) {
                // The event is sent as soon as the save starts, before permission or saving
                // finish, so it records the tap and not the outcome.
                saveThenShare(sharePlatform);
                reportShareClick(sharePlatform);
            }
        });

        shareList.setAdapter(shareAdapter);
    }

    /**
     * Maps the tapped media name to that media's point arg; a name not listed here, such as
     * BILIBILI, is sent as an empty string. Arg8 is 1 for a user card and 2 otherwise.
     */
    private void reportShareClick(SharePlatform shareParamBean) {
        String name = shareParamBean.getMediaName();
        String shareModeName = "";
        if (SocializeMedia.QQ.mName.equals(name)) {
            shareModeName = String.valueOf(SocializeMedia.QQ.mPointArg);
        } else if (SocializeMedia.QZONE.mName.equals(name)) {
            shareModeName = String.valueOf(SocializeMedia.QZONE.mPointArg);
        } else if (SocializeMedia.WEIXIN.mName.equals(name)) {
            shareModeName = String.valueOf(SocializeMedia.WEIXIN.mPointArg);
        } else if (SocializeMedia.WEIXIN_MONMENT.mName.equals(name)) {
            shareModeName = String.valueOf(SocializeMedia.WEIXIN_MONMENT.mPointArg);
        } else if (SocializeMedia.SINA.mName.equals(name)) {
            shareModeName = String.valueOf(SocializeMedia.SINA.mPointArg);
        }else if (SocializeMedia.SAVELOCAL.mName.equals(name)) {
            shareModeName = String.valueOf(SocializeMedia.SAVELOCAL.mPointArg);
        }

        // Tracking errors are caught and printed so they cannot break the tap handler.
        try {
            new TrackEvent.Builder()
                    .setEventId("bbq.general.general.QRcode.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(Long.valueOf(userId))
                    .withArg6(userName)
                    .withArg7(shareModeName)
                    .withArg8(isUser ? 1 : 2)
                    .build()
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order is fixed: save-local always comes first, then the dynamic target, the two WeChat
     * targets, the two QQ targets and Weibo. Each group is added only when its availability check
     * passes.
     */
    private List<SharePlatform> buildSharePlatforms() {
        List<SharePlatform> platforms = new ArrayList<>();
        platforms.add(new SharePlatform(SocializeMedia.SAVELOCAL.getName(), R.string.bbq_socialize_text_savelocal,
                R.drawable.bbq_share_download));
        if (BiliDynamicShare.isSupportShare(ForegroundTracker.getAppContext())) {
            platforms.add(new SharePlatform(SocializeMedia.BILIBILI.getName(), R.string.bbq_socialize_text_dynamic,
                    R.drawable.bt_moment));
        }
        if (SharePlatform.isWeixinSupported()) {
            platforms.add(new SharePlatform(SocializeMedia.WEIXIN.getName(), R.string.bbq_socialize_text_weixin_key,
                    R.drawable.bbq_socialize_wx_chat));
            platforms.add(new SharePlatform(SocializeMedia.WEIXIN_MONMENT.getName(),
                    R.string.bbq_socialize_text_weixin_circle_key, R.drawable.bbq_socialize_wx_moment));
        }

        if (SharePlatform.isQqAvailable(ForegroundTracker.getAppContext())) {
            platforms.add(new SharePlatform(SocializeMedia.QQ.getName(), R.string.bbq_socialize_text_qq_key,
                    R.drawable.bbq_share_qq));
            platforms.add(new SharePlatform(SocializeMedia.QZONE.getName(), R.string.bbq_socialize_text_qzone_key,
                    R.drawable.bbq_share_qqzone));
        }

        if (SharePlatform.isWeiboSupported()) {
            platforms.add(new SharePlatform(SocializeMedia.SINA.getName(), R.string.bbq_socialize_text_sina_key,
                    R.drawable.bbq_share_weibo));
        }

        return platforms;
    }

    /**
     * Each time the fragment is destroyed, sends the same event id as a tap, with MODE_NONE as the
     * mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        new TrackEvent.Builder()
                .setEventId("bbq.general.general.QRcode.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(Long.valueOf(userId))
                .withArg6(userName)
                .withArg7(ShareHelper.MODE_NONE)
                .withArg8(isUser ? 1 : 2)
                .build()
                .send();
    }
}
