/*
 * Shows a horizontally paged card gallery. A ViewPager is child 0, and a CardGalleryIndicator
 * overlaid at the bottom centre is child 1. setCardPageItems fills cardItems, which is shared with
 * the pager's touch rule and copied into CardPagerAdapter. The adapter asks each CardItem for its
 * page view. The click listener passes from the gallery to the adapter, and then to each item when
 * its page is instantiated. CachedCardItem lets an item hand back a detached view it created
 * earlier instead of building a new one.
 */
package com.bilibili.bbq.editor.bgm.widget.cardgallery

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.common.DensityUtils
import java.util.concurrent.atomic.AtomicInteger

class CardGallery @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    var viewPager: ViewPager? = null
        private set
    private var pagerAdapter: CardPagerAdapter? = null
    private var indicator: CardGalleryIndicator? = null

    private var cardClickListener: CardClickListener? = null
    private val cardItems = ArrayList<CardItem>()

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        createViewPager(context, attrs)
        initAdapter()
        viewPager?.adapter = pagerAdapter

        initIndicator(context, attrs)
        indicator?.setViewPager(viewPager)
    }

    private fun createViewPager(context: Context, attrs: AttributeSet?) {
        viewPager = object : ViewPager(context) {
            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                // Swipes are only intercepted when there is more than one card. A single card gets
                // every touch, so it cannot be paged.
                return if (cardItems.size > 1) {
                    super.onInterceptTouchEvent(ev)
                } else {
                    false
                }
            }
        }

        // Up to three pages on each side of the current one are kept instantiated.
        viewPager?.offscreenPageLimit = 3

        // The child indexes matter: onMeasure reads the pager as child 0 and the indicator as
        // child 1.
        addViewInLayout(viewPager, 0, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        clipChildren = true

        viewPager?.clipChildren = true

        setFullSize(viewPager)
    }

    private fun setFullSize(viewPager: ViewPager?) {
        if (viewPager == null) {
            return
        }

        val layoutParams = viewPager.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        // Non-margin params are converted so that setMargins can zero every margin.
        val params = if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams
        } else {
            ViewGroup.MarginLayoutParams(layoutParams)
        }

        params.setMargins(0, 0, 0, 0)
        viewPager.layoutParams = params
    }

    private fun initAdapter() {
        // This runs during construction, before any listener can be set, so the adapter starts
        // with a null listener.
        if (pagerAdapter == null) {
            pagerAdapter = CardPagerAdapter(cardItems)
            pagerAdapter?.setCardClickListener(cardClickListener)
        }
    }

    private fun initIndicator(context: Context, attrs: AttributeSet?) {
        indicator = CardGalleryIndicator(context, attrs)

        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

        val indicatorSidePadding = DensityUtils.dpToPx(context, 6F)
        val indicatorTopPadding = DensityUtils.dpToPx(context, 20F)
        val indicatorBottomPadding = DensityUtils.dpToPx(context, 8F)

        indicator?.setPadding(indicatorSidePadding, indicatorTopPadding, indicatorSidePadding, indicatorBottomPadding)

        addViewInLayout(indicator, 1, layoutParams, true)
    }

    fun setCardClickListener(cardClickListener: CardClickListener) {
        this.cardClickListener = cardClickListener
        // Pages instantiated earlier keep the listener they were given until they are instantiated
        // again.
        this.pagerAdapter?.setCardClickListener(this.cardClickListener)
    }

    fun setCardPageItems(cardPageItems: List<CardItem>?) {
        val size = cardPageItems?.size ?: 0
        val prevSize = cardItems.size

        // A null or empty list is ignored, so the previous cards stay on screen.
        if (size == 0) {
            return
        }

        cardItems.clear()
        if (cardPageItems != null) {
            cardItems.addAll(cardPageItems)
        }

        indicator?.setRealSize(cardItems.size)

        pagerAdapter?.setItems(this.cardItems)
        pagerAdapter?.notifyDataSetChanged()

        // Layout is requested on the first fill because onMeasure skips measuring the pager while
        // there are no cards.
        if (prevSize == 0) {
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        // The height ignores heightMeasureSpec; it is always the gallery height plus 35dp.
        val viewHeight = CardPageView.getGalleryHeight(context) + DensityUtils.dpToPx(context, 35F)

        val viewPager = getChildAt(0)
        if (cardItems.size > 0) {
            measureChild(viewPager, MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY))
        }

        val indicator = getChildAt(1)
        measureChild(indicator, MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY))
        setMeasuredDimension(viewWidth, viewHeight)
    }

    /**
     * The adapter keeps its own copy of the items, refreshed through setItems.
     */
    class CardPagerAdapter(items: List<CardItem>) : PagerAdapter() {
        private val items = ArrayList<CardItem>()

        private var clickListener: CardClickListener? = null

        init {
            setItems(items)
        }

        fun setItems(items: List<CardItem>) {
            this.items.clear()
            this.items.addAll(items)
        }

        fun setCardClickListener(clickListener: CardClickListener?) {
            this.clickListener = clickListener
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = getItem(position)
            // The current listener is reassigned every time a page is built.
            item.setCardClickListener(clickListener)
            val view = item.getView(container)

            container.addView(view)
            return view
        }

        fun getItem(position: Int): CardItem {
            return items[position]
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page.
            return POSITION_NONE
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page object is the view itself, so identity comparison decides a match.
            return `object` === view
        }
    }

    interface CardItem {
        fun getView(container: ViewGroup): View
        fun setCardClickListener(clickListener: CardClickListener?)
    }

    /**
     * Caches created views per item, keyed by view id, and returns one whose parent is null.
     */
    abstract class CachedCardItem : CardItem {
        companion object {

            private val sNextGeneratedId = AtomicInteger(1)
            /**
             * The loop retries until the compare-and-set succeeds. It returns the current value
             * and stores the next one, so ids stay between 1 and 0x00FFFFFF. For example, at
             * 0x00FFFFFF it returns 0x00FFFFFF and stores 1.
             */
            private fun nextViewId(): Int {
                while (true) {
                    val result = sNextGeneratedId.get()
                    var newValue = result + 1
                    if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
                    if (sNextGeneratedId.compareAndSet(result, newValue)) {
                        return result
                    }
                }
            }
        }

        private var itemViewCaches: SparseArray<View>? = null

        override fun getView(container: ViewGroup): View {
            if (itemViewCaches == null) {
                itemViewCaches = SparseArray(4)
            }

            var cacheItem: View? = null
            // A cached view with no parent has been removed by destroyItem and can be reused.
            for (index in 0 until itemViewCaches!!.size()) {
                val cachedItem = itemViewCaches!!.valueAt(index)
                if (cachedItem?.parent == null) {
                    cacheItem = cachedItem
                    break
                }
            }

            if (cacheItem == null) {
                val itemView = createItemView(container)
                // Views without an id get a generated one because the cache is keyed by id. A new
                // view sharing an existing id replaces that cache entry.
                if (itemView.id == View.NO_ID) {
                    itemView.id = nextViewId()
                }
                itemViewCaches!!.put(itemView.id, itemView)
                return itemView
            } else {
                reuseItemView(cacheItem)
                return cacheItem
            }
        }

        abstract fun createItemView(container: ViewGroup): View
        abstract fun reuseItemView(itemView: View)
        /**
         * Clears the cache; the next getView starts a new cache and creates a fresh view.
         */
        fun onDestroy() {
            itemViewCaches?.clear()
            itemViewCaches = null
        }
    }

    companion object
}
