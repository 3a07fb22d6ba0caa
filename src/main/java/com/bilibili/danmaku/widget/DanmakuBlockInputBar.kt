/*
 * Single-line input bar that inflates a layout holding an edit field, a send icon and a count
 * label, and exposes them to the host. Init routes the keyboard's send action to the send icon's
 * click, so the host only enables the icon and sets its listener. Keyboard helpers post their IME
 * calls so pending focus changes are handled first.
 */
package com.bilibili.danmaku.widget

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.graphics.drawable.DrawableCompat
import com.bilibili.qing.R

open class DanmakuBlockInputBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Subclasses may override this to inflate another layout, which must still contain the input,
     * send and count ids, because init dereferences them with !!.
     */
    open val layout: Int by lazy {
        R.layout.bbq_danmaku_block_input_bar
    }
    private val inputMethodManager: InputMethodManager

    lateinit var editView: EditText
    lateinit var send: ImageView
    lateinit var mInputCount: TextView

    init {
        isFocusableInTouchMode = true
        inputMethodManager = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Inflated with attachToRoot false and then added explicitly, so the inflated root becomes
        // this FrameLayout's child.
        LayoutInflater.from(context).inflate(this.layout, this, false).apply {
            editView = findViewById(R.id.danmaku_input_edit)!!
            send = findViewById(R.id.danmaku_input_send)!!
            mInputCount = findViewById(R.id.danmaku_input_count)!!
            // Send starts disabled, and the editor action below clicks it only while enabled.
            send.isEnabled = false
            editView.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (send.isEnabled) {
                        send.performClick()
                    }
                    // Returning true consumes IME_ACTION_SEND even while send is disabled.
                    true
                } else {
                    false
                }
            }
        }.let {
            addView(it)
        }
    }

    fun getText(): String = editView.text.toString()

    fun setText(text: String?) {
        editView.setText(text)
    }

    fun showKeyboard() {
        if (!editView.isFocused) {
            editView.requestFocus()
        }
        // Posting lets the focus request above be processed before the soft input is asked to
        // show.
        editView.post {
            inputMethodManager.showSoftInput(editView, 0, null)
        }
    }

    fun hideKeyboard() {
        editView.post {
            inputMethodManager.hideSoftInputFromWindow(editView.windowToken, 0, null)
        }
    }

    /**
     * Throws if the inflated layout has no view with the root id.
     */
    fun setBarBackgroundColor(color: Int) {
        (findViewCached<LinearLayout>(R.id.root))!!.setBackgroundColor(color)
    }

    fun setTextColor(color: Int) {
        editView.setTextColor(color)
    }

    fun setHintTextColor(color: Int) {
        editView.setHintTextColor(color)
    }

    fun setSendDrawerTint(color: Int) {
        val drawable = send.drawable
        // Below Lollipop the drawable is mutated and colour-filtered; otherwise DrawableCompat
        // tints it. The count label takes the same colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else {
            DrawableCompat.setTint(drawable, color)
        }
        mInputCount.setTextColor(color)
    }

    private var viewCache: HashMap<Int, View>? = null

    // Looks up a child view by id and remembers it for later calls
    private fun <T : View> findViewCached(@IdRes id: Int): T? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        // A miss falls back to findViewById and caches only non-null results, so a missing id is
        // searched again on every call.
        return viewCache!![id] as T? ?: findViewById<T>(id)
            ?.apply { viewCache!![id] = this }
    }
}
