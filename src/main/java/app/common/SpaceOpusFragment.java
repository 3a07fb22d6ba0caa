/*
 * Shows a two-column staggered grid of a user's videos (type 1) or liked videos (type 2), loading
 * them page by page from the space API with a cursor. The same pages are also handed to a shared
 * FragmentPageCache, so a detail screen can swipe through them and ask for more. initViews sets up
 * the views, registers the cache callbacks and starts the first load. dataCallback then appends
 * each page, moves the cursor forward and switches between the loading, content and empty states.
 * A generation counter lets reloadForUser throw away a response requested for the previous user.
 * Removals reported back from the detail screen are stored in sparse arrays and applied in
 * onResume.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import com.bilibili.bbq.jplayer.storage.InvokerSpaceParam;
import com.bilibili.bbq.share.biz.ShareRequest;
import com.bilibili.bbq.space.SpacePageCallback;
import com.bilibili.bbq.space.api.SpaceUserApiService;
import com.bilibili.bbq.space.bean.Opus;
import com.bilibili.bbq.space.bean.OpusListBean;
import com.bilibili.bbq.space.favor.FavorActivity;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.NetworkUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.router.Router;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class SpaceOpusFragment extends NetworkFragment implements PageStatsProvider {

    private static final String ARGS_MID = "mid";
    private static final String ARGS_TYPE = "args_type";
    private static final String ARGS_HAS_TAB = "args_has_tab";
    private static final String ARGS_SCROLL_OFFSET = "args_scroll_offset";
    private long userId;
    private int type;
    /**
     * Set from each response; once false, loadNextPage does nothing until resetList sets it back
     * to true.
     */
    private boolean hasMore = true;
    /**
     * Guards against overlapping requests: set when a request is enqueued and cleared on every
     * path through dataCallback.
     */
    private boolean loading = false;
    private boolean isSelf = false;
    private boolean hasTab = false;

    /**
     * Either 1 or 2, set in initViews from the host activity; the adapter uses it to choose which
     * show and click events it sends.
     */
    int pageSource;

    /**
     * Null before the first page, then the mCursorValue of the last loaded opus, which is sent to
     * fetch the following page. An empty cursor makes a response count as a first page.
     */
    private String cursor;
    private RecyclerView opusList;

    private OpusAdapter adapter;

    private SpacePageCallback refresher;
    /**
     * Set by the cache's loadFromSource so the next successful page also goes to the detail pager;
     * it is cleared only on error.
     */
    private FeedDataSource.SuccessCallback pageCallback = null;
    private FeedDataSource.ErrorCallback errorCallback = null;
    private View loadingView;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyHint;
    private ListRefreshCallback refreshListener;
    /**
     * Start of the current first-page load, used to keep the loading view up for at least 500 ms.
     */
    private long loadStartTime;
    private View contentView;
    private PageStatsProvider infoProvider;

    /**
     * Svids from action 9985 that are no longer favoured. The sparse array works as a set (all
     * values are null) and is applied to the like list on resume.
     */
    private LongSparseArray<Object> likeChanges = new LongSparseArray<>();
    /**
     * Svids reported with action 9991, used as a set and applied to the type 1 list on resume.
     */
    private LongSparseArray<Object> removedIds = new LongSparseArray<>();
    /**
     * Running sum of vertical scroll deltas, carried across recreation in the saved-instance
     * bundle.
     */
    private int scrollOffset;
    private int lastVisiblePosition = 0;
    /**
     * Incremented by resetList. requestGeneration stores this value when a request starts, and a
     * response whose stored value no longer matches is thrown away.
     */
    private int listGeneration = 0;
    private int requestGeneration = 0;

    public void setRefresher(SpacePageCallback callback) {
        refresher = callback;
    }

    /**
     * The values stored here are read back in onCreate, with defaults of mid 0, type 1 and no tab.
     */
    public static SpaceOpusFragment newInstance(long mid, int type, boolean hasTab) {
        Bundle args = new Bundle();
        args.putLong(ARGS_MID, mid);
        args.putInt(ARGS_TYPE, type);
        args.putBoolean(ARGS_HAS_TAB, hasTab);

        SpaceOpusFragment fragment = new SpaceOpusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A mid of 0 or less makes loadNextPage return without sending a request.
        userId = getArguments().getLong(ARGS_MID, 0);
        type = getArguments().getInt(ARGS_TYPE, 1);
        hasTab = getArguments().getBoolean(ARGS_HAS_TAB, false);

        // isSelf decides the empty-state text, the more button, and tracking of unlikes. It is
        // computed from the id in the arguments, and again in reloadForUser.
        isSelf = userId == AccountService.getInstance().getUserId();
        // The adapter reads the card size from getContext here; if there is no context, its sizes
        // stay 0.
        adapter = new OpusAdapter(this, type, userId);
        scrollOffset = 0;
        // Restores the scroll offset written in onSaveInstanceState; otherwise it starts at 0.
        if (savedInstanceState != null) {
            scrollOffset = savedInstanceState.getInt(ARGS_SCROLL_OFFSET, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_SCROLL_OFFSET, scrollOffset);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2003 is the request code openOpusDetail uses to start the detail screen; when that
        // screen returns, the refresher's onPageHidden is called.
        if (requestCode == 2003) {
            if (refresher != null) {
                refresher.onPageHidden();
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_space_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Inside FavorActivity the page counts as source 2, otherwise as source 1.
        pageSource = (getActivity() instanceof FavorActivity) ? 2 : 1;
        opusList = (RecyclerView) view.findViewById(R.id.opus_list);
        emptyView = view.findViewById(R.id.empty_view);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.bbq_empty_works);
        emptyHint = (TextView) view.findViewById(R.id.empty_hint_2);
        loadingView = view.findViewById(R.id.loading_view);
        // setupRecyclerView must run before registerEvents, because the cache callbacks scroll
        // opusList and read adapter.items.
        setupRecyclerView();
        registerEvents();

        // Kept so that onOpusListLoaded and onItemDeleted can post delayed work on it.
        contentView = view;
        loadStartTime = System.currentTimeMillis();
        showLoading();
        loadNextPage();
    }

    /**
     * Each of the show methods returns without doing anything until initViews has found the three
     * views.
     */
    private void showContent() {
        if (emptyView == null || opusList == null || loadingView == null) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        opusList.setVisibility(View.VISIBLE);
    }

    /**
     * The image and hint depend on type and on whether the page belongs to the signed-in user; for
     * any other type only visibility changes.
     */
    public void showEmptyState() {
        if (emptyView == null || opusList == null || loadingView == null) {
            return;
        }
        opusList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (type == 1) {
            if (!isSelf) {
                emptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bbq_empty_empty));
                emptyHint.setText(R.string.space_no_opus_other);
            } else {
                emptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bbq_empty_creation));
                emptyHint.setText(R.string.space_no_opus);
            }
        } else if (type == 2) {
            if (isSelf) {
                emptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bbq_empty_like));
                emptyHint.setText(R.string.space_no_like);
            } else {
                emptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bbq_empty_like));
                emptyHint.setText(R.string.space_no_like_other);
            }
        }
    }

    private void showLoading() {
        if (emptyView == null || opusList == null || loadingView == null) {
            return;
        }
        opusList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Used after a failed load with an empty list; the hint text replaces whatever showEmptyState
     * set.
     */
    private void showEmptyWithHint(String hintText) {
        if (emptyView == null || opusList == null || loadingView == null) {
            return;
        }
        opusList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyHint.setText(hintText);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setupRecyclerView() {
        // Two vertical spans, which is why consumePageRect reads two first and two last positions.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With a bottom tab bar, the list gets bottom padding equal to the bar's height and stops
        // clipping to padding, so the last row can scroll clear of the bar.
        if (hasTab) {
            opusList.setPadding(0, 0, 0,
                    opusList.getContext().getResources().getDimensionPixelSize(R.dimen.space_bottom_switch_height));
            opusList.setClipToPadding(false);
        }

        opusList.setLayoutManager(layoutManager);
        opusList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Accumulates on every scroll event, including the scroll back to the top in
                // resetList.
                scrollOffset += dy;
                int childCount = recyclerView.getChildCount();
                if (childCount > 0) {
                    // The last attached child's adapter position is used as the furthest visible
                    // item.
                    View last = recyclerView.getChildAt(childCount - 1);
                    lastVisiblePosition = recyclerView.getChildAdapterPosition(last);
                }
                // prefetch the next page near the end while this activity is in front
                if (childCount > 0 && hasMore) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    FragmentActivity activity = getActivity();
                    String topActivityName = ForegroundTracker.getTopActivityName();
                    // Prefetch only runs while this fragment's activity, compared through
                    // toString, matches the name ForegroundTracker reports. A list sitting behind
                    // the detail screen therefore does not load on scroll.
                    boolean activityInFront = activity != null && activity.toString().equals(topActivityName);
                    // Loads when the last visible position is within six of the end; with 20
                    // items, reaching position 14 or later starts the next page.
                    if (lastVisiblePosition >= adapter.getItemCount() - 6 && !loading && activityInFront) {
                        loadNextPage();
                    }
                }
            }
        });
        opusList.setAdapter(adapter);
        // ExposeListener is attached last; onBindViewHolder stores on each card the exposure event
        // it reports.
        opusList.addOnChildAttachStateChangeListener(new ExposeListener());
    }

    private void loadNextPage() {
        // Skipped while a request is in flight, after the last page, or without a valid user id.
        if (loading || !hasMore || userId <= 0) {
            return;
        }
        loading = true;
        // Ties this request to the current list, so dataCallback can tell whether resetList ran in
        // the meantime.
        requestGeneration = listGeneration;
        // Type 1 calls getOpusList and type 2 calls getLikeList. Both pass the cursor and the last
        // entry of VideoResourceUtils.qualityLadder, and both report to dataCallback.
        if (type == 1) {
            ApiServiceFactory.create(SpaceUserApiService.class)
                    .getOpusList(cursor, userId, VideoResourceUtils.qualityLadder[VideoResourceUtils.qualityLadder.length - 1])
                    .enqueue(dataCallback);
        } else if (type == 2) {
            ApiServiceFactory.create(SpaceUserApiService.class)
                    .getLikeList(cursor, userId, VideoResourceUtils.qualityLadder[VideoResourceUtils.qualityLadder.length - 1])
                    .enqueue(dataCallback);
        }
    }

    public final RecyclerView getRecyclerView() {
        return opusList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending removals only apply to the list they belong to: removedIds to type 1 and
        // likeChanges to type 2. Each array is cleared after use, so an svid is removed only once.
        if (type == 1 && removedIds.size() > 0) {
            removeItemsIn(removedIds);
            removedIds.clear();
        } else if (type == 2 && likeChanges.size() > 0) {
            removeItemsIn(likeChanges);
            likeChanges.clear();
        }
    }

    public void removeItemsIn(LongSparseArray<Object> targetList) {
        // Walks backwards so that removing an item does not shift the indices still to be checked;
        // membership is a key lookup on mSvid.
        for (int i = adapter.items.size() - 1; i >= 0; i--) {
            if (targetList.indexOfKey(adapter.items.get(i).mSvid) >= 0) {
                removeItem(i);
            }
        }
    }

    public void registerEvents() {
        // register interactive events receiver
        FragmentPageCache
                .getInstance()
                .setInteractive(this, new CachedDataListSource(
                        new InvokerDataListParam(1, this)) {
                    @Override
                    public void loadFromSource(FeedDataSource.SuccessCallback callback, FeedDataSource.ErrorCallback errorCallback) {
                        pageCallback = callback;
                        SpaceOpusFragment.this.errorCallback = errorCallback;
                        loadNextPage();
                    }
                });

        // register view related callbacks
        FragmentPageCache.getInstance()
                .addCallback(this, new FragmentPageCache.PageCallback() {
                    @Override
                    public void onPageSelected(int index, BBQPageBean page) {
                        // correct invoker view pos
                        if (index < adapter.items.size()) {
                            opusList.scrollToPosition(index);
                        } else {
                            opusList.scrollToPosition(adapter.items.size() - 1);
                        }
                    }

                    @Override
                    public void onPageUpdated(int actionId, BBQPageBean page) {
                        // Only on the signed-in user's own page, action 9985 toggles an svid in
                        // likeChanges: it is added when the video is no longer favoured and
                        // removed again when it is favoured back. A like, unlike, like sequence
                        // therefore leaves nothing to remove.
                        if (actionId == 9985 && isSelf) {
                            // remember unliked videos so they are removed on resume
                            if (!page.originParam.isFavour) {
                                likeChanges.put(page.originParam.mSvid, null);
                            } else {
                                likeChanges.remove(page.originParam.mSvid);
                            }
                        } else if (actionId == 9991) {
                            // Action 9991 is recorded for any owner, regardless of isSelf.
                            removedIds.put(page.originParam.mSvid, null);
                        }
                    }

                    @Override
                    public boolean consumePageRect(BBQPageBean toConsume, Rect rect) {
                        // Fills rect with the window bounds of the grid card showing the given
                        // svid. If that card is not on screen, rect stays unchanged; every path
                        // returns true.
                        long svid = toConsume.originParam.mSvid;
                        if (opusList == null) {
                            return true;
                        }
                        StaggeredGridLayoutManager layoutManager =
                                (StaggeredGridLayoutManager) opusList.getLayoutManager();
                        if (layoutManager.getChildCount() > 0) {
                            // Get first and last visible positions
                            int[] firstPositions = new int[2];
                            int[] lastPositions = new int[2];

                            layoutManager.findFirstVisibleItemPositions(firstPositions);
                            layoutManager.findLastVisibleItemPositions(lastPositions);

                            // The widest range over both spans is scanned; for example, spans
                            // starting at 4 and 5 and ending at 11 and 10 give positions 4 through
                            // 11.
                            int start = Math.min(firstPositions[0], firstPositions[1]);
                            int end = Math.max(lastPositions[0], lastPositions[1]);
                            while (start <= end) {
                                RecyclerView.ViewHolder holder = opusList.findViewHolderForAdapterPosition(start);
                                // locate right holder
                                if (holder instanceof OpusViewHolder
                                        && adapter.items.get(start).mSvid == svid) {
                                    int[] coordinates = new int[2];
                                    holder.itemView.getLocationInWindow(coordinates);
                                    // Bounds are the card's window position plus its width and
                                    // height.
                                    rect.left = coordinates[0];
                                    rect.top = coordinates[1];
                                    rect.right = rect.left + holder.itemView.getWidth();
                                    rect.bottom = rect.top + holder.itemView.getHeight();
                                    return true;
                                }
                                ++start;
                            }
                            return true;
                        }
                        return true;
                    }
                });
    }

    /**
     * Called from onDestroyView, so the cache lets go of this fragment's data source and page
     * callbacks together with its views.
     */
    private void unregisterEvents() {
        FragmentPageCache.getInstance().takeInteractive(this);
        FragmentPageCache.getInstance().takeCallbacks(this);

    }

    /**
     * Runs only after the server reports a successful delete; the refresher is told one second
     * later.
     */
    private void onItemDeleted(final int position) {
        removeItem(position);

        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refresher != null) {
                    refresher.onPageHidden();
                }
            }
        }, 1000);
    }

    private void removeItem(int position) {
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);

        // When position 0 or 1 is removed, the following cards also get a change notification so
        // they rebind.
        if (position == 0 || position == 1) {
            adapter.notifyItemRangeChanged(position, position + 2);
        }

        // Shows the empty state only when the list is now empty, which means index 0 was removed
        // from a one-item list.
        if (position == adapter.items.size() && adapter.items.size() < 1) {
            showEmptyState();
        }
    }

    /**
     * Switches the page to another user. isSelf and the adapter's user id follow the new uid, then
     * the list starts again from the first page.
     */
    public void reloadForUser(long uid) {
        userId = uid;
        isSelf = uid == AccountService.getInstance().getUserId();
        if (adapter != null) {
            adapter.setUserId(uid);
        }
        resetList();
    }

    private void resetList() {
        // Clearing the cursor makes the next response a first page, which replaces the old items.
        // Incrementing listGeneration marks any request still in flight as stale; loadNextPage
        // then returns early here, and the stale response starts the new request instead.
        cursor = null;
        hasMore = true;
        listGeneration++;
        loadStartTime = System.currentTimeMillis();
        if (opusList != null) {
            opusList.scrollToPosition(0);
        }
        showLoading();
        loadNextPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEvents();
    }

    public void setRefreshListener(ListRefreshCallback listener) {
        this.refreshListener = listener;
    }

    ApiCallback<OpusListBean> dataCallback = new ApiCallback<OpusListBean>() {

        @Override
        public void onDataSuccess(OpusListBean result) {
            // Example: a request starts at generation 0 and reloadForUser raises it to 1 before
            // the response arrives. The result is dropped, loading is cleared, and loadNextPage
            // asks for page one for the new user with the now-null cursor.
            if (requestGeneration != listGeneration) {
                loading = false;
                loadNextPage();
                return;
            }
            onOpusListLoaded(result);
        }

        @Override
        public void onError(Throwable t) {
            // A stale failure is ignored in the same way, and the current list's first request is
            // sent instead.
            if (requestGeneration != listGeneration) {
                loading = false;
                loadNextPage();
                return;
            }
            loading = false;
            // Only API errors show their message. The refresh listener gets onLoginDismissed here
            // and onLoginConfirmed on success.
            if (t instanceof BiliApiException) {
                ToastUtils.show(getContext(), t.getMessage(), Toast.LENGTH_SHORT);
            }
            if (adapter.items.size() < 1) {
                showEmptyWithHint("");
            }

            if (refreshListener != null) {
                refreshListener.onLoginDismissed();
            }

            if (errorCallback != null) {
                errorCallback.onError(t);
            }
            // Both pager callbacks are dropped after an error, so later pages go only to the grid
            // until the cache asks again.
            pageCallback = null;
            errorCallback = null;
        }

        @Override
        public boolean isCancel() {
            // A response counts as cancelled once the fragment has no activity or its list view is
            // gone.
            return getActivity() == null || getRecyclerView() == null;
        }

        public void onOpusListLoaded(OpusListBean result) {
            hasMore = result.hasMore;
            loading = false;
            if (refreshListener != null) {
                refreshListener.onLoginConfirmed();
            }

            // An empty cursor means this response is the first page of the current list.
            if (TextUtils.isEmpty(cursor)) {
                long duration = System.currentTimeMillis() - loadStartTime;
                // Keeps the loading view up for at least 500 ms: a response after 200 ms shows the
                // content 300 ms later, and only if items were loaded by then.
                if (duration > 500) {
                    showContent();
                } else {
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter.items.size() > 0) {
                                showContent();
                            }
                        }
                    }, 500 - duration);
                }

                // first page: drop the old items
                adapter.items.clear();
            }

            if (result != null && result.opuses != null && result.opuses.size() > 0) {
                // Appending to a non-empty list notifies only the inserted range; filling an empty
                // list refreshes the whole adapter.
                if (adapter.items.size() > 0) {
                    int previousCount = adapter.getItemCount();
                    adapter.items.addAll(result.opuses);
                    adapter.notifyItemRangeInserted(previousCount, result.opuses.size());
                } else {
                    adapter.items.addAll(result.opuses);
                    adapter.notifyDataSetChanged();
                }
                // The last opus's cursor value becomes the request cursor for the next page.
                cursor = result.opuses.get(result.opuses.size() - 1).mCursorValue;

                // When the detail pager asked for more, the same opuses are converted to page
                // beans and passed to it.
                if (pageCallback != null) {
                    List<BBQPageBean> pages = new ArrayList<>();
                    for (BBQVideoUrlBean.VideoData opus : result.opuses) {
                        pages.add(VideoResourceUtils.toPageBean(opus));
                    }
                    pageCallback.onSuccess(pages);
                }
            }
            // A first page with no opuses leaves the list empty and shows the empty state.
            if (adapter.items.size() < 1) {
                adapter.notifyDataSetChanged();
                showEmptyState();
            }
        }
    };

    @Override
    public String getEventId() {
        // Page statistics come from the provider passed to setInfoProvider; without one the
        // results are null, an empty array and false.
        return infoProvider == null?null:infoProvider.getEventId();
    }

    @Override
    public String getPageName() {
        return infoProvider == null?null:infoProvider.getPageName();
    }

    @Override
    public String[] getArgs() {
        return infoProvider == null?new String[0]:infoProvider.getArgs();
    }

    @Override
    public boolean isTrack() {
        return infoProvider != null && infoProvider.isTrack();
    }

    public void setInfoProvider(PageStatsProvider provider) {
        this.infoProvider = provider;
    }

    /**
     * Holds the loaded opuses in items, which the fragment edits directly and then notifies. It
     * binds cards, stores exposure events, and handles card and more-button clicks.
     */
    static class OpusAdapter extends RecyclerView.Adapter<OpusViewHolder> {
        public final List<Opus> items = new ArrayList<>();
        private SpaceOpusFragment fragment;
        private long userId;
        private int pageType;
        private int itemSpacing;

        private int itemHeight;
        private int itemWidth;
        public OpusAdapter(SpaceOpusFragment fragment, int type, long userId) {
            this.fragment = fragment;
            pageType = type;
            this.userId = userId;
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            itemSpacing = DensityUtils.dpToPx(context, 14);
            // Two columns share the screen width minus 36 dp, and height is width / 0.75. For
            // example, 1080 px at density 3 gives (1080 - 108) / 2 = 486 wide and 648 high.
            itemWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 36)) / 2;
            itemHeight = (int)( Double.valueOf(itemWidth) / 0.75);
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        @Override
        public OpusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OpusViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bbq_item_space_opus, parent, false));
        }

        @Override
        public void onBindViewHolder(OpusViewHolder holder, final int position) {
            Opus opus = items.get(position);
            holder.titleView.setText(opus.mTitle);
            holder.itemView.setTag(opus);
            holder.itemView.setOnClickListener(clickListener);
            holder.moreButton.setTag(opus);
            holder.moreButton.setOnClickListener(clickListener);
            holder.nameView.setText(opus.userInfo.mName);
            // The cover URL is passed through CoordinateFormatter with the card size; an empty URL
            // loads the placeholder instead.
            if (!TextUtils.isEmpty(opus.getCoverUrl())) {
                String coordinate = CoordinateFormatter.formatCoordinate(itemWidth, itemHeight, opus.getCoverUrl());
                holder.coverView.setImageURI(Uri.parse(coordinate));
            } else {
                ImageLoader.getInstance().loadResource(R.drawable.bbq_image_placeholder, holder.coverView);
            }
            if (!TextUtils.isEmpty(opus.userInfo.mHeadUrl)) {
                // Avatars are requested at 80 by 80 and fall back to the placeholder when there is
                // no head URL.
                String coordinate = CoordinateFormatter.formatCoordinate(80, 80, opus.userInfo.mHeadUrl);
                holder.avatarView.setImageURI(Uri.parse(coordinate));
            } else {
                ImageLoader.getInstance().loadResource(R.drawable.bbq_image_placeholder, holder.avatarView);
            }
            // Only the owner's own video list shows the more button and the play count; every
            // other list shows the favour count.
            if (fragment.isSelf && fragment.type == 1) {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.playCountView.setVisibility(View.VISIBLE);
                holder.likeCountView.setVisibility(View.GONE);
                holder.playCountView.setText(CountFormatter.formatCount(opus.mPlayCount));
            } else {
                holder.moreButton.setVisibility(View.GONE);
                holder.playCountView.setVisibility(View.GONE);
                holder.likeCountView.setVisibility(View.VISIBLE);
                holder.likeCountView.setText(CountFormatter.formatCount(opus.mFavourCount));
            }

            // The video list hides avatar and name, while the like list shows them for each
            // video's uploader.
            if (fragment.type == 1) {
                holder.avatarView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
            } else {
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
            }

            // Exposure events are stored per card for ExposeListener: space events for source 1,
            // favourite-list events for source 2.
            if (fragment.pageSource == 1) {
                ExposeTracker.setExposeInfo(holder.itemView, new TrackEvent.Builder()
                        .setEventId("bbq.spaces.video.2.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .withArgs(userId, fragment.isSelf ? "1" : "2", opus.mSvid, fragment.type, position)
                        .build());
            } else if (fragment.pageSource == 2) {
                ExposeTracker.setExposeInfo(holder.itemView, new TrackEvent.Builder()
                        .setEventId("bbq.favorite.list.card.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .withArgs(1, position)
                        .build());
            }

        }

        @Override
        public long getItemId(int position) {
            // Item ids are the video svids.
            return items.get(position).mSvid;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private View.OnClickListener clickListener = new DebouncedClickListener2() {
            @Override
            public void onSingleClick(final View v) {
                // Every click is refused while the network is unavailable, before the tag is read.
                if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
                    ToastUtils.show(fragment.getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT);
                    return;
                }
                Object tag = v.getTag();
                if (tag instanceof Opus) {
                    final Opus opus = (Opus) tag;
                    // Clicks on cards whose video has no videoUrl are ignored.
                    if (opus.videoUrl == null) {
                        return;
                    }
                    if (v.getId() == R.id.space_opus_more) {
                        ViewGroup itemContainer = (ViewGroup) v.getParent();
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemContainer.getLayoutParams();
                        // The more button's position comes from its parent's
                        // RecyclerView.LayoutParams, so its parent must be the item view. This
                        // position is kept until the delete is confirmed.
                        final int position = lp.getViewAdapterPosition();
                        List<BottomItem> items = new ArrayList<>();
                        items.add(new BottomItem("删除", R.drawable.bbq_share_delete));
                        BottomSelectorDialog dialog = new BottomSelectorDialog(v.getContext());
                        dialog.setItems(items).setOnItemSelectListener(new BottomSelectorDialog.OnItemSelectListener() {
                            @Override
                            public void onItemSelected(BottomItem item, int index) {
                                dialog.dismiss();
                                confirmDelete(opus, position);
                                // The dialog has a single item, so the tracked value is index + 1,
                                // which is 1.
                                new TrackEvent.Builder()
                                        .setEventId("bbq.spaces.video.manager-list.click")
                                        .setType(EventType.EVENT_TYPE_CLICK)
                                        .withArgs(index + 1)
                                        .build().send();
                            }
                        }).show();
                        new TrackEvent.Builder()
                                .setEventId("bbq.spaces.video.manager.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArgs((Object) Long.toString(opus.mSvid))
                                .build().send();
                    }  else {
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
                        // A card click reads its own layout params, since the card is the item
                        // view itself.
                        int position = layoutParams.getViewAdapterPosition();
                        openOpusDetail(v, position);
                        if (fragment.pageSource == 1) {
                            new TrackEvent.Builder()
                                    .setEventId("bbq.spaces.video.2.click")
                                    .setType(EventType.EVENT_TYPE_CLICK)
                                    .withArgs(Long.toString(userId), fragment.isSelf ? "1" : "2",
                                            Long.toString(opus.mSvid),
                                            Integer.toString(fragment.type),
                                            Integer.toString(position))
                                    .build().send();
                        } else if (fragment.pageSource == 2) {
                            new TrackEvent.Builder()
                                    .setEventId("bbq.favorite.list.card.click")
                                    .setType(EventType.EVENT_TYPE_CLICK)
                                    .withArgs(1, String.valueOf(position))
                                    .build().send();
                        }
                    }
                }
            }
        };

        /**
         * The card is removed only after a successful delete, at the position captured when the
         * more button was tapped.
         */
        private void confirmDelete(final Opus opus, final int position) {
            new BaseAlertDialog.Builder(fragment.getActivity())
                    .setTitle("删除作品")
                    .setMessage("确定要删除这个作品吗？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShareRequest.deleteVideo(new ShareRequest.ShareParams(opus.mSvid, opus.queryId,
                                    new ShareRequest.ResultCallback() {
                                        @Override
                                        public void onResult(boolean success, ShareRequest.ShareBean result) {
                                            if (success) {
                                                fragment.onItemDeleted(position);
                                            }
                                        }
                                    }));
                        }
                    })
                    .createAndShow();
        }

        /**
         * All loaded items become the cache's pages, so the detail screen can swipe through them
         * starting at position. The card's window bounds go along in InvokerSpaceParam, and the
         * result comes back to onActivityResult with request code 2003.
         */
        private void openOpusDetail(View view, int position) {
            if (view == null) {
                return;
            }
            if (view.getContext() == null) {
                return;
            }
            List<BBQPageBean> pages = new ArrayList<>();
            for (BBQVideoUrlBean.VideoData opus : items) {
                pages.add(VideoResourceUtils.toPageBean(opus));
            }
            FragmentPageCache.getInstance().setPages(fragment, pages);
            int[] coordinates = new int[2];
            Rect coverLoc = new Rect();
            view.getLocationInWindow(coordinates);
            coverLoc.left = coordinates[0];
            coverLoc.top = coordinates[1];
            coverLoc.right = coverLoc.left + view.getWidth();
            coverLoc.bottom = coverLoc.top + view.getHeight();
            // The like list maps to detail type 2; any other list maps to 3.
            int detailPageType = (this.pageType == 2) ? 2 : 3;
            InvokerSpaceParam param = new InvokerSpaceParam(userId, detailPageType, fragment.isSelf,
                    fragment, position, 275, coverLoc);

            // jump to video detail
            Bundle args = new Bundle();
            args.putParcelable("invoker_video_data", param);
            Router.getGlobal().with(fragment)
                    .withExtras(args)
                    .setRequestCode(2003)
                    .resolve("activity://bbq/common");
        }
    }


    /**
     * Looks up each card's child views once; the bind code expects every one of these ids to exist
     * in bbq_item_space_opus.
     */
    static class OpusViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView moreButton;
        ScalableImageView coverView;
        TextView likeCountView;
        TextView playCountView;
        ScalableImageView avatarView;
        TextView nameView;

        public OpusViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            moreButton = (ImageView) itemView.findViewById(R.id.space_opus_more);
            coverView = (ScalableImageView ) itemView.findViewById(R.id.cover_image);
            likeCountView = (TextView) itemView.findViewById(R.id.like_count);
            playCountView = (TextView) itemView.findViewById(R.id.play_count);
            avatarView = (ScalableImageView ) itemView.findViewById(R.id.upper_avatar);
            nameView = (TextView) itemView.findViewById(R.id.upper_name);
        }
    }

}
