/*
 * Builds a bottom-anchored dialog entirely in code. The builder keeps titles and listeners in two
 * parallel lists, plus an optional cancel entry. build then stacks one centred TextView per entry
 * in a white vertical LinearLayout and pins the window to the bottom. A click goes to the entry's
 * listener together with the dialog; nothing in this code dismisses the dialog on a click.
 */
package com.bilibili.bbq.baseui.avatar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet of text items with a cancel item under them; each item reports its click with
 * the dialog.
 */
public class ActionSheetDialog extends Dialog {

    public interface ActionItemListener {
        void onItemClick(View view, ActionSheetDialog dialog);
    }

    /**
     * Package-private, so outside code gets a dialog only through ActionSheetBuilder.
     */
    ActionSheetDialog(Context context) {
        super(context);
    }

    public static class ActionSheetBuilder {
        private final Context context;
        /**
         * titles and listeners stay index-aligned because addItem is the only place that appends
         * to them.
         */
        private final List<String> titles = new ArrayList<>();
        private final List<ActionItemListener> listeners = new ArrayList<>();
        private String cancelText;
        private ActionItemListener cancelListener;

        public ActionSheetBuilder(Context context) {
            this.context = context;
        }

        public ActionSheetBuilder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public ActionSheetBuilder setOnCancelClickListener(ActionItemListener listener) {
            cancelListener = listener;
            return this;
        }

        /**
         * A null listener is allowed; its row is still drawn but does nothing when clicked.
         */
        public ActionSheetBuilder addItem(String title, ActionItemListener listener) {
            titles.add(title);
            listeners.add(listener);
            return this;
        }

        public ActionSheetDialog build() {
            ActionSheetDialog dialog = new ActionSheetDialog(context);
            // Must come before setContentView, because a window feature cannot be requested once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < titles.size(); i++) {
                content.addView(item(dialog, titles.get(i), listeners.get(i)));
            }
            // Without setCancelText no cancel row is added, even when a cancel listener was set.
            if (cancelText != null) {
                content.addView(item(dialog, cancelText, cancelListener));
            }
            dialog.setContentView(content);
            Window window = dialog.getWindow();
            // getWindow can return null, so gravity is set only when a window exists.
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
            }
            return dialog;
        }

        private TextView item(ActionSheetDialog dialog, String title, ActionItemListener listener) {
            TextView view = new TextView(context);
            // 14dp converted to pixels for the screen density, e.g. 42px at density 3.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.BLACK);
            view.setText(title);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, dialog);
                }
            });
            return view;
        }
    }
}
