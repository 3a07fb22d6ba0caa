/*
 * Shows the background-music list for one category and hands a chosen AudioRes back to the caller.
 * The caller opens it through start, which puts the CardBean under "selectedBgmCategory".
 * onExtrasRead reads the CardBean back, and initContent uses its id and name to build a
 * BgmListFragment and fill the title bar. The fragment's state decides whether back leaves the
 * page. returnAudioResult sends the pick back under "key_bgm_instance" and closes the page.
 */
package com.bilibili.bbq.editor.bgm

import com.bilibili.qing.R

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import app.common.BgmListFragment
import app.common.DensityUtils
import app.common.NetworkActivity
import app.common.PageStatsProvider

import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.bgm.widget.cardgallery.bean.CardBean

/**
 * BGM 分类列表页，通过 [start] 从 Fragment 打开。
 */
class BgmCategoryListActivity : NetworkActivity(), PageStatsProvider {
    /**
     * Read from the launch extras. It stays null when start was given no category; the title then
     * stays unset and the list fragment gets id -1.
     */
    private var category: CardBean? = null
    private var categoryFragment: BgmListFragment? = null
    // 标题栏相关
    private var actionbarWrapper: ConstraintLayout? = null
    private var actionbarBack: ImageView? = null
    private var actionbarTitle: TextView? = null

    override fun getLayoutId(): Int = R.layout.bbq_editor_bgm_activity_category_list

    override fun onExtrasRead(arguments: Bundle?) {
        super.onExtrasRead(arguments)
        category = arguments?.getParcelable<CardBean>("selectedBgmCategory")
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        actionbarWrapper = findViewById<ConstraintLayout>(R.id.actionbar_wrapper)
        actionbarBack = findViewById<ImageView>(R.id.actionbar_back)
        actionbarTitle = findViewById<TextView>(R.id.actionbar_title)
        actionbarBack?.setOnClickListener { onBackPressed() }
        // Stays -1 unless a category was passed; for example, a CardBean with id 12 makes the
        // fragment get 12 and the title show that bean's name.
        var categoryId = -1L
        category?.let {
            categoryId = it.id
            actionbarTitle?.text = it.name
        }
        // Kept in a field because onBackPressed and getArgs query this same fragment instance.
        categoryFragment = BgmListFragment.newInstance(2, categoryId)
        supportFragmentManager.beginTransaction()
                .replace(R.id.bgm_category_list_content, categoryFragment!!)
                .commit()

        observeWindowAttach()
        // From KitKat on, the bar's top margin grows by the status bar height, so the title bar
        // sits below the status bar instead of under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = DensityUtils.getStatusBarHeight(this)
            val layoutParams = actionbarWrapper?.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin += statusBarHeight
                actionbarWrapper?.layoutParams = layoutParams
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Runs on every visibility change, so on Lollipop and later the window drops
        // FLAG_FULLSCREEN each time.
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
        // While the fragment's isSelectionEnabled returns true, back is consumed here and the page
        // stays open.
        categoryFragment?.apply {
            if (isSelectionEnabled()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        // Matches the slide_right_in used by startInternal: this page slides out to the right and
        // the page below does not animate.
        overridePendingTransition(0, R.anim.slide_right_out)
    }

    /**
     * 返回选中的 BGM，key: key_bgm_instance
     */
    fun returnAudioResult(audioRes: AudioRes?) {
        // The result is RESULT_OK even for a null audioRes, and the intent then carries no extras.
        // Leaving by back sets no result here, so Android's default cancelled result applies.
        val resultIntent = Intent()
        audioRes?.let {
            val bundle = Bundle()
            bundle.putParcelable("key_bgm_instance", it)
            resultIntent.putExtras(bundle)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun isTrack(): Boolean = true

    override fun getArgs(): Array<String>? {
        // Stats args are the category name (empty when there is none) and the fragment's adapter
        // selection, which is 0 when the fragment is missing; for example, name Pop with no
        // fragment gives [Pop, 0].
        return arrayOf(category?.name ?: "", (categoryFragment?.getAdapterSelection() ?: 0).toString())
    }

    override fun getEventId(): String = "bbq.music-type.0.0.pv"

    override fun getPageName(): String = "music-type"

    override fun shouldUseLightStatusBar(): Boolean = false

    companion object {
        fun start(fragment: Fragment?, requestCode: Int, category: CardBean?) {
            startInternal(null, fragment, requestCode, category)
        }

        private fun startInternal(activity: Activity?, fragment: Fragment?, requestCode: Int,
                                  category: CardBean?) {
            // start always passes a null activity, so the fragment's host is used; a fragment with
            // no activity gives a null context and nothing is launched.
            val context = fragment?.activity ?: activity
            if (context == null) {
                return
            }
            val intent = Intent(context, BgmCategoryListActivity::class.java)
            intent.putExtra("selectedBgmCategory", category)
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode)
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode)
            }
            // Called on the launching activity, so the new page slides in from the right while the
            // old one does not animate.
            context.overridePendingTransition(R.anim.slide_right_in, 0)
        }
    }
}
