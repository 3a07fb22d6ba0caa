/*
 * Shows the header of a user space page (avatar, name, UID, official badge and four counters) from
 * a SpaceUserProfileBean, and turns taps on those views into screen launches or callbacks.
 * initViews must run before bindData or clearData, because both write to the views it looks up.
 * bindData stores the profile and decides isSelf, and onClick reads both, so taps do nothing until
 * data is bound. Screens opened for a result use codes 2000, 2001 and 2006, which onActivityResult
 * checks before it notifies the SpacePageCallback.
 */
package com.bilibili.bbq.space;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.common.BadgeResolver;
import app.common.NetworkFragment;
import app.common.DensityUtils;
import app.common.DebouncedClickListener2;
import app.common.ToastUtils;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.baseui.avatar.ImageChooseHelper;
import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.commons.data.OfficialInfoBean;
import com.bilibili.bbq.space.bean.SpaceUserProfileBean;
import com.bilibili.bbq.space.personinfo.ModifyNameActivity;
import com.bilibili.bbq.space.personinfo.PersonInfoActivity;
import com.bilibili.bbq.space.relation.RelationListActivity;
import com.bilibili.bbq.space.setting.SettingUrls;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.NetworkUtils;
import com.bilibili.lib.router.Router;

public class SpaceBriefFragment extends NetworkFragment implements View.OnClickListener {
    /**
     * Set by bindData when the profile's mid equals the signed-in user id, and false until then;
     * it chooses between the own-profile and other-user branches in onClick and bindData.
     */
    private boolean isSelf = false;
    private AuthAvatarView avatarView;
    private TextView nameView;
    private TextView uidView;
    private TextView authTitleView;
    private TextView opusCountView;
    private TextView favourCountView;
    private TextView followCountView;
    private TextView fansCountView;
    private View opusCountWrapper;
    private View favourCountWrapper;
    private View followCountWrapper;
    private View fansCountWrapper;

    /**
     * Null until bindData runs; onClick returns early while it is null, so no tap can read a
     * missing mid or name.
     */
    protected SpaceUserProfileBean spaceInfo;
    private SpacePageCallback listener;

    /**
     * The arguments bundle is empty, so the fragment takes all its data later through bindData.
     */
    public static SpaceBriefFragment newInstance() {
        Bundle bundle = new Bundle();
        SpaceBriefFragment fragment = new SpaceBriefFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_layout_space_brief;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // The casts assume the layout returned by getLayoutId holds these ids with these view
        // types, or a ClassCastException is thrown here.
        avatarView = (AuthAvatarView) rootView.findViewById(R.id.space_user_avatar);
        nameView = (TextView) rootView.findViewById(R.id.space_user_name);
        uidView = (TextView) rootView.findViewById(R.id.space_user_uid);
        authTitleView = (TextView) rootView.findViewById(R.id.space_user_auth_title);
        opusCountView = (TextView) rootView.findViewById(R.id.space_opus_count);
        favourCountView = (TextView) rootView.findViewById(R.id.space_favour_count);
        followCountView = (TextView) rootView.findViewById(R.id.space_follow_count);
        fansCountView = (TextView) rootView.findViewById(R.id.space_fans_count);

        opusCountWrapper = rootView.findViewById(R.id.space_opus_count_wrapper);
        favourCountWrapper = rootView.findViewById(R.id.space_favour_count_wrapper);
        followCountWrapper = rootView.findViewById(R.id.space_follow_count_wrapper);
        fansCountWrapper = rootView.findViewById(R.id.space_fans_count_wrapper);

        // The favour counter wrapper is registered here too, but onClick has no branch for its id,
        // so a tap on it passes the null and network checks and then does nothing.
        avatarView.setOnClickListener(this);
        opusCountWrapper.setOnClickListener(this);
        favourCountWrapper.setOnClickListener(this);
        followCountWrapper.setOnClickListener(this);
        fansCountWrapper.setOnClickListener(this);
        nameView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Relation list, person info or name change may have altered the own profile
        if ((requestCode == 2000
                || requestCode == 2001
                || requestCode == 2006)
                && resultCode == Activity.RESULT_OK) {
            // Forwarded only for the user's own page, and only when a listener has been set
            // through setListener.
            if (listener != null && isSelf) {
                listener.onPageHidden();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The check on network state comes after the null check, so no toast appears before a
        // profile is bound.
        if (spaceInfo == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getActivity(),
                    "\u8bf7\u68c0\u67e5\u7f51\u7edc",
                    Toast.LENGTH_SHORT);
            return;
        }
        if (v.getId() == R.id.space_user_avatar) {
            if (isSelf) {
                new TrackEvent.Builder()
                        .setEventId("bbq.spaces.info.1.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(Long.toString(spaceInfo.mid))
                        .build()
                        .send();
                // Once the face has been changed, a tap opens the person info screen; until then
                // it starts an image picker with automatic upload.
                if (spaceInfo.faceUpdated) {
                    startPersonInfoActivity();
                } else {
                    ImageChooseHelper.startImageChooseWithAutoUpload(this, new ImageChooseHelper.ResultCallback() {
                        @Override
                        public void onSuccess(String url) {
                            // An empty URL from the upload is ignored, so the shown avatar and the
                            // stored face stay as they were.
                            if (!TextUtils.isEmpty(url)) {
                                ProfileManager.getInstance().updateUserFace(url, null);
                                // An empty string is passed as the frame, so the new face is drawn
                                // without any pendant frame.
                                avatarView.loadDressedAvatarSimple("", url, 2);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {

                        }
                    }, true);
                    new TrackEvent.Builder().setEventId("bbq.spaces.info.photo-guide.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .build()
                            .send();
                }
            } else {
                // A user id above zero means someone is signed in, who is sent to the dress page;
                // a signed-out viewer is routed to login.
                if (AccountService.getInstance().getUserId() > 0L) {
                    startActivity(PersonalDressActivity.createIntent(v.getContext(),
                            PersonalDressActivity.Companion.getUrl()));
                } else {
                    Router.getGlobal().with(this).open("activity://bbq/login");
                }
            }
        } else if (v.getId() == R.id.space_user_name) {
            // Taps on another user's name do nothing.
            if (isSelf) {
                new TrackEvent.Builder()
                        .setEventId("bbq.spaces.info.2.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(Long.toString(spaceInfo.mid))
                        .build()
                        .send();
                if (spaceInfo.unameUpdated) {
                    startPersonInfoActivity();
                } else {
                    // Opened with request code 2006 so that onActivityResult can tell the callback
                    // when the name was changed.
                    startActivityForResult(ModifyNameActivity.createIntent(getContext(), spaceInfo.uname),
                            2006);
                    new TrackEvent.Builder().setEventId("bbq.spaces.info.nickname-guide.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .build()
                            .send();
                }
            }
        } else if (v.getId() == R.id.space_opus_count_wrapper) {
            if (listener != null) {
                // Tab index 0 is passed to the callback; the tab itself is chosen by the listener.
                listener.onTabSelected(0);
            }
        } else if (v.getId() == R.id.space_follow_count_wrapper) {
            // The list type depends on whose page this is: 3 for one's own follow list and 4 for
            // another user's; the fans branch below uses 1 and 2 the same way.
            if (isSelf) {
                startRelationListActivity(3);
            } else {
                startRelationListActivity(4);
            }
        } else if (v.getId() == R.id.space_fans_count_wrapper) {
            if (isSelf) {
                startRelationListActivity(1);
            } else {
                startRelationListActivity(2);
            }
        }
    }

    private void startPersonInfoActivity() {
        startActivityForResult(PersonInfoActivity.createIntent(getContext()),
                2001);
    }

    private void startRelationListActivity(int listType) {
        // Uses the mid of the profile shown, not the signed-in id, so lists for other users open
        // for that user.
        Intent intent = RelationListActivity.newIntent(getContext(), listType, spaceInfo.mid);
        startActivityForResult(intent, 2000);
    }

    /**
     * spaceInfo must be non-null, since its mid is read straight away; each call replaces the
     * stored profile and recomputes isSelf.
     */
    public void bindData(SpaceUserProfileBean spaceInfo) {
        this.spaceInfo = spaceInfo;
        this.isSelf = this.spaceInfo.mid == AccountService.getInstance().getUserId().longValue();
        // An unchanged face only logs the photo guide being shown and leaves the avatar view as it
        // is; a changed face is loaded only when its URL is non-empty.
        if (!this.spaceInfo.faceUpdated) {
            new TrackEvent.Builder().setEventId("bbq.spaces.info.photo-guide.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .build()
                    .send();
        } else if (!TextUtils.isEmpty(spaceInfo.face)) {
            // The pixel size of 78 dp is used for both width and height, so the formatted URL asks
            // for a square image.
            int targetSize = DensityUtils.dp2px(getContext(), 78.0F);
            String faceUrl = CoordinateFormatter.formatCoordinate(targetSize, targetSize, spaceInfo.face);
            // Falls back to an empty frame when the profile has no dress or no pendants.
            String topFrame = (spaceInfo.dress == null || spaceInfo.dress.pendants == null) ? "" : spaceInfo.dress.pendants.img_url;
            avatarView.loadDressedAvatarSimple(topFrame, faceUrl, 2);
        }
        // Only the owner of an unchanged name sees the default name in yellow; other viewers
        // always see uname in white.
        if (!this.spaceInfo.unameUpdated && isSelf) {
            nameView.setText(R.string.space_default_name);
            nameView.setTextColor(getResources().getColor(R.color.bbq_yellow));
            new TrackEvent.Builder().setEventId("bbq.spaces.info.nickname-guide.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .build()
                    .send();
        } else {
            nameView.setText(spaceInfo.uname);
            nameView.setTextColor(getResources().getColor(R.color.white));
        }
        // For a mid of 123 the view shows "UID:123".
        uidView.setText("UID:" + String.format("%s", spaceInfo.mid));
        // The hidden opus counter is never made visible again here, so rebinding the same fragment
        // with the user's own profile leaves it hidden.
        if (!isSelf) {
            opusCountWrapper.setVisibility(View.GONE);
        }
        opusCountView.setText(CountFormatter.formatCount(spaceInfo.svCount));
        favourCountView.setText(CountFormatter.formatCount(spaceInfo.likedCount));
        followCountView.setText(CountFormatter.formatCount(spaceInfo.followCount));
        fansCountView.setText(CountFormatter.formatCount(spaceInfo.fanCount));

        bindOfficialInfo(spaceInfo.officialInfo);
    }

    private void bindOfficialInfo(OfficialInfoBean officialInfo) {
        // A null officialInfo falls back to type 0 and an empty title, and the empty title alone
        // is enough to hide the badge.
        int officialType = 0;
        String officialTitle = "";
        if (officialInfo != null) {
            officialType = officialInfo.type;
            officialTitle = officialInfo.title;
        }
        int resourceId = BadgeResolver.INSTANCE.getBadgeRes(officialType, 14);
        Drawable drawable = null;
        // The drawable stays null when BadgeResolver gives no positive id or the fragment has no
        // context, and that also hides the badge.
        if (resourceId > 0) {
            Context context = getContext();
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    drawable = resources.getDrawable(resourceId);
                }
            }
        }
        // The badge needs both an icon and a title; if either is missing the view is set to GONE
        // instead of showing a half-filled badge.
        if (drawable != null && !TextUtils.isEmpty(officialTitle)) {
            authTitleView.setVisibility(View.VISIBLE);
            authTitleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            authTitleView.setText(officialTitle);
            // DebouncedClickListener2 delivers taps through onSingleClick, which opens the
            // identification web page with a single space as its title.
            authTitleView.setOnClickListener(new DebouncedClickListener2() {
                @Override
                public void onSingleClick(View v) {
                    Router.getGlobal().with(SpaceBriefFragment.this.getContext())
                            .setUri(Uri.parse(SettingUrls.USER_IDENTIFICATION_URL))
                            .withString("title", " ")
                            .open("activity://bbq/web/");
                }
            });
        } else {
            authTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the texts and the avatar but leaves view visibility and the stored spaceInfo alone,
     * so taps still act on the last bound profile.
     */
    public void clearData() {
        avatarView.setAvatarImage(R.drawable.bbq_ic_default_avatar);
        nameView.setText("");
        uidView.setText("");
        authTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        authTitleView.setText("");
        opusCountView.setText("");
        favourCountView.setText("");
        followCountView.setText("");
        fansCountView.setText("");
    }

    /**
     * A null listener is allowed; every use of the callback checks for null first.
     */
    public void setListener(SpacePageCallback listener) {
        this.listener = listener;
    }
}
