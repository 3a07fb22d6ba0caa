/*
 * Brings a RecyclerView back to the top. A negative position jumps straight to 0. Otherwise the
 * list may first jump to the given position, and then a smooth scroll to 0 is posted.
 */
package app.common

import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollHelper {
    companion object {
        fun scrollToPosition(recyclerView: RecyclerView?, position: Int) {
            if (recyclerView == null) {
                return
            }
            if (position < 0) {
                //scroll to top
                recyclerView.scrollToPosition(0)
            } else {
                val first = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))

                // Jumps only when the first shown item lies below position. For example, with
                // first 30 and position 10 it jumps to 10, so the posted smooth scroll passes only
                // 10 items.
                if (first > position) {
                    recyclerView.scrollToPosition(position)
                }
                // Posted so the smooth scroll starts after the jump has been laid out.
                recyclerView.post(
                  ScrollToTopTask(recyclerView)
                )
            }

        }

        private class ScrollToTopTask(private val recyclerView: RecyclerView?) : Runnable {
            override fun run() {
                recyclerView!!.smoothScrollToPosition(0)
            }
        }
    }
}
