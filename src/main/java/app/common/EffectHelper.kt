/*
 * Installs video effect asset packages through the asset package manager of a lazily fetched
 * VideoEngine instance, and keeps lists of effect clips from overlapping on the timeline. The
 * overlap pass walks the clips in input order and cuts every earlier clip, and each of its child
 * pieces, around each later one. Depending on how two ranges meet, the earlier clip's copy range
 * is shortened at its end, split into a child piece, emptied, or moved forward at its start. The
 * time fields are shared state between the methods: updateTrimTimes fills the copy and origin
 * trims from the stand trims, the overlap pass edits the copy range and appends child pieces, and
 * resetClips restores the copy range and drops the pieces.
 */
package app.common

import com.bilibili.bbq.editor.videoeditor.effect.bean.EditEffectClip
import com.meicam.sdk.NvsAssetPackageManager
import tv.danmaku.android.log.BLog

class EffectHelper {
    companion object{
        /**
         * Filled on the first installPackage call and reused by every later call.
         */
        private var manager: VideoEngine? = null
        val tag: String? = "EffectHelper"
        val state: Int = -1
        /**
         * 安装assert资源包
         * @param effect_path assert资源包路径
         * @param effectLicense 授权信息
         * @return String installedPackageId 已安装包的id
         */
        fun installPackage(effect_path: String, effectLicense: String?): String {
            if (manager == null) {
                manager = VideoEngine.getInstance()
            }
            try {
                val assetPackageManager = manager?.assetPackageManager
                var error: Int?
                val builder = StringBuilder()
                BLog.efmt(
                    tag,
                    "effect_path= %s, effect_lic=%s,assetPackageManager=%s",
                    effect_path,
                    effectLicense,
                    assetPackageManager.toString()
                )
                // The true argument asks for a synchronous install, so the code returned is final.
                // If the manager or its asset package manager is null, the safe call leaves error
                // null.
                error = assetPackageManager?.installAssetPackage(
                    effect_path,
                    effectLicense,
                    NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOFX,
                    true,
                    builder
                )
                // NO_ERROR and ALREADY_INSTALLED both count as success, so installing the same
                // package again still returns its id. A null code counts as a failure.
                if ((error == null || error != NvsAssetPackageManager.ASSET_PACKAGE_ERROR_NO_ERROR)
                    && (error == null || error != NvsAssetPackageManager.ASSET_PACKAGE_ERROR_ALREADY_INSTALLED)
                ) {
                    BLog.efmt(
                        tag,
                        "installPackageVideoFx: 特效包裹安装失败！packagePath: %s, error=%s",
                        effect_path, error
                    )
                    return "";
                }
                return builder.toString();
            } catch (e: Exception) {
                // An exception is logged and gives the same empty-string result as a failed
                // install, so callers only need to test for an empty id.
                BLog.efmt(
                    tag,
                    "installPackageVideoFx: 特效包裹安装失败！packagePath: %s, error=%s",
                    effect_path, e.toString()
                )
                return "";
            }
        }

        /**
         * 特效的区间修正
         */
        fun checkOverlaps(editEffectClips: List<EditEffectClip>){
            // Holds only the clips already visited, so each clip is checked against the clips
            // before it and a later clip takes priority over the ones it overlaps.
            val tempEffectClips: MutableList<EditEffectClip> = ArrayList()

            if (editEffectClips.isEmpty())
                return

            for (currentEffectClip in editEffectClips){
                if (tempEffectClips.isNotEmpty())
                    resolveOverlap(tempEffectClips,currentEffectClip)

                tempEffectClips.add(currentEffectClip)
            }
        }

        /**
         * 特效的区间调整逻辑
         * @param editEffectClips 特效的片段列表
         * @param currentEffectClip 当前需要调整的特效片段
         */
        fun resolveOverlap(editEffectClips: List<EditEffectClip>, currentEffectClip: EditEffectClip){
            if (editEffectClips.isEmpty())
                return

            // For each earlier clip, its child pieces are cut first and then the clip itself. This
            // way pieces split off in earlier passes are also cut by later clips, while the
            // current clip is only read.
            for (effectClip in editEffectClips){
                if (effectClip == currentEffectClip)
                    continue

                if (effectClip.childClips != null && currentEffectClip != null){
                    // 遍历副本，拆分出的片段会加入同一个子片段列表
                    for (childEffectClip in ArrayList(effectClip.childClips!!)){
                        if (currentEffectClip != childEffectClip)
                            splitOverlap(effectClip,childEffectClip,currentEffectClip)
                    }
                }

                if (currentEffectClip != effectClip)
                    // The clip is passed as both parent and target, so a piece split off it is
                    // stored in its own childClips.
                    splitOverlap(effectClip,effectClip,currentEffectClip)
            }
        }

        fun adjustOverlaps(editEffectClips: List<EditEffectClip>){
            val tempEffectClips: MutableList<EditEffectClip> = ArrayList()
            // Does the same earlier-against-later pass as checkOverlaps. On the first clip,
            // resolveOverlap returns at once because the list of visited clips is still empty.
            if (CollectionUtils.isNotEmpty(editEffectClips)){
                for (effectClip in editEffectClips){
                    resolveOverlap(tempEffectClips,effectClip)
                    tempEffectClips.add(effectClip)
                }
            }
        }

        fun updateTrimTimes(tempEffectClips: List<EditEffectClip>){
            for (editEffectClip in tempEffectClips){
                // Stand times are divided by playRate in float math, and the results are
                // truncated. For example, standTimeTrimIn 1000, standTimeTrimOut 3000 and playRate
                // 2 give copy trims 500..1500 and a duration of 1000.
                editEffectClip.clipCopyTimeTrimIn = ((editEffectClip.standTimeTrimIn * 1.0f) / editEffectClip.playRate).toLong()
                editEffectClip.duration = (((editEffectClip.standTimeTrimOut - editEffectClip.standTimeTrimIn) * 1.0f) / editEffectClip.playRate).toLong()
                editEffectClip.clipCopyTimeTrimOut = editEffectClip.clipCopyTimeTrimIn + editEffectClip.duration
                // The origin range starts at speedTimeTrimIn and takes the rate-adjusted duration,
                // so origin and copy ranges always have the same length after this call.
                editEffectClip.clipOriginTimeTrimIn = editEffectClip.speedTimeTrimIn
                editEffectClip.clipOriginTimeTrimOut = editEffectClip.clipOriginTimeTrimIn + editEffectClip.duration
            }
        }

        fun resetClips(editEffectClips: MutableList<EditEffectClip>){
            for (editEffectClip in editEffectClips){
                // Undoes what the overlap pass did: the split pieces are dropped and the copy
                // range is rebuilt from the speed trims. The origin trims are not touched.
                editEffectClip.childClips?.clear()
                resetSpeedTrim(editEffectClip)
            }
        }

        private fun resetSpeedTrim(editEffectClip: EditEffectClip) {
            editEffectClip.clipCopyTimeTrimIn = editEffectClip.speedTimeTrimIn
            editEffectClip.clipCopyTimeTrimOut = editEffectClip.speedTimeTrimOut
        }

        private fun splitOverlap(effectClip: EditEffectClip?, currentEffectClip: EditEffectClip, newEffectClip: EditEffectClip) {
            // The target's end falls inside the new clip, so the target is cut to end where the
            // new clip starts. Example: target 0..100 and new 50..150 give a target of 0..50. A
            // target that then ends at the new clip's start no longer meets the next check.
            if (currentEffectClip.clipCopyTimeTrimIn <= newEffectClip.clipOriginTimeTrimOut && currentEffectClip.clipCopyTimeTrimOut > newEffectClip.clipOriginTimeTrimIn && currentEffectClip.clipCopyTimeTrimOut <= newEffectClip.clipOriginTimeTrimOut)
                currentEffectClip.clipCopyTimeTrimOut = newEffectClip.clipOriginTimeTrimIn


            // The new clip lies strictly inside the target, so the target is split in two.
            // Example: target 0..200 and new 50..100 give a target of 0..50 and a child piece of
            // 100..200.
            if (currentEffectClip.clipCopyTimeTrimIn <= newEffectClip.clipOriginTimeTrimIn && currentEffectClip.clipCopyTimeTrimOut > newEffectClip.clipOriginTimeTrimIn && currentEffectClip.clipCopyTimeTrimOut > newEffectClip.clipOriginTimeTrimOut) {
                if (currentEffectClip.childClips == null)
                    currentEffectClip.childClips = ArrayList()

                // The piece ends at the target's origin out rather than its copy out, and its
                // origin range is set equal to its copy range. This lets later passes compare
                // against it with the same fields.
                val childEffectClip = currentEffectClip.copy()
                childEffectClip.clipCopyTimeTrimIn = newEffectClip.clipOriginTimeTrimOut
                childEffectClip.clipCopyTimeTrimOut = currentEffectClip.clipOriginTimeTrimOut
                childEffectClip.clipOriginTimeTrimIn = childEffectClip.clipCopyTimeTrimIn
                childEffectClip.clipOriginTimeTrimOut = childEffectClip.clipCopyTimeTrimOut

                currentEffectClip.clipCopyTimeTrimOut = newEffectClip.clipOriginTimeTrimIn

                // Pieces split off a child are stored on the parent, so every piece stays in one
                // flat list per top-level clip.
                if (effectClip != null)
                    effectClip.childClips?.add(childEffectClip)
                else
                    currentEffectClip.childClips?.add(childEffectClip)
            }

            // The target starts inside the new clip and its origin end is before the new clip's
            // end, so the target is emptied by setting its copy range to 0..0.
            if (currentEffectClip.clipCopyTimeTrimIn >= newEffectClip.clipOriginTimeTrimIn && currentEffectClip.clipOriginTimeTrimOut < newEffectClip.clipOriginTimeTrimOut) {
                currentEffectClip.clipCopyTimeTrimIn = 0
                currentEffectClip.clipCopyTimeTrimOut = 0
            }

            // The target starts inside the new clip and runs past its end, so the target's start
            // moves to the new clip's end. Example: target 100..200 and new 50..150 give a target
            // of 150..200.
            if (currentEffectClip.clipCopyTimeTrimIn >= newEffectClip.clipOriginTimeTrimIn && currentEffectClip.clipCopyTimeTrimOut > newEffectClip.clipOriginTimeTrimOut && currentEffectClip.clipCopyTimeTrimIn < newEffectClip.clipOriginTimeTrimOut)
                currentEffectClip.clipCopyTimeTrimIn = newEffectClip.clipOriginTimeTrimOut
        }
    }



}
