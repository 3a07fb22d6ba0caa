/*
 * Plays one audio Uri on a loop on the music stream through a wrapped AsyncPlayer, and keeps the
 * last context and Uri given to play.
 */
package com.bilibili.bbq.bbq_biz_aggregation.music

import android.content.Context
import android.media.AsyncPlayer
import android.media.AudioManager
import android.net.Uri

class MusicPlayer(
    private val player: AsyncPlayer = AsyncPlayer(null)
) {
    lateinit var context: Context
    lateinit var uri: Uri

    fun play(context: Context, uri: Uri) {
        this.context = context
        this.uri = uri
        player.play(context, uri, true, AudioManager.STREAM_MUSIC)
    }

    fun stop() {
        player.stop()
    }
}
