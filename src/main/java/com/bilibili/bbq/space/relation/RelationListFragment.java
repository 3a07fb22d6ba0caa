/*
 * Shows a paged list of user profiles for the relation type and user id passed in the arguments.
 * The list is loaded from SocialApiService by cursor and shown through RelationListAdapter, which
 * is wrapped in a HeaderFooterAdapter carrying an end-of-list footer. onCreate reads the arguments
 * and builds the adapter; initViews then attaches it and requests the first page, and scrolling
 * near the end requests more. Tapping a row opens SpaceActivity for result 200, and
 * onActivityResult writes the returned follow state back into that row. Tapping a row's action
 * button passes through LoginGate first, then follows, unfollows or changes the blacklist state,
 * updating the row in place.
 */
package com.bilibili.bbq.space.relation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.NetworkFragment;
import app.common.DensityUtils;
import app.common.ForegroundTracker;
import app.common.LoginGate;
import com.bilibili.qing.R;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.bbq.space.api.SocialApiService;
import com.bilibili.bbq.space.bean.SpaceUserProfileBean;
import com.bilibili.bbq.space.bean.UserRelationListBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.RelationHelper;
import app.common.HeaderFooterAdapter;
import com.bilibili.lib.router.Router;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * relation list fragment
 * <p>
 * Relation types: 1 my fans, 2 other user's fans, 3 my followings,
 * 4 other user's followings, 5 blacklist.
 */
public class RelationListFragment extends NetworkFragment {

    /**
     * Copied from each page the server returns; once it is false, loadNextPage does nothing.
     */
    private boolean hasMore = true;
    /**
     * The user whose relations are listed; loadNextPage sends no request while this is zero or
     * negative, and zero is the default when the argument is missing.
     */
    private long mid;
    /**
     * Relation type from the class comment; it selects the endpoint, the empty message, the action
     * button styling and what a tap does.
     */
    private int type;
    private RecyclerView recyclerView;
    private RelationListAdapter adapter;
    private View footerView;
    /**
     * The cursorValue of the last loaded user, sent with the next request. It starts as null, and
     * while it is empty handleResult treats a page as the first one: it replaces the items and
     * shows the empty view instead of the footer.
     */
    private String lastCursor;
    /**
     * Set just before a request is enqueued; it is cleared by a result that carries a user list,
     * and by onError.
     */
    private boolean loading = false;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;
    private TextView emptyButton;
    /**
     * Gates the follow and blacklist actions behind login and receives every activity result whose
     * request code is not 200.
     */
    private LoginGate resultHelper;
    /**
     * Set to true after a follow or unfollow from any row succeeds; nothing in this class resets
     * it.
     */
    public boolean relationChanged = false;

    /**
     * The argument keys must match the ones onCreate reads back.
     */
    public static RelationListFragment newInstance(long mid, int type) {
        Bundle args = new Bundle();
        args.putLong("args_mid", mid);
        args.putInt("args_type", type);

        RelationListFragment fragment = new RelationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_relation_list;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        emptyView = rootView.findViewById(R.id.relation_empty);
        emptyText = (TextView) rootView.findViewById(R.id.relation_empty_tv);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_image_view);
        emptyButton = (TextView) rootView.findViewById(R.id.empty_button);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.relation_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Compares the adapter position of the last attached child with the count of the
                // adapter set on the list. For example, if that adapter reports 30 items, the next
                // page is requested once the last attached child is at position 20 or later.
                int childCount = recyclerView.getChildCount();
                if (childCount > 0 && hasMore) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View lastChild = recyclerView.getChildAt(childCount - 1);
                    int pos = recyclerView.getChildAdapterPosition(lastChild);
                    // preload when the last visible item is within 10 of the end
                    if (pos >= adapter.getItemCount() - 10 && !loading) {
                        loadNextPage();
                    }
                }

            }

        });
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.bbq_item_space_footer, recyclerView, false);
        // INVISIBLE rather than GONE keeps the footer's space in the layout; showFooter reveals it
        // with the end-of-list text.
        footerView.setVisibility(View.INVISIBLE);
        HeaderFooterAdapter adapterWrapper = new HeaderFooterAdapter(adapter);
        adapterWrapper.addFooterView(footerView);

        recyclerView.setAdapter(adapterWrapper);
        loadNextPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing user id falls back to 0, which stops loading; a missing type falls back to 1.
        mid = getArguments().getLong("args_mid", 0L);
        type = getArguments().getInt("args_type", 1);
        adapter = new RelationListAdapter(this, type);
        resultHelper = new LoginGate(this);
    }

    /**
     * Types 1 and 3 also show a button that leads to a tab of the home page. A type outside 1 to 5
     * only makes the container visible, with whatever the layout already holds.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        switch (type) {
            case 5:
                emptyText.setText(R.string.space_no_blacklist);
                break;
            case 2:
                emptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bbq_empty_emptying));
                emptyText.setText(R.string.space_no_ta_fans);
                break;
            case 1:
                emptyButton.setVisibility(View.VISIBLE);
                emptyButton.setText("去发布");
                emptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bbq_empty_emptying));
                emptyText.setText(R.string.space_no_me_fans);
                emptyButton.setOnClickListener(this::openHomeTab2);
                break;
            case 3:
                emptyButton.setVisibility(View.VISIBLE);
                emptyButton.setText("去首页");
                emptyText.setText(R.string.space_no_me_following);
                emptyButton.setOnClickListener(this::openHomeTab0);
                break;
            case 4:
                emptyText.setText(R.string.space_no_ta_following);
                break;
        }
    }

    private void openHomeTab2(View v) {
        // Opens the home page with selectedPage 0 and selectedIndex 2, clearing activities above
        // it and without animation; openHomeTab0 differs only in selectedIndex 0.
        Router.getGlobal().with(getActivity()).withInt("selectedPage", 0)
                .withInt("selectedIndex", 2)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .resolve("action://openPage/home");
    }

    private void openHomeTab0(View v) {
        Router.getGlobal().with(getActivity()).withInt("selectedPage", 0)
                .withInt("selectedIndex", 0)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .resolve("action://openPage/home");
    }

    void showFooter() {
        // footerView stays null until initViews has run.
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
            TextView text = (TextView) footerView.findViewById(R.id.text1);
            text.setText(R.string.space_list_footer);
        }
    }

    private void onLoadFailed() {
    }

    private void loadNextPage() {
        // Returns early if a request is in flight, no more pages remain, or there is no valid user
        // id.
        if (loading || !hasMore || mid <= 0) {
            return;
        }
        loading = true;
        // The access token and the current cursor go with every request. All three endpoints
        // report to the same listCallback: type 5 uses the blacklist, types 1 and 2 the fan list,
        // and types 3 and 4 the follow list.
        String token = AccountService.getInstance().getAccessToken();
        switch (type) {
            case 5:
                ApiServiceFactory.createService(SocialApiService.class).getBlackList(lastCursor, mid, token).enqueue(listCallback);
                break;
            case 1:
            case 2:
                ApiServiceFactory.createService(SocialApiService.class).getFanList(lastCursor, mid, token).enqueue(listCallback);
                break;
            case 3:
            case 4:
                ApiServiceFactory.createService(SocialApiService.class).getFollowList(lastCursor, mid, token).enqueue(listCallback);
                break;
        }
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Shared by every endpoint. isCancel drops the result once the fragment has no activity or its
     * views have not been created, so handleResult only runs with views in place.
     */
    ApiCallback<UserRelationListBean> listCallback = new ApiCallback<UserRelationListBean>() {

        @Override
        public void onDataSuccess(UserRelationListBean data) {
            handleResult(data);
        }

        @Override
        public boolean isCancel() {
            return getActivity() == null || getRecyclerView() == null;
        }

        public void handleResult(UserRelationListBean data) {
            if (data != null && data.users != null) {
                // Updated before the branches below so that the footer decision uses this page's
                // value.
                hasMore = data.hasMore;
                if (data.users.isEmpty()) {
                    // An empty page shows the empty view on the first request, and the footer on
                    // any later one.
                    if (TextUtils.isEmpty(lastCursor)) {
                        showEmptyView();
                    } else {
                        showFooter();
                    }
                } else {
                    // The first page replaces the items and redraws everything. A later page is
                    // appended and only the new range is announced; for example, with 20 items and
                    // a page of 15, the call is notifyItemRangeInserted(20, 15).
                    if (TextUtils.isEmpty(lastCursor)) {
                        adapter.items.clear();
                        adapter.items.addAll(data.users);
                        adapter.notifyDataSetChanged();
                    } else {
                        int oldSize = adapter.getItemCount();
                        adapter.items.addAll(data.users);
                        adapter.notifyItemRangeInserted(oldSize, data.users.size());
                    }
                    // The next request starts after the last user of this page.
                    lastCursor = data.users.get(data.users.size() - 1).cursorValue;
                    if (!hasMore) {
                        showFooter();
                    }
                }
                loading = false;
            } else {
                // The response carries no user list: on the first page this shows the empty view,
                // otherwise the footer, but only when items are already shown.
                if (TextUtils.isEmpty(lastCursor)) {
                    showEmptyView();
                } else {
                    if (adapter.items != null && adapter.items.size() > 0) {
                        showFooter();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // Only the loading flag is cleared; the cursor and hasMore are left as they were, so
            // the next scroll asks for the same page again.
            loading = false;
            onLoadFailed();
        }
    };

    /**
     * Holds the items that the fragment fills directly. One click listener serves both the row and
     * its action button and tells them apart by view id.
     */
    static class RelationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final View.OnClickListener itemClickListener;

        private RelationListFragment fragment;
        public final List<SpaceUserProfileBean> items = new ArrayList<>();

        private int relationType;
        /**
         * The adapter position of the last tapped row or of the row holding the tapped button.
         * onActivityResult uses it when SpaceActivity returns.
         */
        private int clickedPosition;

        public RelationListAdapter(RelationListFragment fragment, int relationType) {
            this.fragment = fragment;
            this.relationType = relationType;
            itemClickListener = view -> onItemClick(view);
        }

        /**
         * Row taps are wired here once per holder; bindItem sets the listener again together with
         * the tags.
         */
        public RelationViewHolder createItemHolder(ViewGroup parent, int viewType) {
            RelationViewHolder holder = new RelationViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bbq_item_space_relation, parent, false));
            holder.itemView.setOnClickListener(itemClickListener);
            return holder;
        }

        public void bindItem(RelationViewHolder holder, int position) {
            // Fills the name, avatar, first signature line and action button from the profile at
            // this position.
            SpaceUserProfileBean profile = items.get(position);
            holder.nameView.setText(profile.uname);

            if (!TextUtils.isEmpty(profile.face)) {
                // The avatar URL is formatted for a 36dp square in pixels. officialType falls back
                // to 0 when the profile has no officialInfo.
                int size = DensityUtils.dpToPx(ForegroundTracker.getAppContext(), 36.0F);
                String image = CoordinateFormatter.formatCoordinate(size, size, profile.face);
                int officialType = profile.officialInfo != null ? profile.officialInfo.type : 0;
                holder.avatarView.loadAvatarUrlWithDefault(image, officialType, R.drawable.bbq_player_panel_head_none);
            }

            // A signature is shown only when it is non-empty and does not start with a newline,
            // and only up to its first newline; for example, "hi\nthere" shows "hi".
            if (!TextUtils.isEmpty(profile.signature) && !profile.signature.startsWith("\n")) {
                holder.signatureView.setVisibility(View.VISIBLE);
                if (profile.signature.contains("\n")) {
                    int index = profile.signature.indexOf("\n");
                    String firstLine = profile.signature.substring(0, index);
                    holder.signatureView.setText(firstLine);
                } else {
                    holder.signatureView.setText(profile.signature);
                }

            } else {
                holder.signatureView.setVisibility(View.GONE);
            }

            // onItemClick reads the profile back from these tags, on both the row and the button.
            holder.actionButton.setTag(profile);
            holder.itemView.setTag(profile);
            holder.itemView.setOnClickListener(itemClickListener);
            holder.actionButton.setOnClickListener(itemClickListener);
            Context context = holder.actionButton.getContext();

            // On the blacklist list, state 1002 gets the black_add style and text, and every other
            // state gets the remove style and text.
            if (relationType == 5) {
                if (profile.followState != 1002) {
                    holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.bbq_text_color_secondary_light));
                    holder.actionButton.setBackgroundResource(R.drawable.bbq_space_follow_bg);
                    holder.actionButton.setText(R.string.space_remove);
                } else {
                    holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.bbq_text_color_primary_dark));
                    holder.actionButton.setBackgroundResource(R.drawable.bbq_space_black_item_bg);
                    holder.actionButton.setText(R.string.space_black_add);
                }
            } else {
                // lowest bit of the state marks an existing follow
                if ((profile.followState & 1) != 0) {
                    holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.bbq_text_color_secondary_dark));
                    holder.actionButton.setBackgroundResource(R.drawable.bbq_space_follow_bg);
                } else {
                    holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.bbq_text_color_primary_dark));
                    holder.actionButton.setBackgroundResource(R.drawable.bbq_space_unfollow_bg);
                }
                holder.actionButton.setText(RelationHelper.getFollowText(context, profile.followState));
            }

            // The current user's own row has no action button.
            if (profile.mid == AccountService.getInstance().getUserId()) {
                holder.actionButton.setVisibility(View.GONE);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RelationViewHolder) holder, position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).mid;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * A tap on the action button (id focus) takes its position from the parent row's layout
         * params and runs only after the login check passes: type 5 opens the blacklist dialog,
         * and every other type goes to the follow flow. A row tap on types 1 to 4 opens
         * SpaceActivity for result 200 unless the row is the current user; other types open it
         * without a result.
         */
        private void onItemClick(final View view) {
            final Object tag = view.getTag();
            if (view.getId() == R.id.focus) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                clickedPosition = ((RecyclerView.LayoutParams) viewGroup.getLayoutParams()).getViewAdapterPosition();
                fragment.resultHelper.checkLogin(new LoginGate.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        if (relationType == 5) {
                            showBlacklistDialog(tag, view);
                        } else {
                            onFollowClick(tag, view);
                        }
                    }

                    @Override
                    public void onLoginCancel() {

                    }
                });
            } else {
                clickedPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                if (tag instanceof SpaceUserProfileBean) {
                    SpaceUserProfileBean profile = (SpaceUserProfileBean) tag;
                    long userId = AccountService.getInstance().getUserId();
                    switch (relationType) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (userId != profile.mid) {
                                fragment.startForResult(SpaceActivity.createIntent(view.getContext(), profile.mid), 200);
                            }
                            break;
                        default:
                            fragment.startActivity(SpaceActivity.createIntent(view.getContext(), profile.mid));
                    }
                }
            }
        }

        /**
         * Asks for confirmation before changing the blacklist state of the tapped user.
         */
        private void showBlacklistDialog(Object tag, View view) {
            if (tag instanceof SpaceUserProfileBean) {
                SpaceUserProfileBean profile = (SpaceUserProfileBean) tag;
                // State 1002 leads through the black_sure dialog to removeFromBlacklist; any other
                // state leads through the remove dialog to addToBlacklist.
                if (profile.followState != 1002) {
                    new BaseAlertDialog.Builder(fragment.getActivity())
                            .setTitle(R.string.black_sure)
                            .setMessage(fragment.getActivity().getString(R.string.black_remove_title))
                            .setNegativeButton(R.string.think_more, null)
                            .setPositiveButton(R.string.space_remove, (dialog, which) -> addToBlacklist(profile, view, dialog, which))
                            .createAndShow();
                } else {
                    new BaseAlertDialog.Builder(fragment.getActivity())
                            .setTitle(R.string.black_sure)
                            .setMessage(fragment.getActivity().getString(R.string.black_sure_title))
                            .setNegativeButton(R.string.think_more, null)
                            .setPositiveButton(R.string.black_sure, (dialog, which) -> removeFromBlacklist(profile, view, dialog, which))
                            .createAndShow();
                }
            }
        }

        private void addToBlacklist(SpaceUserProfileBean profile, View view, DialogInterface dialog, int which) {
            // Calls unblockUser with mid narrowed to int. On success the profile state becomes
            // 1002 and the row is redrawn. A negative position, such as when the row is no longer
            // attached, skips the redraw, but the state is still set. Failures only show the
            // server message.
            new RelationHelper()
                    .setListener(new RelationHelper.BlockListener() {
                        @Override
                        public void onBlockAction(int originStatus, long mid, int newStatus) {
                            profile.followState = 1002;
                            ViewGroup viewGroup = (ViewGroup) view.getParent();
                            int position = ((RecyclerView.LayoutParams) viewGroup.getLayoutParams()).getViewAdapterPosition();
                            if (position >= 0) {
                                notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onError(int originStatus, int errCode, String msg) {
                            Toast.makeText(ForegroundTracker.getAppContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    })
                    .unblockUser((int) profile.mid);
        }

        private void removeFromBlacklist(SpaceUserProfileBean profile, View view, DialogInterface dialog, int which) {
            // Mirrors addToBlacklist, but calls blockUser and sets the state to 1001 on success.
            new RelationHelper()
                    .setListener(new RelationHelper.BlockListener() {
                        @Override
                        public void onBlockAction(int originStatus, long mid, int newStatus) {
                            profile.followState = 1001;
                            ViewGroup viewGroup = (ViewGroup) view.getParent();
                            int position = ((RecyclerView.LayoutParams) viewGroup.getLayoutParams()).getViewAdapterPosition();
                            if (position >= 0) {
                                notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onError(int originStatus, int errCode, String msg) {
                            Toast.makeText(ForegroundTracker.getAppContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    })
                    .blockUser((int) profile.mid);
        }

        /**
         * Follows the user directly, or asks for confirmation before unfollowing.
         */
        private void onFollowClick(Object tag, View v) {
            if (tag instanceof SpaceUserProfileBean) {
                final SpaceUserProfileBean profile = (SpaceUserProfileBean) tag;
                // Bit 0 of the state marks an existing follow. A user who is not followed is
                // followed at once; a followed user gets a confirmation dialog first, and its
                // confirm button calls unfollowUser.
                boolean isFollow = (profile.followState & 1) == 1;
                if (!isFollow) {
                    new RelationHelper().setListener(new RelationHelper.AttentionListener() {
                        @Override
                        public void onFollowAction(int originStatus, long mid, int newStatus) {
                            // The status from the helper becomes the row's state, which bindItem
                            // turns into the button's style and text.
                            profile.followState = newStatus;
                            ViewGroup viewGroup = (ViewGroup) v.getParent();
                            int position = ((RecyclerView.LayoutParams) viewGroup.getLayoutParams()).getViewAdapterPosition();
                            if (position >= 0) {
                                notifyItemChanged(position);
                            }
                            fragment.relationChanged = true;
                        }

                        @Override
                        public void onError(int originStatus, int errCode, String msg) {
                            Toast.makeText(ForegroundTracker.getAppContext(), msg, Toast.LENGTH_LONG).show();
                        }

                    }).followUserDefault(profile.mid);

                    // The click event is sent right after the request is issued, without waiting
                    // for its outcome, with the user's mid as key and 1 as value; unfollowUser
                    // sends 2.
                    switch (relationType) {
                        case 3:
                        case 1:
                            new TrackEvent.Builder()
                                    .setEventId("bbq.general.general.0.click")
                                    .setType(EventType.EVENT_TYPE_CLICK)
                                    .putParam(Long.toString(profile.mid), Integer.toString(1))
                                    .build().send();
                            break;

                        case 4:
                        case 2:
                            new TrackEvent.Builder()
                                    .setEventId("bbq.general.general.0.click")
                                    .setType(EventType.EVENT_TYPE_CLICK)
                                    .putParam(Long.toString(profile.mid), Integer.toString(1))
                                    .build().send();
                            break;
                    }
                } else {
                    new BaseAlertDialog.Builder(fragment.getActivity())
                            .setTitle(R.string.button_attention_cancel)
                            .setMessage(fragment.getActivity().getString(R.string.attention_content_no_ore))
                            .setNegativeButton(R.string.think_more, null)
                            .setPositiveButton(R.string.attention_cancel, (dialog, which) -> unfollowUser(profile, v, dialog, which))
                            .createAndShow();
                }
            }
        }

        /**
         * 取消关注
         */
        private void unfollowUser(SpaceUserProfileBean profile, View v, DialogInterface dialog, int which) {
            // Unfollows through RelationHelper, stores the returned status, redraws the row if it
            // is still attached and marks relationChanged.
            new RelationHelper().setListener(new RelationHelper.AttentionListener() {
                @Override
                public void onFollowAction(int originStatus, long mid, int newStatus) {
                    profile.followState = newStatus;
                    ViewGroup viewGroup = (ViewGroup) v.getParent();
                    int position = ((RecyclerView.LayoutParams) viewGroup.getLayoutParams()).getViewAdapterPosition();
                    if (position >= 0) {
                        notifyItemChanged(position);
                    }
                    fragment.relationChanged = true;
                }

                @Override
                public void onError(int originStatus, int errCode, String msg) {
                    Toast.makeText(ForegroundTracker.getAppContext(), msg, Toast.LENGTH_LONG).show();
                }
            }).unfollowUser(profile.mid);

            // Sent as soon as the request is issued, whether or not it later succeeds.
            switch (relationType) {
                case 3:
                case 1:
                    new TrackEvent.Builder()
                            .setEventId("bbq.general.general.0.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .putParam(Long.toString(profile.mid), Integer.toString(2))
                            .build().send();
                    break;

                case 4:
                case 2:
                    new TrackEvent.Builder()
                            .setEventId("bbq.general.general.0.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .putParam(Long.toString(profile.mid), Integer.toString(2))
                            .build().send();
                    break;
            }
        }

    }

    /**
     * actionButton is the view with id focus, which onItemClick uses to tell button taps from row
     * taps.
     */
    static class RelationViewHolder extends RecyclerView.ViewHolder {

        AuthAvatarView avatarView;
        TextView nameView;
        TextView actionButton;
        TextView signatureView;

        public RelationViewHolder(View v) {
            super(v);
            avatarView = (AuthAvatarView) v.findViewById(R.id.avatar_view);
            nameView = (TextView) v.findViewById(R.id.name);
            actionButton = (TextView) v.findViewById(R.id.focus);
            signatureView = (TextView) v.findViewById(R.id.signature);
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        // Private wrapper that lets the nested adapter start SpaceActivity for a result through
        // the fragment.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 comes from row taps into SpaceActivity; every other code is passed to
        // LoginGate.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                // The value is -1 when the extra is missing, which the check below ignores.
                int followState = data.getIntExtra("follow_state", -1);
                if (adapter != null && adapter.items.size() > 0 && followState >= 0) {
                    // Writes the returned state into the profile at clickedPosition and redraws
                    // that row.
                    adapter.items.get(adapter.clickedPosition).followState = followState;
                    adapter.notifyItemChanged(adapter.clickedPosition);
                }
            }
        } else {
            resultHelper.onLoginResult(requestCode, resultCode, data);
        }
    }
}
