/*
 * Topic card data with id, name, description and cover; scene 3.
 */
package app.common

class TopicCardItem(
    val topicId: Long,
    val name: String?,
    val description: String?,
    val coverUrl: String?
) : SceneItem(3)
