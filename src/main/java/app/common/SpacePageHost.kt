package app.common

/**
 * A host activity that shows the author's space beside the video pager; the video panel asks it
 * to switch there instead of opening the space page.
 */
interface SpacePageHost {
    fun switchToSpace(smooth: Boolean)
}
