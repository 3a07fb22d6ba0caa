/*
 * Draws a round selection marker for a picker item: when checked, a filled circle in the checked
 * color with either a check icon or a number on top; when unchecked, only a white outline. A
 * full-size text view and a full-size icon are stacked over the circle, and onDraw picks which one
 * is visible from the type and the checked flag. The circle's path is rebuilt in onSizeChanged, so
 * nothing is drawn until the view has a size. setChecked redraws at once, while setType shows only
 * on the next draw.
 */
package com.bilibili.bbq.editor.picker.widget;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


public class CheckViewNumber extends FrameLayout {

    /**
     * Uses the system display metrics, so with density 3 a value of 1 gives 3 px.
     */
    public static float dipToPx(float value) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return value * metrics.density;
    }

    /**
     * Same as dipToPx but scaled by scaledDensity, which also follows the user's font scale.
     */
    public static float spToPx(float value) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return value * metrics.scaledDensity;
    }
    Paint paint;
    Path circlePath;
    TextView numberText;
    private ImageView checkIcon;

    float radius;
    final int checkedColor = getResources().getColor(R.color.yellow);
    /**
     * Starts checked, so a new view draws the filled circle until setChecked(false) is called.
     */
    boolean checked = true;
    private int type;

    public CheckViewNumber(Context context) {
        this(context, null);
    }

    public CheckViewNumber(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CheckViewNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A ViewGroup skips onDraw by default; without this the circle would never be painted.
        setWillNotDraw(false);
        circlePath = new Path();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(dipToPx(1f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        numberText = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        numberText.setLayoutParams(layoutParams);
        numberText.setBackgroundColor(Color.TRANSPARENT);
        numberText.setGravity(Gravity.CENTER);
        numberText.setTextSize(spToPx(5));
        numberText.setText("1");
        numberText.setTextColor(Color.WHITE);
        checkIcon = new ImageView(context);
        ViewGroup.LayoutParams iconLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        checkIcon.setLayoutParams(iconLayoutParams);
        checkIcon.setBackgroundColor(Color.TRANSPARENT);
        checkIcon.setImageResource(R.drawable.bbq_editor_check_icon);
        // The icon is added last, so it sits above the text when both are visible.
        addView(numberText);
        addView(checkIcon);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // FrameLayout draws its children after this method, so the circle painted here ends up
        // behind the icon or number.
        super.onDraw(canvas);
        // Type 0 uses the check icon and any other value uses the number text; whichever child is
        // unused is hidden on every draw.
        if (type == 0) {
            numberText.setVisibility(GONE);
            if (checked) {
                checkIcon.setVisibility(VISIBLE);
                paint.setColor(checkedColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(circlePath, paint);
            } else {
                checkIcon.setVisibility(GONE);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(circlePath, paint);
            }
        } else {
            checkIcon.setVisibility(GONE);
            if (checked) {
                numberText.setVisibility(VISIBLE);
                paint.setColor(checkedColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(circlePath, paint);
            } else {
                numberText.setVisibility(GONE);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(circlePath, paint);
            }
        }

    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Forces onDraw to run again, which is where the visibility of the children and the circle
        // style are updated.
        invalidate();
    }

    public void setText(String text) {
        if (numberText != null) {
            numberText.setText(text);
        }
    }

    public void setTextBg(int color) {
        if (numberText != null) {
            numberText.setBackgroundColor(color);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halving then a 2 dp inset keeps the 1 dp stroke inside the bounds: w = 48 px at
        // density 3 gives 24 - 6 = 18 px.
        radius = w / 2 - 2 * dipToPx(1);
        // Clears the old circle so a resize does not leave a second outline on the path.
        circlePath.reset();
        circlePath.addCircle(w / 2, h / 2, radius, Path.Direction.CCW);
    }

    /**
     * 0 checkicon
     * other number
     *
     * @param type
     */
    public void setType(int type) {
        // No redraw is requested here, so the change appears only when something else invalidates
        // the view.
        this.type = type;
    }
}
