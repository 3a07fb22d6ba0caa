/*
 * Runs as a background Callable that matches each transition item against the transitions already
 * stored on the device and copies the stored transitionFile and transitionFileLic onto matching
 * items.
 */
package app.common

import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionSelectItem
import java.util.concurrent.Callable
import app.common.EditorUtils as VideoUtil

class ResourceResolveTask(
        private val list: List<TransitionSelectItem>
) : Callable<Any> {
    override fun call(): Any {
        return applyCachedTransitions()
    }

    // Copies the files of already stored transitions onto the matching items
    private fun applyCachedTransitions(): Int {
        val localTransitionMap = VideoUtil.loadTransitionsFromSdcard()
        for (item in list) {
            // The lookup key is downloadUrl passed through stripDirectory and then stripExtension,
            // and it must equal a key of the stored-transition map.
            val fileName = VideoUtil.stripExtension(VideoUtil.stripDirectory(item.downloadUrl))
            // A null map leaves every item unchanged, and items without a match keep their
            // resState.
            if (localTransitionMap?.containsKey(fileName) == true) {
                val selectItem = localTransitionMap[fileName]
                item.transitionFile = selectItem!!.transitionFile
                item.transitionFileLic = selectItem.transitionFileLic
                item.resState = 0
            }
        }
        // The result is constant, since the continuation in TransitionItemProvider only waits for
        // completion.
        return 1
    }
}
