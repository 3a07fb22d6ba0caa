/*
 * Shows the interest tag picker by placing an InterestTagFragment, built from the launch extras,
 * into R.id.content. onCreate records in preferences that the page has been shown. Back presses
 * are ignored while the fragment reports skip as enabled. finish resumes the shared DialogQueue
 * and plays a bottom slide-out, which pairs with the bottom slide-in used at launch. The page
 * name, event ID and args feed page stats tracking.
 */
package com.bilibili.bbq.tag

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import app.common.DialogQueue
import app.common.NetworkActivity
import app.common.PageStatsProvider
import com.bilibili.bbq.editor.bgm.InterestTagFragment
import com.bilibili.qing.R
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper

class InterestTagActivity() : NetworkActivity(), PageStatsProvider {

    private var fragment: InterestTagFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is written on every create, re-creation included, so once the page has opened the
        // flag stays true.
        PreferenceHelper.get(this).edit().putBoolean("isInterestTagShow", true).apply()
    }

    override fun initContent(bundle: Bundle?) {
        super.initContent(bundle)
        // The fragment is kept in a field so that onBackPressed can ask it whether skip is
        // enabled.
        fragment = InterestTagFragment.newInstance(intent.extras)
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment!!).commit()
        observeWindowAttach()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Fullscreen is cleared on every visibility change, whether the page becomes visible or
        // hidden.
        clearFullscreenFlag()
    }

    private fun clearFullscreenFlag() {
        // Below Lollipop the window flags are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.run {
                clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    override fun onBackPressed() {
        // While skip is enabled, back does nothing. Otherwise it falls through to the base
        // handling.
        if (fragment != null && fragment!!.isSkipEnabled()) {
            return
        }
        super.onBackPressed()
    }

    override fun finish() {
        // InterestTagGuide paused the startup queue while this page is open; the steps after it go on.
        DialogQueue.getInstance().resume()
        super.finish()
        // This must follow finish() to replace the exit animation: no enter animation for the page
        // underneath, and a bottom slide-out for this one.
        overridePendingTransition(0, R.anim.slide_bottom_out)
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_activity_interest_tag
    }

    override fun getPageName(): String {
        return "interest-select"
    }

    override fun getEventId(): String {
        return "bbq.interest-select.0.0.pv"
    }

    override fun getArgs(): Array<String>? {
        return arrayOf("")
    }

    override fun isTrack(): Boolean {
        return true
    }

    companion object {
        /**
         * The caller gets the result through onActivityResult with this request code, which is
         * 0x13ed unless one is passed.
         */
        fun start(activity: Activity?, requestCode: Int = 0x13ed) {
            launch(activity, null, requestCode)
        }

        private fun launch(activity: Activity?, fragment: Fragment?, requestCode: Int) {
            // The host is the fragment's activity when a fragment is given, else the activity. If
            // neither is available, nothing is launched.
            val host = fragment?.activity ?: activity ?: return
            val intent = Intent(host, InterestTagActivity::class.java)

            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode)
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode)
            }
            // Plays a bottom slide-in for the new page. The page being covered has no exit
            // animation.
            host.overridePendingTransition(R.anim.slide_bottom_in, 0)
        }
    }
}
