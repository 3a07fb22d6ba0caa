/*
 * Lists, in playback order, the drawable frames that VideoTaskAnimationView hands to its frame
 * animator. The same list serves every view instance, because it lives in a single object.
 */
package com.bilibili.bbq.widget

import com.bilibili.qing.R

/**
 * The array index is the frame order, from 000 first to 035 last, 36 frames in all.
 */
object TaskAnimationFrames {
  /**
   * Adding, removing or reordering entries changes the animation directly. The first entry also
   * serves as the still image that VideoTaskView sets before any animation plays.
   */
  val frameIds = intArrayOf(
    R.drawable.bbq_img_task_animation_000,
    R.drawable.bbq_img_task_animation_001,
    R.drawable.bbq_img_task_animation_002,
    R.drawable.bbq_img_task_animation_003,
    R.drawable.bbq_img_task_animation_004,
    R.drawable.bbq_img_task_animation_005,
    R.drawable.bbq_img_task_animation_006,
    R.drawable.bbq_img_task_animation_007,
    R.drawable.bbq_img_task_animation_008,
    R.drawable.bbq_img_task_animation_009,
    R.drawable.bbq_img_task_animation_010,
    R.drawable.bbq_img_task_animation_011,
    R.drawable.bbq_img_task_animation_012,
    R.drawable.bbq_img_task_animation_013,
    R.drawable.bbq_img_task_animation_014,
    R.drawable.bbq_img_task_animation_015,
    R.drawable.bbq_img_task_animation_016,
    R.drawable.bbq_img_task_animation_017,
    R.drawable.bbq_img_task_animation_018,
    R.drawable.bbq_img_task_animation_019,
    R.drawable.bbq_img_task_animation_020,
    R.drawable.bbq_img_task_animation_021,
    R.drawable.bbq_img_task_animation_022,
    R.drawable.bbq_img_task_animation_023,
    R.drawable.bbq_img_task_animation_024,
    R.drawable.bbq_img_task_animation_025,
    R.drawable.bbq_img_task_animation_026,
    R.drawable.bbq_img_task_animation_027,
    R.drawable.bbq_img_task_animation_028,
    R.drawable.bbq_img_task_animation_029,
    R.drawable.bbq_img_task_animation_030,
    R.drawable.bbq_img_task_animation_031,
    R.drawable.bbq_img_task_animation_032,
    R.drawable.bbq_img_task_animation_033,
    R.drawable.bbq_img_task_animation_034,
    R.drawable.bbq_img_task_animation_035,
  )
}
