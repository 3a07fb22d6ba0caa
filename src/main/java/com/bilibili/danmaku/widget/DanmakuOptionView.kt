/*
 * Option panel for one danmaku inside a bottom sheet, offering copy, report and, in one layout
 * variant, delete. Callers run inflateOptions first so the option views exist, then bindOptions to
 * attach one listener per option. Each listener logs the same click event, told apart by a code in
 * argument seven (1 copy, 2 report, 3 delete), and hides the panel: at once for copy and report,
 * after the server replies for delete.
 */
package com.bilibili.danmaku.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import com.bilibili.bbq.core.extension.makeGone
import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.danmaku.bean.DanmakuBean
import com.bilibili.danmaku.repository.DanmakuRepository
import com.bilibili.lib.router.Router
import app.common.ApiCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.bilibili.qing.R
import app.common.ToastUtils

class DanmakuOptionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The chosen layout must provide copyView and reportView, while deleteView is optional for
     * bindOptions.
     */
    fun inflateOptions(isSelf: Boolean) {
        if (isSelf) {
            inflate(context, R.layout.bbq_view_danmaku_option_self, this)
        } else {
            inflate(context, R.layout.bbq_view_danmaku_option, this)
        }
    }

    @JvmOverloads
    fun bindOptions(dialog: BottomSheetDialog, bean: DanmakuBean,
                    svid: Long, onDeleted: ((Long) -> Unit)? = null) {
        // copyView and reportView are dereferenced with !!, so binding before inflateOptions
        // throws; deleteView uses ?. so a layout without it is skipped.
        findViewCached<TextView>(R.id.copyView)!!.setOnClickListener(CopyClickListener(this, bean, svid))
        findViewCached<TextView>(R.id.reportView)!!.setOnClickListener(ReportClickListener(this, bean, svid, dialog))
        findViewCached<TextView>(R.id.deleteView)?.setOnClickListener(DeleteClickListener(this, bean, onDeleted, svid))
    }

    fun copyText(content: String) {
        // If the clipboard service is unavailable the manager is null and nothing is copied, yet
        // the copy listener still shows its toast.
        val manager = ContextCompat.getSystemService(context, ClipboardManager::class.java)
        val clipData = ClipData.newPlainText("danmakuContent", content)
        manager?.setPrimaryClip(clipData)
    }

    fun reportDanmaku(bean: DanmakuBean, svid: Long) {
        // Unlike the option-click events, this event passes svid as a string in argument five.
        trackEvent("bbq.danmu-list.list.report.click",
                eventType = EventType.EVENT_TYPE_CLICK) {
            setArgs5 { svid.toString() }
        }

        // Opens the report page through the router with a type code plus the svid, the danmaku id
        // and the danmaku's mid.
        Router.getGlobal().with(context)
            .withInt("type", 30)
            .withLong("svid", svid)
            .withLong("danmakuid", bean.id)
            .withLong("userid", bean.mid)
            .open("activity://openPage/report")

    }

    /**
     * Deletion is asynchronous: onDeleted receives the id only on success, while success and
     * failure both hide the panel, failure also showing a toast.
     */
    private fun requestDelete(danmakuId: Long, onDeleted: ((Long) -> Unit)?) {
        DanmakuRepository.deleteDanmaku(danmakuId, object : ApiCallback<Void?>() {
            override fun onDataSuccess(t: Void?) {
                onDeleted?.invoke(danmakuId)
                this@DanmakuOptionView.makeGone()
            }

            override fun onError(e: Throwable?) {
                ToastUtils.show(
                    context,
                    R.string.add_danmaku_delete_failed,
                    Toast.LENGTH_SHORT
                )
                this@DanmakuOptionView.makeGone()
            }
        })
    }


    /**
     * Sends the delete request before logging and leaves hiding to the request callback, so the
     * panel stays visible until the server answers.
     */
    private class DeleteClickListener(
        private val optionView: DanmakuOptionView,
        private val bean: DanmakuBean,
        private val onDeleted: ((Long) -> Unit)?,
        private val svid: Long
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            optionView.requestDelete(bean.id, onDeleted)
            trackEvent("bbq.danmu-list.mores.option.click",
                    eventType = EventType.EVENT_TYPE_CLICK) {
                setArgs5 { svid }
                setArgs6 { bean.id }
                setArgs7 { 3 }
            }
        }
    }

    private class ReportClickListener(
        private val optionView: DanmakuOptionView,
        private val bean: DanmakuBean,
        private val svid: Long,
        private val dialog: BottomSheetDialog
    ) : View.OnClickListener {
        /**
         * Report is the only option that also dismisses the bottom sheet dialog passed to
         * bindOptions.
         */
        override fun onClick(v: View) {
            optionView.reportDanmaku(bean, svid)
            optionView.makeGone()
            //dismiss bottomsheet dialog
            dialog.dismiss()
            trackEvent("bbq.danmu-list.mores.option.click",
                    eventType = EventType.EVENT_TYPE_CLICK) {
                setArgs5 { svid }
                setArgs6 { bean.id }
                setArgs7 { 2 }
            }
        }
    }

    private class CopyClickListener(
        private val optionView: DanmakuOptionView,
        private val bean: DanmakuBean,
        private val svid: Long
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // Copies the danmaku's content and confirms with a toast before hiding the panel.
            val content = bean.content
            optionView.copyText(content)
            ToastUtils.show(optionView.context, R.string.already_copy, Toast.LENGTH_SHORT)
            optionView.makeGone()
            trackEvent("bbq.danmu-list.mores.option.click",
                    eventType = EventType.EVENT_TYPE_CLICK) {
                setArgs5 { svid }
                setArgs6 { bean.id }
                setArgs7 { 1 }
            }
        }
    }

    /**
     * Created on first lookup; misses are not recorded, so absent views are looked up again each
     * call.
     */
    private var viewCache: HashMap<Int, View>? = null

    // Looks up a child view by id and remembers it for later calls
    private fun <T : View> findViewCached(@IdRes id: Int): T? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        return viewCache!![id] as T? ?: findViewById<T>(id)
            ?.apply { viewCache!![id] = this }
    }
}
