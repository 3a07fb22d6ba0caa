package app.common

/**
 * 视频Card
 */
class VideoCardItem(
    val svid: Long,
    val title: String?,
    val content: String?,
    val coverUrl: String?,
    val playCount: Int,
    val queryId: String?,
    val mid: Long,
    val username: String?
) : SceneItem(1) {


    // 排名
    var ranking = 0
    // 标签
    var label: String? = null
    var isSelected = false

    /**
     * These counts start at zero and are set after construction, unlike playCount.
     */
    var commentCount = 0
    var danmakuCount = 0
    var shareCount = 0

    /**
     * The video's size: its cover's, and the home image's as the fallback.
     */
    var coverWidth = 0
    var coverHeight = 0
    var homeImgWidth = 0
    var homeImgHeight = 0
}
