/*
 * Share card with title, content, picture, link and copy text; scene 0.
 */
package app.common

class ShareCardItem(
    val title: String?,
    val content: String?,
    val pic: String?,
    val url: String?,
    val copyLinkText: String?
) : SceneItem(0)
