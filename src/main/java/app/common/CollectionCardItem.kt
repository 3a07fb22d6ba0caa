/*
 * Collection card data with id, name and cover; scene 5.
 */
package app.common

class CollectionCardItem(
    val id: Long,
    val name: String?,
    val coverUrl: String?
) : SceneItem(5)
