/*
 * Waterfall card holder that only forwards the view and click handler to DataBindingViewHolder2.
 */
package app.common;

import android.view.View;

public final class WaterfallViewHolder extends DataBindingViewHolder2 {
    WaterfallViewHolder(View v, ItemClickHandler clickHandler) {
        super(v, clickHandler);
    }
}
