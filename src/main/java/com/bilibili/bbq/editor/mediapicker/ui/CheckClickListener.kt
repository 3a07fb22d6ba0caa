/*
 * Toggles the preview's selected state when the check view is tapped, shows the selection number
 * on the view when checked, then leaves the screen so that finish() reports the choice.
 */
package com.bilibili.bbq.editor.mediapicker.ui

import com.bilibili.qing.R

import android.view.View
import android.widget.Toast
import com.bilibili.bbq.editor.mediapicker.ui.widget.CheckViewNumber

internal class CheckClickListener(private val mCheckView: CheckViewNumber, private val mActivity: PicturePreviewActivity) : View.OnClickListener {

    override fun onClick(v: View) {

        //已经选择的比设定上限值大
        if (mActivity.selectedIndex > 20) {
            Toast.makeText(mActivity, R.string.upper_picker_item_num_restrict_tips_20, Toast.LENGTH_SHORT).show()
            return
        }
        // 更改选择状态，需要在调用onBackPressed之前更新该状态
        mActivity.selected = !mCheckView.isChecked
        // 将选择状态通过checkView显示出来
        mCheckView.setChecked(mActivity.selected)
        // 选中时显示序号
        if (mCheckView.isChecked) {
            mCheckView.setText(mActivity.selectedIndex.toString())
        }

        // By default, going back runs the activity's finish(), where selected decides the result
        // code.
        mActivity.onBackPressed()
    }
}
