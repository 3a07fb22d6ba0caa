/*
 * Lays out six fixed-size numeric input boxes in a centred horizontal row and treats them as one
 * code field. Each box accepts at most two characters. When a second character arrives, the box
 * keeps its first and passes the rest to the next box, which takes focus. When a box is emptied,
 * focus goes back to the previous box. Every handled change is reported to one optional listener,
 * and getText joins the boxes in child order, so child index and box position must stay equal.
 */
package com.bilibili.bbq.login.widget;

import app.common.DensityUtils;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.bilibili.qing.R;

/**
 * 自定义分割型EditText
 */
public class SplitEditText2 extends LinearLayout {

    /**
     * Only one listener is held; it stays null until setTextChangeListener is called, and
     * notifyListener skips the call while it is null.
     */
    private TextChangeListener listener;

    private int focusedIndex = 0;
    private int boxCount;
    private int boxWidth;
    private int boxHeight;
    private int boxMargin;
    private int boxTextSize;

    public SplitEditText2(Context context) {
        this(context, null);
    }

    public SplitEditText2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitEditText2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boxCount = 6;
        // Width and height are converted from 42dp to pixels, while boxTextSize is applied later
        // in sp units.
        boxWidth = DensityUtils.dpToPx(context, 42.0F);
        boxHeight = DensityUtils.dpToPx(context, 42.0F);
        boxMargin = DensityUtils.dpToPx(context, 6.0F);
        boxTextSize = 24;

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);

        // Boxes are added in position order, so getChildAt(i) is box i; focusPrevious,
        // advanceFocus and getText all rely on this.
        for (int i = 0; i < boxCount; i++) {
            EditText box = createBox(i);
            addView(box);
        }
    }

    private EditText createBox(int position) {
        EditText editText = new CursorEndEditText(getContext());
        LayoutParams lp = generateDefaultLayoutParams();
        lp.width = boxWidth;
        lp.height = boxHeight;
        // Only boxes after the first get a left margin, so the row spans 6 × 42dp + 5 × 6dp =
        // 282dp.
        if (position != 0) {
            lp.setMargins(boxMargin, 0, 0, 0);
        }
        editText.setLayoutParams(lp);
        editText.setGravity(Gravity.CENTER);
        // A limit of two rather than one lets a second typed digit reach afterTextChanged, which
        // then moves it on to the next box.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, boxTextSize);
        editText.setTextColor(getResources().getColor(R.color.white));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setBackground(getResources().getDrawable(R.drawable.bbq_user_input_box));
        editText.addTextChangedListener(new BoxTextWatcher(position));
        editText.setPadding(0, 0, 0, 0);
        // The caret is hidden; CursorEndEditText still keeps the selection at the end so new input
        // appends.
        editText.setCursorVisible(false);
        return editText;
    }

    private class BoxTextWatcher implements TextWatcher {
        int index;
        private int lastLength;
        /**
         * Set around the delete below, because deleting from s calls this same watcher again;
         * without the guard that nested call would notify and could move focus a second time.
         */
        private boolean updating;

        public BoxTextWatcher(int index) {
            this.index = index;
            lastLength = 0;
            updating = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (updating) {
                return;
            }

            int currentLength = s.length();
            // An empty box sends focus back to the previous box, but only when this box is the
            // focused one.
            if (currentLength == 0) {
                focusPrevious(index);
            } else if (currentLength == 2) {
                // keep the first character here and move the second one to the next box
                String newString = s.subSequence(1, s.length()).toString();
                updating = true;
                s.delete(1, s.length());
                updating = false;

                advanceFocus(index, newString);
            }

            // Reached for every change that is not the guarded delete, including plain length-1
            // edits, so one forwarded digit produces two notifications.
            notifyListener();
        }
    }

    private void focusPrevious(int index) {
        // Box 0 has no previous box. Requiring focus means that clearing an unfocused box from
        // code does not move focus.
        if (index > 0) {
            if (getChildAt(index).isFocused()) {
                getChildAt(index - 1).requestFocus();
                focusedIndex = index - 1;
            }
        }
    }

    private void advanceFocus(int index, String newString) {
        if (index < boxCount - 1) {
            if (getChildAt(index).isFocused()) {
                EditText nextText = (EditText) getChildAt(index + 1);
                nextText.setText(newString);
                nextText.requestFocus();
                focusedIndex = index + 1;
            }
        }
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Empty boxes add nothing, so the result holds only as many characters as there are filled
     * boxes.
     */
    public String getText() {
        int count = getChildCount();
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                Editable editable = editText.getText();
                sb.append(editable);
            }
        }
        return sb.toString();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public interface TextChangeListener {
        void onChanged();
    }

    /**
     * Box used for each position; it always moves the caret to the end on focus and does not
     * handle touch itself.
     */
    private static class CursorEndEditText extends AppCompatEditText {

        public CursorEndEditText(Context context) {
            super(context);
        }

        @Override
        protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);

            // Putting the caret after the existing digit makes a new digit append, which produces
            // the two-character case the watcher splits.
            if (focused) {
                Editable editable = getText();
                int length = editable.length();
                setSelection(length);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returns false without calling super, so touches on a box are not handled by it.
            return false;
        }
    }
}
