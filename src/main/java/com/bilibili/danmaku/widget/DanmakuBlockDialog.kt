/*
 * A full-screen dialog with an input bar at the bottom where the user types a danmaku block word.
 * The word goes to DanmakuRepository.addDanmakuBlock, and on success a DanmakuBlockWrapper is
 * passed to onBlockAddListener before the dialog closes. onCreate inflates `layout`, then sets up
 * the filters, the counter, the send button and a layout listener that closes the dialog when the
 * bar moves down. onStart opens the keyboard, and show() anchors the window at the bottom. The
 * `sending` flag links the send click to the request callbacks so only one request runs at a time.
 */
package com.bilibili.danmaku.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import com.bilibili.danmaku.bean.DanmakuBlockAddResult
import com.bilibili.danmaku.bean.DanmakuBlockWord
import com.bilibili.danmaku.bean.DanmakuBlockWrapper
import com.bilibili.danmaku.repository.DanmakuRepository
import app.common.ApiCallback
import com.bilibili.qing.R
import app.common.ToastUtils

open class DanmakuBlockDialog : AppCompatDialog, View.OnClickListener {
    /**
     * Set by a send click and cleared by either callback, but only while the dialog is still
     * showing; taps in between are ignored.
     */
    private var sending = false
    lateinit var mInput: DanmakuBlockInputBar
    open val layout: Int by lazy {
        R.layout.bbq_danmaku_block_input_window
    }
    /**
     * Last recorded y of the input bar; -1 means no layout pass has been seen yet.
     */
    private var inputY = -1F
    var onBlockAddListener: ((DanmakuBlockWrapper) -> Unit)? = null

    constructor(context: Context) : super(context, R.style.TransBottomSheetDialogStyle) {}

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context).inflate(layout, null, false)
        // Tapping the mask, if the layout has one, goes to onClick, which hides the keyboard and
        // dismisses.
        contentView.findViewById<View>(R.id.danmaku_input_window_mask)?.setOnClickListener(this)
        setContentView(contentView)
        // The inflated layout must contain this id, since the !! throws otherwise.
        mInput = contentView.findViewById(R.id.danmaku_input_window_edit)!!
        val subInputFilters = arrayOf<InputFilter>(
            LengthLimitInputFilter(MAX_TEXT_LENGTH),
            EmojiInputFilter(context)
        )
        mInput.editView.let {
            it.filters = subInputFilters


            it.setSingleLine(true)
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    // Counts the length after trimming characters <= ' ' from both ends. For
                    // example, "  ab " gives 2, which enables send and shows 16 - 2 = 14. Text
                    // made only of spaces gives 0 and disables send.
                    val textStr = s.toString().trim { ch -> ch <= ' ' }.length
                    mInput.send.isEnabled = textStr >0
                    mInput.mInputCount.text = (MAX_TEXT_LENGTH - textStr).toString()
                }
            })
        }

        mInput.send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (sending) {
                    return
                }
                sending = true
                // The text is read at click time, and it is read again from mInput when the reply
                // arrives, so the stored word is whatever the bar holds at that later moment.
                DanmakuRepository.addDanmakuBlock(mInput.getText(), object : ApiCallback<DanmakuBlockAddResult>() {
                    override fun onDataSuccess(result: DanmakuBlockAddResult?) {
                        // Replies that arrive after the dialog has closed are dropped.
                        if (!isShowing()) {
                            return
                        }
                        sending = false
                        // result!! throws if a success arrives with a null result.
                        val item = DanmakuBlockWrapper(
                            1,
                            false,
                            DanmakuBlockWord(
                                result!!.id,
                                mInput.getText(),
                                System.currentTimeMillis()
                            )
                        )
                        onBlockAddListener?.invoke(item)
                        dismiss()
                    }

                    override fun onError(t: Throwable?) {
                        if (!isShowing()) {
                            return
                        }
                        sending = false
                        // Shows the error's own message if it is non-empty, and otherwise the
                        // fallback string resource.
                        val context: Context = v!!.context
                        if (!TextUtils.isEmpty(t!!.message)) {
                            ToastUtils.show(context, t.message, Toast.LENGTH_SHORT)
                        } else {
                            ToastUtils.show(
                                context,
                                context.getString(R.string.add_danmaku_block_word_failed),
                                Toast.LENGTH_SHORT
                            )
                        }
                    }
                })
            }
        })
        // Clearing these flags lets the dialog take focus and the soft keyboard. ADJUST_RESIZE
        // shrinks the window while the keyboard is open, which moves the bar up.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // On the first show these full-screen settings are overridden by show(), because
        // super.show() runs onCreate before show() sets its own attributes.
        val layoutParams = window!!.getAttributes()
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.setAttributes(layoutParams)
        window!!.setBackgroundDrawable(ColorDrawable(0))
        mInput.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Trace: the first layout has y=1200, which is recorded. The keyboard opens and
                // y=700, which is <= 1200, so 700 is kept. The keyboard closes, y returns to 1200,
                // which is > 700, so the dialog dismisses.
                if (inputY < 0) {
                    inputY = mInput.y
                } else if (inputY >= mInput.y) {
                    inputY = mInput.y
                } else {
                    // The input bar moved down (keyboard hidden), so close the dialog
                    dismiss()
                }
            }
        })
        // The hook runs last, after mInput and every listener are set, so subclasses can use them.
        onContentInflated()
    }

    override fun onStart() {
        super.onStart()
        // The keyboard is requested each time the dialog starts, not only the first time.
        mInput.showKeyboard()
    }

    override fun onClick(v: View?) {
        mInput.hideKeyboard()
        dismiss()
    }

    override fun show() {
        super.show()
        // Applied after super.show(): bottom gravity, full width, height that wraps the content,
        // and no decor padding, so the bar spans edge to edge.
        val layoutParams = window!!.getAttributes()
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.getDecorView().setPadding(0, 0, 0, 0)
        window!!.setAttributes(layoutParams)
    }

    open fun onContentInflated() {
    }

    companion object {
        /**
         * Also the starting value of the remaining-characters counter.
         */
        private const val MAX_TEXT_LENGTH: Int = 16
    }
}
