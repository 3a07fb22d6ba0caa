/*
 * Draws a ring that fills clockwise from the top as a long progress value moves from 0 toward
 * wholeDuration, with an optional dot at the leading edge. addProgress animates toward an
 * accumulated target and fires onEndListener once at a cap. startLoop switches to an endless
 * full-circle sweep, after which addProgress is ignored. onSizeChanged builds the circle path and
 * PathMeasure that onDraw reuses every frame. The single animator field is shared, so starting a
 * new animation cancels the old one.
 */
package com.bilibili.bbq.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import com.bilibili.qing.R
import com.bilibili.bbq.core.extension.dp2px
import kotlin.math.max
import kotlin.math.min

class CircleProgressView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  // core
  var wholeDuration = 20 * 1000L
  /**
   * Progress drawn now, in the same units as wholeDuration; the ring is full when the two are
   * equal.
   */
  var currentProgress = 0L
  /**
   * Running sum of every added value; only the non-animated branch of addProgress jumps straight
   * to it, and it skips the cap there.
   */
  var targetProgress = 0L
  var onEndListener = ArrayList<() -> Unit>()
  private var animator: ValueAnimator? = null
  private val isAnimating get() = animator?.isRunning ?: false
  /**
   * Latch set when animated progress reaches the cap; while true, addProgress does nothing until
   * something outside clears it.
   */
  var hasEnding = false
  var loopMode = false
  val isLoopMode get() = loopMode

  // params
  private var progressColor = 0
  private var backgroundColor = 0
  private var strokeWidth = 0f
  private var dotSize = 0f
  private var dotColor = 0
  private var showDot = true
  private var angleOffset = 0f
  /**
   * Canvas rotation applied before drawing: with angleOffset 0 it is 270, which turns the circle
   * path's start from three o'clock to twelve o'clock.
   */
  private val startAngle: Float
    get() {
      return (angleOffset + 270) % 360
    }

  // calculate
  private val pathMeasure = PathMeasure()
  private val circlePath = Path()
  private val progressPath = Path()
  private var centerX = 0f
  private var centerY = 0f
  private var radius = 0f
  private var pathLength = 0f

  // draw
  private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private var position = FloatArray(2)
  private var tangent = FloatArray(2)

  init {
    initAttributes(context, attrs, defStyleAttr)
  }

  fun addProgress(addValue: Long, animate: Boolean) {
    if (loopMode) return
    if (hasEnding) return
    targetProgress += addValue

    var span = addValue
    // Any unfinished part of a running animation is carried into the new span: the remaining share
    // of animatedValue times its duration. Example: a span of 4000 cancelled at 0.5, plus an
    // addValue of 3000, gives a span of 5000.
    if (isAnimating) {
      animator?.let { span += ((1f - (it.animatedValue as Float)) * it.duration).toLong() }
      animator?.cancel()
    }

    // Animated progress stops 10 short of wholeDuration, so the end check below fires there; with
    // the default of 20000 the cap is 19990.
    val capProgress = wholeDuration - 10

    if (animate) {
      val from = currentProgress

      animator = ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener { animator ->
          val fraction = animator.animatedValue as Float
          // Each animation covers addValue plus whatever a cancelled animation had left, starting
          // from wherever the ring is now, and is clamped at the cap.
          currentProgress = min(capProgress, from + (fraction * span).toLong())

          // hasEnding is set before the listeners run, so a listener that calls addProgress is
          // ignored, and this frame does not invalidate.
          if (currentProgress >= capProgress && !hasEnding) {
            hasEnding = true
            onEndListener.forEach { it.invoke() }
            return@addUpdateListener
          }

          currentProgress %= wholeDuration

          invalidate()
        }
        // Duration equals span, so the ring advances about one unit per millisecond.
        duration = span
        start()
      }
    } else {
      currentProgress = targetProgress
      invalidate()
    }
  }

  fun startLoop(duration: Long) {
    if (loopMode) return
    loopMode = true

    if (isAnimating) {
      animator?.cancel()
    }

    this.wholeDuration = duration

    animator = ValueAnimator.ofFloat(0f, 1f).apply {
      addUpdateListener { animator ->
        val fraction = animator.animatedValue as Float
        currentProgress = (fraction * wholeDuration).toLong()
        currentProgress %= wholeDuration
        invalidate()
      }
      this.duration = wholeDuration
      repeatCount = ValueAnimator.INFINITE
      start()
    }
  }

  /**
   * Sets the value directly, with no range check, and leaves any running animator alone, so its
   * next frame overwrites this value.
   */
  fun jumpToProgress(progress: Long) {
    currentProgress = progress
    invalidate()
  }

  fun cancelAnimation() {
    animator?.cancel()
  }

  @SuppressLint("Recycle")
  private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    // Defaults cover attributes the layout omits: a 2dp stroke, green progress, a 4dp yellow dot,
    // and the dot shown.
    val ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyleAttr, 0)
    strokeWidth = ta.getDimension(R.styleable.CircleProgressView_stroke_width, dp2px(context, 2f))
    progressColor = ta.getColor(R.styleable.CircleProgressView_progress_color, Color.GREEN)
    backgroundColor =
      ta.getColor(R.styleable.CircleProgressView_background_color, Color.parseColor("#33000000"))
    dotSize = ta.getDimension(R.styleable.CircleProgressView_dot_size, dp2px(context, 4f))
    dotColor = ta.getColor(R.styleable.CircleProgressView_dot_color, Color.YELLOW)
    showDot = ta.getBoolean(R.styleable.CircleProgressView_show_dot, true)
    ta.recycle()

    backgroundPaint.apply {
      style = Paint.Style.STROKE
      strokeWidth = this@CircleProgressView.strokeWidth
      color = backgroundColor
    }
    progressPaint.apply {
      style = Paint.Style.STROKE
      strokeWidth = this@CircleProgressView.strokeWidth
      color = progressColor
    }
    dotPaint.apply {
      style = Paint.Style.FILL
      color = dotColor
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)

    updateGeometry()
  }

  private fun updateGeometry() {
    val availableWidth = width - paddingLeft - paddingRight
    val availableHeight = height - paddingTop - paddingBottom
    val sizeSize = min(availableWidth, availableHeight).toFloat()
    val radiusOffset = sizeSize / 2

    centerX = paddingLeft + radiusOffset
    centerY = paddingTop + radiusOffset

    // Inset so the stroke, or the dot's radius when that is larger, stays inside the view.
    // Example: a 100px square with a 4px stroke and a 10px dot gives a radius of 50 - max(4, 5) =
    // 45.
    radius = radiusOffset - (if (showDot) max(strokeWidth, dotSize / 2) else strokeWidth)

    circlePath.reset()
    circlePath.addCircle(0f, 0f, radius, Path.Direction.CW)
    pathMeasure.setPath(circlePath, false)
    pathLength = pathMeasure.length
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    canvas.save()
    canvas.translate(centerX, centerY)
    canvas.rotate(startAngle)

    val wholePathLength = pathLength
    // Maps progress onto the circumference: 5000 of 20000 draws a quarter of the ring.
    val progressLength = currentProgress * wholePathLength / wholeDuration

    // circlePath doubles as the output for the unfilled arc, from the progress end to the path's
    // end.
    pathMeasure.getSegment(progressLength, wholePathLength, circlePath.resetPath(), true)
    canvas.drawPath(circlePath, backgroundPaint)

    pathMeasure.getSegment(0f, progressLength, progressPath.resetPath(), true)
    canvas.drawPath(progressPath, progressPaint)

    if (showDot) {
      pathMeasure.getPosTan(progressLength, position, tangent)
      canvas.drawCircle(position[0], position[1], dotSize / 2, dotPaint)
    }

    canvas.restore()
  }

  private fun Path.resetPath(): Path {
    reset()
    lineTo(0f, 0f)
    return this
  }
}
