/*
 * Lists root interest tags, each with a row of first-level tags above a three-column grid of
 * second-level tags. Selecting a first-level tag appends its children to the grid. Deselecting it
 * clears their selection and removes them, locating them by parentId. The grid's current list is
 * saved on the root item as currentChildTagList so a later full bind can restore it. Every
 * selection change at either level reaches the outer listener with the root item's position.
 */
package com.bilibili.bbq.tag

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ContextListAdapter
import app.common.DebouncedClickListener2
import app.common.DensityUtils
import app.common.GridSpacingDecoration2
import app.common.ViewHolder
import com.bilibili.bbq.tag.bean.TagBean
import com.bilibili.bbq.tag.widget.InterestTagLayout
import com.bilibili.qing.R

internal class InterestTagListAdapter(context: Context, val listener: OnTagClickListener?) : ContextListAdapter<TagBean>(context, ArrayList()) {
    override fun bindItem(viewHolder: ViewHolder, itemPosition: Int, item: TagBean?, payload: List<Any>) {
        // Null items are skipped. A non-empty payload skips the whole body, so partial rebinds
        // leave the row as it was.
        item ?: return
        if (payload.isEmpty()) {
            val tlLevel1: InterestTagLayout<TagBean> = viewHolder.findView(R.id.tl_level_1)
            val rvLevel2: RecyclerView = viewHolder.findView(R.id.rv_level_2)
            // Each full bind makes a new click listener and a new grid adapter, and both capture
            // this itemPosition and item.
            tlLevel1.setOnTagClickListener(object : InterestTagLayout.TagView.OnTagClickListener<TagBean> {
                override fun onTagClick(view: InterestTagLayout.TagView?, position: Int, tag: TagBean?) {
                    tag ?: return
                    val adapter = rvLevel2.adapter as InterestTagAdapter
                    tag.children?.run {
                        val size: Int = size
                        // The state is read after the click. If the tag is now selected, its
                        // children are appended to the end of the grid.
                        if (tag.isSelected) {
                            adapter.items.addAll(this)
                            // Example: the grid holds 3 items and 4 children are added. itemCount
                            // becomes 7, so the range starts at 7 - 4 = 3 with a count of 4.
                            adapter.notifyItemRangeInserted(adapter.itemCount - size, size)
                        } else {
                            // The children are unselected before removal, so re-expanding this tag
                            // later shows them unselected.
                            clearSelection(this)
                            // The children are taken as a contiguous block starting at the first
                            // item whose parentId equals this tag's id. Example: index 3 with 4
                            // children removes 6, 5, 4, 3. Going from the top down keeps the lower
                            // indices valid.
                            val index = findParentIndex(adapter.items, tag)
                            val lastIndex = index + size - 1
                            for (i in lastIndex downTo index) {
                                adapter.removeItem(i)
                            }
                            adapter.notifyDataSetChanged()
                        }
                        // Stored on the root item so the next full bind can load it into the fresh
                        // grid adapter.
                        item.currentChildTagList = adapter.items
                    }
                    // This fires for both selecting and deselecting, and also when the tag has no
                    // children.
                    listener?.onTagSelected(itemPosition, tag)
                }
            })

            // Grid clicks are passed on with the root item's position in place of the grid
            // position.
            val tagAdapter = InterestTagAdapter(context, object : OnTagClickListener {
                override fun onTagSelected(adapterPosition: Int, tagBean: TagBean?) {
                    listener?.onTagSelected(itemPosition, tagBean)
                }
            })
            rvLevel2.adapter = tagAdapter
            rvLevel2.layoutManager = GridLayoutManager(context, 3)

            val itemAnimator = InterestTagItemAnimator(LinearInterpolator())
            itemAnimator.addDuration = 100
            // getRemoveDuration in InterestTagItemAnimator also returns zero for every holder.
            itemAnimator.removeDuration = 0
            rvLevel2.itemAnimator = itemAnimator

            // The decoration is added only once. A recycled RecyclerView may already carry one,
            // and adding another would stack the spacing.
            if (rvLevel2.itemDecorationCount <= 0) {
                rvLevel2.addItemDecoration(GridSpacingDecoration2(3, DensityUtils.dp2px(context, 12f)))
            }
            viewHolder.findView<TextView>(R.id.tag_root_name).text = item.name
            tlLevel1.setData(item.children)
            // Without a stored list, the fresh grid adapter stays empty.
            item.currentChildTagList?.run { tagAdapter.setItems(this) }
        }
    }

    private fun clearSelection(list: List<TagBean>?) {
        list?.forEach { it.isSelected = false }
    }

    private fun findParentIndex(list: List<TagBean>?, tagBean: TagBean?): Int {
        // Returns -1 when either argument is null or when no item in the list has tagBean's id as
        // its parentId.
        return if (tagBean == null || list == null) -1 else list.indexOfFirst { it.parentId == tagBean.id }
    }

    override fun getItemLayout(): Int {
        return R.layout.bbq_item_interest_tag
    }

    class InterestTagAdapter(context: Context, val listener: OnTagClickListener?) : ContextListAdapter<TagBean>(context, ArrayList()) {
        override fun bindItem(viewHolder: ViewHolder, itemPosition: Int, item: TagBean?, payload: List<Any>) {
            item ?: return
            if (payload.isEmpty()) {
                val tagView = viewHolder.findView<View>(R.id.tag_wrapper)
                val tagNameView = viewHolder.findView<TextView>(R.id.tag_name)
                setSelected(tagView, tagNameView, item.isSelected)
                // The text is cleared first so that a null or empty name doesn't leave text behind
                // from a recycled row.
                tagNameView.text = ""
                item.name?.run {
                    if (!TextUtils.isEmpty(this)) {
                        // Names of 9 or more characters show the first 8 plus an ellipsis. For
                        // example, a 10-character name shows 8 characters then …, while names of
                        // up to 8 characters show in full.
                        if (this.length >= 9) {
                            tagNameView.text = String.format("%s…", this.substring(0, 8))
                        } else {
                            tagNameView.text = this
                        }
                    }
                }

                tagView.setOnClickListener(object : DebouncedClickListener2(100) {
                    override fun onSingleClick(v: View) {
                        // The view's selected state, not the item's, decides the toggle. The view
                        // and the item are then both set to the opposite value.
                        val isSelected = tagView.isSelected
                        setSelected(tagView, tagNameView, !isSelected)
                        item.setSelected(!isSelected)
                        // This reports the position within the grid. The outer adapter's listener
                        // replaces it with the root item's position.
                        listener?.onTagSelected(itemPosition, item)
                    }
                })
            }
        }

        private fun setSelected(tagView: View, tagNameView: View, selected: Boolean) {
            tagView.isSelected = selected
            tagNameView.isSelected = selected
        }

        override fun getItemLayout(): Int {
            return R.layout.bbq_tag_item_interest_tag
        }
    }

    /**
     * Receives every tag selection change. tagBean may be null.
     */
    interface OnTagClickListener {
        fun onTagSelected(adapterPosition: Int, tagBean: TagBean?)
    }

    companion object
}
