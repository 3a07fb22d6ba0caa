package app.common

import android.text.Editable
import android.text.TextWatcher

/**
 * Keeps a caption's text within its maximum length (70 characters, the txtMax captions are given):
 * anything typed or pasted past it is cut off.
 */
class CaptionTextWatcher(private val maxLength: Int = 70) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s != null && s.length > maxLength) {
            s.delete(maxLength, s.length)
        }
    }
}
