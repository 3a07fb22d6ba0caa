package com.bilibili.bbq.core.extension

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper

/**
 * Adds 0.5 so a later truncation rounds: 10dp at density 2.0 gives 20.5, which truncates to 20.
 */
fun Context.dp2px(dpValue: Float): Float {
    val scale = resources.displayMetrics.density
    return dpValue * scale + 0.5f
}

@JvmName("dp2pxOf")
fun dp2px(context: Context, dpValue: Float): Float = context.dp2px(dpValue)

fun Context.color(id: Int): Int = ContextCompat.getColor(this, id)

@JvmName("colorOf")
fun color(context: Context, id: Int): Int = context.color(id)

fun Context.drawable(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

@JvmName("drawableOf")
fun drawable(context: Context, id: Int): Drawable? = context.drawable(id)

fun Context.toast(message: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, length).show()
}

fun Context.xpref(name: String?): SharedPreferences {
    // Null or empty names use the default preferences; isEmpty is true for null, so name is
    // non-null in the else branch.
    return if (TextUtils.isEmpty(name)) {
        PreferenceHelper.get(this)
    } else {
        PreferenceHelper.get(this, name!!)
    }
}
