/*
 * Shows a paged list of background music of one kind (search, category, hot or favorite, per
 * listType), plays a preview of a tapped track, and hands the downloaded file of a chosen track to
 * the hosting activity. loadData routes by listType to one of three loaders, and all of them share
 * the cursor, hasMore and loading fields. A refresh restarts from an empty cursor, and the
 * endless-scroll listener asks for the next page. Tapping a new item releases the player and
 * fetches play info. That reply's download URL both streams the preview and is later used by the
 * use button to download the file. The player is released on pause, on hide and on destroy.
 */
package app.common

import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bilibili.api.BiliApiException
import com.bilibili.bbq.editor.bgm.BgmCategoryListActivity
import com.bilibili.bbq.editor.bgm.BgmHomeActivity
import com.bilibili.bbq.editor.bgm.bean.BgmBean
import com.bilibili.bbq.editor.bgm.bean.BgmFavoriteListBean
import com.bilibili.bbq.editor.bgm.bean.BgmListBean
import com.bilibili.bbq.editor.bgm.bean.BgmPlayInfoBean
import com.bilibili.bbq.editor.bgm.network.BgmRepository
import com.bilibili.bbq.editor.bgm.search.BgmSearchActivity
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import app.common.ApiCallback
import tv.danmaku.android.log.BLog
import java.io.File
import com.bilibili.base.AppContext

/**
 * Open so subclasses can override loadData. The loading, content, empty and error states come from
 * StateFragment through stateLayout and the show* calls.
 */
open class BgmListFragment : StateFragment() {
    private var recyclerView: RecyclerView? = null
    private var footerView: View? = null

    /**
     * Assigned only in setupRecyclerView and null before it, so every use goes through a safe
     * call.
     */
    protected var adapter: BgmListAdapter? = null
        private set
    protected var scrollListener: EndlessScrollListener? = null
        private set

    /**
     * Stays 0 when the arguments hold no positive id (see newInstance), and is passed unchanged to
     * the category request.
     */
    private var categoryId: Long = 0
    /**
     * Last tapped position. onlineAuditionBgm compares it so a late reply for an earlier tap is
     * dropped: tap 3, then tap 5 before the reply for 3 arrives, and that reply sees 3 != 5 and
     * returns.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    /**
     * Code from the last failed play-info request, cleared to 0 on each new selection. onUseClick
     * shows its message only when it is positive.
     */
    private var errorCode: Int = 0
    /**
     * Play info for the selected item, cleared on each new selection. Its downloadUrl and size are
     * what onUseClick downloads.
     */
    private var playInfo: BgmPlayInfoBean? = null

    // 1: search, 2: category, 3: hot, 4: favorite
    protected var listType = 3
    /**
     * Paging state shared by all three loaders: hasMore stops next-page requests, cursor is the
     * server's position for the next page, and loading blocks overlapping requests.
     */
    protected var hasMore = true
    protected var cursor = ""
    protected var loading = false

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_bgm_fragment_bgm_list
    }

    override fun onArgumentsRead(params: Bundle) {
        super.onArgumentsRead(params)
        categoryId = params.getLong("bgmCategoryId", 0)
        // The default is the current field value, so a missing argument keeps 3 or whatever
        // createFragment set.
        listType = params.getInt("bgmListType", listType)
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)

        // Types 1, 2 and 4 get their own empty layout; any other value falls back to the generic
        // one.
        val emptyViewResId = when (listType) {
            1 -> R.layout.bbq_editor_bgm_list_state_empty_view_search
            2 -> R.layout.bbq_editor_bgm_list_state_empty_view_category
            4 -> R.layout.bbq_editor_bgm_list_state_empty_view_favorite
            else -> R.layout.bbq_editor_bgm_list_state_empty_view
        }
        stateLayout?.setmEmptyViewResId(emptyViewResId)
        // Retry switches back to content and then refreshes; the refresh itself shows the loading
        // state.
        stateLayout?.setOnRetryClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showContent()
                loadData(true)
            }
        })

        recyclerView = view?.findViewById(R.id.rv_bgm_list)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val context = context ?: return

        adapter = BgmListAdapter(context, listType, object : BgmListAdapter.BgmItemListener {
            override fun onItemSelected(item: BgmBean, position: Int, toPause: Boolean, isNew: Boolean) {
                BLog.dfmt(TAG, "BgmListFragment...onItemClick...position=%s, toPause=%s, isNew=%s, item=%s", position, toPause, isNew, item)
                selectedPosition = position
                // A different item releases the player and clears playInfo and errorCode before
                // fetching. Until the new reply arrives, onUseClick finds no URL and does nothing.
                if (isNew) {
                    MusicPlayerManager.getInstance().release()
                    playInfo = null
                    errorCode = 0
                    onlineAuditionBgm(item, position)
                } else {
                    // The same item toggles play: the event records 0 for pause and 1 for resume.
                    trackSelectMusic(if (toPause) 0 else 1, item.muid)
                    if (toPause) {
                        MusicPlayerManager.getInstance().pause()
                    } else {
                        MusicPlayerManager.getInstance().resume()
                    }
                }
            }

            override fun onCollectClick(item: BgmBean, position: Int) {
                BLog.dfmt(TAG, "BgmListFragment...onItemFavoriteClick...item=%s, position=%s", item, position)
                if (item.isFavorite) {
                    favoriteCancel(item.muid, position)
                } else {
                    favoriteAdd(item.muid, position)
                }
            }

            override fun onUseClick(item: BgmBean, position: Int) {
                BLog.dfmt(TAG, "BgmListFragment...onItemSelected...item=%s, position=%s", item, position)
                trackUseMusic(item.muid, item.isFavorite)

                val activity = activity
                // With no play info the size falls back to "0", which passes the emptiness check,
                // but an empty URL fails it, so nothing is downloaded.
                val downloadUrl = playInfo?.downloadUrl ?: ""
                val bgmCachePath = BgmUtil.getBgmDir().absolutePath
                val bgmFileName = BgmUtil.getBgmFileName(item.name)
                val size = playInfo?.size ?: "0"
                if (activity != null && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(bgmCachePath) && !TextUtils.isEmpty(bgmFileName) && !TextUtils.isEmpty(size)) {
                    BgmUtil.downloadBgm(activity, downloadUrl, bgmCachePath, bgmFileName, size, object : BgmUtil.Callback {
                        // Called when the file is already present: the preview player is released
                        // before the result goes to the activity.
                        override fun onFileReady(bgmFile: File) {
                            BLog.dfmt(TAG, "BgmListFragment...downloadBgm...isFileExists...bgmFile=%s", bgmFile)
                            MusicPlayerManager.getInstance().release()
                            sendBgmToActivity(item, bgmCachePath, bgmFileName)
                        }

                        override fun onProgress(progress: Int) {
                            BLog.dfmt(TAG, "BgmListFragment...downloadBgm...onDownloadProgress...progress=%s", progress)
                        }

                        // After a fresh download the player is not released here;
                        // sendBgmToActivity is called directly.
                        override fun onSuccess(bgmFile: File) {
                            BLog.dfmt(TAG, "BgmListFragment...downloadBgm...onDownloadSuccess...bgmFile=%s", bgmFile)
                            sendBgmToActivity(item, bgmCachePath, bgmFileName)
                        }

                        override fun onError(t: Throwable) {
                            BLog.wfmt(TAG, "BgmListFragment...downloadBgm...onDownloadFailed...t=%s", t.fillInStackTrace())
                            showToastRes(R.string.bbq_editor_bgm_toast_music_download_error)
                        }

                        override fun onCancel() {
                            BLog.wfmt(TAG, "BgmListFragment...downloadBgm...onDownloadCanceled")
                        }
                    })
                } else {
                    // Without a usable URL the user hears about it only if the play-info request
                    // failed with an API code; otherwise the tap is silent.
                    if (errorCode > 0) {
                        showToast(BgmUtil.getErrorMessage(errorCode))
                    }
                }
            }
        })

        val layoutManager = LinearLayoutManager(context)
        // Near the list end the listener calls loadData(false), which resets the listener before
        // the guarded loader decides whether to fetch.
        scrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, view: RecyclerView) {
                loadData(false)
            }
        }

        footerView = View.inflate(context, R.layout.bbq_editor_bgm_item_list_footer, null)
        // The adapter was assigned a few lines above, so the assertion holds. The list is wrapped
        // so the footer view follows the items.
        val headerFooterAdapter = HeaderFooterAdapter(adapter!!)
        headerFooterAdapter.addFooterView(footerView)

        recyclerView?.adapter = headerFooterAdapter
        recyclerView?.layoutManager = layoutManager
        recyclerView?.setHasFixedSize(true)
        recyclerView?.addOnScrollListener(scrollListener!!)

        // Search and category lists get 28dp top spacing; every type gets 20dp at the bottom.
        var topPadding = 0
        if (listType == 1 || listType == 2) {
            topPadding = DensityUtils.dp2px(context, 28f)
        }
        val bottomPadding = DensityUtils.dp2px(context, 20f)
        recyclerView?.addItemDecoration(SpacingItemDecoration(topPadding, bottomPadding))
    }

    override fun onViewReady() {
        // Only category and hot lists load here. Favorites load from resumePlayback when shown,
        // and type 1 has no loader in loadData.
        if (needsInitialLoad()) {
            loadData(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen releases the player and resets the adapter through stopPlayback.
        pausePlayback()
    }

    override fun onDestroy() {
        MusicPlayerManager.getInstance().release()
        super.onDestroy()
    }

    /**
     * Hiding releases playback; showing calls resumePlayback, which acts only for favorites.
     */
    override fun onVisibleChanged(visible: Boolean) {
        super.onVisibleChanged(visible)
        if (!visible) {
            pausePlayback()
        } else {
            resumePlayback()
        }
    }

    /**
     * For favorites, each time the fragment becomes visible it clears the adapter's visible muids
     * and refetches from the first page. Other types do nothing here.
     */
    fun resumePlayback() {
        if (listType == 4) {
            adapter?.clearVisibleMuids()
            loadData(true)
        }
    }

    fun pausePlayback() {
        stopPlayback()
    }

    /**
     * Releases the shared player instance and resets the adapter, so no row stays shown as
     * playing.
     */
    fun stopPlayback() {
        MusicPlayerManager.getInstance().release()
        adapter?.reset()
    }

    private fun needsInitialLoad(): Boolean {
        return listType == 2 || listType == 3
    }

    /**
     * The listener is reset on every call, even when the loader's guard then skips the request.
     */
    open fun loadData(refresh: Boolean) {
        scrollListener?.reset()
        // Type 1 has no branch, so for it this call only resets the listener.
        when (listType) {
            3 -> loadHotBgm(refresh)
            4 -> loadFavoriteBgm(refresh)
            2 -> loadCategoryBgm(refresh)
        }
    }

    private fun loadCategoryBgm(refresh: Boolean) {
        // Skips while a request is in flight. A next page also needs hasMore, but a refresh
        // ignores it: with hasMore false, refresh true passes and refresh false returns.
        if (loading || !(hasMore || refresh)) return

        loading = true
        // The local copy shadows the field. A refresh sends "" for the first page while the field
        // keeps its old value until a reply replaces it.
        var cursor = cursor
        if (refresh) {
            showLoading()
            cursor = ""
        }

        BgmRepository.fetchBgmListByCategory(categoryId, cursor, object : ApiCallback<BgmListBean>() {
            override fun onDataSuccess(data: BgmListBean?) {
                BLog.vfmt(TAG, "getBgmListByCategory...onDataSuccess...data=%s", data)
                loading = false
                // An empty reply on refresh shows the empty view; on a next page the shown items
                // stay. Either way, hasMore false stops further paging.
                if (data == null || data.list.isNullOrEmpty()) {
                    if (refresh) {
                        showEmpty()
                    }
                    hasMore = false
                } else {
                    if (refresh) {
                        adapter?.setItems(data.list)
                    } else {
                        adapter?.addItems(data.list)
                    }
                    // The server flags more pages with 1; a null cursor becomes "".
                    hasMore = data.hasMore == 1
                    this@BgmListFragment.cursor = data.cursorValue ?: ""
                    if (refresh) {
                        showContent()
                    }
                }
            }

            override fun onError(t: Throwable?) {
                BLog.wfmt(TAG, "getBgmListByCategory...onError...t=%s", t?.fillInStackTrace())
                loading = false
                // The listener is marked busy and the error state shown for refresh and paging
                // failures alike. loading is cleared first so retry can fetch again.
                scrollListener?.markBusy()
                showError()
            }
        })
    }

    private fun loadHotBgm(refresh: Boolean) {
        // Same guard and paging flow as loadCategoryBgm, against the hot-list request.
        if (loading || !(hasMore || refresh)) return

        loading = true
        var cursor = cursor
        if (refresh) {
            showLoading()
            cursor = ""
        }

        BgmRepository.fetchHotBgmList(cursor, object : ApiCallback<BgmListBean>() {
            override fun onDataSuccess(data: BgmListBean?) {
                BLog.vfmt(TAG, "getHotBgmList...onDataSuccess...data=%s", data)
                loading = false
                if (data == null || data.list.isNullOrEmpty()) {
                    if (refresh) {
                        showEmpty()
                    }
                    hasMore = false
                } else {
                    if (refresh) {
                        adapter?.setItems(data.list)
                    } else {
                        adapter?.addItems(data.list)
                    }
                    hasMore = data.hasMore == 1
                    this@BgmListFragment.cursor = data.cursorValue ?: ""
                    if (refresh) {
                        showContent()
                    }
                }
            }

            override fun onError(t: Throwable?) {
                BLog.wfmt(TAG, "getHotBgmList...onError...t=%s", t?.fillInStackTrace())
                loading = false
                scrollListener?.markBusy()
                showError()
            }
        })
    }

    private fun loadFavoriteBgm(refresh: Boolean) {
        // Same flow again, for the favorite list.
        if (loading || !(hasMore || refresh)) return

        loading = true
        var cursor = cursor
        if (refresh) {
            showLoading()
            cursor = ""
        }

        BgmRepository.fetchFavoriteList(cursor, object : ApiCallback<BgmFavoriteListBean>() {
            override fun onDataSuccess(data: BgmFavoriteListBean?) {
                BLog.vfmt(TAG, "getBgmFavoriteList...onDataSuccess...data=%s", data)
                loading = false
                if (data == null || data.list.isNullOrEmpty()) {
                    if (refresh) {
                        showEmpty()
                    }
                    hasMore = false
                } else {
                    if (refresh) {
                        adapter?.setItems(data.list)
                    } else {
                        adapter?.addItems(data.list)
                    }
                    // Unlike the other two list replies, the favorite reply already carries
                    // hasMore as a Boolean.
                    hasMore = data.hasMore
                    this@BgmListFragment.cursor = data.cursorValue ?: ""
                    if (refresh) {
                        showContent()
                    }
                }
            }

            override fun onError(t: Throwable?) {
                BLog.wfmt(TAG, "getBgmFavoriteList...onError...t=%s", t?.fillInStackTrace())
                loading = false
                scrollListener?.markBusy()
                showError()
            }
        })
    }

    /**
     * The adapter shows the item as favorite only after the server confirms. A failure shows a
     * toast and leaves the row unchanged.
     */
    private fun favoriteAdd(muid: Long, position: Int) {
        BgmRepository.addFavorite(muid, "", object : ApiCallback<Void>() {
            override fun onDataSuccess(data: Void?) {
                BLog.vfmt(TAG, "favoriteAdd...onDataSuccess...data=%s", data)
                adapter?.setFavoriteState(position, 1)
                trackFavoriteMusic(muid, true)
            }

            override fun onError(t: Throwable?) {
                BLog.wfmt(TAG, "favoriteAdd...onError...t=%s", t?.fillInStackTrace())
                showToastRes(R.string.bbq_editor_bgm_network_anomaly)
            }
        })
    }

    private fun favoriteCancel(muid: Long, position: Int) {
        // Mirror of favoriteAdd, setting state 0 on success.
        BgmRepository.cancelFavorite(muid, "", object : ApiCallback<Void>() {
            override fun onDataSuccess(data: Void?) {
                BLog.vfmt(TAG, "favoriteCancel...onDataSuccess...data=%s", data)
                adapter?.setFavoriteState(position, 0)
                trackFavoriteMusic(muid, false)
            }

            override fun onError(t: Throwable?) {
                BLog.wfmt(TAG, "favoriteCancel...onError...t=%s", t?.fillInStackTrace())
                showToastRes(R.string.bbq_editor_bgm_network_anomaly)
            }
        })
    }

    /**
     * Fetches playable info for one item and, if it is still the selected one, starts a fresh
     * player on its download URL.
     */
    private fun onlineAuditionBgm(item: BgmBean, position: Int) {
        BLog.vfmt(TAG, "onlineAuditionBgm...position=%s, item=%s", position, item)
        BgmRepository.fetchBgmPlayInfo(item.muid, 2, object : ApiCallback<BgmPlayInfoBean>() {
            override fun onDataSuccess(data: BgmPlayInfoBean?) {
                BLog.vfmt(TAG, "getBgmPlayInfo...onDataSuccess...data=%s", data)
                // Drops replies for a selection the user has already moved away from.
                if (position != selectedPosition) return
                playInfo = data
                val path = data?.downloadUrl

                // With no URL nothing plays and no listeners are set, but playInfo is still
                // stored, so onUseClick's URL check fails.
                if (!path.isNullOrEmpty()) {
                    val context = context
                    if (context != null) {
                        val playerManager = MusicPlayerManager.getInstance()
                        // Each preview gets a new player instance before play.
                        playerManager.replacePlayer(IjkMusicPlayer())
                        playerManager.play(context, path)
                    }

                    val playerManager = MusicPlayerManager.getInstance()
                    // If the manager reports paused right after play, the pause is applied and the
                    // adapter is told to show the row as paused.
                    if (playerManager.isPaused) {
                        MusicPlayerManager.getInstance().pause()
                        adapter?.notifySelection(item, position, true)
                    }

                    val mediaPlayer = MusicPlayerManager.getInstance().rawPlayer
                    // Looping and the select event are set only when the underlying player is a
                    // MediaPlayer.
                    if (mediaPlayer is MediaPlayer) {
                        MusicPlayerManager.getInstance().setPreparedListener(object : MusicPlayerCallbacks.PreparedListener {
                            override fun onMusicPlayerPrepared(currentTime: Long, duration: Long) {
                                BLog.dfmt(TAG, "onMusicPlayerPrepared...seekTime=%s, totalDuration=%s", currentTime, duration)
                                mediaPlayer.isLooping = true
                                trackSelectMusic(1, item.muid)
                            }
                        })
                    }

                    // Player errors go to this callback's own onError with null. Since null is no
                    // API exception, that shows the generic play-error toast and resets the
                    // adapter.
                    MusicPlayerManager.getInstance().setErrorListener(object : MusicPlayerCallbacks.ErrorListener {
                        override fun onError(what: Int, extra: Int): Boolean {
                            BLog.wfmt(TAG, "onMusicPlayerError...what=%s, extra=%s", what, extra)
                            onError(null)
                            return false
                        }
                    })
                }
            }

            override fun onError(t: Throwable?) {
                BLog.wfmt(TAG, "getBgmPlayInfo...onError...t=%s", t?.fillInStackTrace())
                // Only API failures set errorCode, which onUseClick can show again later.
                if (t is BiliApiException) {
                    errorCode = t.mCode
                    showToast(BgmUtil.getErrorMessage(t.mCode))
                } else {
                    showToastRes(R.string.bbq_editor_bgm_toast_music_play_error)
                }
                adapter?.reset()
            }

            // The callback reports itself cancelled once the fragment is no longer added.
            override fun isCancel(): Boolean {
                return !isAdded
            }
        })
    }

    /**
     * Converts the bean to an audio result with the local file path and hands it over in the way
     * each host activity expects. Any other host gets nothing.
     */
    private fun sendBgmToActivity(bean: BgmBean, bgmCachePath: String, bgmFileName: String) {
        val audio = BgmUtil.toAudioRes(bean)
        audio?.path = BgmUtil.getFilePath(bgmCachePath, bgmFileName)

        val activity = activity
        if (activity is BgmHomeActivity) {
            activity.setSelectedAudio(audio)
        } else if (activity is BgmCategoryListActivity) {
            activity.returnAudioResult(audio)
        } else if (activity is BgmSearchActivity) {
            activity.finishWithResult(audio)
        }
    }

    /**
     * Toasts use the application context, not the fragment's.
     */
    private fun showToast(message: String) {
        ToastUtils.show(AppContext.getApplication()!!, message)
    }

    private fun showToastRes(@StringRes resId: Int) {
        ToastUtils.show(AppContext.getApplication()!!, resId)
    }

    fun isSelectionEnabled(): Boolean {
        return false
    }

    fun getAdapterSelection(): Int {
        return adapter?.getVisibleCount() ?: 0
    }

    /**
     * arg7 marks the list as 1 for hot, 2 for favorite and 0 for any other type.
     */
    private fun trackSelectMusic(from: Int, muid: Long) {
        TrackEvent.Builder()
                .setEventId("bbq.general.choose-music.select-music.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(from)
                .withArg6(muid)
                .withArg7(if (listType == 3) 1 else if (listType == 4) 2 else 0)
                .build()
                .send()
    }

    /**
     * arg6 is 1 when the used track is a favorite.
     */
    private fun trackUseMusic(muid: Long, bollect: Boolean) {
        TrackEvent.Builder()
                .setEventId("bbq.general.choose-music.use-music.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(muid)
                .withArg6(if (bollect) 1 else 0)
                .withArg7(if (listType == 3) 1 else if (listType == 4) 2 else 0)
                .build()
                .send()
    }

    private fun trackFavoriteMusic(muid: Long, bCollect: Boolean) {
        TrackEvent.Builder()
                .setEventId("bbq.general.choose-music.favorite-music.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(muid)
                .withArg6(if (bCollect) 1 else 0)
                .build()
                .send()
    }

    companion object {
        private const val TAG = "BgmListFragment"

        /**
         * The type is written both to the field and to the arguments, so onArgumentsRead reads
         * back the same value.
         */
        private fun createFragment(listType: Int, bundle: Bundle): BgmListFragment {
            return BgmListFragment().apply {
                this.listType = listType
                bundle.putInt("bgmListType", listType)
                arguments = bundle
            }
        }

        /**
         * categoryId goes into the arguments only when it is positive. The default of -1 leaves it
         * absent, so onArgumentsRead reads 0. listType is set on the instance and also stored in
         * the arguments.
         */
        fun newInstance(listType: Int, categoryId: Long = -1): BgmListFragment {
            val bundle = Bundle().apply {
                if (categoryId > 0) {
                    putLong("bgmCategoryId", categoryId)
                }
            }

            return createFragment(listType, bundle)
        }
    }
}
