package app.common

import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollHelper {
    companion object {
        fun scrollToPosition(recyclerView: RecyclerView?, position: Int) {
            // A null view is ignored.
            if (recyclerView == null) {
                return
            }
            if (position < 0) {
                //scroll to top
                recyclerView.b(0)
            } else {
                val first = recyclerView.f(recyclerView.getChildAt(0))

                if (first > position) {
                    recyclerView.b(position)
                }
                // Posted, so the follow-up runs after the current UI-thread message, once the call
                // above has been handled.
                recyclerView.post(
                  ScrollToTopTask(recyclerView)
                )
            }

        }

        private class ScrollToTopTask(private val recyclerView: RecyclerView?) : Runnable {
            override fun run() {
                // Not null here: the task is only created with the checked view.
                recyclerView!!.d(0)
            }
        }
    }
}
