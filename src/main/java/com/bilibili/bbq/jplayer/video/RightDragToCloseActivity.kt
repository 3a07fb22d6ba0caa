/*
 * Hosts a two-page ViewPager2 whose pages are each a SingleVideoFragment built from an empty
 * Bundle and a fresh BBQPageBean. A DraggableLayout at the root gets a ViewPager2Draggable that
 * ties its drag handling to the pager. The layout must contain both the root and viewPager ids,
 * because both are dereferenced with !!.
 */
package com.bilibili.bbq.jplayer.video

import com.bilibili.qing.R

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.common.NetworkActivity
import app.common.ViewPager2Draggable
import com.bilibili.bbq.baseui.widget.draggableView.DraggableLayout
import com.bilibili.bbq.baseui.widget.viewpager2.ViewPager2Adapter
import com.bilibili.bbq.baseui.widget.viewpager2.hideScrollAnimation
import com.bilibili.bbq.jplayer.bean.BBQPageBean

class RightDragToCloseActivity : NetworkActivity() {

    override fun getLayoutId(): Int {
        return R.layout.bbq_activity_drag_close
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)

        val viewPager: ViewPager2 = findViewById(R.id.viewPager)!!
        viewPager.adapter = createPagerAdapter()
        // Keeps one neighbouring page created beside the visible one; with only two pages, both
        // can stay alive.
        viewPager.offscreenPageLimit = 1
        viewPager.hideScrollAnimation()
        // The safe call skips wiring when root is missing, but the argument lookup uses !!, so a
        // layout without root still throws here.
        findViewById<DraggableLayout>(R.id.root)?.setDragCallback(
            ViewPager2Draggable(this.findViewById<DraggableLayout>(
                R.id.root)!!, viewPager))


   }

    private fun createPagerAdapter(): ViewPager2Adapter {
        return object : ViewPager2Adapter(this@RightDragToCloseActivity) {
            override fun createFragment(position: Int): Fragment {
                val params = Bundle()
                val pageBean = BBQPageBean()

                // Both positions get identical inputs; any position past getCount's 2 throws.
                return when (position) {
                    0 -> SingleVideoFragment.newInstance(params, pageBean)
                    1 -> SingleVideoFragment.newInstance(params, pageBean)
                    else -> throw IllegalStateException("should not have more than 3 fragments")
                }
            }

            override fun getCount(): Int {
                return 2
            }
        }
    }


}
