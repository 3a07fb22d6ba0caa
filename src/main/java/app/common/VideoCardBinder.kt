/*
 * Binds a video result card in the waterfall list and sends show and click track events for it.
 * The display model uses a cover sized to half the screen width, a highlighted title, a formatted
 * like count and the uploader's face and name. A cover click collects the adapter's video items
 * that convert to page beans and stores them in FragmentPageCache under a key built from the
 * context, the adapter's keyPrefix and the class name. It then routes to the common video page
 * with the clicked item's index. onViewAttached and onViewDetached toggle a hasShow flag, so the
 * show event fires once per attachment.
 */
package app.common

import android.content.Context
import android.os.Bundle
import android.view.View
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam
import com.bilibili.bbq.searchv2.bean.CardsContentVideoResult
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.bbq.utils.misc.CoordinateFormatter
import com.bilibili.bbq.utils.misc.CountFormatter
import com.bilibili.lib.router.Router
import com.bilibili.qing.R

@Suppress("CONFLICTING_INHERITED_JVM_DECLARATIONS")
abstract class VideoCardBinder : DataBindingItemBinder<CardsContentVideoResult, DataBindingViewHolder2, WaterfallBindingModel>() {

    override fun bind(model: CardsContentVideoResult, holder: DataBindingViewHolder2,
                      binders: List<ItemBinder<in CardsContentVideoResult, out BaseViewHolder>>,
                      position: Int, payloads: List<Any>) {
        super.bind(model, holder, binders, position, payloads)
        // Raises the like count above overlapping sibling views in the card.
        holder.findViewById<View>(R.id.like_count).bringToFront()

        holder.findViewById<View>(R.id.rr_cover).setOnClickListener(object : DebouncedClickListener2() {
            override fun onSingleClick(view: View?) {
                if (holder.itemView.context == null) {
                    return
                }

                val context: Context = holder.itemView.context
                val avatar = holder.findViewById<View>(R.id.upper_avatar)
                openVideo(context, avatar, model)

                // Sent after openVideo returns, with the card's svid.
                TrackEvent.Builder()
                  .setEventId("bbq.explore.category.videocard.click")
                  .setType(EventType.EVENT_TYPE_CLICK)
                  .withArg5(model.mSvid)
                  .build()
                  .send()
            }
        })
    }

    override fun onViewAttached(holder: BaseViewHolder) {
        super.onViewAttached(holder)
        val cardsContentVideoResult = (adapter as (CardsContentAdapter))
          .getItem(holder.adapterPosition) as CardsContentVideoResult
        // The flag is set before sending, so attaching again without a detach sends nothing;
        // onViewDetached clears it.
        if (!cardsContentVideoResult.getHasShow()) {
            cardsContentVideoResult.setHasShow(true)

            TrackEvent.Builder()
              .setEventId("bbq.explore.category.videocard.show")
              .setType(EventType.EVENT_TYPE_SHOW)
              .withArg5(cardsContentVideoResult.mSvid)
              .build()
              .send()
        }
    }

    override fun onViewDetached(holder: BaseViewHolder) {
        super.onViewDetached(holder)
        // Any exception from the position lookup or the casts is printed and ignored, which leaves
        // the flag as it was.
        try {
            val cardsContentVideoResult = (adapter as (CardsContentAdapter))
              .getItem(holder.adapterPosition) as CardsContentVideoResult
            cardsContentVideoResult.setHasShow(false)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected open fun buildModel(context: Context, model: CardsContentVideoResult): WaterfallBindingModel {
        // The cover is requested at half the screen width, with height = width / 0.75. For
        // example, width 540 gives height 720.
        val maxWidth = DensityUtils.getScreenWidth(context) / 2
        return WaterfallBindingModel()
          .setCoverUrl(CoordinateFormatter.formatCoordinate(maxWidth, (maxWidth * 1.0f / 0.75f).toInt(), model.getCoverUrl()))
          .setResultText(SearchHighlighter.toSpanned(context, model.mTitle))
          .setFavouriteText(CountFormatter.formatCount(model.mFavourCount))
          .setFace(model.userInfo?.mHeadUrl)
          .setUname(model.userInfo?.mName)
    }

    private fun openVideo(context: Context, view: View, searchVideoResult: CardsContentVideoResult) {
        // Keeps only items whose conversion neither throws nor returns null, so this list lines up
        // with the pages that toPageBeans stores, and the selected index points at the same video
        // in both.
        val videoItems = getVideoItems().filter {
            runCatching { VideoResourceUtils.toPageBean(it as BBQVideoUrlBean.VideoData) }.getOrNull() != null
        }
        FragmentPageCache.getInstance().setPages(buildCacheKey(context),
          toPageBeans(videoItems))
        // Falls back to 0 when the clicked svid is not among the kept items.
        val selectIndex: Int = indexOfVideo(videoItems, searchVideoResult)
        val param = InvokerDataListParam(4096, selectIndex,
          buildCacheKey(context))
        param.animType = 275
        // The avatar view, not the cover, is the view passed to calcRect.
        param.calcRect(view)
        Router.getGlobal().with(context).withExtras(
          Bundle().apply { putParcelable("invoker_video_data", param) })
          .resolve<Any>("action://openPage/commonVideo")
    }

    /**
     * Keeps adapter items that are BBQVideoUrlBean.VideoData and casts each to
     * CardsContentVideoResult.
     */
    private fun getVideoItems(): List<CardsContentVideoResult> {
        var collection = arrayListOf<CardsContentVideoResult>()
        var items = adapter.items
        for (item in items) {
            if (item is BBQVideoUrlBean.VideoData) {
                collection.add(item as CardsContentVideoResult)
            }
        }
        return collection
    }

    private fun toPageBeans(sources: List<CardsContentVideoResult>?): List<BBQPageBean>? {
        val pages = arrayListOf<BBQPageBean>()
        // An exception stops the conversion of the remaining items and returns the pages gathered
        // so far.
        try {
            sources?.forEach {
                val pageBean: BBQPageBean? = VideoResourceUtils.toPageBean(it as BBQVideoUrlBean.VideoData)
                if (null != pageBean) {
                    pages.add(pageBean)
                }
            }
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
        return pages
    }

    /**
     * The same key must be written by setPages and carried in the router param. The keyPrefix
     * keeps lists from different adapters in the same context apart.
     */
    private fun buildCacheKey(context: Context): String {
        return StringBuilder().append(context.toString()).append(
          (this.adapter as CardsContentAdapter).keyPrefix).append(
          CardsContentVideoResult::class.java.getName()).toString()
    }

    /**
     * Returns the first index whose mSvid equals the target's, or 0 when items is null or empty,
     * the target is null, or nothing matches.
     */
    private fun indexOfVideo(items: List<CardsContentVideoResult>?,
                             target: CardsContentVideoResult?): Int {
        if (null != items && !items.isEmpty() && null != target) {
            for (i in items.indices) {
                if (items[i].mSvid == target.mSvid) {
                    return i
                }
            }
        }
        return 0
    }
}
