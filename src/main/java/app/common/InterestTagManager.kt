/*
 * Uploads the user's selected interest tag ids and runs deferred follow-up actions for a listener.
 * submitIfEnabled does nothing until enable() has been called. After that, stored ids are uploaded
 * when present, a refresh requested by requestRefresh reaches the listener as onSelected(true),
 * and a count toast requested by requestCountToast is shown once. TagSubmitter turns each
 * onSelected call into a submit with callbacks. A successful refresh clears both the refresh
 * request and the enabled flag, and a failed refresh falls back to the count toast. A successful
 * tag upload clears the stored ids and reports onSelected(false).
 */
package app.common

import android.content.Context
import android.text.TextUtils
import com.bilibili.bbq.editor.bgm.network.InterestTagRepository
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.okretro.BiliApiDataCallback
import tv.danmaku.android.log.BLog

/**
 * 用户兴趣标签的管理类
 *
 *
 * 提交已选标签的id集合, 并通知回调 [TagSubmitListener]<br></br>
 * 已选标签的id集合为空时不提交<br></br>
 */
object InterestTagManager {

    /**
     * Stays set until a RefreshCallback succeeds, so every submitIfEnabled call before then
     * repeats the refresh.
     */
    private var pendingRefresh = false
    /**
     * Cleared as soon as it is acted on, so each request yields at most one count toast.
     */
    private var pendingCount = false
    private var enabled = false
    private var selected = false

    /**
     * 使能提交标签的能力的标志
     */
    fun enable() {
        enabled = true
    }

    /**
     * 标志需要一个刷新动作
     */
    fun requestRefresh() {
        pendingRefresh = true
    }

    /**
     * 标志需要为提交标签后的视频数量给予一个toast
     */
    fun requestCountToast() {
        pendingCount = true
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    val isSelected: Boolean
        get() = selected

    /**
     * onSelected(true) asks for a refresh, and onSelected(false) follows a finished tag upload;
     * getCount supplies the number for the count toast.
     */
    interface TagSubmitListener {
        fun onSelected(selected: Boolean)
        fun getCount(): Int
    }

    abstract class TagSubmitter constructor(
        private val context: Context?
    ) : TagSubmitListener {

        abstract fun submit(
            selected: Boolean,
            successCallback: FeedDataSource.SuccessCallback?,
            errorCallback: FeedDataSource.ErrorCallback?
        )

        override fun onSelected(selected: Boolean) {
            // Both callbacks keep the selected flag: success shows the interest toast only for
            // true, and an error shows the count toast only for true.
            val successCallback =
                RefreshCallback(context, selected)
            val errorCallback = ErrorCallback(context, selected, this)
            submit(selected, successCallback, errorCallback)
        }
    }

    /**
     * 能力已使能时提交标签并处理pending的动作
     *
     * @param successCallback 业务层的回调
     */
    fun submitIfEnabled(
        context: Context?,
        successCallback: TagSubmitListener?//业务层的回调
    ) {
        if (!enabled) {
            return
        }
        submitPendingIfRequired(context, successCallback)
    }

    /**
     * 处理一些pending的动作
     */
    private fun submitPendingIfRequired(
        context: Context?,
        successCallback: TagSubmitListener?
    ) {
        if (context == null) {
            return
        }
        // Null or empty ids skip the upload, but the pending refresh and count actions below still
        // run.
        val idCollection = TagTreeUtils.loadSelectedIds(context)
        if (!TextUtils.isEmpty(idCollection)) {
            submitTags(context, successCallback, idCollection)
        }
        // The refresh is triggered right away, not after the upload, which finishes later and then
        // calls onSelected(false).
        if (pendingRefresh) {
            notifySelected(true, successCallback)
        }
        if (pendingCount) {
            pendingCount = false
            displayRecommendCount(context, successCallback)
        }
    }

    private fun submitTags(
        context: Context?,
        successCallback: TagSubmitListener?,
        idCollection: String
    ) {
        if (context == null) {
            return
        }
        InterestTagRepository.submitTagIds(
            idCollection,
            TagSubmitCallback(
                context,
                successCallback
            )
        )
    }

    private fun notifySelected(selected: Boolean, successCallback: TagSubmitListener?) {
        successCallback?.onSelected(selected)
    }

    /**
     * 根据兴趣推荐视频的提示toast
     */
    private fun showInterestToast(context: Context?) {
        if (context == null) {
            return
        }
        ToastUtils.show(context, "已根据你的兴趣，推荐相关视频")
    }

    private fun displayRecommendCount(context: Context?, successCallback: TagSubmitListener?) {
        if (context == null || successCallback == null) {
            return
        }
        val hitCount = successCallback.getCount()
        // A count of zero or less shows nothing; a count of 12 is formatted into the message.
        if (hitCount > 0) {
            val end = String.format("已推荐%s个视频", hitCount)
            ToastUtils.show(context, end)
        }
    }

    class RefreshCallback constructor(
        private val context: Context?,
        private val isRefresh: Boolean
    ) : FeedDataSource.SuccessCallback {
        override fun onSuccess(feedPages: List<BBQPageBean>?) {
            pendingRefresh = false
            // After a successful refresh, enable() must be called again before anything else is
            // submitted.
            enabled = false
            if (isRefresh) showInterestToast(context)
        }
    }

    class ErrorCallback constructor(
        private val context: Context?,
        private val refresh: Boolean,
        private val listener: TagSubmitListener?
    ) : FeedDataSource.ErrorCallback {

        override fun onError(throwable: Throwable?) {
            if (refresh) {
                displayRecommendCount(context, listener)
            }

        }
    }

    class TagSubmitCallback constructor(
        private val context: Context,
        private val listener: TagSubmitListener?
    ) : BiliApiDataCallback<Void>() {

        override fun onDataSuccess(data: Void?) {
            BLog.dfmt(
                "InterestTag",
                "tagSubmit...onDataSuccess...data=%s",
                data
            )
            //清除已选标签
            TagTreeUtils.clearSelectedIds(context)
            notifySelected(false, listener)
        }

        /**
         * A failure is only logged; the stored ids remain, so the next enabled submission uploads
         * them again.
         */
        override fun onError(t: Throwable?) {
            BLog.wfmt(
                "InterestTag",
                "tagSubmit...onError...t=%s",
                t?.fillInStackTrace()
            )
        }
    }
}
