/*
 * Loads templates through MaterialApi and tracks a load state that drives a
 * TemplateStateViewModel. refresh starts a request unless one is already in flight. On success,
 * every category's resources are merged into one list and added to the TemplateListViewModel; on
 * error, error states are set. Each setState maps the code onto the status view model and reports
 * old and new codes to the listener, and range changes from both child adapters are relayed to
 * this class's own listener.
 */
package com.bilibili.bbq.editor.template.viewmodel.adapter

import app.common.BaseActivity
import app.common.MaterialApi
import app.common.SectionAdapter
import com.bilibili.bbq.core.extension.isNull
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean

/**
 * 模板状态
 */
class TemplateVmAdapter : ObservableVmAdapter, ObservableVmAdapter.OnItemRangeListener {

    interface OnStateChangedListener {
        fun onStateChanged(oldState: Int, newState: Int)
    }


    /**
     * Assigned only by the BaseActivity constructor; after the no-argument constructor, calling
     * setState or loading templates throws UninitializedPropertyAccessException.
     */
    private lateinit var mTemplateChooseListItemVMAdapter: TemplateListViewModel
    private lateinit var mLoadingAdapter: TemplateStateViewModel

    /**
     * Filled in order: list first, then the status adapter.
     */
    private val adapters = ArrayList<ObservableVmAdapter>()

    lateinit var templates: List<ResourceBean>

    private var stateListener: OnStateChangedListener? = null

    /**
     * Prevents overlapping requests; it is cleared in both the success and the error callback.
     */
    private var isLoading = false

    private var state = STATE_IDLE

    constructor() {}

    constructor(context: BaseActivity) : this() {

        mTemplateChooseListItemVMAdapter = TemplateListViewModel(context)
        mLoadingAdapter = TemplateStateViewModel("")
        mLoadingAdapter.setListener(this)

        adapters.add(mTemplateChooseListItemVMAdapter)
        adapters.add(mLoadingAdapter)


        // Registering as listener on both children lets their range changes pass through this
        // class.
        mTemplateChooseListItemVMAdapter.setListener(this)
    }

    fun refresh() {
        requestTemplates()
    }

    protected fun requestTemplates() {
        if (!isLoading) {
            isLoading = true
            MaterialApi.loadPage(7, 0, object : MaterialApi.MaterialCallback {
                override fun onLoaded(categories: List<MaterialInfo.CategoryBean>?, map: HashMap<MaterialInfo.CategoryBean, List<ResourceBean>>, page: Int, pageCount: Int) {
                    isLoading = false
                    val templates = ArrayList<ResourceBean>()
                    // HashMap iteration order is unspecified, so categories can arrive in any
                    // order; for example, two categories with 3 and 2 resources give 5 templates.
                    for ((_, value) in map.entries) {
                        templates.addAll(value)
                    }
                    updateTemplates(templates)
                }

                // State is set twice here: first to the network-error code, then showError
                // overrides it with SectionAdapter.getStateError(). The listener sees both changes.
                override fun onError(t: Throwable) {
                    setState(stateNetworkError)
                    isLoading = false
                    if (isNull(t) || t.message == null || t.message!!.isEmpty()) {
                        showError("onError message is null")
                    } else {
                        showError(t.message!!)
                    }
                }
            })
        }
    }

    private fun updateTemplates(templates: List<ResourceBean>?) {
        // STATE_EMPTY falls into the else branch of setState, so the status view model goes idle.
        if (templates == null || templates.isEmpty()) {
            setState(STATE_EMPTY)
            return
        }

        if (templates != null && !templates.isEmpty()) {
            // Assigned only for a non-empty result, so reading templates before the first
            // successful load throws.
            this.templates = templates
            mTemplateChooseListItemVMAdapter.addResources(templates)
            setState(STATE_CONTENT)
        } else {
            setState(STATE_EMPTY)
        }

    }


    protected fun showError(msg: String) {
        // This code comes from SectionAdapter rather than this class's constants, so setState maps
        // it to idle unless it happens to equal 4, 5 or 6.
        setState(SectionAdapter.getStateError())
    }

    /**
     * Mapping: loading gives loading, loading-more gives failed, content gives done, and every
     * other code gives idle. The listener is notified even when the new code equals the old one.
     */
    fun setState(newState: Int) {
        val oldState = state
        this.state = newState
        if (state == STATE_LOADING) {
            mLoadingAdapter.setState(TemplateStateViewModel.loading)
        } else if (state == STATE_LOADING_MORE) {
            mLoadingAdapter.setState(TemplateStateViewModel.failed)
        } else if (state == STATE_CONTENT) {
            mLoadingAdapter.setState(TemplateStateViewModel.done)
        } else {
            mLoadingAdapter.setState(TemplateStateViewModel.idle)
        }

        if (stateListener != null) {
            stateListener!!.onStateChanged(oldState, newState)
        }
    }


    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        notifyRangeInserted(positionStart, itemCount)
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        notifyRangeRemoved(positionStart, itemCount)
    }

    fun setStateListener(ob: OnStateChangedListener) {
        stateListener = ob
    }

    companion object {
        /**
         * Codes 1 to 6; only the idle, network-error and content codes have public getters.
         */
        private val STATE_IDLE = 1
        private val STATE_EMPTY = 2
        private val STATE_NETWORK_ERROR = 3
        private val STATE_LOADING = 4
        private val STATE_LOADING_MORE = 5
        private val STATE_CONTENT = 6

        /**
         * Only the idle, network-error and content codes are exposed outside this class.
         */
        val stateIdle: Int
            get() = STATE_IDLE

        val stateNetworkError: Int
            get() = STATE_NETWORK_ERROR

        val stateContent: Int
            get() = STATE_CONTENT
    }


}
