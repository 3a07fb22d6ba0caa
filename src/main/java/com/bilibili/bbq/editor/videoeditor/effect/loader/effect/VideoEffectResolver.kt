/*
 * Places packaged video effects on a Meicam timeline. Each effect is taken either from explicit
 * times and a build id, or from an effect clip's trim values and its item's buildId.
 * addClipsEffects walks a list of clips, adding each clip's children before the clip itself, and
 * reports whether it had anything to add.
 */
package com.bilibili.bbq.editor.videoeditor.effect.loader.effect

import com.bilibili.bbq.editor.videoeditor.effect.bean.EditEffectClip
import com.meicam.sdk.NvsTimeline
import app.common.CollectionUtils
import tv.danmaku.android.log.BLog

class  VideoEffectResolver(){


    /**
     * The times and buildId go straight to addPackagedTimelineVideoFx. The result of that call is
     * not checked, and the method always returns true.
     */
    fun addTimedEffect(timeLine: NvsTimeline, timeEffectStartTime: Long, timeEffectEndTime: Long, buildId: String):Boolean {

        BLog.e("VideoEffectResolver","tryAddEffect,startTime= "+timeEffectStartTime+",endTime="+timeEffectEndTime+",buildId="+buildId)
        timeLine.addPackagedTimelineVideoFx(timeEffectStartTime, timeEffectEndTime, buildId)

        return  true

    }

    fun addClipEffect(timeLine: NvsTimeline, effectTrackClip: EditEffectClip): Boolean {

        val timeEffectStartTime = effectTrackClip.clipCopyTimeTrimIn
        // The second value is a length: trimIn 1000 and trimOut 4000 give a start of 1000 and a
        // second argument of 3000.
        val timeEffectEndTime = effectTrackClip.clipCopyTimeTrimOut-effectTrackClip.clipCopyTimeTrimIn

      // The clip must have an effectListItem or the !! throws. A null effectInfo passes a null
      // build id.
      var buildId    =   effectTrackClip.effectListItem!!.effectInfo?.buildId

        val videoTrackEffect    =   timeLine.addPackagedTimelineVideoFx(timeEffectStartTime, timeEffectEndTime, buildId)

        // The clip is attached to the created effect under key_effect_object, so code that reads
        // the timeline effect can get back to its clip. Nothing is attached if the call returned
        // null.
        videoTrackEffect?.setAttachment("key_effect_object", effectTrackClip)


        return  true



    }

    fun addClipsEffects(timeLine: NvsTimeline, effects:List<EditEffectClip>?): Boolean {

        if(effects?.isNotEmpty() == true) {

            effects.forEach {
                BLog.e("VideoEffectResolver","start time= s"+it.standTimeStart+",endTime="+it.standTimeEnd)

            }


        }

        // Null or empty input returns false before any effect is added. The logging above runs
        // only for a non-empty list.
        if(CollectionUtils.isEmpty(effects)) {
            return false
        }



        effects!!.forEach { clip  : EditEffectClip->

            var childEffects=clip.childClips

            // Children are added before their parent, so their effects are created on the timeline
            // first.
            childEffects?.let { it->
                    if(CollectionUtils.isNotEmpty(it)){
                        it.forEach { childClip ->

                            addClipEffect(timeLine, childClip)

                            BLog.e("VideoEffectResolver","start time="+childClip.standTimeStart + " ,end time=" + childClip.standTimeEnd)

                        }
                    }

            }


           addClipEffect(timeLine, clip)

            BLog.e("VideoEffectResolver","start time="+clip.standTimeStart + " ,end time=" + clip.standTimeEnd)

        }

        return true

    }



}
