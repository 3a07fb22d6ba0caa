/*
 * Shows the selected images in a RecyclerView. updateImages wraps each ImageItem in a
 * VideoItemAdapter with its own delete callback and hands the resulting list to a lazily created
 * HandVideoListVMadapter. That view model then supplies both the item count and the per-position
 * view model used when binding. The constructor appends one extra SelectItemAdapter to the
 * caller's list, and each update assigns that whole list as the view model's adapters.
 */
package com.bilibili.bbq.editor.template.picker.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.SelectListViewModel as HandVideoListVMadapter
import app.common.ItemBase
import app.common.SelectItemAdapter
import app.common.VideoItemAdapter
import app.common.VideoItemHolder
import app.common.VideoItemViewModel
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem

class SelectedMediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, ItemBase.Listener {
    /**
     * This is the caller's own ArrayList, not a copy, so the entry added in the constructor is
     * visible to the caller as well.
     */
    private lateinit var selectedMediaAdapterList: ArrayList<SelectItemAdapter>;

    var selectedImages: ArrayList<ImageItem>? = null
        private set
    /**
     * Created on first access; getItemCount, binding, updates and setDeleteListener all share this
     * one instance.
     */
    private val handVideoListVMadapter: HandVideoListVMadapter by lazy {HandVideoListVMadapter()}


    constructor(selectedMediaAdapterList: ArrayList<SelectItemAdapter>) : super() {
        this.selectedMediaAdapterList = selectedMediaAdapterList
//        空view,自己做个尺寸
        this.selectedMediaAdapterList.add(SelectItemAdapter())

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoItemHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return handVideoListVMadapter!!.getItemCount()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoItemHolder) {
            holder.setViewModel(handVideoListVMadapter!!.getViewModel(VideoItemViewModel::class.java, position))
        }
    }

    fun updateImages(mImages: ArrayList<ImageItem>?) {
        val adapterList = ArrayList<VideoItemAdapter>()
        this.selectedImages = mImages

        // A null or empty argument still reaches setItems with an empty list and still notifies,
        // so the view is refreshed either way.
        if (selectedImages != null && !selectedImages!!.isEmpty()) {
            for (image in selectedImages!!) {
                val imageItemAdapter = VideoItemAdapter(image)
                // Each callback captures its own adapter, so triggering it passes exactly that
                // item to setItem.
                imageItemAdapter.addListener(createDeleteCallback(imageItemAdapter))
                imageItemAdapter.initViewModel(image)
                adapterList.add(imageItemAdapter)
            }
        }
        handVideoListVMadapter!!.setItems(adapterList)
        handVideoListVMadapter.adapters = selectedMediaAdapterList

        // Refreshes the whole list without per-item change events.
        notifyDataSetChanged()
    }

    fun setDeleteListener(deleteListenter: HandVideoListVMadapter.SelectionListener) {
        // Reading the lazy property here creates the view model if needed, so the listener can be
        // set before any images arrive.
        if (handVideoListVMadapter != null) {
            handVideoListVMadapter!!.setDeleteAction(deleteListenter)
        }
    }

    private fun createDeleteCallback(mVideoItemAdapter: VideoItemAdapter): VideoItemViewModel.ActionListener {
        return object : VideoItemViewModel.ActionListener {
            override fun onAction() {
                handVideoListVMadapter!!.setItem(mVideoItemAdapter)
            }
        }
    }

}
