/*
 * Wraps one template resource as a list row and turns its clicks into either opening the media
 * picker or downloading the template first. bindResource builds the row model and routes its use
 * click to openTemplate; setSelectListener routes its item click to a caller's listener.
 * openTemplate looks the theme up locally by download URL: a hit opens the picker route at once,
 * and a miss shows the progress dialog, whose onStart callback starts downloadTemplate. The
 * download observer drives that same dialog and, on success, parses the downloaded directory and
 * opens the picker. Both listener setups read resourceItem, so bindResource must run first.
 */
package com.bilibili.bbq.editor.template.viewmodel.adapter

import com.bilibili.qing.R

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.common.BaseEntity
import app.common.DownloadTypes
import app.common.EventReporter
import app.common.ForegroundTracker
import app.common.BaseActivity
import app.common.ResourceItemViewModel
import app.common.TemplateThemeLoader
import app.common.ToastUtils
import app.common.EditorUtils as VideoUtil
import com.bilibili.bbq.baseui.widget.dialog.DownloadProgressDialog
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean
import com.bilibili.bbq.editor.template.picker.view.TemplateMediaPickActivity
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean
import com.bilibili.lib.router.Router
import tv.danmaku.android.log.BLog

class TemplateItemViewModel : ObservableVmAdapter {
    /**
     * Created on first use and then kept, so openTemplate and the later download callbacks all
     * work on the same dialog instance.
     */
    val downloadProgressDialog: DownloadProgressDialog by lazy { DownloadProgressDialog() }

    /**
     * Used as the router context and as the source of the fragment manager that hosts the progress
     * dialog.
     */
    var activity: BaseActivity? = null
        private set
    val resource: ResourceItemViewModel?
        get() = resourceItem
    private var resourceItem: ResourceItemViewModel? = null

    constructor() {}

    constructor(activity: BaseActivity?) : this() {
        this.activity = activity
    }

    /**
     * Each call replaces the previous row model, so listeners attached to the old one are lost and
     * setSelectListener must be called again.
     */
    fun bindResource(resourceBean: ResourceBean) {
        resourceItem = ResourceItemViewModel(resourceBean)
        if (resourceItem != null)
            resourceItem!!.setOnUseClickListener(object : ResourceItemViewModel.UseClickListener {
                override fun onUseClick(vm: BaseEntity, v: View) {
                    openTemplate()
                    // Tracking runs after openTemplate whatever path it took, whether it opened,
                    // started a download or did nothing.
                    resource?.resourceId?.let { EventReporter.trackThemeListUse(it) }
                }
            })
    }

    private fun openTemplate() {
        // With a null or empty URL the use click opens nothing and only the tracking call runs.
        if (!TextUtils.isEmpty(resource?.downloadUrl)) {
            VideoUtil.initCacheDirs(activity)
            // A locally available theme opens directly; otherwise it is downloaded first.
            val theme: TemplateThemeBean? = TemplateThemeLoader.getTheme(resource!!.downloadUrl!!)
            // The loaded theme's id and title are overwritten from the resource, with the title
            // prefixed by "#", so a name of "Summer" becomes "#Summer".
            theme?.id = resource?.resourceId
            theme?.title = "#" + resource?.name
            if (theme != null) {
                val bundle = Bundle()
                bundle.putSerializable(TemplateMediaPickActivity.themeInfoKey, theme)
                Router.getGlobal().with(activity).withExtras(bundle).open("activity://editor/theme/template/picker")
            } else {
                // The dialog cannot be cancelled by back press, and the download itself begins
                // only when the dialog calls onStart.
                downloadProgressDialog.setLayoutResId(R.layout.bbq_template_view_download_dialog)
                downloadProgressDialog.setCancelable(false)
                val fm = activity?.supportFragmentManager
                val ft = fm?.beginTransaction()
                ft?.add(downloadProgressDialog, "Wallpaper")
                ft?.commit()
                downloadProgressDialog.setProgressListener(object : DownloadProgressDialog.ProgressListener {
                    override fun onStart() {
                        downloadTemplate(resource)
                    }

                    override fun onCancel(dialog: DownloadProgressDialog) {
                        dialog.dismissAllowingStateLoss()
                    }
                })
            }
        }
    }

    private fun downloadTemplate(item: ResourceItemViewModel?) {
        val downloadUrl: String? = item?.downloadUrl
        val resourceId: Int? = item?.resourceId
        // An empty but non-null URL is only logged and still passed on, while a null URL throws
        // NullPointerException on the next line.
        if (TextUtils.isEmpty(downloadUrl)) BLog.e("xxx", "模板下载的downloadUrl 无效")
        TemplateThemeLoader.download(downloadUrl ?: throw NullPointerException(), object : DownloadTypes.DownloadObserver {
            override fun onProgress(progress: Int) {
                downloadProgressDialog.setProgress(progress)
            }

            override fun onSuccess(dir: String) {
                // The dialog is dismissed before the cancelled check, so a cancelled download
                // still closes it but never opens the picker.
                downloadProgressDialog.dismissAllowingStateLoss()
                if (downloadProgressDialog.isCancelled) return
                val theme: TemplateThemeBean = VideoUtil.parseThemeDir(dir)
                val bundle = Bundle()
                // Id and title are applied only when the id was known when the download started;
                // otherwise the parsed theme keeps its own.
                if (resourceId != null) {
                    theme.id = resourceId
                    if (theme != null) theme.title = "#" + resource?.name
                }
                bundle.putSerializable(TemplateMediaPickActivity.themeInfoKey, theme)
                Router.getGlobal().with(activity).withExtras(bundle).open("activity://editor/theme/template/picker")
            }

            override fun onError(message: String) {
                // A failure shows a toast and closes the dialog without retrying.
                ToastUtils.showToast(ForegroundTracker.getAppContext(), "下载失败")
                downloadProgressDialog.dismissAllowingStateLoss()
            }

            override fun onCancel(url: String) {
                downloadProgressDialog.dismissAllowingStateLoss()
            }
        })
    }

    /**
     * Does nothing until bindResource has set resourceItem; this item is passed back so the list
     * can tell which row was picked.
     */
    fun setSelectListener(lisenter: ItemSelectListener) {
        if (resourceItem != null) {
            resourceItem!!.setOnItemClickListener(object : ResourceItemViewModel.ItemClickListener {
                override fun onItemClick(vm: BaseEntity, v: View) {
                    lisenter.onItemSelected(this@TemplateItemViewModel)
                    resource?.resourceId?.let { EventReporter.trackThemeListCover(it) }
                }
            })
        }
    }

    interface ItemSelectListener {
        fun onItemSelected(adapter: ObservableVmAdapter)
    }
}
