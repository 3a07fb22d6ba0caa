package app.common

import android.view.View

/**
 * 可滚动容器的封装，例如[androidx.recyclerview.widget.RecyclerView]
 */
interface ScrollableContainer {
    /**
     * 返回当前可滚动容器的view实例
     *
     * @return 当前可滚动容器的view实例
     */
    fun getView(): View

    /**
     * 检查当前容器是否已无法再向上/向左滚动
     *
     * @return true代表在可滚动状态的顶部，false代表不在可滚动状态的顶部
     */
    fun canScrollBackward(): Boolean

    /**
     * 检查当前容器是否已无法再向下/向右滚动
     *
     * @return true代表在可滚动状态的底部，false代表不在可滚动状态的底部
     */
    fun canScrollForward(): Boolean

}
