/*
 * Hosts the music picker and always ends by returning RESULT_OK to the caller. The current choice
 * lives in selectedAudio. It starts from the "currentAudioRes" extra given to start, and
 * setSelectedAudio, applyResultIntent or clearSelection change it. finish packs whatever
 * selectedAudio holds under "key_bgm_instance". So a page closed by back returns the audio it was
 * opened with, unless clearSelection ran first.
 */
package com.bilibili.bbq.editor.bgm

import com.bilibili.qing.R

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.Fragment

import app.common.BgmUtil
import app.common.NetworkActivity
import app.common.PageStatsProvider

import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.bgm.bean.BgmBean

/**
 * BGM 选择页，通过 [start] 从 Fragment 打开。
 */
class BgmHomeActivity : NetworkActivity(), PageStatsProvider {
    private var selectedAudio: AudioRes? = null
    private var bgmFragment: BgmHomeFragment? = null

    override fun getLayoutId(): Int = R.layout.bbq_editor_bgm_activity_home

    override fun onExtrasRead(arguments: Bundle?) {
        super.onExtrasRead(arguments)
        selectedAudio = arguments?.getParcelable<AudioRes>("currentAudioRes")
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // Passes all launch extras on, so the fragment also receives currentAudioRes.
        bgmFragment = BgmHomeFragment.newInstance(intent.extras)

        supportFragmentManager.beginTransaction()
                .replace(R.id.content, bgmFragment!!)
                .commit()

        observeWindowAttach()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Clears FLAG_FULLSCREEN on every visibility change, only on Lollipop and later.
        clearFullscreenFlag()
    }

    private fun clearFullscreenFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window? = window
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    override fun onBackPressed() {
        bgmFragment?.apply {
            // While the fragment's isSearching returns true, back is consumed and the page stays
            // open.
            if (isSearching()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun finish() {
        // Set before super.finish so the result is in place as the activity finishes; with no
        // selection the data intent is null.
        setResult(Activity.RESULT_OK, buildResultIntent())
        super.finish()
        overridePendingTransition(0, R.anim.slide_bottom_out)
    }

    /**
     * Returns null rather than an empty intent when nothing is selected, so the caller gets
     * RESULT_OK with no data.
     */
    private fun buildResultIntent(): Intent? {
        var resultIntent: Intent? = null
        selectedAudio?.let {
            resultIntent = Intent()
            val bundle = Bundle()
            bundle.putParcelable("key_bgm_instance", it)
            resultIntent?.putExtras(bundle)
        }
        return resultIntent
    }

    fun toBgmBean(): BgmBean? {
        return BgmUtil.toBgmBean(selectedAudio)
    }

    fun clearSelection() {
        selectedAudio = null
    }

    /**
     * Both setters close the page at once, so the value just stored is what finish returns.
     */
    fun setSelectedAudio(audioRes: AudioRes?) {
        selectedAudio = audioRes
        finishWithSelection()
    }

    fun applyResultIntent(data: Intent) {
        // Reads the same key that BgmCategoryListActivity.returnAudioResult writes, so that page's
        // result can be passed straight in. Data without the extra clears the selection.
        selectedAudio = data.getParcelableExtra("key_bgm_instance")
        finishWithSelection()
    }

    private fun finishWithSelection() {
        finish()
    }

    override fun isTrack(): Boolean = true

    override fun getArgs(): Array<String>? {
        // The only arg is the fragment's total count, which is 0 before the fragment exists.
        val totalCount = bgmFragment?.getTotalCount() ?: 0
        return arrayOf(totalCount.toString())
    }

    override fun getEventId(): String = "bbq.choose-music.0.0.pv"

    override fun getPageName(): String = "choose-music"

    override fun shouldUseLightStatusBar(): Boolean = false

    companion object {
        fun start(fragment: Fragment?, requestCode: Int, audioRes: AudioRes?) {
            startInternal(null, fragment, requestCode, audioRes)
        }

        private fun startInternal(activity: Activity?, fragment: Fragment?, requestCode: Int,
                                  audioRes: AudioRes?) {
            // start passes no activity, so a fragment that is not attached makes this return
            // without launching.
            val context = fragment?.activity ?: activity
            if (context == null) {
                return
            }
            val intent = Intent(context, BgmHomeActivity::class.java)
            intent.putExtra("currentAudioRes", audioRes)
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode)
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode)
            }
            // Slides the page in from the bottom, matched by slide_bottom_out in finish.
            context.overridePendingTransition(R.anim.slide_bottom_in, 0)
        }
    }
}
