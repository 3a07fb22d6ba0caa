/*
 * Shows LongVideoFragment for one long video opened from a page bean. Launcher wraps the bean in
 * an InvokerLongVideoParam stored in the extras under longVideoParams. onExtrasRead reads avid and
 * svid back for page statistics and passes the whole extras bundle to the fragment. Back presses
 * and activity results go through the activity to the fragment, and finish returns RESULT_OK with
 * a slide-out animation.
 */
package com.bilibili.bbq.jplayer.longvideo

import com.bilibili.qing.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import android.widget.Toast
import app.common.NetworkActivity
import app.common.PageStatsProvider
import app.common.ToastUtils
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.storage.InvokerLongVideoParam
import com.bilibili.bbq.jplayer.storage.InvokerParam
import tv.danmaku.bili.widget.RoundRectFrameLayout

class LongVideoActivity : NetworkActivity(), PageStatsProvider {
    private var contentFrame: RoundRectFrameLayout? = null
    private var longVideoFragment: LongVideoFragment? = null
    /**
     * Set from the bean's originParam in onExtrasRead and left at 0 when the param or bean is
     * missing; getArgs reports both.
     */
    private var avid: Long = 0
    private var svid: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.bbq_activity_long_video
    }

    override fun onExtrasRead(extras: Bundle?) {
        super.onExtrasRead(extras)
        // Without extras there is nothing to play, so a toast is shown and the activity finishes
        // before any fragment is added.
        if (extras == null) {
            ToastUtils.show(this, "播放失败", Toast.LENGTH_SHORT)
            finish()
            return
        }
        try {
            val param = extras.getParcelable<InvokerLongVideoParam>("longVideoParams")
            if (param != null) {
                param.pageBean?.originParam?.apply {
                    avid = mAvid
                    svid = mSvid
                }
            }
        } catch (e: Exception) {

        }
        // The fragment gets the same extras bundle, so it reads longVideoParams itself.
        longVideoFragment = LongVideoFragment.newInstance(extras)
        supportFragmentManager.beginTransaction().replace(R.id.content, longVideoFragment!!).commit()
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        contentFrame = findViewById(R.id.content)
        observeWindowAttach()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Every visibility change clears FLAG_FULLSCREEN, on API 21 and above only.
        clearFullscreenFlag()
    }

    private fun clearFullscreenFlag() {
        //清空全屏状态
        val window = window
        window?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP }
                ?.apply { clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) }
    }

    override fun getPageName(): String = "longvideo-player"
    /**
     * Reports svid first, then avid; appending "" leaves each string unchanged.
     */
    override fun getArgs(): Array<String> = arrayOf(svid.toString() + "", avid.toString() + "")
    override fun getEventId(): String = "bbq.longvideo-player.0.0.pv"

    override fun isTrack(): Boolean {
        return true
    }

    companion object Launcher {

        /**
         * Does nothing when context or bean is null; from an Activity it starts normally and plays
         * the slide-in animation.
         */
        fun start(context: Context?, pageBean: BBQPageBean?, flags: Int) {
            if (context != null && pageBean != null) {
                val param = InvokerLongVideoParam(pageBean)
                val intent = createIntent(context, param)
                context.takeIf { it is Activity }
                        ?.apply { (this as Activity).startActivity(intent) }
                        ?.also {
                            (context as Activity).overridePendingTransition(R.anim.slide_right_in, 0)
                        } ?: run {
                    // This path runs only for a non-Activity context, which needs
                    // FLAG_ACTIVITY_NEW_TASK to start an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        }

        fun createIntent(context: Context, param: InvokerParam?): Intent {
            val intent = Intent(context, LongVideoActivity::class.java)
            val bundle = buildArguments(param)
            intent.putExtras(bundle)
            return intent
        }

        private fun buildArguments(param: InvokerParam?): Bundle {
            val args = Bundle()
            // The param must implement Parcelable for this cast to succeed; a null param stays
            // null.
            args.putParcelable("longVideoParams", param as Parcelable?)
            return args
        }
    }

    override fun onBackPressed() {
        // Back is consumed while the fragment reports its control panel shown; with no fragment
        // the result is null, so back proceeds.
        if (longVideoFragment?.isControlPanelShown() != true) {
            super.onBackPressed()
        }
    }

    override fun finish() {
        // The result is set before super.finish so the caller receives RESULT_OK, and the exit
        // animation is set right after finishing.
        setResult(RESULT_OK)
        super.finish()
        overridePendingTransition(0, R.anim.slide_right_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed on to the fragment after the activity's own handling.
        longVideoFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
