/*
 * Hosts CloudClipFragment, passing its own intent extras as the fragment's arguments, under a
 * status bar that is not light.
 */
package com.bilibili.bbq.editor.cloudclip.view

import com.bilibili.qing.R

import android.os.Build
import android.os.Bundle
import app.common.NetworkActivity
import app.common.StatusBarUtils2

class CloudVideoClipActiviy : NetworkActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status bar padding is applied to the top view only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils2.applyStatusBarPadding(this, this.findViewById(R.id.CloudClipPaddingTop))
        }
        // Adding the fragment only on a fresh start avoids a second copy after recreation, when
        // the fragment manager restores the existing one.
        if (savedInstanceState == null) {
            val fragment = CloudClipFragment.newInstance(intent.extras)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.CloudClipContent,
                fragment
            )
            transaction.commit()
        }
    }

    override fun shouldUseLightStatusBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_activity_cloud_clip
    }

    companion object {
    }
}
