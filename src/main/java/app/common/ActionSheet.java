/*
 * Builds and shows a popup list. create returns a holder whose builder collects the anchor, items,
 * offset and listener; show then turns each item into a centred text row of a vertical white
 * layout inside a focusable PopupWindow. An item tap reports onItemClick and then dismisses the
 * window, and the window's dismiss listener sends onDismiss, so a tap yields onItemClick followed
 * by onDismiss.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small menu of text items that pops up under an anchor view. Tapping an item reports its
 * position and closes the menu; every way of closing it reports onDismiss.
 */
public class ActionSheet {

    public final Builder builder;

    private ActionSheet(Context context) {
        builder = new Builder(context);
    }

    public static ActionSheet create(Context context) {
        return new ActionSheet(context);
    }

    public interface ActionSheetListener {
        void onDismiss();

        void onItemClick(View view, int position);
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        /**
         * Defaults to an empty array, so calling show without setItems builds an empty popup
         * instead of failing.
         */
        private String[] items = new String[0];
        private int offsetX;
        private int offsetY;
        private ActionSheetListener listener;
        /**
         * Kept as a field so the click lambdas built in the loop can dismiss the window created
         * just before them; each show call replaces it.
         */
        private PopupWindow window;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setOffset(int x, int y) {
            this.offsetX = x;
            this.offsetY = y;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public PopupWindow show() {
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            // 14dp in pixels for this screen, e.g. 28px at density 2.0, so rows get 28px above and
            // below and 56px at the sides.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            // The last argument makes the popup focusable, so it takes key events and touches
            // outside it.
            window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            for (int i = 0; i < items.length; i++) {
                // A per-iteration copy of the index, because a lambda can only capture effectively
                // final variables.
                final int position = i;
                TextView item = new TextView(context);
                item.setText(items[i]);
                item.setTextColor(Color.BLACK);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                item.setGravity(Gravity.CENTER);
                item.setPadding(padding * 2, padding, padding * 2, padding);
                item.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                    window.dismiss();
                });
                content.addView(item);
            }
            // A background drawable is set with outside-touchable so a touch outside the popup
            // dismisses it.
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setOutsideTouchable(true);
            window.setOnDismissListener(() -> {
                if (listener != null) {
                    listener.onDismiss();
                }
            });
            // Without an anchor, the window is built and returned but not shown, and the caller
            // has to show it.
            if (anchor != null) {
                window.showAsDropDown(anchor, offsetX, offsetY);
            }
            return window;
        }
    }
}
