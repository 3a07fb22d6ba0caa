/*
 * Static helpers for views: a click listener that forwards to a ValueConverter, and cover loading
 * with a placeholder.
 */
package app.common;

import android.view.View;
import android.widget.ImageView;

import com.bilibili.lib.image.ImageLoader;

public final class ViewBindings {

    public static void setClickCallback(View view, final ValueConverter<View, Void> callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback still sets the listener, but clicks do nothing.
                if (callback != null) {
                    callback.convert(v);
                }
            }
        });
    }

    public static void loadCover(ImageView view, String url) {
        // A null url or view skips loading, so the view keeps its current image.
        if (url != null && view != null) {
            ImageLoader.getInstance().loadWithPlaceholder(url, view, R.drawable.bbq_default_opus_cover_bg);
        }
    }
}
