/*
 * Concatenates ObservableListAdapter sections into one flat list and drives paged loading of
 * covers. Each section is wrapped in a SectionObserver, which shifts the child's range events by
 * the section's start before re-emitting them. Positions are resolved by walking visible sections
 * in insertion order and subtracting their counts. fetchPage requests a page with nextCursor, and
 * handleResponse fills the cover section. setState mirrors the outer state into the loading footer
 * and the state listener.
 */
package app.common

import android.text.TextUtils
import com.bilibili.bbq.core.extension.isNull
import com.bilibili.bbq.editor.cloudclip.view.NextPageCallback
import app.common.ApiCallback

class SectionAdapter: ObservableListAdapter {
    lateinit var mCoverListAdapter: CoverListViewModel
    lateinit var mLoadingAdapter: LoadingAdapter
    private val coverListTag = "coverList"
    private val loadingTag = "coverLoading"
    private val NO_POSITION2 = -1

    /**
     * Cursor sent with each page request; it starts empty and is replaced from each non-empty
     * response.
     */
    private var nextCursor = ""
    private val mSectionContainer = ArrayList<SectionObserver>()

    /**
     * Guards against overlapping requests; both callbacks clear it.
     */
    private var loading = false
    private var hasMore = false

    constructor()

    /**
     * Covers are added before the loading section, so the footer row always follows the last
     * cover. setState relies on mLoadingAdapter, which only this constructor sets.
     */
    constructor(observerNextCallBack: NextPageCallback) : this() {
        mCoverListAdapter = CoverListViewModel(observerNextCallBack)
        mLoadingAdapter = LoadingAdapter(object: StateViewModel.StateListener{})
        addSection(coverListTag, mCoverListAdapter)
        addSection(loadingTag, mLoadingAdapter)
    }

    fun addSection(tag: String, vmAdapter: ObservableListAdapter){
        addSection(tag, vmAdapter, true)
    }

    /**
     * TextUtils.isEmpty rejects both null and empty tags, and duplicate tags are not checked.
     * notifyChanged forces a full refresh because the positions after the new section shift.
     */
    fun addSection(tag: String, vmAdapter: ObservableListAdapter, visible: Boolean){
        if(TextUtils.isEmpty(tag)){
            throw IllegalArgumentException("MAdapter: Invalid section params!")
        }

        val sectionObserver = SectionObserver(vmAdapter, tag, visible)
        vmAdapter.registerObserver(sectionObserver)
        mSectionContainer.add(sectionObserver)
        notifyChanged()
    }

    /**
     * Example: with 5 covers and the footer, position 5 is not below 5, so pos becomes 0 and the
     * loading section's view model is returned. Positions past the end give null.
     */
    override fun <VM : BaseItemViewModel> getViewModel(clazz: Class<VM>, position: Int): VM? {
        var pos = position
        for(sectionObserver in mSectionContainer){
            if(sectionObserver.isVisible){
                val itemCount = sectionObserver.adapter.itemCount
                if(itemCount > pos){
                    return sectionObserver.adapter.getViewModel(clazz, pos)
                } else{
                    pos -= itemCount
                }
            }
        }
        return null
    }

    override val itemCount: Int
        get() {
            return mSectionContainer.filter{sectionObserver -> sectionObserver.isVisible}
                .sumBy{sectionObserver -> sectionObserver.adapter.itemCount}
        }

    override fun getItemViewType(position: Int): Int {
        var pos = position
        for(sectionObserver in mSectionContainer){
            if(sectionObserver.isVisible){
                val itemCount = sectionObserver.adapter.itemCount
                if(itemCount > pos){
                    return sectionObserver.adapter.getItemViewType(pos)
                } else{
                    pos -= itemCount
                }
            }
        }
        return ObservableListAdapter.getNoPosition()
    }



    fun loadMore(){
        fetchPage()
    }

    protected fun fetchPage(){
        // A call made while a request is pending is ignored. Only LOADED moves to LOADING_MORE,
        // which shows the footer; from INITIAL the first page loads with no footer.
        if(!loading){
            loading = true
            if(state == STATE_LOADED){
                setState(STATE_LOADING_MORE)
            }
            VideoRequests.fetchArcs(nextCursor, object: ApiCallback<ArcListBean>(){
                override fun onDataSuccess(data: ArcListBean?) {
                    loading = false
                    handleResponse(data)
                }

                // Clears loading so loadMore can retry, then moves to STATE_ERROR, which hides the
                // footer.
                override fun onError(t: Throwable?) {
                    loading = false
                    val msg = t?.message
                    if(isNull(t) || msg.isNullOrEmpty()){
                        showError("onError message is null")
                    } else{
                        showError(msg)
                    }
                }

            })
        }
    }

    /**
     * The branch depends on the current state. INITIAL handles the first page, and LOADING_MORE
     * passes later pages to setBeans. Responses that arrive in any other state are ignored.
     */
    private fun handleResponse(data: ArcListBean?){
        val oldState = getState()
        if(oldState == STATE_INITIAL){
            val arcs = data?.arcs
            if(data == null || arcs.isNullOrEmpty()){
                setState(STATE_EMPTY)
            } else{
                nextCursor = data.nextCursor
                // hasMore stores the negation of data.hasMore; when that ends up true, the state
                // becomes END, which shows the end footer.
                hasMore = !data.hasMore
                mCoverListAdapter.setBeans(arcs)
                if(hasMore){
                    setState(STATE_END)
                } else{
                    setState(STATE_LOADED)
                }
            }
        } else if(oldState == STATE_LOADING_MORE){
            val arcs = data?.arcs
            // An empty later page ends paging. When data is present and hasMore is false, the
            // state stays LOADING_MORE, so the footer keeps its loading look.
            if(data == null || arcs.isNullOrEmpty()){
                setState(STATE_END)
            } else{
                nextCursor = data.nextCursor
                hasMore = !data.hasMore
                mCoverListAdapter.setBeans(arcs)
                if(hasMore){
                    setState(STATE_END)
                }
            }
        }
    }

    /**
     * Maps outer states to footer states. LOADING_MORE, LOAD_ERROR and END show the footer in the
     * matching look, while INITIAL, EMPTY, ERROR and LOADED hide it. The listener is told even
     * when the old and new states are equal.
     */
    fun setState(state: Int){
        val oldState = this.state
        this.state = state
        when(this.state){
            STATE_LOADING_MORE  ->  {
                mLoadingAdapter.setState(LoadingAdapter.getStateLoading())
            }
            STATE_LOAD_ERROR    ->  {
                mLoadingAdapter.setState(LoadingAdapter.getStateError())
            }
            STATE_END           ->  {
                mLoadingAdapter.setState(LoadingAdapter.getStateEnd())
            }
            else                ->  {
                mLoadingAdapter.setState(LoadingAdapter.getStateHidden())
            }
        }
        stateListener?.onStateChanged(oldState, this.state)
    }

    fun getState(): Int{
        return state
    }

    /**
     * Starts at INITIAL, so the first handleResponse takes the first-page branch.
     */
    private var state = STATE_INITIAL
    companion object{
        private const val STATE_INITIAL  = 0x01
        private const val STATE_EMPTY    = 0x02
        private const val STATE_ERROR    = 0x03
        private const val STATE_LOADED   = 0x04

        private const val STATE_LOADING_MORE = 0x05
        private const val STATE_LOAD_ERROR   = 0x06
        private const val STATE_END          = 0x07

        fun getStateInitial(): Int {
            return STATE_INITIAL
        }

        fun getStateEmpty(): Int {
            return STATE_EMPTY
        }

        fun getStateError(): Int {
            return STATE_ERROR
        }

        fun getStateEnd(): Int {
            return STATE_END
        }

        fun getStateLoaded(): Int {
            return STATE_LOADED
        }
    }

    protected fun showError(msg: String){
        setState(STATE_ERROR)
    }

    // First position of the section in the combined list, or NO_POSITION2 if it is hidden or absent
    private fun getSectionPosition(observer: SectionObserver): Int{
        var position = 0
        for(it in mSectionContainer){
            // Example: with 5 covers before it, the footer's position is 5.
            if(it == observer){
                return if(!it.isVisible) NO_POSITION2 else position
            }
            if(it.isVisible){
                position += it.adapter.itemCount
            }
        }
        return NO_POSITION2
    }

    /**
     * isVisible is fixed at construction, so a section's visibility never changes after
     * addSection.
     */
    private inner class SectionObserver(val adapter: ObservableListAdapter, private val tag: String, val isVisible: Boolean): ObservableListAdapter.DataObserver{
        override fun onChanged() {
            notifyChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // Example: the footer inserting at 0 after 5 covers is reported as an insertion at 5.
            // Events from hidden sections are dropped.
            val position = getSectionPosition(this)
            if(position != NO_POSITION2){
                notifyItemRangeInserted(position + positionStart, itemCount)
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            val position = getSectionPosition(this)
            if(position != NO_POSITION2){
                notifyItemRangeRemoved(position + positionStart, itemCount)
            }
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            val position = getSectionPosition(this)
            if(position != NO_POSITION2){
                notifyItemRangeChanged(position + positionStart, itemCount)
            }
        }
    }

    /**
     * Receives every setState call with the old and new state; it is null until set.
     */
    private var stateListener: OnStateChangedListener? = null

    fun setOnStateChangedListener(ob: OnStateChangedListener){
        this.stateListener = ob
    }

    interface OnStateChangedListener{
        fun onStateChanged(oldState: Int, newState: Int)
    }
}
