/*
 * Converts between the AudioRes music record and the editor's EditorMusicInfo, which holds a list
 * of BMusic entries that each wrap a Bgm. toEditorMusicInfo builds a one-entry list from an
 * AudioRes, and toAudioRes reads back only the first entry, so the pair carries one track's id,
 * name, singer, cover, duration and path.
 */
package app.common

import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.Bgm

class MusicConverter {


    companion object Converter {
        fun toEditorMusicInfo(audioRes: AudioRes): EditorMusicInfo {
            val editorMusicInfo = EditorMusicInfo()
            editorMusicInfo.currentMode = 16
            val bgm = Bgm()
            bgm.muid = audioRes.bgmId
            bgm.name = audioRes.name
            bgm.musicians = audioRes.singer
            bgm.cover = audioRes.cover
            // Duration is multiplied by 1000 here and divided by 1000 in toAudioRes. For example,
            // 30 becomes 30000, and that value sets the out point, trim out and total time, so the
            // whole track is selected from 0.
            bgm.duration = audioRes.duration * 1000
            var bMusic = BMusic.BMusicBuilder()
                    .setBgm(bgm)
                    .setBgmSid(audioRes.bgmId)
                    .setLocalPath(audioRes.path)
                    .setMusicName(audioRes.name)
                    .setRatioMusic(RatioConfig.DEFAULT_RATIO)
                    .setInPoint(0)
                    .setOutPoint(bgm.duration)
                    .setTrimIn(0)
                    .setTrimOut(bgm.duration)
                    .setTotalTime(bgm.duration)
                    .build()
            val musicList = ArrayList<BMusic>()
            musicList.add(bMusic)
            editorMusicInfo.bMusicList = musicList
            return editorMusicInfo
        }

        fun toAudioRes(editorMusicInfo: EditorMusicInfo): AudioRes {
            val musicInfo = AudioRes()
            // An empty list, or a first entry without a Bgm, yields a blank AudioRes rather than
            // null.
            if (CollectionUtils.isEmpty(editorMusicInfo.bMusicList)) {
                return musicInfo
            }
            if (editorMusicInfo.bMusicList.size < 1) {
                return musicInfo
            }
            var bMusic = editorMusicInfo.bMusicList[0]
            var bgm = bMusic.bgm ?: return musicInfo
            musicInfo.bgmId = bgm.muid
            musicInfo.name = bgm.name
            musicInfo.singer = bgm.musicians
            musicInfo.cover = bgm.cover
            musicInfo.duration = (bgm.duration / 1000)
            musicInfo.path = bMusic.localPath
            return musicInfo
        }

        /**
         * Returns 272 when trimIn is not after trimOut, equal values included, and 273 otherwise.
         */
        fun selectCode(trimIn: Long, trimOut: Long): Long {
            if (trimIn <= trimOut) {
                return 272
            } else {
                return 273
            }

        }
    }

}
