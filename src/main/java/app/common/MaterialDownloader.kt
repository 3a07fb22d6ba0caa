/*
 * Downloads editor material packages through the BaseDownloader flow and makes sure the target
 * directory holds a config.json once a download succeeds. downloadWithConfig wraps the caller's
 * observer in ConfigBuildingObserver. On success, that observer either passes the result straight
 * through or first scans the files and writes a ComposedItemBean as JSON. The overrides supply a
 * per-url directory and file name and reject empty urls. findCachedItem looks up an already known
 * item by the url's file name without its extension.
 */
package app.common

import com.alibaba.fastjson.JSON
import com.bilibili.bbq.editor.material.bean.BaseFxInfoBean
import com.bilibili.bbq.editor.material.bean.ComposedItemBean
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean
import app.common.DownloadTypes.DownloadObserver
import java.io.File
import app.common.EditorUtils as VideoUtil

object MaterialDownloader: BaseDownloader() {

    /**
     * The caller's observer gets onSuccess only after config.json was found or written. Progress,
     * error and cancel are forwarded unchanged.
     */
    fun downloadWithConfig(url: String, observer: DownloadObserver) {
        download(url, ConfigBuildingObserver(observer))
    }

    // Wraps an observer; when no config.json exists, one describing the downloaded files is written first.
    class ConfigBuildingObserver: DownloadObserver {
        private val observer: DownloadObserver

        constructor(observer: DownloadObserver) {
            this.observer = observer
        }

        /**
         * When the lookup returns a file, the package is used as is. Otherwise each top-level
         * entry and each file one directory level down is sorted by name into the crop, filter or
         * props list, or into the hint image or text.
         */
        override fun onSuccess(dir: String) {
            // 测试config.json是否存在，如存在，则直接使用
            val fileInfo = VideoUtil.findFileNamedInSubdirs(dir, "config.json")
            if (fileInfo != null) {
                observer.onSuccess(dir)
            } else {
                val cropInfo = ComposedItemBean.EffectListBean().apply {
                    mEffectList = ArrayList<BaseFxInfoBean>()
                }
                val filterInfo = ComposedItemBean.EffectListBean().apply {
                    mEffectList = ArrayList<BaseFxInfoBean>()
                }
                val propsInfo = ComposedItemBean.EffectListBean().apply {
                    mEffectList = ArrayList<BaseFxInfoBean>()
                }
                val composedItemBean = ComposedItemBean().apply {
                    hintInfo = ComposedItemBean.HintBean()
                }
                // Files inside a subdirectory are recorded relative to dir, such as
                // "sub/clip.mp4", and top-level files by bare name. Deeper levels are not visited.
                val sxDir = File(dir)
                sxDir.listFiles().forEach {
                    if (it.isDirectory()) {
                        // Branch order matters: "hint_img.png" and "hint_text.png" also end in
                        // ".png", so they are tested before the generic ".png" filter branch,
                        // which would otherwise claim them. Matching ignores case through
                        // toLowerCase, and names matching no suffix are skipped.
                        it.listFiles().forEach { childIt ->
                            if (childIt.getName().toLowerCase().endsWith(".mp4")) {
                                cropInfo.mEffectList.add(BaseFxInfoBean().apply {
                                    filename = childIt.toRelativeString(it.parentFile)
                                })
                            } else if (childIt.getName().toLowerCase().endsWith("hint_img.png")) {
                                composedItemBean.hintInfo.img = childIt.toRelativeString(it.parentFile)
                            } else if (childIt.getName().toLowerCase().endsWith("hint_text.png")) {
                                composedItemBean.hintInfo.text = childIt.toRelativeString(it.parentFile)
                            } else if (childIt.getName().toLowerCase().endsWith("hint.zip")) {
                                propsInfo.mEffectList.add(BaseFxInfoBean().apply {
                                    filename = childIt.toRelativeString(it.parentFile)
                                })
                            } else if (childIt.getName().toLowerCase().endsWith(".videofx") || childIt.getName().toLowerCase().endsWith(".png")) {
                                filterInfo.mEffectList.add(BaseFxInfoBean().apply {
                                    filename = childIt.toRelativeString(it.parentFile)
                                })
                            }
                        }
                    } else {
                        // Top-level files go through the same suffix order as files in
                        // subdirectories.
                        if (it.getName().toLowerCase().endsWith(".mp4")) {
                            cropInfo.mEffectList.add(BaseFxInfoBean().apply {
                                filename = it.getName()
                            })
                        } else if (it.getName().toLowerCase().endsWith("hint_img.png")) {
                            composedItemBean.hintInfo.img = it.getName()
                        } else if (it.getName().toLowerCase().endsWith("hint_text.png")) {
                            composedItemBean.hintInfo.text = it.getName()
                        } else if (it.getName().toLowerCase().endsWith("hint.zip")) {
                            propsInfo.mEffectList.add(BaseFxInfoBean().apply {
                                filename = it.getName()
                            })
                        } else if (it.getName().toLowerCase().endsWith(".videofx") || it.getName().toLowerCase().endsWith(".png")) {
                            filterInfo.mEffectList.add(BaseFxInfoBean().apply {
                                filename = it.getName()
                            })
                        }
                    }
                }
                // All three effect lists get layer index "0" and are attached even when empty, so
                // the written JSON always contains the three sections.
                cropInfo.zindex = "0"
                filterInfo.zindex = "0"
                propsInfo.zindex = "0"
                composedItemBean.cropInfo = cropInfo
                composedItemBean.filterInfo = filterInfo
                composedItemBean.propsInfo = propsInfo
                try {
                    // dir is joined without a separator, so the path depends on dir ending in "/",
                    // as getDirectory's result does.
                    val configFile =  File(dir + "config.json")
                    configFile.writeText(JSON.toJSONString(composedItemBean))
                    observer.onSuccess(dir)
                } catch (e: Exception) {
                    e.printStackTrace()
                    observer.onError("e:$e")
                }
            }
        }

        override fun onProgress(progress: Int) {
            observer.onProgress(progress)
        }

        override fun onError(message: String) {
            observer.onError(message)
        }

        override fun onCancel(url: String) {
            // A cancel reaches the wrapped observer as onCancel, with the url.
            observer.onCancel(url)
        }

    }

    /**
     * Builds one directory per material under the effect sticker directory, named after the url's
     * file name without extension. It ends in "/", which onSuccess depends on, and mkdir creates
     * only that last level.
     */
    override fun getDirectory(url: String): String {
        val fileName: String = getFileName(url)
        val prefix = VideoUtil.stripExtension(fileName)
        val dir = VideoUtil.getEffectStickerDir(ForegroundTracker.getAppContext()) + prefix + "/"
        val dirFile = File(dir)
        if (!dirFile.exists()) {
            dirFile.mkdir()
        }
        return dir
    }

    override fun getFileName(url: String): String {
        return VideoUtil.getFileName(url)
    }

    /**
     * Only an empty url is rejected. The observer receives the localized error message before
     * false is returned.
     */
    override fun validateUrl(url: String, observer: DownloadObserver): Boolean {
        if (url.isEmpty()) {
            var errorMessage = ForegroundTracker.getAppContext().resources.getString(R.string.download_url_invalid)
            observer.onError(errorMessage)
            return false
        }
        return true
    }


    /**
     * The key is the url's file name without extension, the same prefix getDirectory uses. Null
     * comes back when no map loads or the key is absent.
     */
    fun findCachedItem(url: String): ItemListEntryBean? {
        val itemMap = VideoUtil.loadSxItems()
        val filterName = VideoUtil.stripExtension(VideoUtil.getFileName(url))
        if (itemMap != null && itemMap.containsKey(filterName)) {
            return itemMap.get(filterName)
        }
        return null
    }


}
