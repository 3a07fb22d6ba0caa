/*
 * Shows one picked image full-screen with a numbered check box and hands the select or unselect
 * choice back to the caller as the activity result. createIntent packs the item, its current
 * selection and its index as extras, and onExtrasRead unpacks them. initContent, loadImage and
 * finish all read the lateinit mImageItem, so onExtrasRead must have run before any of them. Taps
 * on the check box go through CheckClickListener, which flips selected and closes the screen.
 * finish then returns the same item with RESULT_OK or RESULT_CANCELED.
 */
package com.bilibili.bbq.editor.mediapicker.ui

import com.bilibili.qing.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.backends.pipeline.Fresco
import app.common.NetworkActivity
import app.common.StatusBarHelper
import app.common.ToolbarHelper
import com.bilibili.bbq.core.extension.color
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem
import com.bilibili.bbq.editor.mediapicker.ui.widget.CheckViewNumber
import com.facebook.drawee.view.StaticImageView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * 图片预览activity
 */
class PicturePreviewActivity : NetworkActivity() {

    // 待预览的图片
    private lateinit var mImageItem: ImageItem
    // 是否已经选择
    internal var selected: Boolean = false
    // 这是第几个位置
    internal var selectedIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_activity_picture_preview
    }

    override fun createToolbar(): Toolbar {
        return ToolbarHelper.Builder(this).setHideNavigation(true).addClickListener(R.id.backView) { onBackPressed() }
                .build()
    }

    override fun initStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        StatusBarHelper.setStatusBarColor(this, color(this,R.color.bbq_color_bg_window))
    }

    override fun onExtrasRead(extras: Bundle?) {
        super.onExtrasRead(extras)
        // A missing imageInfo extra is rejected at once, because mImageItem is lateinit and every
        // later reader of it would otherwise fail.
        if (intent.getSerializableExtra("imageInfo") == null) {
            throw IllegalArgumentException("imageInfo should not be null")
        }

        mImageItem = intent.getSerializableExtra("imageInfo") as ImageItem
        // If the caller supplies no values, the preview starts unselected with index 1.
        selected = intent.getBooleanExtra("hasSelected", false)
        selectedIndex = intent.getIntExtra("selectedIndex", 1)
    }

    override fun initContent(extras: Bundle?) {
        super.initContent(extras)
        val selectedView = findViewById<CheckViewNumber>(R.id.selectedView)!!
        selectedView.setType(1)
        selectedView.setChecked(selected)
        // The index text is set only for an item that is already selected on entry.
        if (selectedView.isChecked) {
            selectedView.setText(selectedIndex.toString())
        }
        selectedView.setOnClickListener(CheckClickListener(selectedView, this@PicturePreviewActivity))
        val imageView = findViewById<StaticImageView>(R.id.imageView)!!
        // Tapping the image closes the preview without touching selected, so the result code
        // matches the state on entry.
        imageView.setOnClickListener { onBackPressed() }
        loadImage()
    }

    private fun loadImage() {
        val item = mImageItem

        // Decoding is limited to the screen size in pixels. For example, a 1080x2340 display asks
        // Fresco to downscale a 4000x3000 photo rather than decode it at full size.
        val builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.uri))
        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        val request = builder.setResizeOptions(ResizeOptions(screenWidth, screenHeight)).build()
        // Passing the view's current controller lets Fresco reuse it instead of starting from
        // scratch.
        val controller = Fresco.newDraweeControllerBuilder().setOldController(findViewById<StaticImageView>(R.id.imageView)!!.controller)
                .setImageRequest(request).build()
        findViewById<StaticImageView>(R.id.imageView)!!.controller = controller
    }

    override fun finish() {
        // The item is put back into the launching intent, which is then returned as the result
        // data. The caller receives the item in both cases and tells the choice apart only by the
        // result code.
        intent.putExtra("selectResult", mImageItem)
        if (selected) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }
        super.finish()
    }

    companion object {

        /**
         * 创建图片预览activity
         *
         * @param context 上下文
         * @param item 待预览的图片
         * @param hasSelected 图片是否已经选中
         * @param selectedItemCount 已经选择的图片个数，即这是第几个
         * @return Intent
         */
        fun createIntent(context: Context, item: ImageItem, hasSelected: Boolean, selectedItemCount: Int): Intent {
            // These keys must match the ones read in onExtrasRead.
            val intent = Intent(context, PicturePreviewActivity::class.java)
            intent.putExtra("imageInfo", item)
            intent.putExtra("hasSelected", hasSelected)
            intent.putExtra("selectedIndex", selectedItemCount)
            return intent
        }
    }
}
