/*
 * Plays a list of drawable resources into a weakly held ImageView, one frame at a time. start
 * posts a FrameDrawTask. Each run advances frameIndex, decodes the frame through the view's
 * LifecycleOwner, shows it and reposts itself after that frame's duration. running is the stop
 * request, and paused marks a loop in progress. Decoding alternates between two bitmaps.
 */
package com.bilibili.bbq.core.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import com.bilibili.bbq.core.extension.schedule
import com.bilibili.bbq.core.extension.then
import java.lang.ref.WeakReference

class FrameAnimator(imageView: ImageView) {
    private var running = false

    private var paused = false
    private lateinit var recycleBitmap: Bitmap
    private var shownBitmap: Bitmap? = null

    private val imageViewReference: WeakReference<ImageView> = WeakReference(imageView)

    private val frames = mutableListOf<AnimationFrame>()
    private var frameIndex = -1

    // animation frame data
    private data class AnimationFrame(val resourceId: Int = 0, val duration: Long = 0L)

    /**
     * The no-argument Handler binds to the looper of the thread that builds this animator, so
     * tasks and reposts run there.
     */
    private val handler = Handler()

    @Synchronized
    fun start() {
        running = true
        /**
         * paused stays true while a loop is live; posting again would start a second loop
         * advancing the same frameIndex.
         */
        if (paused) {
            return
        }
        handler.post(FrameDrawTask())
    }

    @Synchronized
    fun stop() {
        // Takes effect at the next run, which finds running false, clears paused and does not
        // repost.
        running = false
    }

    fun addFrames(resIds : IntArray, duration: Long) {
        resIds.forEach {
            frames.add(AnimationFrame(it, duration))
        }
    }

    private fun nextFrame(): AnimationFrame ? {
        // Starts at -1, so the first call yields index 0; with two frames the third call reaches 2
        // and returns null.
        frameIndex++
        if (frameIndex < frames.size && frameIndex >= 0) {
         return frames[frameIndex]
        }
        return null
    }

    init {
        if (paused) {
            stop()
        }
        running = false
        paused = false
    }

    // decodes into the bitmap from two frames back when one exists, so frames share two buffers
    private fun decodeFrame(context: Context,frame: AnimationFrame): BitmapDrawable {

        val opt= BitmapFactory.Options().apply{
            inMutable=true
        }
        if (::recycleBitmap.isInitialized){
            opt.inBitmap=recycleBitmap
        }

        // BitmapFactory rejects an inBitmap it cannot reuse with IllegalArgumentException; the
        // retry decodes into a fresh bitmap.
        val bitmap = try {
            BitmapFactory.decodeResource(context.resources,frame.resourceId, opt)
        } catch (e: IllegalArgumentException) {
            opt.inBitmap = null
            BitmapFactory.decodeResource(context.resources,frame.resourceId, opt)
        }
        // The bitmap on screen is kept apart; the one it replaces becomes the next reuse target.
        shownBitmap?.let { recycleBitmap = it }
        shownBitmap = bitmap
        return BitmapDrawable(context.resources, bitmap)
    }

    private inner class FrameDrawTask : Runnable {
        /**
         * Read once when the task is built; the reposted task keeps this strong reference for the
         * rest of its loop.
         */
        val imageView: ImageView? = imageViewReference. get()

        /**
         * The view's context must implement LifecycleOwner; any other non-null context makes this cast throw.
         */
        private val lifecycleOwner: LifecycleOwner? = imageView?.context as LifecycleOwner?

        override fun run() {
            if (running && imageView != null) {
                paused = true

                // A hidden view ends the loop but keeps frameIndex, so a later start continues
                // with the next frame.
                if (!imageView.isShown) {
                    paused = false
                    return
                }

                val frame = nextFrame()
                // Past the last frame the index returns to -1 and nothing is reposted, so each
                // start plays the sequence once.
                if (frame == null || lifecycleOwner==null) {
                    frameIndex = -1
                    paused = false
                    return
                }

                lifecycleOwner.schedule {
                    decodeFrame(imageView.context,frame)
                }.then { drawable ->
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable)
                        // Only a non-null drawable continues the loop, reposting this same task
                        // after the shown frame's duration.
                        handler.postDelayed(this, frame.duration)
                    }
                }

            } else {
                paused = false
            }
        }

    }
}
