/*
 * Draws a round selection badge: a FrameLayout that paints a circle path itself and stacks a
 * number TextView and a check ImageView over it. onSizeChanged builds the circle from the view's
 * size. onDraw uses type (0 for the check icon, anything else for the number) and checked to
 * choose which child is visible and whether the circle is filled with the checked colour or drawn
 * as a white outline. setChecked redraws at once, while setType only takes effect on the next
 * draw.
 */
package com.bilibili.bbq.editor.mediapicker.ui.widget;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


/**
 * desc :数字选择器控件
 */
public class CheckViewNumber extends FrameLayout {
    /**
     * Resolved once when the view is built and used as the fill in the checked state.
     */
    final int checkedColor = getResources().getColor(R.color.bbq_yellow);


    public CheckViewNumber(Context context) {
        this(context, null);
    }

    public CheckViewNumber(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CheckViewNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs during construction, so circlePath and paint exist before the first onSizeChanged
        // or onDraw uses them.
        setupViews(context);
    }

    private ImageView checkIcon;
    TextView numberText;
    Path circlePath;
    Paint paint;
    float radius;

    /**
     * Starts true, so a new badge draws as selected until setChecked(false) is called.
     */
    boolean checked = true;

    /**
     * Uses the system display metrics rather than the view's context. For example, at density 3,
     * 1.6dp becomes 4.8px.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float spToPx(float sp) {
        // scaledDensity also follows the user's font scale.
        return sp * Resources.getSystem().getDisplayMetrics().scaledDensity;
    }


    private void setupViews(Context context) {
        // ViewGroups skip onDraw by default. Without this line the circle would never be painted.
        setWillNotDraw(false);
        circlePath = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(dpToPx(1.6F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        numberText = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        numberText.setLayoutParams(params);
        numberText.setBackgroundColor(Color.TRANSPARENT);
        numberText.setGravity(Gravity.CENTER);
        // setTextSize already takes sp, so the converted value is read as sp again. With a
        // scaledDensity of 3, the text ends up at 15sp.
        numberText.setTextSize(spToPx(5));
        numberText.setText("1");
        numberText.setTypeface(null, Typeface.BOLD);
        numberText.setTextColor(Color.parseColor("#222222"));

        checkIcon = new ImageView(context);
        ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        checkIcon.setLayoutParams(iconParams);
        checkIcon.setBackgroundColor(Color.TRANSPARENT);
        checkIcon.setImageResource(R.drawable.bbq_editor_check_icon);
        addView(numberText);
        // Added last, so the icon sits above the number. Both fill the parent and are centred over
        // the circle.
        addView(checkIcon);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // type defaults to 0, so the badge shows the check icon unless setType is called with
        // another value.
        if (type == 0) {
            //勾选图标样式
            numberText.setVisibility(GONE);
            if (checked) {  //选中状态
                checkIcon.setVisibility(VISIBLE);

                // paint is shared between branches, so each branch sets both colour and style
                // before drawing.
                paint.setColor(checkedColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(circlePath, paint);
            } else {
                //未选中状态
                //绘制空心圆
                checkIcon.setVisibility(GONE);

                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(circlePath, paint);
            }
        } else {
            //数字
            checkIcon.setVisibility(GONE);

            if (checked) {  //选中状态
                numberText.setVisibility(VISIBLE);

                paint.setColor(checkedColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(circlePath, paint);
            } else {
                //未选中状态
                //绘制空心圆
                numberText.setVisibility(GONE);

                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(circlePath, paint);
                //绘制半透明白色填充
                paint.setColor(ContextCompat.getColor(getContext(), R.color.white_alpha30));
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(circlePath, paint);
            }
        }


    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Forces onDraw to run again, which is also where the child views' visibility gets
        // updated.
        invalidate();
    }

    public void setText(String text) {
        if (numberText != null) {
            numberText.setText(text);
        }
    }

    /**
     * The background belongs to the full-size TextView, which is drawn after onDraw and so covers
     * the circle.
     */
    public void setTextBg(int bg) {
        if (numberText != null) {
            numberText.setBackgroundColor(bg);
        }
    }


    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Insets by twice the 1.6dp stroke so the stroke stays inside the bounds. At width 60px
        // and density 3, radius = 30 - 9.6 = 20.4px. Only width is used, so on a non-square view
        // the circle fits horizontally.
        radius = width / 2 - dpToPx(1.6F) * 2;
        circlePath.reset();
        circlePath.addCircle(width / 2, height / 2, radius, Path.Direction.CCW);
    }

    private int type;

    public void setType(int type) {
        // No invalidate here, so a change shows only at the next draw, such as one triggered by
        // setChecked.
        this.type = type;
    }
}
