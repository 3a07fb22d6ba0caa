/*
 * Lets the user browse music tabs or search for music, preview a track and return the chosen one
 * to the caller as the activity result. onCreate wires up the views and then requests the tab
 * list, whose callback builds one BgmTabFragment per tab inside the pager. The search area runs a
 * small state machine in updateSearchStatus: 0 is idle, 1 is typing with hot words, 2 shows
 * results and 3 shows failure. Focus changes, search callbacks and the clear and cancel buttons
 * drive that state. Picking a search result fetches a play URL through BgmApi.requestDynamic and
 * plays it with the shared BgmPlayer; confirming puts the Bgm, with that URL and the last seek
 * time, into the result intent and finishes. A bgm passed in through onNewIntent skips the preview
 * and is returned as soon as its URL arrives.
 */
package com.bilibili.bbq.editor.bgm;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.BgmApi;
import common.BgmPlayer;
import common.BgmPlayerListener;
import common.BgmTracker;
import app.common.DensityUtils;
import common.NetworkState;
import app.common.ToastUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.bgm.Bgm;
import com.bilibili.bbq.editor.UrlRouter;
import com.bilibili.bbq.editor.bgm.bgmsearch.BgmSearcher;
import com.bilibili.bbq.editor.bgm.bgmsearch.HotWord;
import com.bilibili.bbq.editor.bgm.bgmsearch.HotWordAdapter;
import com.bilibili.bbq.editor.bgm.bgmsearch.HotWordProvider;
import com.bilibili.bbq.editor.widgets.LoadingDialog;
import com.bilibili.bbq.statistics.track.ActionTrack;
import com.bilibili.bbq.statistics.track.EventType;
import app.common.CollectionUtils;
import com.bilibili.bbq.util.EditorReporter;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.okretro.ApiDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;
import tv.danmaku.bili.widget.RecyclerView;

public class BgmListPagerActivity extends BaseAppCompatActivity {

    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;

    private LinearLayout loadingView;
    protected ProgressBar loadingProgress;
    protected TextView loadingText;
    private BgmTabList tabList;
    private BgmPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    /**
     * Read once from the intent. It picks the tab request's from value (1 or 0), the report source
     * type (1 or 2) and the result adapter's mode.
     */
    private boolean fromCapture;
    /**
     * Set true at the end of onCreate and false in onDestroy. playBgm's request is dropped once it
     * is false, so its callback does not touch a destroyed screen.
     */
    private boolean isActive;
    /**
     * Sid of the bgm already chosen, or -1 when the intent has none. With -1, findBgmPosition
     * never matches and the pager opens on page 1.
     */
    private long bgmSid;
    /**
     * This value and bgmStartTime are only passed unchanged to each BgmTabFragment.
     */
    private int bgmActivitySid;
    private long bgmStartTime;

    // bgm search
    private ImageView backButton;   // 返回按钮
    private EditText searchInput;   // 搜索输入框
    private RelativeLayout searchBar;   // 搜索栏
    private LinearLayout clearButton;   // 清除按钮
    private TextView cancelButton;  // 取消按钮
    private LinearLayout searchIconView;    // 搜索图标
    private FrameLayout searchContent;  // 搜索内容
    private LinearLayout searchInputContent;    // 搜索输入内容
    private RecyclerView hotWordList;   // 热词列表
    private HotWordAdapter hotWordAdapter;  // 热词列表适配器
    private GridLayoutManager hotWordLayoutManager;
    private HotWordProvider hotWordProvider;    // 热词数据提供
    private LinearLayout searchSuccessView; // 搜索成功
    private RecyclerView searchResultList;  // 搜索结果列表
    private LinearLayoutManager searchResultLayoutManager;
    private BgmSearchResultAdapter searchResultAdapter; // 搜索结果列表适配器
    private LinearLayout searchFailedView;  // 搜索失败

    /**
     * One searcher for the whole screen, used both for new searches and for paging from the result
     * list's scroll listener.
     */
    private BgmSearcher bgmSearcher = new BgmSearcher();
    private BgmSearcher.Callback searchCallback;
    // 声音
    private long seekTime;
    /**
     * First CDN URL from the last successful play request; it only means something while
     * hasPlayUrl is true.
     */
    private String playUrl;
    private int selectedPosition;
    /**
     * Api error code of the last failed URL request. It starts at -1 and is reset to 0 on each new
     * selection, so onItemClick shows an error toast only after a failure with a positive code.
     */
    private int lastErrorCode = -1;
    /**
     * True once a URL for the current selection has arrived; onItemClick returns a result only
     * while it is set.
     */
    private boolean hasPlayUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_editor_bgm_list);
        // 设置z轴变化值
        ViewCompat.setElevation(findViewById(R.id.app_bar),
                (float) getResources().getDimensionPixelSize(R.dimen.elevation));
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        loadingText = (TextView) findViewById(R.id.loading_text);
        // Missing extras fall back to not from capture, sid -1, activity sid -1 and start time 0.
        fromCapture = getIntent().getBooleanExtra("key_from_capture", false);
        bgmSid = getIntent().getLongExtra("key_bgm_sid", -1L);
        bgmActivitySid = getIntent().getIntExtra("key_bgm_activity_sid", -1);
        bgmStartTime = getIntent().getLongExtra("key_bgm_start_time", 0L);
        // The views must exist before loadBgmTabs runs, because its callbacks show loading, error
        // or tabs in them.
        initViews();
        loadBgmTabs(getFromType());
        isActive = true;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onPostCreateSetup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // parse bgm params from intent
        Bgm bgm;
        // A non-numeric bgm_id or bgm_point makes parseBgmFromUri throw NumberFormatException, and
        // the intent is then ignored.
        try {
            bgm = parseBgmFromUri(intent.getStringExtra("key_bgm_list_shoot_params"));
        } catch (NumberFormatException e) {
            return;
        }
        // A null extra yields a null bgm. A sid of 0 or an empty name also drops the intent.
        if (bgm == null || bgm.sid == 0 || TextUtils.isEmpty(bgm.name)) {
            // ignore the invalid bgm object.
            return;
        }
        // Fetches the URL and finishes with this bgm as the result, without any preview.
        selectBgm(bgm);
    }

    private void initViews() {
        initToolbar();
        // search content layout
        searchContent = (FrameLayout) findViewById(R.id.bgm_search_content);
        // search failed layout
        initSearchFailedView();
        // set for first state
        initHotWordList();
        // set for loading success
        initSearchResultList();

        // Starts with the unfocused width, which leaves room for both the back and the cancel
        // areas.
        updateSearchBarWidth(false);
    }

    private void initToolbar() {
        // back
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        // search bar
        searchBar = (RelativeLayout) findViewById(R.id.rl_search_bar);
        // clear button
        clearButton = (LinearLayout) findViewById(R.id.ll_search_clear);
        // Clearing returns to the input state with hot words and reopens the keyboard, rather than
        // leaving search.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                cancelButton.setVisibility(View.GONE);
                updateSearchStatus(1);
                toggleKeyboard(true);
            }
        });
        // cancel button
        cancelButton = (TextView) findViewById(R.id.tv_search_cancel);
        // Cancel hides the keyboard, empties the input and drops its focus; see cancelSearch.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });
        // search icon
        searchIconView = (LinearLayout) findViewById(R.id.ll_search_icon);
        searchIconView.setOnClickListener(null);
        // search input
        initSearchInput();
    }

    private void initSearchInput() {
        searchInput = (EditText) findViewById(R.id.et_search_text);
        // keyboard event
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed, even with empty text, which doSearch
                // turns into a toast. Returning false for other actions leaves their default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(v.getText().toString());
                    EditorReporter.reportSearch(getSourceType());
                    return true;
                }
                return false;
            }
        });
        // search input focus listener
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus drives the state. Gaining it shows the input state and hides the tab
                // strip; losing it returns to state 0 and shows the tabs again.
                setSearchFocus(hasFocus);
            }
        });
        // click to input
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // cancelSearch makes the input non-focusable, and turning focus-in-touch-mode back
                // on at each touch lets the tap focus it again. Returning false lets the EditText
                // still handle the touch itself.
                searchInput.setFocusableInTouchMode(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    BgmTracker.reportSearchInputTouch();
                }
                return false;
            }
        });
        // search input content change listener
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // empty
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the input has text.
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // empty
            }
        });
    }

    private void initHotWordList() {
        searchInputContent = (LinearLayout) findViewById(R.id.ll_search_content_input);
        hotWordList = (RecyclerView) findViewById(R.id.rv_hot_word_list);
        // The provider supplies both the hot word items and their span sizes; the grid's total
        // span count comes from getHotWordSpanCount.
        hotWordProvider = new HotWordProvider(getApplicationContext());
        hotWordAdapter = new HotWordAdapter(getApplicationContext(), hotWordProvider, getHotWordClickListener());
        hotWordList.setAdapter(hotWordAdapter);
        hotWordLayoutManager = new GridLayoutManager(getApplicationContext(), getHotWordSpanCount());
        hotWordLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (hotWordProvider != null) {
                    return hotWordProvider.getSpanSize(position);
                } else {
                    return 0;
                }
            }
        });
        hotWordList.setLayoutManager(hotWordLayoutManager);
    }

    private void initSearchResultList() {
        searchSuccessView = (LinearLayout) findViewById(R.id.ll_bgm_search_success);
        searchResultList = (RecyclerView) findViewById(R.id.rv_bgm_search_success);
        searchResultAdapter = new BgmSearchResultAdapter();
        // The adapter must exist before bindSearchCallbacks runs, because that method sets its
        // listeners.
        bindSearchCallbacks();
        searchResultList.setAdapter(searchResultAdapter);
        searchResultLayoutManager = new LinearLayoutManager(getApplicationContext());
        searchResultList.setLayoutManager(searchResultLayoutManager);
        searchResultList.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            private int lastFirstVisible = -1;
            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisible = searchResultLayoutManager.q();
                // loadPage runs only when the value read from the layout manager differs from the
                // last one seen, so repeated scroll callbacks with an unchanged value do not load
                // again. The starting -1 makes the first scroll always load.
                if (firstVisible != lastFirstVisible) {
                    lastFirstVisible = firstVisible;
                    bgmSearcher.loadPage(lastFirstVisible);
                }
            }
        });
    }

    private void initSearchFailedView() {
        searchFailedView = (LinearLayout) findViewById(R.id.ll_bgm_search_failed);
    }

    /**
     * Integer division drops the remainder. For example, a 1080 px screen with 30 px margins
     * leaves 1020 px, which with a 100 px unit gives 10 spans.
     */
    private int getHotWordSpanCount() {
        return getHotWordContentWidth() / getDimensionPixelSize(R.dimen.edit_bgm_search_hot_word_item_width_unit);
    }

    private int getHotWordContentWidth() {
        return getScreenWidth() - getDimensionPixelSize(R.dimen.edit_bgm_search_hot_word_section_margin) * 2;
    }

    /**
     * Tapping a hot word fills the input with its keyword, moves the cursor to the end and
     * searches at once. It then reports the hot word's position.
     */
    private HotWordAdapter.OnHotWordClickListener getHotWordClickListener() {
        return new HotWordAdapter.OnHotWordClickListener() {
            @Override
            public void onHotWordClick(HotWord hotWord) {
                String keyword = hotWord.getKeyword();
                searchInput.setText(keyword);
                searchInput.setSelection(searchInput.getText().length());
                doSearch(keyword);
                EditorReporter.reportHotWord(getSourceType(), hotWord.getPosition());
            }
        };
    }

    private void setSearchFocus(boolean hasFocus) {
        if (hasFocus) {
            updateSearchStatus(1);
            tabStrip.setVisibility(View.GONE);
        } else {
            updateSearchStatus(0);
            tabStrip.setVisibility(View.VISIBLE);
        }
        updateSearchBarWidth(hasFocus);
    }

    /**
     * The focused width subtracts the cancel area and the toolbar padding; the unfocused width
     * also subtracts the back area. For example, screen 1080, cancel 150 and padding 48 give 882
     * focused, and with back 120 give 762 unfocused. searchBar's layout params must be
     * LinearLayout.LayoutParams or the cast fails.
     */
    private void updateSearchBarWidth(boolean hasFocus) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchBar.getLayoutParams();
        int screenWidth = getScreenWidth();
        if (hasFocus) {
            lp.width = screenWidth - getDimensionPixelSize(R.dimen.edit_bgm_search_bar_cancel)
                    - getToolbarPadding();
            searchBar.setLayoutParams(lp);
        } else {
            lp.width = screenWidth - getDimensionPixelSize(R.dimen.edit_bgm_search_bar_back)
                    - getDimensionPixelSize(R.dimen.edit_bgm_search_bar_cancel)
                    - getToolbarPadding();
            searchBar.setLayoutParams(lp);
        }
    }

    private int getScreenWidth() {
        return DensityUtils.getScreenWidth(getApplicationContext());
    }

    private int getToolbarPadding() {
        return getDimensionPixelSize(R.dimen.edit_bgm_toolbar_padding);
    }

    private int getDimensionPixelSize(int dimen) {
        return getApplicationContext().getResources().getDimensionPixelSize(dimen);
    }

    /**
     * Making the input non-focusable drops its focus, which runs setSearchFocus(false) and so
     * returns to state 0 with the tabs shown.
     */
    private void cancelSearch() {
        toggleKeyboard(false);
        searchInput.setText("");
        searchInput.setFocusable(false);
        searchContent.setVisibility(View.GONE);
    }

    private void onBackClick() {
        finish();
    }

    /**
     * An empty keyword or no network each only show a toast. Otherwise the keyboard is hidden and
     * the shared callback receives the results.
     */
    private void doSearch(String keyword) {
        BLog.e("BgmListPagerActivity", "doActionSearch: " + keyword);
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showToast(this, R.string.edit_bgm_search_network_input_empty);
        } else if (NetworkState.getInstance().isConnected()) {
            toggleKeyboard(false);
            // 执行搜索操作
            bgmSearcher.search(keyword, getSearchCallback());
        } else {
            ToastUtils.showToast(this, R.string.edit_bgm_search_network_unavailable);
        }
    }

    /**
     * Created lazily once and then reused for every search.
     */
    private BgmSearcher.Callback getSearchCallback() {
        if (searchCallback == null) {
            searchCallback = new BgmSearcher.Callback() {
                @Override
                public void onResult(ArrayList<Bgm> result, boolean isEnd) {
                    // A finished search shows the success view even when the list is empty. An
                    // empty result that is not the end shows the failure view.
                    if (!CollectionUtils.isEmpty(result) || isEnd) {
                        searchResultAdapter.setFromCapture(fromCapture);
                        searchResultAdapter.setData(result);
                        searchResultAdapter.refresh();
                        updateSearchStatus(2);
                    } else {
                        updateSearchStatus(3);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    updateSearchStatus(3);
                }
            };
        }
        return searchCallback;
    }

    /**
     * Called with 0 when the input loses focus, 1 on focus gain or clear, and 2 or 3 from the
     * search callback; any other value changes nothing. States 0, 1 and 3 stop the preview
     * playback, while 2 leaves it running.
     */
    private void updateSearchStatus(int status) {
        BLog.e("BgmListPagerActivity", "onSearchStatusChanged: " + status);
        switch (status) {
            // 默认状态
            case 0:
                // search content
                searchContent.setVisibility(View.GONE);
                // success and failed content
                searchInputContent.setVisibility(View.GONE);
                searchSuccessView.setVisibility(View.GONE);
                searchFailedView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                BgmPlayer.getInstance().stop();
                break;
            // input 状态
            case 1:
                searchContent.setVisibility(View.VISIBLE);
                // Hot words show only when the provider has any; otherwise the input state shows
                // an empty area.
                if (hotWordProvider.getCount() > 0) {
                    searchInputContent.setVisibility(View.VISIBLE);
                } else {
                    searchInputContent.setVisibility(View.GONE);
                }
                searchSuccessView.setVisibility(View.GONE);
                searchFailedView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                BgmPlayer.getInstance().stop();

                // Each entry into the input state reports one click event.
                new ActionTrack.ActionTrackBuilder()
                        .event("bbq.choose-music.search.input.click")
                        .eventType(EventType.EVENT_TYPE_CLICK)
                        .userId(AccountService.getInstance().getUserId())
                        .build()
                        .report();
                break;
            // 完成
            case 2:
                searchContent.setVisibility(View.VISIBLE);
                searchInputContent.setVisibility(View.GONE);
                searchSuccessView.setVisibility(View.VISIBLE);
                searchFailedView.setVisibility(View.GONE);
                break;
            // 失败
            case 3:
                searchContent.setVisibility(View.VISIBLE);
                searchInputContent.setVisibility(View.GONE);
                searchSuccessView.setVisibility(View.GONE);
                searchFailedView.setVisibility(View.VISIBLE);
                BgmPlayer.getInstance().stop();
                break;
            default:
                // empty
                break;
        }
    }

    /**
     * Opened from the search results' recommend entry, using the application context.
     */
    private void openBgmRecommend() {
        UrlRouter.openUrl(getApplicationContext(), "https://studio.example/bgm-recommend");
    }

    private void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput opens the keyboard for the search input. Hiding uses the
        // search input's window token.
        if(show) {
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }else{
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Value sent with the tab request: 1 from capture, 0 otherwise. It differs from
     * getSourceType's 1 or 2, which is used in reports.
     */
    private int getFromType() {
        return fromCapture ? 1 : 0;
    }

    /**
     * Shows the spinner and then requests the tabs; success goes to showTabs and failure to
     * showError. isCancel ties the request to isFinishing, so a closing screen ignores the reply.
     */
    private void loadBgmTabs(int from) {
        showLoading();
        BgmApi.requestTabs(AccountService.getInstance().getAccessToken(), from, new ApiDataCallback() {
            @Override
            public void onDataSuccess(@Nullable Object result) {
                onTabsLoaded((BgmTabList) result);
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }

            // A null result still reaches showTabs, which then shows the empty text.
            public void onTabsLoaded(@Nullable BgmTabList result) {
                tabList = result;
                showTabs(tabList);
            }

            @Override
            public void onError(Throwable t) {
                showError();
            }
        });
    }

    /**
     * The three loading helpers share loadingView: the spinner shows only while loading, and the
     * text only for the empty or error case.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }
        if (loadingText != null) {
            loadingText.setText(R.string.edit_bgm_search_result_empty_tips);
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    private void showError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }
        if (loadingText != null) {
            loadingText.setText(R.string.network_error);
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * A null result, a null list or zero tabs shows the empty text instead of the pager.
     */
    private void showTabs(BgmTabList result) {
        if (result == null || result.typelist == null || result.typelist.size() < 1) {
            showEmpty();
            return;
        }
        hideLoading();
        List<BgmTab> tabs = result.typelist;
        int pos = -1;
        fragments = new ArrayList<>();
        // Builds one fragment per tab, each given the same preset sid, activity sid and start
        // time. pos keeps the index of the first tab whose children contain bgmSid.
        for (int i = 0; i < tabs.size(); i++) {
            BgmTab tab = tabs.get(i);
            BgmTabFragment fragment = BgmTabFragment.newInstance(bgmSid, tab.children, bgmActivitySid, bgmStartTime);
            fragments.add(fragment);
            if (pos == -1) {
                pos = findBgmPosition(tab.children, i, bgmSid);
            }
        }
        // A limit equal to the tab count keeps every page alive, so no tab fragment is destroyed
        // while swiping.
        viewPager.setOffscreenPageLimit(tabs.size());
        pagerAdapter = new BgmPagerAdapter(getSupportFragmentManager(), tabs, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reported tab numbers are 1-based.
                BgmTracker.reportTabChanged(position + 1);
            }
        });
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                BLog.e("BgmListPagerActivity", "setOnTabClickListener: onTabClick:" + position);
            }
        });
        // With no match, page 1 opens, and the bound check keeps a single-tab list on page 0. For
        // example, a sid found in tab 2 of 3 opens page 2.
        if (pos == -1) {
            pos = 1;
        }
        if (pos < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * Returns the given tab index when any non-null bgm in the list has the sid, otherwise -1. A
     * null list or a sid of 0 or less always gives -1.
     */
    private int findBgmPosition(ArrayList<Bgm> bgmList, int position, long bgmSid) {
        if (bgmList == null || bgmSid <= 0L) {
            return -1;
        }
        for (Bgm b : bgmList) {
            if (b != null && b.sid == bgmSid) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Stops the shared player so the preview does not outlive the screen, and clears isActive so
     * pending play requests are dropped.
     */
    @Override
    protected void onDestroy() {
        BgmTracker.reportPageExit();
        BgmPlayer.getInstance().stop();
        isActive = false;
        super.onDestroy();
    }

    /**
     * While the cancel button shows, back acts as cancel and the screen stays open; only otherwise
     * does it close and report the back press.
     */
    @Override
    public void onBackPressed() {
        if (cancelButton.getVisibility() == View.VISIBLE) {
            cancelButton.performClick();
        } else {
            super.onBackPressed();
            EditorReporter.reportBackPress(fromCapture);
        }
    }

    public boolean isFromCapture() {
        return fromCapture;
    }

    /**
     * Bound once, from initSearchResultList.
     */
    private void bindSearchCallbacks() {
        searchResultAdapter.setOnItemActionListener(new BgmSearchResultAdapter.OnItemActionListener() {
            @Override
            public void onItemSelect(Bgm bgm, int position, boolean playing, boolean isItemSelected, boolean isPlayNow) {
                selectedPosition = position;
                // A newly selected item stops the old preview, resets the URL, error and seek
                // state, and requests a new URL. Tapping the already selected item only pauses or
                // resumes, depending on playing.
                if (isItemSelected) {
                    BgmPlayer.getInstance().stop();
                    // report bgm select
                    EditorReporter.reportBgmSelect(getSourceType(), searchInput.getText().toString(), bgm.sid);
                    hasPlayUrl = false;
                    lastErrorCode = 0;
                    seekTime = 0;
                    playBgm(bgm, isPlayNow);
                } else {
                    if (playing) {
                        BgmPlayer.getInstance().pause();
                    } else {
                        BgmPlayer.getInstance().resume();
                    }
                }
            }

            @Override
            public void onItemClick(Bgm bgm, int position) {
                // Confirm works only after the URL has arrived, returning the bgm with that URL
                // and the last seek time. Before that, a positive stored error code is shown
                // again; with -1 or 0 nothing happens.
                if (hasPlayUrl) {
                    // report use button click
                    EditorReporter.reportBgmConfirm(getSourceType(), searchInput.getText().toString(), bgm.sid);
                    BgmPlayer.getInstance().stop();
                    bgm.playurl = playUrl;
                    bgm.startTime = seekTime;
                    Intent intent = new Intent();
                    intent.putExtra("key_bgm_instance", (Parcelable) bgm);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (lastErrorCode > 0) {
                    ToastUtils.showToastMessage(getApplicationContext(), ErrorMessages.getMessage(lastErrorCode));
                }
            }
        });
        // Stores the seek time, which resets to 0 on each new selection. Confirm returns it as
        // startTime and the completion handler rewinds to it; the player also moves there now.
        searchResultAdapter.setOnSeekListener((songid, seek, from, source, type) -> {
            seekTime = seek;
            BgmPlayer.getInstance().seekTo(seek);
        });
        // The recommend entry is reported with a fixed value of 1.
        searchResultAdapter.setOnRecommendClickListener(() -> {
            openBgmRecommend();
            EditorReporter.reportRecommendClick(getSourceType(), 1);
        });
    }

    /**
     * Requests a play URL for the bgm with fixed privilege, quality and platform values; selectBgm
     * builds the same request.
     */
    private void playBgm(Bgm bgm, boolean isPlayNow) {
        String currentToken = AccountService.getInstance().getAccessToken();
        long mid = AccountService.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("mid", "" + mid);
        params.put("songid", "" + bgm.sid);
        params.put("privilege", String.valueOf(1));
        params.put("quality", String.valueOf(1));
        params.put("platform", "android");
        BgmApi.requestDynamic(currentToken, params, new ApiDataCallback() {
            public void onDataSuccess(@Nullable Object obj) {
                handleDynamic((BgmDynamic) obj);
            }

            // Dropped once onDestroy has run.
            public boolean isCancel() {
                return !isActive;
            }

            public void handleDynamic(@Nullable BgmDynamic result) {
                // With no CDN entries, hasPlayUrl stays false and confirm stays disabled.
                if (result != null && result.cdns != null && result.cdns.size() > 0) {
                    hasPlayUrl = true;
                    playUrl = result.cdns.get(0);
                    if (getApplicationContext() != null) {
                        BgmPlayer playerInstance = BgmPlayer.getInstance();
                        playerInstance.setListener(new BgmPlayerListener());
                        playerInstance.play(getApplicationContext(), playUrl);
                    }
                    // The row shows as playing if the player is already playing or the item asked
                    // to play at once.
                    if (BgmPlayer.getInstance().isPlaying() || isPlayNow) {
                        searchResultAdapter.setPlaying(true);
                    }
                    Object playerInstance = BgmPlayer.getInstance().getPlayer();
                    // Only a MediaPlayer backend gets the completion handler. At the end of the
                    // track it rewinds to seekTime and pauses, and it re-sets the adapter's
                    // playing row only when that position is within 0 to count-1.
                    if (playerInstance instanceof MediaPlayer) {
                        final MediaPlayer mediaPlayer = (MediaPlayer) playerInstance;
                        BgmPlayer.getInstance().setOnPlayerReady((source, sourceId) ->
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.seekTo((int) seekTime);
                                        mp.pause();
                                        if (searchResultAdapter.getPlayingPosition() >= 0 &&
                                                searchResultAdapter.getPlayingPosition() < searchResultAdapter.getCount()) {
                                            searchResultAdapter.setPlaying(true);
                                            searchResultAdapter.setPlayingPosition(searchResultAdapter.getPlayingPosition());
                                        }
                                    }
                                }));
                    }
                }
            }

            // Only a BiliApiException records its code and shows its message; other errors are
            // silent and leave lastErrorCode unchanged.
            public void onError(Throwable t) {
                if (t instanceof BiliApiException) {
                    lastErrorCode = ((BiliApiException) t).mCode;
                    ToastUtils.showToastMessage(getApplicationContext(), ErrorMessages.getMessage(((BiliApiException) t).mCode));
                }
            }
        });
    }

    /**
     * Source type for reports: 1 from capture, 2 otherwise.
     */
    private int getSourceType() {
        return fromCapture ? 1 : 2;
    }

    /**
     * query format: bgm_name=...&bgm_id=...&bgm_point=...
     *
     * @return the parsed bgm, or null if uri is null
     */
    @Nullable
    private Bgm parseBgmFromUri(String uri) {
        if (uri == null) {
            return null;
        }
        // The whole string is decoded before splitting, and only the text after the first '?' is
        // read. For example, "a?bgm_id=42&bgm_name=Rain&bgm_point=1500" gives sid 42, name Rain
        // and startTime 1500. With no '?' or nothing after it, an empty Bgm is returned.
        String value = Uri.decode(uri);
        Bgm bgm = new Bgm();
        int index = value.indexOf("?");
        if (index >= 0 && value.length() > index + 1) {
            value = value.substring(index + 1);
            if (TextUtils.isEmpty(value)) {
                return bgm;
            }
            String[] split = value.split("&");
            for (String kv : split) {
                String[] kvs = kv.split("=");
                // A pair without exactly one '=' stops parsing, so later pairs are skipped;
                // unknown keys are ignored.
                if (kvs.length != 2) {
                    break;
                }
                String key = kvs[0];
                value = kvs[1];
                if (value == null) continue;
                if ("bgm_id".equals(key)) {
                    // A non-numeric value throws NumberFormatException to the caller.
                    bgm.sid = Integer.valueOf(value);
                } else if ("bgm_name".equals(key)) {
                    bgm.name = value;
                } else if ("bgm_point".equals(key)) {
                    bgm.startTime = Long.valueOf(value);
                }
            }
        }
        return bgm;
    }

    /**
     * Shows a loading dialog while the URL is fetched; both the success and error paths dismiss
     * it.
     */
    private void selectBgm(Bgm bgm) {
        final LoadingDialog dialog = LoadingDialog.show(this, false, null);
        String currentToken = AccountService.getInstance().getAccessToken();
        long mid = AccountService.getInstance().getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("mid", "" + mid);
        params.put("songid", "" + bgm.sid);
        params.put("privilege", String.valueOf(1));
        params.put("quality", String.valueOf(1));
        params.put("platform", "android");
        BgmApi.requestDynamic(currentToken, params, new ApiDataCallback() {
            public void onDataSuccess(@Nullable Object obj) {
                handleDynamic((BgmDynamic) obj);
            }

            public boolean isCancel() {
                return isActivityDestroyed();
            }

            public void handleDynamic(@Nullable BgmDynamic result) {
                dialog.dismiss();
                // With a URL, the bgm keeps its parsed name and start time, is returned, and the
                // screen closes. Without one, the dialog just closes and the screen stays open.
                if (result != null && result.cdns != null && result.cdns.size() > 0) {
                    hasPlayUrl = true;
                    bgm.playurl = result.cdns.get(0);
                    Intent intent = new Intent();
                    intent.putExtra("key_bgm_instance", (Parcelable) bgm);
                    setResult(Activity.RESULT_OK, intent);
                    BgmListPagerActivity.this.finish();
                }
            }

            // Like playBgm's handler, only a BiliApiException stores its code and shows a message.
            public void onError(Throwable t) {
                dialog.dismiss();
                if (t instanceof BiliApiException) {
                    lastErrorCode = ((BiliApiException) t).mCode;
                    ToastUtils.showToastMessage(getApplicationContext(), ErrorMessages.getMessage(((BiliApiException) t).mCode));
                }
            }
        });
    }

}
