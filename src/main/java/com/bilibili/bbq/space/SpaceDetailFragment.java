/*
 * Shows the detail block of a user's space page from the SpaceUserProfileBean passed to bindInfo:
 * tags, signature, an external-center entry, and either an edit button for the user's own profile
 * or follow controls for other users. Following and unfollowing go through LoginGate and
 * RelationHelper. relationCallback then animates the button, stores the new followState and, on
 * state 1, fetches recommended users, which RecommendCallback loads into a horizontal list.
 * initViews must run before bindInfo, since bindInfo writes to the views it looks up. The host
 * page learns about changes through SpacePageCallback.onPageHidden, either at once or, after a tag
 * jump, on the next onResume.
 */
package com.bilibili.bbq.space;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DebouncedClickListener2;
import app.common.LoginGate;
import app.common.NetworkFragment;
import app.common.ToastUtils;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.bean.UserDescNewBean;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;
import com.bilibili.bbq.space.api.SocialApiService;
import com.bilibili.bbq.space.bean.UserCenterBean;
import com.bilibili.bbq.space.bean.SpaceUserProfileBean;
import com.bilibili.bbq.space.personinfo.PersonInfoActivity;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.AnimationUtil;
import com.bilibili.bbq.utils.misc.NetworkUtils;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.bbq.widget.ExpandableTextView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.facebook.drawee.view.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class SpaceDetailFragment extends NetworkFragment implements View.OnClickListener {

    /**
     * Lets the host prepare for a layout change; it receives the recommend wrapper just before
     * that wrapper's visibility changes.
     */
    public interface ViewHierarchyListener {
        void onViewHierarchyPreChange(View view);
    }

    /**
     * Shared by the edit-profile screen and tag jumps, so onActivityResult treats both the same
     * way.
     */
    private static final int SPACE_DETAIL_REQUEST_CODE = 2001;

    private TextView centerButton;
    private ViewGroup tagContainer;
    private TextView editButton;
    private View followWrapper;
    private ImageView followedButton;
    private TextView followButton;
    private ImageView rmdCloseButton;
    private ViewGroup rmdListWrapper;
    private RecyclerView rmdList;
    private ExpandableTextView descView;
    private ExpandableTextView.Description retractedDesc;

    /**
     * Set by bindInfo. Click handlers and the relation callback read it without a null check, so
     * they assume bindInfo has already run.
     */
    protected SpaceUserProfileBean spaceInfo;
    private boolean isSelf = false;
    private UserCenterBean recommendData;
    private RecommendCallback recommendCallback;

    SpaceRecommendAdapter recommendAdapter;
    List<BBQFollowPageBean.UserBean> recommendUsers;

    private ViewHierarchyListener viewHierarchyListener;

    private RelationHelper relationHelper = new RelationHelper();
    private LoginGate followPresenter;

    //否是需要刷新
    private boolean pendingRefresh = false;
    private SpacePageCallback refreshListener;

    public static SpaceDetailFragment newInstance() {
        Bundle args = new Bundle();
        SpaceDetailFragment fragment = new SpaceDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_layout_space_detail;
    }

    /**
     * Looks up the views and wires one shared click listener. It also creates the recommend
     * callback bound to this fragment and the login gate used before following.
     */
    @Override
    protected void initViews(View root, Bundle state) {

        centerButton = (TextView) root.findViewById(R.id.space_bili_personal_center);

        tagContainer = (ViewGroup) root.findViewById(R.id.space_tag_container);
        descView = (ExpandableTextView) root.findViewById(R.id.space_user_desc);

        //编辑按钮
        editButton = (TextView) root.findViewById(R.id.space_edit_btn);

        //关注按钮
        followWrapper = root.findViewById(R.id.space_follow_wrapper);
        followedButton = (ImageView) root.findViewById(R.id.space_followed_button);
        followButton = (TextView) root.findViewById(R.id.space_follow_button);

        //推荐列表
        rmdListWrapper = (ViewGroup) root.findViewById(R.id.space_rmdlist_wrapper);
        rmdList = (RecyclerView) root.findViewById(R.id.space_rmd_list);
        rmdCloseButton = (ImageView) root.findViewById(R.id.space_rmd_close);


        centerButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        followedButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        rmdCloseButton.setOnClickListener(this);

        recommendCallback = new RecommendCallback();
        recommendCallback.attachOwner(this);

        relationHelper.setListener(relationCallback);
        followPresenter = new LoginGate(this);
    }

    @Override
    public void onClick(View v) {
        // Every click is blocked without a network connection, including the ones that only open a
        // screen or hide a list.
        if(!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getActivity(), "请检查网络", Toast.LENGTH_SHORT);
            return;
        }

        if(v.getId() == R.id.space_bili_personal_center) {

            // The native link is tried only when a fixed package is installed and nativeUrl is
            // non-empty; otherwise the web page at h5Url opens in the in-app router. The last
            // tracking argument records the route: 1 for native, 2 for web.
            if(isBiliInstalled()){
                if(!TextUtils.isEmpty(spaceInfo.nativeUrl)){
                    new TrackEvent.Builder().setEventId("bbq.spaces.info.bilibili.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .withArgs(Long.toString(spaceInfo.mid), isSelf ? "1" : "2", 1)
                            .build().send();
                    Uri uri = Uri.parse(spaceInfo.nativeUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The package can be present while no activity handles the URI. In that case
                    // the code falls back to the web route and sends tracking with argument 2.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        new TrackEvent.Builder().setEventId("bbq.spaces.info.bilibili.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArgs(Long.toString(spaceInfo.mid), isSelf ? "1" : "2", 2)
                                .build().send();
                        Router.getGlobal().with(getContext())
                                .setUri(Uri.parse(spaceInfo.h5Url))
                                .open("activity://bbq/web/");
                    }
                }
            }else{
                new TrackEvent.Builder().setEventId("bbq.spaces.info.bilibili.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(Long.toString(spaceInfo.mid), isSelf ? "1" : "2", 2)
                        .build().send();
                Router.getGlobal().with(getContext())
                        .setUri(Uri.parse(spaceInfo.h5Url))
                        .open("activity://bbq/web/");
            }


        } else if(v.getId() == R.id.space_edit_btn) {
            // The edit button and an empty signature on the user's own profile both open the
            // profile editor for a result. Other users' pages ignore these clicks.
            if(isSelf) {
                startActivityForResult(PersonInfoActivity.createIntent(getContext()), SPACE_DETAIL_REQUEST_CODE);
            }

        } else if(v.getId() == R.id.space_user_desc) {
            if(isSelf) {
                startActivityForResult(PersonInfoActivity.createIntent(getContext()), SPACE_DETAIL_REQUEST_CODE);
            }

        } else if(v.getId() == R.id.space_followed_button) {
            onFollowedClick();

        } else if(v.getId() == R.id.space_follow_button) {
            onFollowClick();

        } else if(v.getId() == R.id.space_rmd_close) {
            // Closing the list also sends the recommend-show event, with arg6 of 0 in place of 1.
            setRecommendVisible(false);
            new TrackEvent.Builder().setEventId("bbq.spaces.rcmd.0.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArgs(spaceInfo.mid)
                    .withArg6(0)
                    .build().send();
        }
    }

    /**
     * Used by hosts that want neither the center entry nor the recommend list on this page.
     */
    public void hideCenterEntry() {
        centerButton.setVisibility(View.GONE);
        setRecommendVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pendingRefresh && isSelf) {
            if(refreshListener != null){
                refreshListener.onPageHidden();
                pendingRefresh = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the owner makes RecommendCallback.isCancel return true and makes
        // handleRecommend return early, so a reply that arrives after the views are gone never
        // touches them.
        if(recommendCallback != null) {
            recommendCallback.attachOwner(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login gate sees every result first, so a login started by onFollowClick can finish.
        // After that, an OK result from the editor or a tag jump asks the host to refresh.
        if(followPresenter != null) {
            followPresenter.onLoginResult(requestCode, resultCode, data);
        }

        //处理个人信息界面的返回
        if(requestCode == SPACE_DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            if(refreshListener!= null){
                refreshListener.onPageHidden();
            }
        }
    }

    /**
     * Clears the old data before the request, so showRecommend only ever sees the response to the
     * latest call.
     */
    protected void loadRecommend() {
        recommendData = null;
        ApiServiceFactory.create(SocialApiService.class)
                .getUserCenter(spaceInfo.mid)
                .enqueue(recommendCallback);
    }

    public void bindInfo(SpaceUserProfileBean user) {
        spaceInfo = user;
        // Compares the shown mid with the logged-in user id, so it assumes an account id is
        // available.
        isSelf = this.spaceInfo.mid == AccountService.getInstance().getUserId().longValue();
        if (isSelf) {
            editButton.setVisibility(View.VISIBLE);
            followWrapper.setVisibility(View.GONE);
            bindTags();
        } else {
            followWrapper.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            // Sets the follow button without animation, because this is the initial state and not
            // a user action.
            updateFollowButton(spaceInfo.followState, false);
            bindTags();
        }

        // Only an exposeCount of exactly 1 shows the center entry and sends its show event. Any
        // other value hides it.
        if (user.exposeCount == 1) {
            new TrackEvent.Builder().setEventId("bbq.spaces.info.bilibili.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArgs(Long.toString(spaceInfo.mid), isSelf ? "1" : "2")
                    .build().send();

            centerButton.setVisibility(View.VISIBLE);
        } else {
            centerButton.setVisibility(View.GONE);
        }


        // On the user's own page an empty signature becomes a clickable prompt that opens the
        // editor. On another user's page the text is cleared.
        if (TextUtils.isEmpty(user.signature)) {
            if (isSelf) {
                descView.setOriginText(new ExpandableTextView.SimpleTextProvider(getString(R.string.add_brief_introduction)));
                descView.setOnClickListener(this);
            } else {
                descView.setOriginText(null);
            }
        } else {
            retractedDesc = new ExpandableTextView.ColoredDescription(
                    getActivity(), getResources().getString(R.string.sign_more)
            );
            descView.setVisibility(View.VISIBLE);
            descView.setRetractedDesc(retractedDesc);
            descView.setEnableTouchToggle(true);
            // Clearing the text before setting it again makes the view take the new signature even
            // when the page is bound a second time.
            descView.setOriginText(null);
            descView.setOriginText(new ExpandableTextView.SimpleTextProvider(user.signature));
            descView.setExpandListener(new ExpandableTextView.ExpandListener() {
                @Override
                public void onExpandStateChangedAnimated(boolean prevState, boolean curState) {
                    // Sends a click event only for a change from retracted to expanded, not when
                    // the text collapses.
                    if(!prevState && curState){
                        new TrackEvent.Builder().setEventId("bbq.spaces.info.5.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArgs(Long.toString(spaceInfo.mid))
                                .withArg6(isSelf ? 1 : 2)
                                .build().send();
                    }
                }

                @Override
                public void onExpandStateChangedDelayed(boolean curState, int anim) {
                    // Once expanded, tapping no longer toggles, so the signature stays open.
                    if(curState) {
                        descView.setEnableTouchToggle(false);
                    }
                }

                @Override
                public void onExpandStateChanged(boolean curState) {
                    if(curState){
                        new TrackEvent.Builder().setEventId("bbq.spaces.info.5.show")
                                .setType(EventType.EVENT_TYPE_SHOW)
                                .withArgs(Long.toString(spaceInfo.mid))
                                .withArg6(isSelf ? 1 : 2)
                                .build().send();
                    }
                }

            });
        }
    }

    private void bindTags() {

        // Without a userGuide, any tags from an earlier bind are kept as they are.
        if (spaceInfo == null || spaceInfo.userGuide == null) {
            return;
        }

        // Removing old rows first keeps a repeated bindInfo from adding duplicate tags.
        tagContainer.removeAllViews();
        List<UserDescNewBean> tags = spaceInfo.userGuide.userDescNewList;
        if(tags != null && tags.size() > 0){
                for (final UserDescNewBean tag : tags) {
                    if(tag ==  null){
                        continue;
                    }

                    View v = LayoutInflater.from(tagContainer.getContext())
                            .inflate(R.layout.bbq_space_item_tag, tagContainer, false);
                    if(!TextUtils.isEmpty(tag.icon)){
                        StaticImageView imageView = (StaticImageView) v.findViewById(R.id.space_user_tag_icon);
                        imageView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().load(tag.icon, imageView);
                    }
                    ((TextView)v.findViewById(R.id.space_user_tag_dec)).setText(tag.text);

                    if(!TextUtils.isEmpty(tag.jumpUrl)){
                        final String jumpUrl = tag.jumpUrl;
                        v.setOnClickListener(new DebouncedClickListener2(){
                            @Override
                            public void onSingleClick(View v) {
                                //路由跳转
                                pendingRefresh = true;
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                                if (i.resolveActivity(getContext().getPackageManager()) != null) {
                                    startActivityForResult(i, SPACE_DETAIL_REQUEST_CODE);
                                }
                                new TrackEvent.Builder().setEventId("bbq.spaces.info.tag-guide.click")
                                        .setType(EventType.EVENT_TYPE_CLICK)
                                        .build().send();
                            }
                        });
                    }
                    tagContainer.addView(v);
                }

            //数据上报
                new TrackEvent.Builder()
                        .setEventId("bbq.spaces.info.tag-guide.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .build().send();

        }
    }

    private void updateFollowButton(int relation, boolean animate) {

        // Only bit 0 of relation decides which button shows. For example, 2 shows Follow, while 1
        // or 3 shows Followed. With animate on, the outgoing button fades and slides out while the
        // incoming one slides in from the other side.
        if((relation & 1) == 0) {
            if(animate) {
                Animation fadeOut = AnimationUtil.createAlphaAnimation(AnimationUtil.AnimationState.STATE_HIDDEN, 150L);
                Animation slideOut = AnimationUtil.createTranslateAnimation(AnimationUtil.AnimationState.FADE_TO_RIGHT, 300L);
                AnimationUtil.playAnimations(followButton, fadeOut, slideOut);
                Animation slideIn = AnimationUtil.createTranslateAnimation(AnimationUtil.AnimationState.SHOW_FROM_LEFT, 300L);
                followButton.setAnimation(slideIn);
            }

            followedButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);

        } else {
            if(animate) {
                Animation fadeOut = AnimationUtil.createAlphaAnimation(AnimationUtil.AnimationState.STATE_HIDDEN, 150L);
                Animation slideOut = AnimationUtil.createTranslateAnimation(AnimationUtil.AnimationState.FADE_TO_LEFT, 300L);
                AnimationUtil.playAnimations(followedButton, fadeOut, slideOut);
                Animation slideIn = AnimationUtil.createTranslateAnimation(AnimationUtil.AnimationState.SHOW_FROM_RIGHT, 300L);
                followedButton.setAnimation(slideIn);
            }

            followedButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
        }
    }

    private void showRecommend() {
        // Reached only from handleRecommend, which has already checked that users is non-empty.
        if(recommendData.users.size() > 0) {
            initRecommendList();

            // The listener is called before the wrapper becomes visible, so the host can prepare
            // for the new height.
            if(viewHierarchyListener != null) {
                viewHierarchyListener.onViewHierarchyPreChange(rmdListWrapper);
            }
            rmdListWrapper.setVisibility(View.VISIBLE);
            new TrackEvent.Builder().setEventId("bbq.spaces.rcmd.0.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArgs(spaceInfo.mid)
                    .withArg6(1)
                    .build().send();
        }
    }

    private void setRecommendVisible(boolean visible) {
        // The wrapper is hidden whatever the argument is. The argument only decides whether the
        // listener is notified.
        rmdListWrapper.setVisibility(View.GONE);

        if(visible && viewHierarchyListener != null) {
            viewHierarchyListener.onViewHierarchyPreChange(rmdListWrapper);
        }
    }

    private void initRecommendList() {
        // Setup runs once per fragment. Later calls return before setItems, so the adapter keeps
        // the items from the first load.
        if(recommendAdapter != null) {
            return;
        }

        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        lm.setItemPrefetchEnabled(true);
        lm.setInitialPrefetchItemCount(4);
        rmdList.setLayoutManager(lm);
        rmdList.setHasFixedSize(true);

        recommendUsers = new ArrayList<>();
        recommendAdapter = new SpaceRecommendAdapter(getContext(), recommendUsers);
        rmdList.setAdapter(recommendAdapter);
        recommendAdapter.setItems(recommendData.users);
        recommendAdapter.notifyDataSetChanged();
    }

    //未关注时onClick时的操作
    public void onFollowClick(){
        // The follow request goes out only after login succeeds. The followState bit is checked
        // again because the state may already have changed by then.
        followPresenter.checkLogin(new LoginGate.LoginCallback(){

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginSuccess() {
                if((spaceInfo.followState & 1) != 1) {
                    relationHelper.followUserDefault(spaceInfo.mid);
                }
            }
        });
    }

    //已关注时onClick时的操作
    public void onFollowedClick() {
        showUnfollowDialog();
    }

    private void showUnfollowDialog() {
        // The negative button has no handler and just closes the dialog; only the positive button
        // unfollows.
        new BaseAlertDialog.Builder(getActivity())
                .setTitle(R.string.button_attention_cancel)
                .setMessage(getString(R.string.attention_content_no_ore))
                .setNegativeButton(R.string.think_more, null)
                .setPositiveButton(R.string.attention_cancel, (dialog, which) -> onUnfollowConfirmed(dialog, which))
                .createAndShow();
    }

    private void onUnfollowConfirmed(DialogInterface dialog, int which) {
        relationHelper.unfollowUser(spaceInfo.mid);
    }

    /**
     * Reaches the fragment only through owner, which onDestroyView sets back to null.
     */
    private static final class RecommendCallback extends ApiCallback {
        private SpaceDetailFragment owner;

        @Override
        public void onDataSuccess(Object data) {
            handleRecommend((UserCenterBean)data);
        }

        @Override
        public boolean isCancel() {
            return owner == null;
        }

        /**
         * Errors are ignored, so the recommend list stays as it was.
         */
        @Override
        public void onError(Throwable th) {
        }

        public void attachOwner(SpaceDetailFragment fragment) {
            owner = fragment;
        }

        public void handleRecommend(UserCenterBean data) {
            if(owner == null) {
                return;
            }

            // An empty or missing user list leaves recommendData null and shows nothing.
            if(data != null && data.users != null && data.users.size() >= 1) {
                owner.recommendData = data;
                owner.showRecommend();
            }
        }
    }

    //判断b站app是否安装
    private boolean isBiliInstalled() {
        PackageManager packageManager = getContext().getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null && !pinfo.isEmpty()) {
            for (PackageInfo pi : pinfo) {
                if ("tv.danmaku.bili".equals(pi.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The relation value is stored on spaceInfo after the button changes, so a later onFollowClick
     * sees the new state. State 1 fetches recommendations, state 2 calls
     * setRecommendVisible(true), and both ask the host to refresh. Any other state only updates
     * the button.
     */
    private RelationHelper.RelationListener relationCallback = new RelationHelper.AttentionListener() {
        @Override
        public void onFollowAction(int state, long uid, int relation) {
            updateFollowButton(relation, true);

            spaceInfo.followState = relation;

            if(state == 1) {
                loadRecommend();

                if(refreshListener != null) {
                    refreshListener.onPageHidden();
                }

            } else if(state == 2){
                setRecommendVisible(true);

                if(refreshListener != null) {
                    refreshListener.onPageHidden();
                }
            }
        }

        @Override
        public void onError(int state, int code, String msg) {

            // Shows the server's message as given; the button and followState stay unchanged.
            ToastUtils.show(getActivity(), msg, Toast.LENGTH_SHORT);
        }
    };

    public void setViewHierarchyListener(ViewHierarchyListener listener) {
        viewHierarchyListener = listener;
    }

    /**
     * Until this is set, the refresh calls in onResume, onActivityResult and relationCallback are
     * skipped.
     */
    public void setRefreshListener(SpacePageCallback refreshListener) {
        this.refreshListener = refreshListener;
    }
}
