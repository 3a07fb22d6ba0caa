/*
 * Music card data with id, names and cover; scene 4.
 */
package app.common

class MusicCardItem(
    val muid: Long,
    val name: String?,
    val authorName: String?,
    val coverUrl: String?
) : SceneItem(4)
