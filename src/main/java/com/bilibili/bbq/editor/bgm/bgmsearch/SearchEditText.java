/*
 * An EditText that reacts to the back key before the input method sees it, by dropping its focus,
 * and then still hands the key on to the normal pre-IME handling.
 */
package com.bilibili.bbq.editor.bgm.bgmsearch;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class SearchEditText extends AppCompatEditText {
    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() ==  KeyEvent.KEYCODE_BACK) {
            //如果元素有焦点则清除焦点
            clearFocus();
            //再清除焦点后让其获取不了焦点
            setFocusableInTouchMode(false);
        }
        // The super result is returned unchanged, so the back key is not consumed here and the
        // keyboard or activity still handles it.
        return super.dispatchKeyEventPreIme(event);
    }

}
