/*
 * Specialises the card presenter for video results. toPageBeans casts each item to video data,
 * converts it to a page bean and drops items whose conversion returns null. Null or empty input
 * gives an empty list.
 */
package app.common

import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean
import com.bilibili.bbq.searchv2.bean.CardsContentVideoResult

class VideoCardsPresenter : CardsPresenter<CardsContentVideoResult>() {

    override fun toPageBeans(list: List<CardsContentVideoResult>?): List<BBQPageBean> {
        if (list == null || list.isEmpty()) return emptyList()
        val beans = ArrayList<BBQPageBean>()
        for (bean in list) {
            val pageBean = VideoResourceUtils.toPageBean(bean as BBQVideoUrlBean.VideoData)
            if (pageBean != null) {
                beans.add(pageBean)
            }
        }
        return beans
    }
}
