/*
 * Builds the background-music picker home screen: a search bar that opens a search activity, a
 * paged gallery of category cards, two tabs of music lists and a banner for the currently selected
 * track. initViews binds these pieces in order, then onViewReady fetches categories and replaces
 * the placeholder card pages when data arrives. tabIndex is shared between the tab pager listener
 * and onResume, and the two lazily created list fragments receive playback and reload calls from
 * both. Results from the search and category screens are handed to the host BgmHomeActivity, which
 * owns the selection.
 */
package com.bilibili.bbq.editor.bgm

import com.bilibili.qing.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import app.common.BgmListFragment
import app.common.DensityUtils
import app.common.NetworkFragment
import com.bilibili.bbq.baseui.widget.slidingtabstrip.viewpager.PagerSlidingTabStrip
import app.common.TabPagerAdapter
import com.bilibili.bbq.baseui.widget.viewpage.DoveViewPager
import com.bilibili.bbq.editor.bgm.bean.BgmBean
import com.bilibili.bbq.editor.bgm.network.BgmRepository
import com.bilibili.bbq.editor.bgm.bean.BgmCategoryListBean
import com.bilibili.bbq.editor.bgm.search.BgmSearchActivity
import com.bilibili.bbq.editor.bgm.widget.cardgallery.CardClickListener
import com.bilibili.bbq.editor.bgm.widget.cardgallery.CardGallery
import com.bilibili.bbq.editor.bgm.widget.cardgallery.CardPaginator
import com.bilibili.bbq.editor.bgm.widget.cardgallery.bean.CardBean
import com.bilibili.bbq.editor.bgm.widget.cardgallery.bean.CardPageBean
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import app.common.ApiCallback
import tv.danmaku.android.log.BLog

/**
 * 主选页主碎片类。
 *
 */
class BgmHomeFragment : NetworkFragment() {
    companion object Factory {
        /**
         * Only attaches the given bundle as the fragment's arguments; a null bundle leaves the
         * fragment without arguments.
         */
        fun newInstance(arguments: Bundle?): BgmHomeFragment {
            val fragment = BgmHomeFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Index of the selected list tab, set in onPageSelected; 0 is the online list and 1 the
     * favorites list, and onResume reloads favorites only while it is 1.
     */
    private var tabIndex = 0
    private var searchBarContainer: View? = null
    private var searchView: SearchView? = null
    private var searchEdit: EditText? = null
    private var searchCancel: View? = null
    private var cardGallery: CardGallery? = null
    private var tabStrip: PagerSlidingTabStrip? = null
    private var viewPager: DoveViewPager? = null
    private var currentBgmLayout: LinearLayout? = null
    private var currentBgmText: TextView? = null
    private var unuseIcon: ImageView? = null

    private var pagerAdapter: TabPagerAdapter? = null

    /**
     * Both are created on first request by their tab page content and then reused, so playback
     * switching and reloads always act on the instance the pager shows.
     */
    private var onlineFragment: BgmListFragment? = null
    private var favoriteFragment: BgmListFragment? = null

    /**
     * @param view                   组件。
     * @param savedInstanceState 参数。
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        bindSearchBar(view)
        bindCardGallery(view)
        bindTabs(view)
        bindCurrentBgm(view)
        // On KITKAT and above the status-bar height is added to the search bar's top margin, e.g.
        // a 24 px status bar on a 10 px margin gives 34 px; this applies only when the container's
        // params are LinearLayout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            context?.let {
                val offset = DensityUtils.getStatusBarHeight(it)
                val params = searchBarContainer?.layoutParams
                if (params is LinearLayout.LayoutParams) {
                    params.topMargin += offset
                    searchBarContainer?.layoutParams = params
                }
            }
        }
    }

    private fun bindSearchBar(view: View) {
        searchBarContainer = view.findViewById(R.id.bgm_search_bar_container)
        searchView = view.findViewById(R.id.bgm_search_bar)
        // The inner text field is looked up inside the SearchView so it can be restyled and made
        // to open the search screen on tap.
        searchEdit = searchView?.findViewById(R.id.search_src_text)
        searchCancel = view.findViewById(R.id.bgm_search_cancel)
        searchEdit?.setOnClickListener {
            // Request code 701 marks results from the search screen; onActivityResult matches it.
            BgmSearchActivity.start(this@BgmHomeFragment, 701)
        }
        searchEdit?.apply {
            val resources = this@BgmHomeFragment.resources
            val textColor = resources.getColor(R.color.white)
            val textHintColor = resources.getColor(R.color.error_text)
            val text = resources.getText(R.string.bbq_editor_bgm_search_query_hint)
            setPadding(paddingLeft, paddingTop, 0, paddingBottom) // 去掉右边padding
            setTextSize(14f)
            setTextColor(textColor)
            setHintTextColor(textHintColor)
            setHint(text)
        }
        searchCancel?.setOnClickListener {
            // Cancel delegates to the activity's back handling, so leaving follows whatever the
            // host does on back.
            activity?.onBackPressed()
        }
    }

    private fun bindCardGallery(view: View) {
        cardGallery = view.findViewById(R.id.card_gallery)
        // 添加页面切换时的打点上报
        cardGallery?.viewPager?.addOnPageChangeListener(PageTurnListener())
        // Placeholder pages fill the gallery at once, before the category request started in
        // onViewReady returns.
        bindCardPages(CardPaginator.placeholderPages())
    }

    /**
     * Returns without change when the gallery view was not found or no pages were given; otherwise
     * it replaces the pages and reinstalls the click listener, so it can be called again with real
     * categories.
     */
    private fun bindCardPages(list: List<CardPageBean>?) {
        if (cardGallery == null || list == null) {
            return
        }
        cardGallery?.setCardPageItems(list)
        cardGallery?.setCardClickListener(object : CardClickListener {
            override fun onCardClick(v: View, cardBean: CardBean) {
                // Cards whose id is 0 or negative are ignored: no tracking event is sent and no
                // category screen opens.
                if (cardBean.id > 0) {
                    TrackEvent.Builder()
                            .setEventId("bbq.choose-music.type.select.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .withArg5(cardBean.name)
                            .build()
                            .send()
                    // Request code 702 marks results from the category list; onActivityResult
                    // forwards them like search results.
                    BgmCategoryListActivity.start(this@BgmHomeFragment, 702, cardBean)
                }
            }
        })
    }


    private fun bindTabs(view: View) {
        tabStrip = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.view_pager)
        pagerAdapter = TabPagerAdapter(context, childFragmentManager)
        viewPager?.setAdapter(pagerAdapter)
        viewPager?.addOnPageChangeListener(object : DoveViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Only the list on the visible tab keeps playing: tab 0 resumes the online list and
            // pauses favorites, tab 1 does the reverse; the new index is then reported.
            override fun onPageSelected(position: Int) {
                tabIndex = position
                if (tabIndex == 0) {
                    onlineFragment?.resumePlayback()
                    favoriteFragment?.pausePlayback()
                } else if (tabIndex == 1) {
                    onlineFragment?.pausePlayback()
                    favoriteFragment?.resumePlayback()
                }
                TrackEvent.Builder()
                        .setEventId("bbq.choose-music.tab.switch.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(tabIndex)
                        .build()
                        .send()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The strip is attached before any page exists; setupTabPages then notifies both the
        // adapter and the strip so the titles appear.
        tabStrip?.setViewPager(viewPager)
        setupTabPages()
    }

    /**
     * Each page's content creates its list fragment on the first fragment() call and stores it in
     * the field, so one instance per tab is shared with the playback and reload logic.
     */
    private fun setupTabPages() {
        pagerAdapter?.run {
            addPage(object : TabPagerAdapter.TabPage {
                override fun position(): Int {
                    return 0
                }

                override fun content(): TabPagerAdapter.TabContent {
                    return object : TabPagerAdapter.FragmentTabContent() {
                        override fun fragment(): Fragment {
                            if (onlineFragment == null) {
                                onlineFragment = BgmListFragment.newInstance(3)
                            }
                            return onlineFragment!!
                        }

                    }
                }

                override fun title(context: Context?): CharSequence {
                    return "热门推荐"
                }

            })
            addPage(object : TabPagerAdapter.TabPage {
                override fun position(): Int {
                    return 1
                }

                override fun content(): TabPagerAdapter.TabContent {
                    return object : TabPagerAdapter.FragmentTabContent() {
                        override fun fragment(): Fragment {
                            if (favoriteFragment == null) {
                                favoriteFragment = BgmListFragment.newInstance(4)
                            }
                            return favoriteFragment!!
                        }

                    }
                }

                override fun title(context: Context?): CharSequence {
                    return "我的收藏"
                }
            })
            notifyDataSetChanged()
        }
        tabStrip?.notifyDataSetChanged()
    }

    private fun bindCurrentBgm(view: View) {
        currentBgmLayout = view.findViewById(R.id.ll_current_bgm)
        currentBgmText = view.findViewById(R.id.tv_current_bgm_text)
        unuseIcon = view.findViewById(R.id.iv_unuse)
        // The selection comes from the host; when the host is not a BgmHomeActivity or returns no
        // bean, the banner keeps its layout's default visibility.
        var bgmBean: BgmBean? = null
        val activity = activity
        if (activity is BgmHomeActivity) {
            bgmBean = activity.toBgmBean()
        }
        bgmBean?.run {
            // A muid above 0 means a track is selected: the banner shows the prefix text followed
            // by its name, or the prefix alone when the name is null. The empty listener makes the
            // banner clickable so taps on it do not reach the views below.
            if (muid > 0) {
                currentBgmLayout?.setOnClickListener(EmptyClickListener)
                currentBgmLayout?.visibility = View.VISIBLE
                val format = String.format("%s%s", getText(R.string.bbq_editor_bgm_current_bgm_prefix_text), name
                        ?: "")
                currentBgmText?.text = format
            } else {
                currentBgmLayout?.visibility = View.GONE
            }
        }
        // The bean is read again at click time, so the reported muid is the one selected then, or
        // 0 when nothing is.
        if (activity is BgmHomeActivity) {
            unuseIcon?.setOnClickListener { // 选中音频的取消按钮
                TrackEvent.Builder()
                        .setEventId("bbq.choose-music.selected.cancel.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(activity.toBgmBean()?.muid ?: 0)
                        .build()
                        .send()
                currentBgmLayout?.visibility = View.GONE
                // The banner is hidden here before the host clears its selection.
                activity.clearSelection()
            }
        }
    }

    /**
     * Categories are requested only once the view is ready, after initViews has found the gallery
     * the result is bound to.
     */
    override fun onViewReady() {
        super.onViewReady()
        loadBgmCategories()
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_bgm_fragment_home
    }

    /**
     * Favorites are reloaded on return only while their tab is selected; the online list is left
     * as it was.
     */
    override fun onResume() {
        super.onResume()
        if (tabIndex == 1) {
            favoriteFragment?.loadData(true)
        }
    }

    private fun loadBgmCategories() {
        BgmRepository.fetchCategoryList(object : ApiCallback<BgmCategoryListBean>() {

            // Errors are only logged; the gallery keeps the pages it already shows.
            override fun onError(t: Throwable?) {
                BLog.wfmt("BgmHomeFragment", "getBgmCategoryList...onError...t=%s", t?.fillInStackTrace())
            }

            override fun onDataSuccess(data: BgmCategoryListBean?) {
                BLog.vfmt("BgmHomeFragment", "getBgmCategoryList...onDataSuccess...data=%s", data)
                // A null response or a null list leaves the current pages in place.
                if (data != null) {
                    val categoryList = data.list
                    if (categoryList != null) {
                        bindCardPages(CardPaginator.categoryPages(categoryList))
                    }
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results carrying data from the search (701) or category (702) screens
        // reach BgmHomeActivity; other codes, cancelled results or another host are ignored.
        if (resultCode == Activity.RESULT_OK) {
            val activity = activity
            if (((requestCode == 701)
                    || (requestCode == 702))
                    && data != null && activity is BgmHomeActivity) {
                activity.applyResultIntent(data)
            }
        }
    }

    /**
     * Adds the values from both list adapters' getAdapterSelection, counting 0 for a tab whose
     * fragment has not been created, e.g. 2 and nothing give 2.
     */
    fun getTotalCount(): Int {
        return (onlineFragment?.getAdapterSelection() ?: 0) + (favoriteFragment?.getAdapterSelection() ?: 0)
    }

    fun isSearching(): Boolean {
        return false
    }
}
