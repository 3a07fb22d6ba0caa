/*
 * A layout that hosts a TextureView and resizes itself to a width-to-height ratio. onMeasure lets
 * the parent measure first. When a ratio is set and differs from the measured shape by more than
 * 1%, it recomputes one side according to resizeMode and measures again with exact sizes.
 */
package com.bilibili.bbq.editor.capture.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.bilibili.bbq.editor.R;

public class FTPlayView extends RelativeLayout {
    private Context context;

    /**
     * Width divided by height; zero or a negative value leaves the parent's measurement untouched.
     */
    private float aspectRatio;
    private int resizeMode;

    private TextureView textureView;

    public FTPlayView(Context context) {
        this(context, null);
    }

    public FTPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FTPlayView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.bili_app_fragment_capture_play_view, null);
        textureView =  root.findViewById(R.id.capture_follow_texture_view);
        addView(root);
        // Mode 4 (fill) is the default until setResizeMode changes it.
        resizeMode = 4;
    }

    public TextureView getTextureView() {
        return this.textureView;
    }

    public void setAspectRatio(float widthHeightRatio) {
        if (aspectRatio != widthHeightRatio) {
            aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }


    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;
        // Positive when the target is wider than the view. Example: a 1080×1920 view (0.5625) with
        // ratio 1.0 gives a deviation of about 0.78.
        float aspectDeviation = aspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeviation) <= 0.01f) {
            return;
        }

        // resize modes: 0 fit inside, 1 fixed width, 2 fixed height, 3 by ratio orientation, 4 fill
        switch (resizeMode) {
            case 1:
                height = (int) (width / aspectRatio);
                break;
            case 2:
                width = (int) (height * aspectRatio);
                break;
            case 3:
                if (aspectRatio < 1) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
            // In the example above, mode 4 widens the view to 1920×1920 so the content covers it
            // and may overflow, while mode 0 shrinks the height to give 1080×1080, which fits
            // inside.
            case 4:
                if (aspectDeviation > 0) {
                    width = (int) (height * aspectRatio);
                } else {
                    height = (int) (width / aspectRatio);
                }
                break;
            case 0:
                if (aspectDeviation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
            default:
                break;
        }

        // Exact specs make the children measure at the recomputed size, even when fill mode makes
        // it larger than the space first offered.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
