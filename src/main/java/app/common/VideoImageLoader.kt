/*
 * Produces small thumbnails for video frames and image files and hands each one to a
 * FrameLoadListener. A request is checked first against an in-memory LruCache, then against a disk
 * cache file named by the MD5 key, and only then decoded from the source. A newly decoded bitmap
 * is written to disk as JPEG and stored in memory. The caches, executors and open retrievers live
 * in the companion object and are shared by the single instance. ensureInitialized creates them on
 * the first loadThumbnail call. Cache misses go through SerialExecutor onto a one-thread pool, so
 * the callback may run on that worker thread and not on the caller's.
 */
package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Build
import android.util.LruCache
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.BitmapUtils
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils as Util
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils
import tv.danmaku.android.log.BLog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class VideoImageLoader private constructor(context: Context) {
    /**
     * Holds the application context, not the caller's, so the singleton does not keep a caller's
     * context alive. Load tasks stop without a callback when this is null.
     */
    var appContext: Context?
        private set
    val thumbSize: Int
    private var cacheSize: Int

    init {
        // Thumbnail bound in pixels, for example 150 at a density of 3. It limits both the image
        // sample size and the video frame scale.
        thumbSize = DisplayUtil.dp2px(context, 50f)
        appContext = context.applicationContext
        // The cache budget is in bytes because sizeOf returns byteCount. It is a sixth of the
        // current heap, but never less than room for 20 ARGB_8888 thumbnails, for example
        // 150*150*4*20 = 1,800,000.
        this.cacheSize = (Runtime.getRuntime().totalMemory().toInt() / 6).coerceAtLeast(thumbSize * thumbSize * 4 * 20)
    }

    companion object {
        private var serialExecutor: SerialExecutor? = null
        private var executor: ExecutorService? = null
        @SuppressLint("StaticFieldLeak")
        private var instance: VideoImageLoader? = null
        private var bitmapCache: LruCache<String, Bitmap>? = null
        /**
         * Keyed by video path. loadVideoFrame keeps at most one entry here, releasing the others
         * before it opens a new path.
         */
        private val retrievers: MutableMap<String, MediaMetadataRetriever> = ConcurrentHashMap()


        /**
         * Only the context from the first call is used; later contexts are ignored.
         */
        fun getInstance(context: Context): VideoImageLoader {
            synchronized(VideoImageLoader::class.java) {
                if (instance == null) {
                    instance = VideoImageLoader(context)
                }
            }
            return instance!!
        }
    }

    /**
     * Must run before any cache or executor use. This is why getCachedBitmap returns null until
     * the first loadThumbnail call.
     */
    private fun ensureInitialized() {
        if (serialExecutor == null) {
            serialExecutor = SerialExecutor()
        }

        // A shut-down pool is replaced so that queued tasks can still run.
        if (executor != null) {
            if (executor!!.isShutdown) {
                executor = Executors.newFixedThreadPool(1)
            }
        } else {
            executor = Executors.newFixedThreadPool(1)
        }

        if (bitmapCache == null) {
            bitmapCache = object : LruCache<String, Bitmap>(cacheSize) {
                override fun sizeOf(key: String, value: Bitmap): Int {
                    return value.byteCount
                }
            }
        }

    }

    /**
     * A cached bitmap that is still usable is delivered at once on the caller's thread. Otherwise
     * a load task is queued and the result arrives later from the worker.
     */
    fun loadThumbnail(loadListener: FrameLoadListener, videoPath: String, videoType: Int, timeInVideo: Long) {
        ensureInitialized()
        val cacheKey = makeCacheKey(videoPath, timeInVideo)
        val bitmap = bitmapCache!![cacheKey]
        // A recycled bitmap cannot be drawn, so it is treated as a miss.
        if (bitmap != null && !bitmap.isRecycled) {
            loadListener.onFrameLoaded(bitmap, videoPath, timeInVideo)
            return
        }
        // 如果已经缓存，则发生回收，移除
        bitmapCache!!.remove(cacheKey)
        val runnable = createLoadTask(loadListener, videoPath, videoType, timeInVideo)
        serialExecutor!!.execute(runnable)
    }

    /**
     * Returns the memory entry without checking whether it was recycled.
     */
    fun getCachedBitmap(videoPath: String, timeInVideo: Long): Bitmap? {
        if (bitmapCache == null) {
            return null
        } else {
            val cacheKey = makeCacheKey(videoPath, timeInVideo)
            return bitmapCache!!.get(cacheKey)
        }
    }

    /**
     * Path and time are joined before hashing, for example "/v.mp4" and 1000 hash "/v.mp41000".
     * The hash is both the memory key and the disk file name.
     */
    private fun makeCacheKey(videoPath: String, timeInVideo: Long): String {
        return Util.md5(videoPath + timeInVideo)
    }

    private fun createLoadTask(loadListener: FrameLoadListener, videoPath: String, videoType: Int, timeInVideo: Long): Runnable {
        return object : Runnable {
            override fun run() {
                if (appContext == null) {
                    return
                }
                // 构造key
                val cacheKey = makeCacheKey(videoPath, timeInVideo)
                // 先从硬盘缓存中查找
                val cacheDir = Util.getImageCacheDir(appContext)
                if (cacheDir != null) {
                    if (!cacheDir.exists()) {
                        cacheDir.mkdir()
                    }
                    // The listing is scanned for an exact file name match. If the file exists but
                    // cannot be decoded, the code falls through and rebuilds the thumbnail from
                    // the source.
                    val fileNames = cacheDir.list()
                    if (fileNames != null) {
                        for (fileName in fileNames) {
                            if (fileName == cacheKey) {
                                val bitmap = BitmapFactory.decodeFile(cacheDir.absolutePath + "/" + fileName)
                                if (bitmap != null) {
                                    putIntoCache(cacheKey, bitmap)
                                    loadListener.onFrameLoaded(bitmap, videoPath, timeInVideo)
                                    return
                                }
                            }
                        }
                    }
                    val cacheFileParent = cacheDir.absolutePath
                    // Type 1 takes a frame from a video; any other value decodes the path as an
                    // image.
                    if (videoType == 1) {
                        loadVideoFrame(loadListener, cacheFileParent, videoPath, timeInVideo, cacheKey)
                    } else {
                        loadImageFile(loadListener, cacheFileParent, videoPath, cacheKey)
                    }
                }
            }
        }
    }

    private fun loadImageFile(loadListener: FrameLoadListener, cacheParentPath: String, videoPath: String, cacheKey: String) {
        var success = true
        val imageFile = File(cacheParentPath, cacheKey)
        try {
            // createNewFile returns false when the file already exists. The bitmap is then cached
            // in memory only, and not written over the existing file.
            success = imageFile.createNewFile()
        } catch (e: IOException) {
            BLog.e("VideoImageLoaderPlus", "buildRun + IOException ")
            e.printStackTrace()
            success = false
        }

        val bitmapOption = BitmapFactory.Options()
        // The first pass reads only the dimensions, which are used to pick a sample size before
        // the real decode. Example: 4000x3000 with a thumbSize of 150 gives 26, which the decoder
        // rounds down to a power of two, 16.
        bitmapOption.inJustDecodeBounds = true
        BitmapFactory.decodeFile(videoPath, bitmapOption)
        bitmapOption.inJustDecodeBounds = false
        val maxRatio = Math.max(bitmapOption.outWidth, bitmapOption.outHeight)
        if (maxRatio > thumbSize) {
            bitmapOption.inSampleSize = VideoEditUtils.floorDiv(maxRatio, thumbSize)
        }
        var bitmap = BitmapFactory.decodeFile(videoPath, bitmapOption)

        // 按图片的旋转信息旋转bitmap
        val orientation = BitmapUtils.getRotation(videoPath)
        if (orientation != 1) {
            bitmap = BitmapUtils.rotate(bitmap, orientation)
        }

        if (bitmap != null) {
            if (success) {
                writeBitmapToFile(imageFile, bitmap)
            }
            putIntoCache(cacheKey, bitmap)
            // Image results are reported with time 0, not the requested time.
            loadListener.onFrameLoaded(bitmap, videoPath, 0)
        } else {
            BLog.e("VideoImageLoaderPlus", "buildRun bitmap is null")
        }
    }

    private fun loadVideoFrame(loadListener: FrameLoadListener, cacheParentPath: String, videoPath: String, timeInVideo: Long, cacheKey: String) {
        val file = File(cacheParentPath, cacheKey)
        try {
            // An empty file is reserved under the key. Every failure path below deletes it, so the
            // directory keeps no empty entry for the key.
            file.createNewFile()
            // One retriever is reused per path for every frame of that video. Only the latest
            // path's retriever is kept open.
            var retriever: MediaMetadataRetriever? = retrievers[videoPath]
            if (retriever == null) {
                for (old in retrievers.values) {
                    old.release()
                }
                retrievers.clear()
                retriever = MediaMetadataRetriever()
                try {
                    retriever!!.setDataSource(videoPath)
                } catch (e: Exception) {
                    retriever!!.release()
                    throw e
                }
                retrievers[videoPath] = retriever
            }
            val bitmap: Bitmap?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // The time is in microseconds. CLOSEST_SYNC returns the nearest sync frame rather
                // than the exact one, and the scaled call keeps the aspect ratio within the square
                // bound.
                bitmap = retriever!!.getScaledFrameAtTime(timeInVideo, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, thumbSize, thumbSize)
            } else {
                // A null frame makes this throw, and the outer catch then deletes the reserved
                // file.
                val rawBitmap = retriever!!.getFrameAtTime(timeInVideo, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)!!
                // 按照屏幕密度，获取缩小的bitmap
                bitmap = Bitmap.createScaledBitmap(rawBitmap, thumbSize, thumbSize, false)
                rawBitmap.recycle()
            }
            if (appContext == null) {
                return
            }
            if (bitmap != null) {
                // 写入到缓存目录
                writeBitmapToFile(file, bitmap)
                // 放入到内存缓存
                putIntoCache(cacheKey, bitmap)
                loadListener.onFrameLoaded(bitmap, videoPath, timeInVideo)
            } else {
                // 未取到帧则删除文件
                try {
                    file.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                file.delete()
            } catch (e2: Exception) {
                e2.printStackTrace()
            }

        }

    }

    private fun putIntoCache(key: String, bitmap: Bitmap) {
        bitmapCache!!.put(key, bitmap)
    }

    /**
     * Writes a JPEG at quality 100. The stream is closed in finally even if compress throws, and
     * errors are only logged.
     */
    private fun writeBitmapToFile(file: File, bitmap: Bitmap) {
        var os: FileOutputStream? = null
        try {
            os = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
        } catch (e: FileNotFoundException) {
            BLog.e("VideoImageLoaderPlus", "writeBitmapToFile FileNotFoundException")
            e.printStackTrace()
        } finally {
            if (os != null) {
                try {
                    os.close()
                } catch (e: IOException) {
                    BLog.e("VideoImageLoaderPlus", "writeBitmapToFile IOException")
                    e.printStackTrace()
                }

            }

        }
    }

    /**
     * Feeds tasks one at a time to the shared pool. Each task's wrapper calls scheduleNext when it
     * finishes, so the chain keeps going while tasks remain.
     */
    private open class SerialExecutor : Executor {
        private val tasks = ArrayDeque<Runnable>()
        private var active: Runnable? = null

        @Synchronized
        override fun execute(r: Runnable) {
            // The task is added at the front, and poll also takes from the front, so the newest
            // request runs first, which suits a fast-scrolling thumbnail list.
            tasks.addFirst(Runnable {
                try {
                    r.run()
                } finally {
                    scheduleNext()
                }
            })
            // No more than 20 tasks are kept waiting; the oldest is dropped and its listener is
            // never called.
            if (tasks.size > 20) {
                tasks.pollLast()
            }
            // A null active means nothing is running, so this call starts the chain.
            if (active == null) {
                scheduleNext()
            }
        }

        @Synchronized
        protected fun scheduleNext() {
            // Runs from execute and from each finished task on the worker thread. @Synchronized
            // keeps the deque and active consistent between those threads.
            active = tasks.poll()
            if (active != null) {
                try {
                    executor!!.execute(active!!)
                } catch (e: RejectedExecutionException) {
                    e.printStackTrace()
                }

            }
        }
    }

}
