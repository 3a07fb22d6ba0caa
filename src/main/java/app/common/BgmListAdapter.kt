/*
 * Renders a list of background music entries and animates the selected one: its cover spins and a
 * use button slides out from the row edge. Clicking a row toggles its selection, stops every spin,
 * slides every open button back and reports the play decision to the listener. Partial refreshes
 * travel as payloads: a Boolean sets the play or stop icon and an Int sets the favorite state.
 * Animators are kept in maps keyed by muid and found again through the muid tagged on each view,
 * so detaching a row can end its animations.
 */
package app.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bilibili.bbq.editor.bgm.bean.BgmBean
import com.bilibili.bbq.utils.misc.CountFormatter
import com.bilibili.bbq.utils.misc.ViewAnimations
import com.bilibili.lib.image.ImageLoader
import com.bilibili.base.AppContext

/**
 * 配乐列表Adapter
 */
class BgmListAdapter(context: Context, private val mode: Int, val listener: BgmItemListener?) : ContextListAdapter<BgmBean>(context, ArrayList<BgmBean>()) {
    /**
     * Muid of the row clicked last. It is 0 after construction or reset, so the first click on a
     * row with a positive muid counts as a change.
     */
    private var selectedMuid: Long = 0//点击item的muid
    /**
     * Passed as isPlay on each click. It flips on repeated clicks of the same row and becomes
     * false when another row is clicked.
     */
    private var canAutoPlay = true//是否允许自动播放
    /**
     * Spinning cover animators by muid; an entry is dropped when its animator ends.
     */
    private val rotateAnimators = HashMap<Long, ObjectAnimator>()//记录所有的旋转动画
    /**
     * Slide-out animators by muid. Entries stay after they finish, so a key here marks the button
     * as open until reverseExpandAnimators or a detach removes it.
     */
    private val expandAnimators = HashMap<Long, ValueAnimator>()//记录所有滑出动画
    /**
     * Slide-in animators by muid, removed when they end.
     */
    private val collapseAnimators = HashMap<Long, ValueAnimator>()//记录所有滑入动画

    /**
     * Positive muids of rows attached since the last clearVisibleMuids. Entries are not removed on
     * detach, so getVisibleCount counts distinct rows seen.
     */
    private val visibleMuids = HashSet<Long>()//记录所有可见item

    interface BgmItemListener {
        fun onItemSelected(videoBean: BgmBean, position: Int, isPlay: Boolean, isPlayStatusChange: Boolean)
        fun onCollectClick(videoBean: BgmBean, position: Int)
        fun onUseClick(videoBean: BgmBean, position: Int)
    }

    override fun getItemLayout(): Int = R.layout.bbq_editor_bgm_item_bgm

    /**
     * An empty payload means a full bind; otherwise only the payload entries are applied. The
     * click listeners below are set again in both cases and capture the current position.
     */
    override fun bindItem(holder: ViewHolder, position: Int, bean: BgmBean?, payload: List<Any>) {
        bean?.let {
            if (payload.isEmpty()) {
                ImageLoader.getInstance().loadWithPlaceholder(it.cover, holder.findView(R.id.iv_icon), R.drawable.bbq_editor_bgm_cover_circle_bg)
                if (mode == 1) {
                    holder.findView<TextView>(R.id.tv_name).text = ColorTagUtil.parse(context, it.name)
                    holder.findView<TextView>(R.id.tv_singler).text = ColorTagUtil.parse(context, it.singer)
                } else {
                    holder.findView<TextView>(R.id.tv_name).text = it.name
                    holder.findView<TextView>(R.id.tv_singler).text = it.singer
                }
                // Duration is held in seconds and converted to milliseconds for formatting.
                holder.findView<TextView>(R.id.tv_duration).text = CountFormatter.formatMillis(it.duration * 1000)
                ImageLoader.getInstance().loadResource(if (it.isFavorite) R.drawable.bbq_ic_bgm_collect_state_selected else R.drawable.bbq_ic_bgm_collect_state_normal, holder.findView(R.id.iv_collect))
                holder.findView<TextView>(R.id.tv_collect_label).setText(if (it.isFavorite) R.string.bbq_has_collect else R.string.bbq_socialize_text_collect)
                // A selected row that is rebound, for example after recycling, restarts its spin
                // and slide.
                if (it.isSelected) {
                    ImageLoader.getInstance().loadResource(R.drawable.bbq_editor_bgm_ic_stop, holder.findView(R.id.iv_play_state))
                    holder.findView<ImageView>(R.id.iv_use).visibility = View.VISIBLE
                    startRotation(holder.findView(R.id.iv_icon), it)
                    startSlide(holder.findView(R.id.iv_use), it, true)
                    // Jumps the slide to its final margin, so a rebound row shows the button fully
                    // out instead of replaying the slide.
                    expandAnimators[it.muid]?.end()
                } else {
                    ImageLoader.getInstance().loadResource(R.drawable.bbq_editor_bgm_ic_play, holder.findView(R.id.iv_play_state))
                    holder.findView<ImageView>(R.id.iv_use).visibility = View.GONE
                }
            }


            // Boolean payload: true shows the stop icon and false the play icon. Int payload: 1
            // marks the bean favorited and any other value unfavorited, then updates the icon and
            // label.
            for (i in payload.indices) {
                if (payload[i] is Boolean) {
                    ImageLoader.getInstance().loadResource(if (payload[i] as Boolean) R.drawable.bbq_editor_bgm_ic_stop else R.drawable.bbq_editor_bgm_ic_play, holder.findView(R.id.iv_play_state))
                } else if (payload[i] is Int) {
                    it.isFavorite = payload[i] as Int == 1
                    ImageLoader.getInstance().loadResource(if (payload[i] as Int == 1) R.drawable.bbq_ic_bgm_collect_state_selected else R.drawable.bbq_ic_bgm_collect_state_normal, holder.findView(R.id.iv_collect))
                    holder.findView<TextView>(R.id.tv_collect_label).setText(if (it.isFavorite) R.string.bbq_has_collect else R.string.bbq_socialize_text_collect)
                }
            }


            // Every click first stops all spins and slides all open buttons back, so only this row
            // can be animating afterwards.
            holder.findView<View>(R.id.root).setOnClickListener { _ ->
                stopRotateAnimators()
                reverseExpandAnimators()
                if (!it.isSelected) {
                    // it is un playing
                    clearSelections()
                    it.isSelected = true
                    notifyItemChanged(position, true)
                    startRotation(holder.findView(R.id.iv_icon), it)
                    startSlide(holder.findView(R.id.iv_use), it, true)
                } else {
                    // it is playing
                    it.isSelected = false
                    notifyItemChanged(position, false)
                }

                val isPlayStatusChange = selectedMuid != it.muid
                // 同一item再次点击时切换，切换到其他item时置为false
                canAutoPlay = !isPlayStatusChange && !canAutoPlay
                selectedMuid = it.muid
                listener?.onItemSelected(it, position, canAutoPlay, isPlayStatusChange)
            }
            // Taps reach the listener through DebouncedClickListener2's onSingleClick, with the
            // position from the latest bind.
            holder.findView<View>(R.id.iv_collect).setOnClickListener(object : DebouncedClickListener2() {
                override fun onSingleClick(v: View?) {
                    listener?.onCollectClick(it, position)
                }

            })
            holder.findView<View>(R.id.iv_use).setOnClickListener(object : DebouncedClickListener2() {
                override fun onSingleClick(v: View?) {
                    listener?.onUseClick(it, position)
                }

            })
        }
    }

    /**
     * Runs the base attach callback, then records the row's muid when it is positive.
     */
    fun onAttachHolder(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val bgmBean = getItem(holder.adapterPosition)
        bgmBean?.run {
            if (muid > 0L) {
                visibleMuids.add(muid)
            }
        }
    }

    /**
     * Finds the row's animators through the muid tags set when they were created, then ends and
     * drops them, so a recycled view is not driven by an animation from its earlier row.
     */
    fun onDetachHolder(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val iconView = holder.findView<ImageView>(R.id.iv_icon)
        val iconMuid = iconView.tag
        if (iconMuid is Long) {
            rotateAnimators.remove(iconMuid)?.run {
                end()
            }
        }
        val useView = holder.findView<ImageView>(R.id.iv_use)
        val useMuid = useView.tag
        if (useMuid is Long) {
            expandAnimators.remove(useMuid)?.run {
                end()
            }
            collapseAnimators.remove(useMuid)?.run {
                end()
            }
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        onAttachHolder(holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        onDetachHolder(holder)
    }

    /**
     * Unselects every selected bean and refreshes only those rows, with payload false, which shows
     * the play icon.
     */
    private fun clearSelections() {
        val count = itemCount
        for (idx in 0 until count) {
            getItem(idx)?.run {
                if (isSelected) {
                    isSelected = false
                    notifyItemChanged(idx, false)
                }
            }
        }
    }

    /**
     * Returns the adapter to its initial state: no clicked row, auto play allowed, no animations
     * and no selected bean.
     */
    fun reset() {
        selectedMuid = 0L
        canAutoPlay = true
        stopRotateAnimators()
        reverseExpandAnimators()
        clearSelections()
        val count = itemCount
        for (idx in 0 until count) {
            getItem(idx)?.run {
                isSelected = false
            }
        }
    }

    /** 1: favorited, 0: not; the item's bean and icon follow through the Int payload. */
    fun setFavoriteState(position: Int, state: Int) {
        notifyItemChanged(position, state)
    }

    /**
     * The payload is the inverse of isPlay: true sends false and shows the play icon, while false
     * sends true and shows the stop icon.
     */
    fun notifySelection(videoBean: BgmBean, position: Int, isPlay: Boolean) {
        notifyItemChanged(position, !isPlay)
    }

    /**
     * Does nothing when a spin for this muid is already stored. Otherwise it stores and starts a
     * new one, which removes itself from the map when it ends.
     */
    private fun startRotation(ivCover: View?, bgmBean: BgmBean) {
        if (rotateAnimators.containsKey(bgmBean.muid) && rotateAnimators[bgmBean.muid] != null) {
            return
        }
        val animator = createRotateAnimator(ivCover, bgmBean)
        animator?.run {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    rotateAnimators.remove(bgmBean.muid)
                }
            })
            rotateAnimators[bgmBean.muid] = this
            start()
        }
    }

    /**
     * Ends each stored spin, then empties the map.
     */
    private fun stopRotateAnimators() {
        rotateAnimators.keys.forEach {
            rotateAnimators[it]?.run {
                end()
            }
        }
        rotateAnimators.clear()
    }

    /**
     * Returns null when the view is missing or the muid is not positive. Otherwise it tags the
     * view with the muid and builds an endlessly repeating spin of one turn per 10 seconds.
     */
    private fun createRotateAnimator(ivCover: View?, bgmBean: BgmBean): ObjectAnimator? {
        return if (ivCover != null && bgmBean.muid > 0) {
            ivCover.tag = bgmBean.muid
            val animator = ViewAnimations.rotate(ivCover, 10 * 1000L, 0f, 360f)
            animator?.repeatCount = ObjectAnimator.INFINITE
            animator
        } else {
            null
        }
    }

    /**
     * Skips when a slide in the same direction is already stored for the muid. The button becomes
     * visible when the slide starts, and only slide-in entries remove themselves at the end.
     */
    private fun startSlide(ivCover: View?, bgmBean: BgmBean, isExpand: Boolean) {
        if (isExpand && expandAnimators.containsKey(bgmBean.muid)
                || !isExpand && collapseAnimators.containsKey(bgmBean.muid)) {
            return
        }
        val animator = createSlideAnimator(ivCover, bgmBean, isExpand)
        animator?.run {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    ivCover?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (!isExpand) collapseAnimators.remove(bgmBean.muid)
                }
            })
            if (isExpand) expandAnimators[bgmBean.muid] = this
            else collapseAnimators[bgmBean.muid] = this
            start()
        }
    }

    /**
     * Turns each open slide-out into a slide-in by playing it backwards. Its earlier listeners are
     * dropped and replaced by one that removes it from collapseAnimators when it finishes.
     */
    private fun reverseExpandAnimators() {
        expandAnimators.keys.forEach { key ->
            expandAnimators[key]?.run {
                removeAllListeners()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        collapseAnimators.remove(key)
                    }
                })
                reverse()
                collapseAnimators[key] = this
            }
        }
        expandAnimators.clear()
    }

    /**
     * Animates the button's end margin over 300 ms between -58 dp, which pushes it past the row
     * edge, and 12 dp.
     */
    private fun createSlideAnimator(ivCover: View?, bgmBean: BgmBean, isExpand: Boolean): ValueAnimator? {
        return if (ivCover != null && bgmBean.muid > 0) {
            ivCover.tag = bgmBean.muid
            var start = -DensityUtils.dp2px(AppContext.getApplication()!!, 58f)
            var end = DensityUtils.dp2px(AppContext.getApplication()!!, 12f)
            // Expand swaps the bounds, so with density 2 the margin runs from -116 px to 24 px.
            if (isExpand) {
                val tmp = start
                start = end
                end = tmp
            } else {
                (ivCover.layoutParams as? FrameLayout.LayoutParams)?.run {
                    val marginEnd = marginEnd
                    if (start + 1 <= marginEnd && end > marginEnd) {
                        end = marginEnd
                    }
                }

            }
            val animator = ValueAnimator.ofInt(end, start)
            animator.interpolator = LinearInterpolator()
            animator.duration = 300
            // Each frame writes the margin and reassigns the layout params, so the view is laid
            // out again.
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                val layoutParams = ivCover.layoutParams as? FrameLayout.LayoutParams
                if (layoutParams != null) {
                    layoutParams.marginEnd = value
                    ivCover.layoutParams = layoutParams
                }
            }
            animator
        } else {
            null
        }
    }

    /**
     * Starts a new count for getVisibleCount.
     */
    fun clearVisibleMuids() {
        visibleMuids.clear()
    }

    fun getVisibleCount() = visibleMuids.size
}
