/*
 * Turns raw pager callbacks into a per-page lifecycle of select, leave, scroll and settle for
 * listeners registered by position. onPageScrollStateChanged tracks the gesture phase, and
 * onPageSelected tracks the current and previous pages. onPageScrolled advances preDispatcherState
 * one step at a time, and dispatchState and dispatchLeave fire only the callback that step allows.
 * Each fired callback sets a bit in realDispatcherState. A runnable posted 600 ms after a one-page
 * selection replays any missing steps, and dispatching settle cancels it.
 */
package com.bilibili.bbq.baseui.widget.viewpage

import app.common.ForegroundTracker
import tv.danmaku.android.log.BLog

abstract class PageChangeDispatcher : DoveViewPager.OnPageChangeListener {

    /**
     * Keyed by page position and created on the first addListener; a position without an entry
     * gets no callbacks.
     */
    private var listeners: HashMap<Int, DispatchListener>? = null

    private val tag = "PageChangeListener"

    /**
     * Steps held in preDispatcherState; each one picks the callback dispatchState fires, and only
     * stateScroll lets dispatchLeave run.
     */
    private var stateIdle = 0
    private val stateSelect = 1
    private val stateScroll = 2
    private val stateSettle = 3

    private var preDispatcherState = stateIdle
    /**
     * Bitmask of the flags below for callbacks fired in the current cycle; a select clears it, and
     * dispatchRunnable reads it.
     */
    private var realDispatcherState = 0

    private val flagSelect = 1
    private val flagScroll = 2
    private val flagLeave = 4
    private val flagSettle = 8

    // 0: 空闲, 1: 拖拽中, 2: 惯性滑动中
    private var scrollState = 0

    private var curPosition = -1
    private var prePosition = -1
    /**
     * The position onPageScrolled reports during a drag, and curPosition as captured when the drag
     * began; both are -1 outside a drag.
     */
    private var curScrollPosition = -1
    private var curDragPosition = -1

    /**
     * Last page that got onLeave; the settle step checks it to decide whether the old page still
     * needs its leave sequence.
     */
    private var preLeavePosition = -1

    fun getStateIdle(): Int {
        return stateIdle
    }

    fun getStateSelect(): Int {
        return stateSelect
    }

    fun getStateScroll(): Int {
        return stateScroll
    }

    fun getStateSettle(): Int {
        return stateSettle
    }

    fun getFlagSelect(): Int {
        return flagSelect
    }

    fun getFlagScroll(): Int {
        return flagScroll
    }

    fun getFlagLeave(): Int {
        return flagLeave
    }

    fun getFlagSettle(): Int {
        return flagSettle
    }

    /**
     * Dragging (1) records the page the drag started on, and idle (0) ends the cycle through
     * reset. Settling (2) only updates scrollState.
     */
    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
        if (scrollState == 1) {
            //记录拖拽过程中的索引，用于区分是否为页面滚动
            curDragPosition = curPosition
        } else if (scrollState == 0) {
            reset()
        }
    }

    override fun onPageScrolled(
        position: Int,
        offset: Float,
        offsetPixels: Int
    ) {
        // Before any onPageSelected, the first scrolled position becomes the current page, so the
        // first-load branch has a target.
        if (curPosition == -1) {
            prePosition = -1
            curPosition = position
        }
        // With no drag, zero offset and an idle step, the whole cycle fires at once. For example,
        // prePosition 3 and curPosition 4 give onSelect(4), onLeave(3), onScroll(4), onSettle(4),
        // then idle.
        if (scrollState == 0
            && curDragPosition == -1
            && offset == 0f
            && offsetPixels == 0
            && preDispatcherState == stateIdle
        ) {
            //首次加载
            BLog.d(tag, "first or setCurrentItem(smooth=false)...")
            preDispatcherState = stateSelect
            dispatchState(position = curPosition)
            // Must be set before dispatchLeave, which ignores calls in any other step.
            preDispatcherState = stateScroll
            if (prePosition != -1 && prePosition != curPosition) {
                dispatchLeave(prePosition)
            }
            dispatchState(position = curPosition)
            preDispatcherState = stateSettle
            dispatchState(position = curPosition)
            preDispatcherState = stateIdle
        } else if (curDragPosition == -1
            && scrollState == 2
            && preDispatcherState != stateSettle
        ) {
            //代码触发setCurrentItem(smooth=true)
            BLog.d(tag, "setCurrentItem(smooth=true)...")
            // An animated scroll advances one step per call. The first call fires onSelect, the
            // next fires onLeave plus onScroll, and the third fires onSettle. At stateSettle the
            // branch condition fails until idle resets it.
            if (preDispatcherState == stateIdle) {
                preDispatcherState = stateSelect
                dispatchState(position = curPosition)
            } else if (preDispatcherState == stateSelect) {
                preDispatcherState = stateScroll
                if (prePosition != curPosition) {
                    dispatchLeave(prePosition)
                }
                dispatchState(position = curPosition)
            } else if (preDispatcherState == stateScroll) {
                preDispatcherState = stateSettle
                dispatchState(position = curPosition)
            }
        } else if (curDragPosition != -1
            && curScrollPosition == -1
            && scrollState == 2
            && offset == 0f
            && offsetPixels == 0
            && preDispatcherState == stateIdle
        ) {
            //代码触发setCurrentItem(smooth=true)的兜底处理
            BLog.d(tag, "setCurrentItem(smooth=true) backup...")
            // A drag began but no drag offset was recorded, and the settle landed at zero offset
            // while still idle, so the full cycle fires here.
            preDispatcherState = stateSelect
            dispatchState(position = curPosition)
            preDispatcherState = stateScroll
            if (prePosition != -1 && prePosition != curPosition) {
                dispatchLeave(prePosition)
            }
            dispatchState(position = curPosition)
            preDispatcherState = stateSettle
            dispatchState(position = curPosition)
            preDispatcherState = stateIdle
        } else if (scrollState == 1) {
            //手动拖拽
            if (offset == 0f && offsetPixels == 0) {
                //拖拽一半后又放回当前页，忽略方法回调
                return
            }
            // The drag crossed to another position, so the cycle restarts from idle, which also
            // clears curDragPosition, and select can fire for the new target.
            if (curScrollPosition != -1 && curScrollPosition != position) {
                reset()
            }
            //记录滚动的index
            curScrollPosition = position
            var isOffset = false
            // For example, with curPosition 5, a position of 5 means heading to page 6, so
            // onSelect(6) fires; a position of 4 gives onSelect(4).
            if (curPosition == curScrollPosition) {
                isOffset = true
            }
            // Select fires only once until reset.
            if (preDispatcherState == stateIdle) {
                preDispatcherState = stateSelect
                //如果滚动方向与当前显示页一致，说明是切换到下一页，否则是上一页
                dispatchState(position = if (isOffset) curPosition + 1 else curScrollPosition)
            }
        } else if (scrollState == 2) {
            //松手后的惯性滑动
            if (curDragPosition == curPosition) {
                //如果用户拖拽后回到上一页并且有惯性滑动，无需处理松手操作
                return
            }
            // Once onPageSelected has changed the page, the step moves from select to scroll. For
            // example, a drag from 5 that selects 6 gives onLeave(5), then onScroll(6). A
            // mismatched prePosition is only logged.
            if (preDispatcherState == stateSelect) {
                // 当前显示页发生切换，离开上一页并分发滚动状态
                preDispatcherState = stateScroll
                //确保是连续的上下页展示，即离开prePosition
                if (prePosition == curDragPosition) {
                    dispatchLeave(prePosition)
                } else {
                    BLog.d(tag, "onPageScrolled position error >>> prePosition=$prePosition curDragPosition=$curDragPosition")
                }
                dispatchState(position = curPosition)
            } else if (preDispatcherState == stateScroll) {
                //只有滑动方向与当前显示页一致，才处理滑动结束操作
                if (position == curPosition) {
                    //调用当前页滑动结束方法
                    BLog.dfmt(
                        tag,
                        "onPageScrolled >>> " +
                                "state=$scrollState, " +
                                "preDispatcherState=$preDispatcherState, " +
                                "position=$position, " +
                                "curPosition=$curPosition, " +
                                "preLeavePosition=$preLeavePosition, " +
                                "prePosition=$prePosition, " +
                                "curDragPosition=$curDragPosition, " +
                                "curScrollPosition=$curScrollPosition"
                    )
                    // If the drag began on prePosition but that page never got onLeave, the
                    // transition is replayed before the final settle.
                    if (prePosition == curDragPosition && preLeavePosition != prePosition) {
                        preDispatcherState = stateSettle
                        dispatchState(position = prePosition)
                        preDispatcherState = stateSelect
                        dispatchState(position = curPosition)
                        preDispatcherState = stateScroll
                        dispatchLeave(position = prePosition)
                        dispatchState(position = curPosition)
                    }
                    // After settle, later settling calls match no step and do nothing until idle.
                    preDispatcherState = stateSettle
                    dispatchState(position = curPosition)
                }
            }
        }
    }

    /**
     * A jump of more than one page (2 to 5 gives 3) sets prePosition to curPosition, so no leave
     * fires and no replay is posted.
     */
    override fun onPageSelected(position: Int) {
        prePosition = curPosition
        curPosition = position
        BLog.d(tag, "onPageSelected >>> prePosition=$prePosition , curPosition=$curPosition")
        if (Math.abs(curPosition - prePosition) > 1) {
            BLog.d(tag, "onPageSelected position error >>> prePosition=$prePosition , curPosition=$curPosition")
            prePosition = curPosition
        }
        if (prePosition != curPosition) {
            // Cancelling first keeps only the latest selection's replay pending.
            ForegroundTracker.cancel(dispatchRunnable)
            ForegroundTracker.postDelayed(dispatchRunnable, 600L)
        }
    }

    /**
     * Replays the steps whose flag is missing. A missing select resets the mask, so every later
     * step fires. A mask of 3 (select and scroll) fires only leave and settle.
     */
    private val dispatchRunnable = Runnable{
        BLog.d(tag, "dispatchRunnable....preDispatcherState=$preDispatcherState, realDispatcherState=$realDispatcherState")
        if (realDispatcherState and flagSelect == 0) {
            preDispatcherState = stateSelect
            dispatchState(position = curPosition)
        }
        if (realDispatcherState and flagLeave == 0) {
            //调用上一页的离开方法
            preDispatcherState = stateScroll
            if (prePosition != -1 &&  prePosition != curPosition) {
                dispatchLeave(prePosition)
            }
        }
        if (realDispatcherState and flagScroll == 0) {
            preDispatcherState = stateScroll
            dispatchState(position = curPosition)
        }
        if (realDispatcherState and flagSettle == 0) {
            preDispatcherState = stateSettle
            dispatchState(position = curPosition)
            preDispatcherState = stateIdle
        }
    }

    /**
     * Outside stateScroll this only logs; otherwise it sets flagLeave and records
     * preLeavePosition.
     */
    private fun dispatchLeave(position: Int) {
        BLog.d(tag, "dispatchLeave>>> onPageLeave...position=$position, curPosition=$curPosition, prePosition=$prePosition, preLeavePosition=$preLeavePosition, preDispatcherState=$preDispatcherState, realDispatcherState=$realDispatcherState, curDragPosition=$curDragPosition, curScrollPosition=$curScrollPosition")
        if (preDispatcherState == stateScroll) {
            realDispatcherState = realDispatcherState or flagLeave
            listeners?.get(position)?.onLeave()
            preLeavePosition = position
        }
    }

    /**
     * stateIdle fires nothing, and the flags are set even when no listener is registered at that
     * position.
     */
    private fun dispatchState(position: Int) {
        BLog.d(tag, "dispatcher>>> position=$position, preDispatcherState=$preDispatcherState, realDispatcherState=$realDispatcherState")
        if (preDispatcherState == stateSelect) {
            realDispatcherState = 0
            realDispatcherState = realDispatcherState or flagSelect
            listeners?.get(position)?.onSelect()
        } else if (preDispatcherState == stateScroll) {
            realDispatcherState = realDispatcherState or flagScroll
            listeners?.get(position)?.onScroll()
        } else if (preDispatcherState == stateSettle) {
            // Settle completes the cycle, so the pending replay is dropped.
            ForegroundTracker.cancel(dispatchRunnable)
            realDispatcherState = realDispatcherState or flagSettle
            listeners?.get(position)?.onSettle()
        }
    }

    /**
     * Clears only gesture tracking; the selected positions and realDispatcherState are kept for
     * the replay.
     */
    private fun reset() {
        preDispatcherState = stateIdle
        curDragPosition = -1
        curScrollPosition = -1
    }

    /**
     * A second listener for the same position replaces the first.
     */
    fun addListener(position: Int, ext: DispatchListener) {
        if (listeners == null) listeners = HashMap()
        listeners?.put(position, ext)
    }

    fun clearListeners() {
        listeners?.clear()
    }

    /**
     * In a full cycle, the new page gets onSelect, the old page gets onLeave, and then the new
     * page gets onScroll and onSettle.
     */
    interface DispatchListener {
        fun onSelect()

        fun onScroll()

        fun onLeave()

        fun onSettle()
    }
}
