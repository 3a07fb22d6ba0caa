package tv.danmaku.bili.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's RecyclerView, the AndroidX one under the name its screens and lists use.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
