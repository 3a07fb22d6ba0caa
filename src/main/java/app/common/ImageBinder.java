package app.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bilibili.lib.image.ImageLoader;

/**
 * Binding adapters of the generated bindings: a picture by url (a placeholder resource when not 0)
 * and a view shown or gone.
 */
public final class ImageBinder {
    public static void loadImage(ImageView view, String url, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            return;
        }
        if (placeholder != 0) {
            ImageLoader.getInstance().loadWithPlaceholder(url, view, placeholder);
        } else {
            ImageLoader.getInstance().load(url, view);
        }
    }

    public static void load(ImageView view, String url, int placeholder) {
        loadImage(view, url, placeholder);
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
