/*
 * Shows a screen where the user toggles danmaku blocking and manages blocked words, laid out in a
 * two-column grid. Loading runs in two stages: loadBlockInfo fetches the block status and adds a
 * switch row, then loadBlockWords appends word rows, an empty row or an error row. The loading
 * flag is shared across both stages, so a retry tapped mid-request starts nothing new. Signed-out
 * users get a switch row and an empty row with no network call; tapping the input opens login, and
 * a successful return clears the list and reloads. Words added through the input bar go to the end
 * of the list, replacing a trailing empty row.
 */
package com.bilibili.bbq.space.setting.danmaku

import com.bilibili.qing.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.NetworkActivity
import app.common.ToolbarHelper
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.baseui.widget.StateLayout
import com.bilibili.bbq.core.extension.isNotNull
import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.danmaku.bean.DanmakuBlockInfoWrapperBean
import com.bilibili.danmaku.bean.DanmakuBlockWordList
import com.bilibili.danmaku.bean.DanmakuBlockWrapper
import com.bilibili.danmaku.repository.DanmakuRepository
import com.bilibili.lib.router.Router
import app.common.ApiCallback

class DanmakuSettingActivity : NetworkActivity() {
    /**
     * Both lateinit fields are assigned in initContent, so the load callbacks and click handlers
     * that use them depend on initContent having run first.
     */
    private lateinit var danmakuBlockAdapter: DanmakuBlockAdapter
    private lateinit var danmakuBlockListView: RecyclerView
    /**
     * Builds the intent that starts [DanmakuSettingActivity]
     */
    companion object Launcher {
        fun createIntent(context: Context) = Intent(context, DanmakuSettingActivity::class.java)
    }

    // ==============================
    // LifeCycle Methods
    // ==============================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records that the block-word screen was shown, once per onCreate.
        trackEvent("bbq.danmu-list.blockwords.0.show", EventType.EVENT_TYPE_SHOW) {
            setArgs5 { 0 }
            setArgs6 { 2 }
        }
    }

    // ===============================
    // Override Methods
    // ===============================
    override fun getLayoutId(): Int {
        return R.layout.bbq_activity_danmaku_setting
    }

    override fun createToolbar(): Toolbar {
        return ToolbarHelper.Builder(this).setHideNavigation(true)
            .addClickListener(R.id.toolbar_back) { onBackPressed() }.build()
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // The RecyclerView sits inside the StateLayout, so showLoading, showError and initContent
        // on that layout decide whether the list is visible at all.
        danmakuBlockListView = findViewById<StateLayout>(R.id.stateView)!!.findViewById(R.id.list)!!
        findViewById<StateLayout>(R.id.stateView)!!.setOnRetryClickListener {
            findViewById<StateLayout>(R.id.stateView)!!.showLoading()
            loadBlockInfo()
        }
        findViewById<TextView>(R.id.wordInputView)!!.setOnClickListener(WordInputClickListener())

        danmakuBlockAdapter = DanmakuBlockAdapter(this, null)
        danmakuBlockAdapter.switchChangeListener = {
            DanmakuRepository.updateDanmakuBlockStatus(8, (if (it) 1 else 0))
        }
        danmakuBlockAdapter.removeWordListener = {
            DanmakuRepository.deleteDanmakuBlock(it.id)
        }
        danmakuBlockAdapter.errorRetryListener = {
            loadBlockWords()
        }
        danmakuBlockListView.adapter = danmakuBlockAdapter
        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Only type 1 rows (words) take one of the two spans, so words pair up side by
                // side and every other row fills the width; for switch, A, B, C the grid is
                // switch, then A|B, then C alone.
                return if (danmakuBlockAdapter.getItem(position).type != 1) 2 else 1
            }
        }
        danmakuBlockListView.overScrollMode = View.OVER_SCROLL_NEVER
        danmakuBlockListView.layoutManager = layoutManager
        // With no item animator, rows added or removed one at a time appear without animation.
        danmakuBlockListView.itemAnimator = null
        findViewById<StateLayout>(R.id.stateView)!!.showLoading()
        loadBlockInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001: request code of the login page opened from the word input
        if (resultCode == Activity.RESULT_OK && 1001 == requestCode) {
            findViewById<StateLayout>(R.id.stateView)!!.showLoading()
            danmakuBlockAdapter.clearItems()
            loadBlockInfo()
        }
    }

    // =============================
    // Private Methods
    // =============================

    private var loading = false
    /**
     * Signed-out users get placeholder rows at once and the flag is reset so a later signed-in
     * load can start.
     */
    private fun loadBlockInfo() {
        // 未登录
        if (AccountService.getInstance().userId <= 0L) {
            loading = false
            showContent()
            danmakuBlockAdapter.addItem(DanmakuBlockWrapper(0, false, null))
            danmakuBlockAdapter.addItem(DanmakuBlockWrapper(2, false, null))
            return
        }
        if (loading) {
            return
        }
        // Set before the first request and cleared only when loadBlockWords finishes or either
        // request fails, so the status and word requests count as one load.
        loading = true;

        DanmakuRepository.fetchDanmakuBlockStatus(object : ApiCallback<DanmakuBlockInfoWrapperBean>() {
            override fun onDataSuccess(data: DanmakuBlockInfoWrapperBean?) {
                if (isFinishing || isDestroyed) return
                showContent()
                // A missing response or an empty info list defaults the switch to on; otherwise
                // the first entry's state is used.
                val wrapperBean = if (isNotNull(data) && data!!.infoBeanList?.isNotEmpty() == true) {
                    DanmakuBlockWrapper(0, data.infoBeanList[0].state, null)
                } else {
                    DanmakuBlockWrapper(0, true, null)
                }
                danmakuBlockAdapter.addItem(wrapperBean)
                loadBlockWords()
            }

            override fun onError(throwable: Throwable) {
                if (isFinishing || isDestroyed) return
                loading = false
                hideContent()
            }
        })
    }

    private fun loadBlockWords() {
        DanmakuRepository.fetchDanmakuBlockList(object : ApiCallback<DanmakuBlockWordList>() {
            override fun onDataSuccess(wordList: DanmakuBlockWordList?) {
                if (isFinishing || isDestroyed) return
                loading = false
                // If the last row is already a word, the words are treated as already listed and
                // nothing is appended, which stops a repeated call from adding them twice.
                if (danmakuBlockAdapter.getItemViewType(danmakuBlockAdapter.itemCount - 1) == 1) return
                if (danmakuBlockAdapter.getItemViewType(danmakuBlockAdapter.itemCount - 1) == 3)
                    // A trailing error row from an earlier failed word request is dropped before
                    // the words or empty row take its place.
                    danmakuBlockAdapter.removeItem(danmakuBlockAdapter.itemCount - 1)
                findViewById<FrameLayout>(R.id.inputViewWrapper)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.bottomView)!!.visibility = View.VISIBLE
                // Each word becomes a type 1 row; an empty or missing list yields a single type 2
                // row instead.
                if (wordList?.wordList != null && wordList!!.wordList.isNotEmpty()) {
                    val blockWrapperList = ArrayList<DanmakuBlockWrapper>()
                    for (word in wordList.wordList) {
                        blockWrapperList.add(DanmakuBlockWrapper(1, false, word))
                    }
                    danmakuBlockAdapter.addAll(blockWrapperList)
                } else {
                    danmakuBlockAdapter.addItem(DanmakuBlockWrapper(2, false, null))
                }
            }

            override fun onError(throwable: Throwable) {
                if (isFinishing || isDestroyed) return
                loading = false
                // Repeated failures leave only one error row at the end of the list.
                if (danmakuBlockAdapter.getItemViewType(danmakuBlockAdapter.itemCount - 1) == 3) {
                    return
                }
                danmakuBlockAdapter.addItem(DanmakuBlockWrapper(3, false, null))
                // The input bar and bottom view are hidden while the word list shows an error, and
                // shown again on the next successful word load.
                findViewById<FrameLayout>(R.id.inputViewWrapper)!!.visibility = View.GONE
                findViewById<View>(R.id.bottomView)!!.visibility = View.GONE
            }
        })
    }

    /**
     * Switches the state layout to its content and shows the input bar and bottom view together.
     */
    private fun showContent() {
        findViewById<StateLayout>(R.id.stateView)!!.initContent()
        findViewById<FrameLayout>(R.id.inputViewWrapper)!!.visibility = View.VISIBLE
        findViewById<View>(R.id.bottomView)!!.visibility = View.VISIBLE
    }

    /**
     * Switches the state layout to its error view, whose retry click shows loading and calls
     * loadBlockInfo again.
     */
    private fun hideContent() {
        findViewById<StateLayout>(R.id.stateView)!!.showError()
        findViewById<FrameLayout>(R.id.inputViewWrapper)!!.visibility = View.GONE
        findViewById<View>(R.id.bottomView)!!.visibility = View.GONE
    }

    private inner class WordInputClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // 未登录
            if (AccountService.getInstance().userId <= 0L) {
                Router.getGlobal()
                    .with(this@DanmakuSettingActivity)
                    .setRequestCode(1001)
                    .open("activity://bbq/login")
                return
            }

            val barStyler = DanmakuBlockBarStyler(this@DanmakuSettingActivity)
            barStyler.onBlockAddListener = {
                if (danmakuBlockAdapter.getItemViewType(danmakuBlockAdapter.itemCount - 1) == 2) {
                    danmakuBlockAdapter.removeItem(danmakuBlockAdapter.itemCount - 1)
                }
                danmakuBlockAdapter.addItem(it)
                trackEvent("bbq.danmu-list.blockwords.send.click", EventType.EVENT_TYPE_CLICK) {
                    setArgs5 { 0 }
                    setArgs6 { 2 }
                }
            }
            barStyler.show()
            trackEvent("bbq.danmu-list.blockwords.input.click", EventType.EVENT_TYPE_CLICK) {
                setArgs5 { 0 }
                setArgs6 { 2 }
            }
        }
    }
}
