/*
 * Walks trees of TagBean nodes to set depth and parent, collect selected tags, and keep selected
 * IDs as one string in preferences. Null lists and null nodes are skipped throughout, and children
 * are visited depth-first in list order.
 */
package app.common

import android.content.Context
import com.bilibili.bbq.tag.bean.TagBean
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper

object TagTreeUtils {

    /**
     * Roots themselves are not changed; their children get level 1 and the root's id as parentId,
     * grandchildren level 2, and so on. Nodes are changed in place and the same list is returned.
     */
    fun assignTagLevels(roots: List<TagBean>?): List<TagBean>? {
        roots?.forEach { setTreeLevels(it.children, it.id, 1) }
        return roots
    }

    private fun setTreeLevels(nodes: List<TagBean?>?, parentId: Long, level: Int) {
        nodes?.forEach { node ->
            if (node != null) {
                node.level = level
                node.parentId = parentId
                setTreeLevels(node.children, node.id, level + 1)
            }
        }
    }

    /**
     * Gives the selected ids in preorder, such as "3,7,9", with no trailing separator; empty when
     * roots is null or nothing is selected.
     */
    fun joinSelectedIds(roots: List<TagBean>?, separator: String = ","): String {
        return buildString {
            val list = collectSelected(roots)
            list.forEachIndexed { index, item ->
                append(item.id)
                if (index < list.size - 1) append(separator)
            }
        }
    }

    fun collectSelected(roots: List<TagBean>?): List<TagBean> {
        val result = mutableListOf<TagBean>()

        fun dfs(nodes: List<TagBean?>?) {
            nodes?.forEach { n ->
                if (n != null) {
                    // Children of a selected node are still searched, so a selected parent and a
                    // selected child both appear.
                    if (n.isSelected) result += n
                    dfs(n.children)
                }
            }
        }

        dfs(roots)
        return result
    }

    fun loadSelectedIds(context: Context?): String {
        return context?.let {
            // Returns an empty string when context is null or nothing has been stored.
            PreferenceHelper.get(it).getString(KEY_SELECTED_IDS, "") ?: ""
        } ?: ""
    }

    fun saveSelectedIds(context: Context?, ids: String) {
        context?.let {
            PreferenceHelper.get(it).edit()
                .putString(KEY_SELECTED_IDS, ids)
                .apply()
        }
    }

    fun clearSelectedIds(context: Context?) {
        context?.let {
            PreferenceHelper.get(it).edit()
                .remove(KEY_SELECTED_IDS)
                .apply()
        }
    }

    private const val KEY_SELECTED_IDS = "interestTagSelectedIds"
}
