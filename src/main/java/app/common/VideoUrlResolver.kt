/*
 * A player hook that, when play is called with precontrol on and a play URL, works through
 * recovery steps recorded as bits in stateFlags. The first call swaps in the first backup URL of
 * the first quality entry. Later calls fetch fresh URLs from the network, then fetch a second
 * time, then report onPrepared once. The network fetches run off the main thread; their results
 * set the flag bits on the main thread, so each play call moves on only from steps already
 * finished. A params object with a different hashCode clears the flags and starts over.
 */
package app.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import com.evsavo.player.leaf.res.MediaResource
import com.evsavo.player.leaf.res.VideoParams
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean
import com.bilibili.bbq.jplayer.net.VideoUrlDataApiService
import com.bilibili.okretro.ApiServiceFactory
import com.bilibili.okretro.GeneralResponse
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class VideoUrlResolver : MediaPlayerBase() {
    /**
     * Params are compared only by hashCode; a different hash resets the steps.
     */
    private var lastParamsHash = 0

    /** A new params object starts the steps over. */
    private fun reset() {
        resetState()
        stateFlags = 0
    }

    override fun play(
        videoParams: VideoParams?,
        whetherPrecontrol: Boolean,
        startTimeAndPlaybackSpeed: Bundle?
    ): Boolean {
        // With precontrol off or no play URL nothing happens, and the call still returns true, as
        // every path here does.
        if (!whetherPrecontrol ||
          !VideoResourceUtils.hasPlayUrl(videoParams)) return true

        if (videoParams.hashCode() != lastParamsHash) {
            reset()
            lastParamsHash = videoParams.hashCode()
        }

        // Checked before the fetch blocks, so onPrepared fires on a play call after the one whose
        // decoded fetch succeeded, and only once for each params object.
        if (stateFlags and FLAG_NOTIFY_PREPARED == 0 && stateFlags and FLAG_DECODED != 0) {
            stateFlags = stateFlags or FLAG_NOTIFY_PREPARED
            listener?.onPrepared(videoParams?.mediaResource)
        }

        // The second fetch starts only after the first network fetch has changed the URL.
        if (stateFlags and FLAG_DECODED == 0 && stateFlags and FLAG_FETCHED_HIGH != 0) {
            fetchResource(videoParams, FLAG_DECODED)
        }

        if (stateFlags and FLAG_FETCHED_HIGH == 0) {
            try {
                // The backup bit is set before the URL lists are read, so a missing list or an
                // empty backupUrls is tried only once; the exception is printed and control falls
                // through to the network fetch.
                if ((stateFlags and FLAG_FETCHED_BACKUP) == 0) {
                    stateFlags = stateFlags or FLAG_FETCHED_BACKUP
                    val videoUrlBean = videoParams!!.mediaResource!!.qualityUrlList
                    val originalUrlBean = videoUrlBean!![0]
                    val url = originalUrlBean.backupUrls!![0]
                    // After a swap the call returns, so the network fetch waits for the next play
                    // call. An empty backup, or one equal to the current URL, leads to a fetch
                    // right away.
                    if (!TextUtils.isEmpty(url) && url != videoParams.mediaResource?.normalMrl) {
                        videoParams.mediaResource?.normalMrl = url
                        listener?.onRelease(videoParams.mediaResource)
                        return true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Runs on every play call until FLAG_FETCHED_HIGH is set, since that bit is set only
            // inside the async result handler.
            fetchResource(videoParams, FLAG_FETCHED_HIGH)
        }

        return true
    }

    @SuppressLint("CheckResult")
    private fun fetchResource(videoParams: VideoParams?, stateFlag: Int) {
        // Captured before the request so the handler can tell whether the URL changed.
        val lastMrl = videoParams?.mediaResource?.normalMrl
        val svid = videoParams?.mediaResource?.id
        val list = ArrayList<String>()
        list.add("${svid.toString()}")
        // The request runs on the io scheduler and the result is handled on the main thread; the
        // subscription is not kept.
        Observable.create(VideoUrlFetcher(list, videoParams))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribe(Consumer {
              try {
                  if (VideoResourceUtils.isValidResource(it)) {
                      // A valid resource always replaces mediaResource. The flag bit and the
                      // listener call follow only when normalMrl changed, so an unchanged URL
                      // leaves the bit clear, and the next play call fetches again.
                      videoParams?.mediaResource = it
                      if (lastMrl != it?.normalMrl) {
                          stateFlags = stateFlags or stateFlag
                          if (stateFlag == FLAG_FETCHED_HIGH) {
                              listener?.onRelease(it)
                              try {
                                  CrashLogDumper.dumpCrashLog()
                              } catch (e: Exception) {
                                  e.printStackTrace()
                              }
                          } else {
                              listener?.onRelease(it)
                          }
                      }
                  }
              } catch (e: Exception) {
                  e.printStackTrace()
              }
          },
            ErrorIgnoringConsumer)
    }

    private class VideoUrlFetcher(private val list: ArrayList<String>,
                                  private val videoParams: VideoParams?)
        : ObservableOnSubscribe<MediaResource> {
        override fun subscribe(emitter: ObservableEmitter<MediaResource>) {
            try {
                val apiService = ApiServiceFactory.create(VideoUrlDataApiService::class.java)
                val pickQueue = VideoResourceUtils.qualityLadder
                // Requests the last entry of qualityLadder.
                val maxQuality = pickQueue[pickQueue.size - 1]
                val response = apiService
                  .replaceVideoDetails(list, maxQuality, Statistics.getInstance().currentPageName)
                  .execute().body() as GeneralResponse<*>?
                val resultList = response?.data as List<BBQVideoUrlBean.VideoUrlBean?>?
                if (null != resultList && resultList.size == 1) {
                    var videoInfo = resultList[0]
                    // Writes the new URLs into the existing mediaResource, and that same object is
                    // emitted.
                    VideoResourceUtils.applyVideoUrl(videoParams?.mediaResource, videoInfo)
                    emitter.onNext(videoParams?.mediaResource ?: throw NullPointerException())
                } else {
                    emitter.onError(NullPointerException())
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    private object ErrorIgnoringConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            ignoreError(t)
        }

        fun ignoreError(t: Throwable?) {
            // ignored
        }
    }

    companion object {
        /**
         * Single-bit flags combined in stateFlags. Example: 1 | 2 = 3 means the backup was tried
         * and the first fetch changed the URL.
         */
        private const val FLAG_FETCHED_BACKUP = 1
        private const val FLAG_FETCHED_HIGH = 2
        private const val FLAG_DECODED = 4
        private const val FLAG_NOTIFY_PREPARED = 8
    }
}
