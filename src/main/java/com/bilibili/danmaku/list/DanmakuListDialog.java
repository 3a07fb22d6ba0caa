/*
 * Bottom sheet with two tabs for one itemId: a paged danmaku list and block settings made of a
 * switch row plus filter words. The constructor builds every view, adapter and listener at 75% of
 * screen height and opens the list tab; onCreate applies those heights and the sheet callback, and
 * onStart fetches the first page. Paging state (cursor, loading, hasMore) and block state
 * (requesting) are fields shared across asynchronous callbacks, each of which first checks
 * isShowing and drops results after dismissal. The block tab loads only when first opened with an
 * empty adapter: switch status first, then the word list.
 */
package com.bilibili.danmaku.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DanmakuUtils;
import app.common.DensityUtils;
import app.common.EndlessScrollListener;
import app.common.PageStatsProvider;
import app.common.R;
import app.common.Statistics;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.StateLayout;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.danmaku.bean.DanmakuBean;
import com.bilibili.danmaku.bean.DanmakuBlockInfoWrapperBean;
import com.bilibili.danmaku.bean.DanmakuBlockWord;
import com.bilibili.danmaku.bean.DanmakuBlockWordList;
import com.bilibili.danmaku.bean.DanmakuBlockWrapper;
import com.bilibili.danmaku.bean.DanmakuListBean;
import com.bilibili.danmaku.repository.DanmakuRepository;
import com.bilibili.danmaku.widget.DanmakuBlockDialog;
import com.bilibili.danmaku.widget.DanmakuOptionView;
import com.bilibili.lib.router.Router;
import app.common.ApiCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class DanmakuListDialog extends BottomSheetDialog implements PageStatsProvider {
    private final long itemId;
    /**
     * Used only to choose which options the long-press popup inflates.
     */
    private final boolean optionEnabled;
    /**
     * peekHeight and contentHeight start at 75% of screen height and grow to nearly full screen
     * while the block-word input dialog is open.
     */
    private int peekHeight;
    private int contentHeight;

    private boolean created;
    private Window window;
    /**
     * Filled lazily by getBottomSheetBehavior once the design_bottom_sheet view exists.
     */
    private BottomSheetBehavior behavior;

    private EndlessScrollListener loadMoreListener;

    private DanmakuListAdapter danmakuAdapter;
    private DanmakuBlockAdapter blockAdapter;

    /**
     * cursorValue of the last danmaku received; null for the first page and sent with every fetch.
     */
    private String cursor;
    /**
     * loading stops list fetches from overlapping; once a page reports hasMore false,
     * loadDanmakuList does nothing further.
     */
    private boolean loading = false;
    /**
     * Guards the two-step block load (status, then words) and is cleared when the chain ends or
     * fails.
     */
    private boolean requesting = false;
    private boolean hasMore = true;

    private TextView listTab;
    private TextView blockTab;

    private RecyclerView listView;
    private RecyclerView blockView;
    private View blockWrapper;
    private TextView wordInput;

    private DanmakuOptionView optionView;

    private StateLayout blockStateLayout;
    private View blockInputWrapper;
    private View bottomView;

    public DanmakuListDialog(Context context, int theme,
                             long itemId, boolean optionEnabled) {
        super(context, theme);
        // Example: a 2400-pixel screen gives 1800 for both the peek height and the window height.
        int displayHeight = (int) (DanmakuUtils.getScreenHeight(getContext()) * 0.75f);
        this.itemId = itemId;
        this.optionEnabled = optionEnabled;
        setupViews(displayHeight, displayHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews(int peekHeight, int height) {
        window = getWindow();
        this.peekHeight = peekHeight;
        this.contentHeight = height;

        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.bbq_layout_danmaku_bottom_list, null);

        blockWrapper = contentView.findViewById(R.id.danmaku_block_wrapper);

        listTab = contentView.findViewById(R.id.bottom_title_danmaku_list);
        blockTab = contentView.findViewById(R.id.bottom_title_danmaku_block);
        wordInput = contentView.findViewById(R.id.word_input);

        optionView = contentView.findViewById(R.id.danmaku_option);

        blockStateLayout = contentView.findViewById(R.id.block_state_view);
        blockInputWrapper = contentView.findViewById(R.id.danmaku_block_input_wrapper);
        bottomView = contentView.findViewById(R.id.bottom_view);

        blockStateLayout.setOnRetryClickListener(this::onRetryClick);

        // Any touch reaching the sheet background hides the options popup; returning false lets
        // the touch continue normally.
        contentView.setOnTouchListener(this::onTouchDismissOptions);
        wordInput.setOnClickListener(v -> onBlockInputClick(contentView, v));
        listTab.setOnClickListener(this::onListTabClick);
        blockTab.setOnClickListener(this::onBlockTabClick);

        listView = contentView.findViewById(R.id.danmaku_list);
        blockView = contentView.findViewById(R.id.list);

        // Starts with no items; pages arrive through addAll in loadDanmakuList.
        danmakuAdapter = new DanmakuListAdapter(getContext(), null, itemId);
        danmakuAdapter.setActionListener(new DanmakuListAdapter.DanmakuActionListener() {
            @Override
            public void onItemPress(View optionTarget) {
                if (optionView.getVisibility() == View.VISIBLE) {
                    optionView.setVisibility(View.GONE);
                }
                optionTarget.setBackgroundColor(Color.parseColor("#0D161418"));
            }

            @Override
            public void onItemRelease(View optionTarget) {
                optionTarget.setBackgroundColor(ContextCompat.getColor(getContext(),
                        R.color.daynight_color_background_window));
            }

            @Override
            public void onItemLongPress(DanmakuBean item, int actionX, int actionY) {
                optionView.setVisibility(View.VISIBLE);
                int horizontalPadding = DensityUtils.dpToPx(getContext(), 12.0f);
                // Example with 12dp = 36 px, popup width 300, touch X 500 and a 1080-pixel screen:
                // contentX = max(36, 500 - 150 - 36 = 314) = 314, then min(1080 - 300 - 36 = 744,
                // 314) = 314, so the popup sits centred near the touch but at least 36 px from
                // both screen edges.
                int contentX = Math.max(horizontalPadding, actionX - optionView.getWidth() / 2 - horizontalPadding);
                int contentXEnd = Math.min(DensityUtils.getScreenWidth(getContext()) -
                        optionView.getWidth() - horizontalPadding, contentX);
                optionView.setTranslationX(contentXEnd);
                // actionY is the pressed row's top edge, so the popup's bottom lands 3dp below it,
                // just over the top of that row.
                optionView.setTranslationY(actionY - optionView.getHeight() +
                        DensityUtils.dpToPx(getContext(), 3.0f));
                optionView.bindOptions(DanmakuListDialog.this, item, itemId, this::onDeleteDanmaku);
            }

            // Called by the options view after a delete to drop that row; it returns null for the
            // Kotlin Unit result.
            private Unit onDeleteDanmaku(Long id) {
                danmakuAdapter.removeDanmaku(id);
                return null;
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        // onLoadMore fires as the list scrolls; loadDanmakuList itself ignores calls while a page
        // is loading or after the last page.
        loadMoreListener = new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int totalItemsCount, RecyclerView view) {
                loadDanmakuList(false);
            }
        };
        listView.addOnScrollListener(loadMoreListener);
        listView.setLayoutManager(llm);
        listView.setAdapter(danmakuAdapter);
        // Keeps both tabs at least as tall as the sheet's peek height even when they hold few
        // rows.
        listView.setMinimumHeight(peekHeight);

        blockWrapper.setMinimumHeight(peekHeight);

        blockAdapter = new DanmakuBlockAdapter(getContext(), null, itemId, 1);
        // These listeners only call the repository or reload words; they hold no dialog state
        // apart from the reload.
        blockAdapter.switchChangeListener = DanmakuListDialog::onBlockSwitchChanged;
        blockAdapter.removeWordListener = DanmakuListDialog::deleteBlockWord;
        blockAdapter.errorRetryListener = this::reloadBlockWords;
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Word chips (type 1) take one of the two columns so words sit two per row;
                // switch, empty-guide and error rows span both.
                int type = blockAdapter.getItem(position).type;
                return type == 1 ? 1 : 2;
            }
        });
        blockView.setLayoutManager(glm);
        blockView.setAdapter(blockAdapter);
        blockView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        blockView.setItemAnimator(null);
        optionView.inflateOptions(optionEnabled);

        setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getContext().getResources()
                .getColor(android.R.color.transparent));
        // Opens on the list tab; nothing in the block tab is fetched until it is first shown.
        switchTab(true);
    }

    /**
     * Retry from the full-page error state restarts the whole block load, beginning with the
     * status request.
     */
    private void onRetryClick(View view) {
        blockStateLayout.showLoading();
        loadBlockInfo();
    }

    private boolean onTouchDismissOptions(View view, MotionEvent event) {
        if (optionView.getVisibility() == View.VISIBLE) {
            optionView.setVisibility(View.GONE);
        }
        return false;
    }

    private void onBlockInputClick(View contentView, View view) {
        // While the input dialog is up the sheet grows to screen height minus 44dp (a 2400-pixel
        // screen at 3x density gives 2400 - 132 = 2268); peek height, window size and content view
        // height are set separately, so all three steps are needed.
        contentHeight = DensityUtils.getScreenHeight(getContext()) - DensityUtils.dpToPx(getContext(), 44.0f);
        peekHeight = contentHeight;
        applyPeekHeight();
        applyWindowLayout();
        contentView.getLayoutParams().height = contentHeight;
        contentView.requestLayout();

        DanmakuBlockDialog dialog = new DanmakuBlockDialog(getContext());
        dialog.setOnDismissListener(di -> onBlockDialogDismiss(contentView, di));
        dialog.setOnBlockAddListener(this::onBlockWordSent);
        dialog.show();

        // 弹幕列表-设置-可输入关键字区域 的点击行为
        new TrackEvent.Builder()
                .setEventId("bbq.danmu-list.blockwords.input.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(itemId)
                .withArg6(1)
                .build()
                .send();
    }

    private void onBlockDialogDismiss(View contentView, DialogInterface di) {
        // Restores the 75% height the sheet had before the input dialog opened, again through all
        // three settings.
        contentHeight = (int) (DanmakuUtils.getScreenHeight(getContext()) * 0.75f);
        peekHeight = contentHeight;
        applyPeekHeight();
        applyWindowLayout();
        contentView.getLayoutParams().height = contentHeight;
        contentView.requestLayout();
    }

    private Unit onBlockWordSent(DanmakuBlockWrapper wrapper) {
        // The empty guide (view type 2) is removed before the first word is added, so the guide
        // never shows beside words.
        if (blockAdapter.getItemViewType(blockAdapter.getItemCount() - 1) == 2) {
            // 移除设置下面的空引导展位
            blockAdapter.removeItem(blockAdapter.getItemCount() - 1);
        }
        blockAdapter.addItem(wrapper);

        // 弹幕列表发送按钮的点击行为
        new TrackEvent.Builder()
                .setEventId("bbq.danmu-list.blockwords.send.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(itemId)
                .withArg6(1)
                .build()
                .send();
        return null;
    }

    private void onListTabClick(View view) {
        switchTab(true);
    }

    private void onBlockTabClick(View view) {
        switchTab(false);
    }

    /**
     * Sends config type 8, the same value DanmakuBlockInfoBean defaults to, with 1 for on and 0
     * for off; it is static since it touches no dialog state.
     */
    private static Unit onBlockSwitchChanged(Boolean isOpen) {
        DanmakuRepository.updateDanmakuBlockStatus(8, (boolean) isOpen ? 1 : 0);
        return null;
    }

    private static Unit deleteBlockWord(DanmakuBlockWord word) {
        DanmakuRepository.deleteDanmakuBlock(word.id);
        return null;
    }

    /**
     * Retry from the error row reloads only the words, since that row appears only after the
     * switch row was added.
     */
    private Unit reloadBlockWords() {
        loadBlockWords();
        return null;
    }

    /**
     * Applies the heights stored by setupViews and attaches the sheet callback once the dialog is
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        applyPeekHeight();
        applyWindowLayout();
        setupBottomSheet();
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadDanmakuList(true);
    }

    /**
     * Skips zero or negative heights and a sheet whose behavior cannot be found yet.
     */
    private void applyPeekHeight() {
        if (peekHeight <= 0) {
            return;
        }
        BottomSheetBehavior behavior = getBottomSheetBehavior();
        if (behavior == null) {
            return;
        }
        behavior.setPeekHeight(peekHeight);
    }

    private void applyWindowLayout() {
        if (contentHeight <= 0) {
            return;
        }
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, contentHeight);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Looks up the Material design_bottom_sheet view inside the window and caches its behavior;
     * returns null until that view exists.
     */
    private BottomSheetBehavior getBottomSheetBehavior() {
        if (behavior != null) {
            return behavior;
        }
        View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return null;
        }
        behavior = BottomSheetBehavior.from(bottomSheet);
        return behavior;
    }

    private void setupBottomSheet() {
        if (getBottomSheetBehavior() != null) {
            behavior.setBottomSheetCallback(bottomSheetCallback);
        }
    }

    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // A swipe that hides the sheet dismisses the dialog, then resets the state to
                    // collapsed so the sheet is not still hidden if shown again.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            };

    /**
     * Fetches one page after cursor. A non-empty page advances cursor to its last item's
     * cursorValue, takes hasMore from the response and appends the items; a null or empty page, or
     * an error, marks the scroll listener busy. With isFirst, a first page of fewer than 10 items
     * (say 6) triggers the next page at once, since a short list may not scroll far enough to
     * reach onLoadMore.
     */
    private void loadDanmakuList(boolean isFirst) {
        if (!loading && hasMore) {
            loading = true;
            DanmakuRepository.fetchAllDanmakuList(itemId, cursor, new ApiCallback<DanmakuListBean>() {
                @Override
                public void onDataSuccess(DanmakuListBean data) {
                    // After dismissal the callback returns without touching views, and loading
                    // stays true, so no further page load starts.
                    if (!isShowing()) {
                        // 退出了
                        return;
                    }
                    // loading must be cleared before the isFirst follow-up below, or the guard at
                    // the top would refuse that call.
                    loading = false;
                    if (data != null && data.list != null && !data.list.isEmpty()) {
                        DanmakuBean lastDanmaku = data.list.get(data.list.size() - 1);
                        cursor = lastDanmaku.cursorValue;
                        hasMore = data.hasMore;
                        danmakuAdapter.addAll(data.list);
                        if (isFirst && data.list.size() < 10) {
                            loadDanmakuList(false);
                        }
                    } else {
                        loadMoreListener.markBusy();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (!isShowing()) {
                        // 退出了
                        return;
                    }
                    loading = false;
                    loadMoreListener.markBusy();
                }

                // Reports the call as cancelled once the dialog has no window or is no longer
                // showing.
                @Override
                public boolean isCancel() {
                    return getWindow() == null || !isShowing();
                }
            });
        }
    }

    private void loadBlockInfo() {
        // Logged-out users (id <= 0) get a default switch row that is on plus the empty guide,
        // without any request.
        if (AccountService.getInstance().getUserId() <= 0) {
            requesting = false;
            showBlockContent();
            blockAdapter.addItem(new DanmakuBlockWrapper(0, true,
                    null));
            blockAdapter.addItem(new DanmakuBlockWrapper(2, true,
                    null));
            return;
        }
        if (requesting) {
            // 已经在请求了
            return;
        }
        requesting = true;
        // Step one fetches the switch status; success adds the switch row and chains
        // loadBlockWords, which is what clears requesting.
        DanmakuRepository.fetchDanmakuBlockStatus(new ApiCallback<DanmakuBlockInfoWrapperBean>() {
            @Override
            public void onDataSuccess(DanmakuBlockInfoWrapperBean data) {
                if (!isShowing()) {
                    // 退出了
                    requesting = false;
                    return;
                }
                showBlockContent();
                DanmakuBlockWrapper wrapper;
                // With no config entries the switch defaults to on; otherwise only the first
                // entry's state is used.
                if (data == null || data.infoBeanList == null || data.infoBeanList.isEmpty()) {
                    wrapper = new DanmakuBlockWrapper(0, true, null);
                } else {
                    wrapper = new DanmakuBlockWrapper(0, data.infoBeanList.get(0).state, null);
                }
                blockAdapter.addItem(wrapper);
                loadBlockWords();
            }

            @Override
            public void onError(Throwable t) {
                // Clearing requesting here lets onRetryClick start the load again.
                requesting = false;
                if (!isShowing()) {
                    // 退出了
                    return;
                }
                showBlockError();
            }
        });
    }

    /**
     * Step two fetches the filter words; the view type of the last row decides what happens to a
     * result.
     */
    private void loadBlockWords() {
        DanmakuRepository.fetchDanmakuBlockList(new ApiCallback<DanmakuBlockWordList>() {
            @Override
            public void onDataSuccess(DanmakuBlockWordList data) {
                if (!isShowing()) {
                    // 退出了
                    requesting = false;
                    return;
                }
                requesting = false;
                // View type 1 last means words were already added, so a repeated success is
                // ignored; type 3 means an earlier error row is replaced by the words.
                if (blockAdapter.getItemViewType(blockAdapter.getItemCount() - 1) == 1) {
                    // 当前已经加载成功过
                    return;
                } else if (blockAdapter.getItemViewType(blockAdapter.getItemCount() - 1) == 3) {
                    // 移除错误占位
                    blockAdapter.removeItem(blockAdapter.getItemCount() - 1);
                }
                // Brings back the input area and bottom bar that an earlier error row hid.
                blockInputWrapper.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                if (data == null || data.wordList == null || data.wordList.isEmpty()) {
                    // 没有屏蔽词，显示空引导
                    blockAdapter.addItem(new DanmakuBlockWrapper(2, false, null));
                } else {
                    List<DanmakuBlockWrapper> wrappers = new ArrayList<>();
                    // Words keep the server's order, each get state false, and are added in a
                    // single addAll.
                    for (DanmakuBlockWord word : data.wordList) {
                        DanmakuBlockWrapper wrapper = new DanmakuBlockWrapper(1, false, word);
                        wrappers.add(wrapper);
                    }
                    blockAdapter.addAll(wrappers);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (!isShowing()) {
                    // 退出了
                    requesting = false;
                    return;
                }
                requesting = false;
                // The error row is added only once: when the last row is already the placeholder,
                // another failure changes nothing; the input area and bottom bar stay hidden until
                // a later success.
                if (!(blockAdapter.getItemViewType(blockAdapter.getItemCount() - 1) == 3)) {
                    // 显示错误占位
                    blockAdapter.addItem(new DanmakuBlockWrapper(3, false, null));
                    blockInputWrapper.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void show() {
        // Shows are paired with dismiss so Statistics receives both the show and the hide of this
        // dialog.
        super.show();
        Statistics.getInstance().onDialogShow(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Statistics.getInstance().onDialogHide(this);
    }

    /**
     * Switches the state layout to content and shows the input area and bottom bar that
     * showBlockError hides.
     */
    private void showBlockContent() {
        blockStateLayout.initContent();
        blockInputWrapper.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
    }

    private void showBlockError() {
        blockStateLayout.showError();
        blockInputWrapper.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public String[] getArgs() {
        // itemId as the only statistics argument.
        return new String[]{"" + itemId};
    }

    /**
     * Every tab switch hides the options popup first.
     */
    private void switchTab(boolean showList) {
        if (optionView.getVisibility() == View.VISIBLE) {
            optionView.setVisibility(View.GONE);
        }
        if (showList) {
            listTab.setTextColor(Color.parseColor("#000000"));
            listTab.setTypeface(null, Typeface.BOLD);
            blockTab.setTextColor(Color.parseColor("#777777"));
            blockTab.setTypeface(null, Typeface.NORMAL);
            listView.setVisibility(View.VISIBLE);
            blockWrapper.setVisibility(View.GONE);
        } else {
            // The block tab needs a logged-in user (id > 0); otherwise it opens the login route
            // and dismisses the whole dialog without switching.
            if (AccountService.getInstance().getUserId() <= 0) {
                // 用户未登录，跳转登录
                Router.getGlobal().with(getContext()).open("activity://bbq/login");
                dismiss();
                return;
            }
            // 打开屏蔽词设置 db列表弹窗的曝光
            new TrackEvent.Builder()
                    .setEventId("bbq.danmu-list.blockwords.0.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArg5(itemId)
                    .withArg6(1)
                    .build()
                    .send();

            blockTab.setTextColor(Color.parseColor("#000000"));
            blockTab.setTypeface(null, Typeface.BOLD);
            listTab.setTextColor(Color.parseColor("#777777"));
            listTab.setTypeface(null, Typeface.NORMAL);
            listView.setVisibility(View.GONE);
            blockWrapper.setVisibility(View.VISIBLE);
            // Fetches only while the adapter is empty, so switching tabs back and forth does not
            // refetch; a failed status request leaves it empty, so opening the tab again retries.
            if (blockAdapter.getItemCount() <= 0) {
                blockStateLayout.showLoading();
                loadBlockInfo();
            }
        }
    }

    public long getItemId() {
        return itemId;
    }

    /**
     * Fixed event id, page name and tracking flag returned through PageStatsProvider.
     */
    @Override
    public String getEventId() {
        return "bbq.danmu-list.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "danmu-list";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
