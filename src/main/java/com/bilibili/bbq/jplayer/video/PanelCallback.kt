/*
 * Four panel events (show, hide, pause, resume) that a video page passes on to its control panel.
 */
package com.bilibili.bbq.jplayer.video

interface PanelCallback {

    fun onShow()
    fun onHide()
    fun onPause()
    fun onResume()
}
