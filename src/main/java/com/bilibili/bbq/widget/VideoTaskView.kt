/*
 * Inflates a layout holding a CircleProgressView ring, a frame-animation view and a label image,
 * and passes progress calls on to the ring. setMode must run first, because most methods read the
 * lateinit targetUser. In BEGINNER mode the ring and animation are hidden and the progress setters
 * return early. In VETERAN mode they are shown, and the ring reaching its cap plays the frame
 * animation through an end listener.
 */
package com.bilibili.bbq.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.bilibili.bbq.core.extension.drawable
import com.bilibili.bbq.core.extension.identity
import com.bilibili.bbq.core.extension.isVisible
import com.bilibili.bbq.core.extension.makeGone
import com.bilibili.bbq.core.extension.makeVisible
import com.bilibili.qing.R
import android.widget.ImageView

class VideoTaskView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * Reading this before setMode throws UninitializedPropertyAccessException.
   */
  private lateinit var targetUser: TargetUser
  /**
   * Looked up in the inflated layout on each access rather than cached.
   */
  private val progressBarView: CircleProgressView get() = findViewById<CircleProgressView>(R.id.progressBarView)!!
  private val taskAnimationView: VideoTaskAnimationView get() = findViewById<VideoTaskAnimationView>(R.id.taskAnimationView)!!
  private val taskTextView: ImageView get() = findViewById<ImageView>(R.id.taskTextView)!!

  init {
    LayoutInflater.from(context).inflate(R.layout.bbq_view_video_task, this, true)
    // Plays the frame animation when the ring's animated progress first hits its cap.
    progressBarView.onEndListener.add {
      taskAnimationView.playAnimation()
    }
    taskAnimationView.setImageDrawable(drawable(context, R.drawable.bbq_img_task_animation_000))
  }

  fun setProgressViewState(needShow: Boolean) {
    if (targetUser == TargetUser.BEGINNER) return
    progressBarView.isVisible = needShow
  }

  fun setProgressViewMaxTime(maxTime: Long) {
    if (targetUser == TargetUser.BEGINNER) return
    progressBarView.wholeDuration = maxTime
  }

  fun getProgressViewMaxTime(): Long {
    return progressBarView.wholeDuration
  }

  @JvmOverloads
  fun addProgress(addValue: Long, animate: Boolean = true) {
    if (targetUser == TargetUser.BEGINNER) return
    progressBarView.addProgress(addValue, animate)
  }

  /**
   * Unlike addProgress, this is not gated on targetUser; once looping, addProgress calls are
   * ignored until reset.
   */
  fun startLoop(duration: Long) {
    progressBarView.startLoop(duration)
  }

  fun addOnEndListener(onEndListener: () -> Unit) {
    progressBarView.onEndListener.add(onEndListener)
  }

  fun jumpToProgress(progress: Long) {
    progressBarView.jumpToProgress(progress)
  }

  fun setMode(userType: TargetUser) {
    targetUser = userType

    when (userType) {
      TargetUser.BEGINNER -> {
        taskTextView.setImageDrawable(drawable(context, R.drawable.bbq_bg_task_beginner))
        taskAnimationView.makeGone()
        progressBarView.cancelAnimation()
        progressBarView.makeGone()
      }
      TargetUser.VETERAN -> {
        taskTextView.setImageDrawable(drawable(context, R.drawable.bbq_bg_task_veteran))
        taskAnimationView.makeVisible()
        progressBarView.makeVisible()
      }
    }.identity()
  }

  /**
   * Clears every end listener, including any added through addOnEndListener, then adds back only
   * the animation one; wholeDuration is left unchanged.
   */
  fun reset() {
    if (targetUser == TargetUser.BEGINNER) return

    progressBarView.apply {
      cancelAnimation()
      currentProgress = 0L
      targetProgress = 0L
      hasEnding = false
      loopMode = false
      onEndListener.clear()
      invalidate()
    }

    progressBarView.onEndListener.add {
      taskAnimationView.playAnimation()
    }
  }

  fun isLoopMode(): Boolean {
    return progressBarView.isLoopMode
  }
}
