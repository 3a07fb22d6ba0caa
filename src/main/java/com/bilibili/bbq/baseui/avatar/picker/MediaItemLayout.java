/*
 * A grid cell that finds its two children once inflation is done. MediaAdapter then fills it
 * through setImage, setChecked and setCheckVisible, and the cell measures itself square.
 */
package com.bilibili.bbq.baseui.avatar.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.qing.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;

/**
 * A square cell of the picker's grid: the image's thumbnail and, in multi-picker mode, its check
 * mark (R.id.media_item_check).
 */
public class MediaItemLayout extends FrameLayout {
    /**
     * Passed to the loader so that each thumbnail is resized to about 240 by 240 px rather than
     * decoded at full size.
     */
    private static final ResizeOptions THUMBNAIL_SIZE = new ResizeOptions(240, 240);
    private SimpleDraweeView imageView;
    private ImageView checkView;

    public MediaItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only after inflation finishes, and every setter below uses these two
        // lookups.
        super.onFinishInflate();
        imageView = findViewById(R.id.media_item_image);
        checkView = findViewById(R.id.media_item_check);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the cell as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setImage(ImageMedia media) {
        // Loads from the file at the thumbnail path, not from the full image.
        ImageLoader.getInstance().loadFile(new File(media.getThumbnailPath()), imageView, THUMBNAIL_SIZE);
    }

    public void setCheckVisible(boolean visible) {
        checkView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setChecked(boolean checked) {
        checkView.setImageResource(checked ? R.drawable.ic_compoundbutton_selected_style1
                : R.drawable.ic_compoundbutton_unselected_style1);
    }
}
