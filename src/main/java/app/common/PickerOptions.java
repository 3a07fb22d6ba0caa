/*
 * Holds the settings for both the options picker and the time picker as public fields, which the
 * builders fill in and pass to the picker views. Field initialisers supply the defaults, and the
 * constructor's type argument chooses the layout.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bilibili.bbq.picker.wheel.view.WheelView;

import java.util.Calendar;

public class PickerOptions {

    // 类型为1时使用选项选择器布局，否则使用时间选择器布局
    public PickerOptions(int type) {
        // Field initialisers run before this body, so the layoutId set here stays unless
        // TimePickerBuilder.setLayoutId replaces it; OptionsPickerBuilder passes 1 and
        // TimePickerBuilder passes 2.
        if (type == 1) {
            layoutId = R.layout.pickerview_options;
        } else {
            layoutId = R.layout.pickerview_time;
        }
    }

    public String yearLabel;
    public String monthLabel;
    public String dayLabel;
    public String hourLabel;
    public String minuteLabel;
    public String secondLabel;
    public int yearOffset;
    public int monthOffset;
    public int dayOffset;
    public int hourOffset;
    public int minuteOffset;
    public int secondOffset;
    public ViewGroup decorView;
    public Context context;
    public String labelFirst;
    public String labelSecond;
    public String labelThird;
    public OnOptionsSelectListener listener;
    public boolean drawBackground;
    public OnDateSelectWithViewListener timeSelectListener;
    public OnDateSelectListener dateListener;
    public OnThreeIntSelectListener dateListenerThreeInt;
    public OnViewClickListener layoutListener;
    public String submitText;
    public String cancelText;
    public String titleText;
    public int optionsFirst;
    public int optionsSecond;
    public int optionsThird;
    public int offsetFirst;
    public int offsetSecond;
    public int offsetThird;
    public Calendar startDate;
    public Calendar rangeStart;
    public Calendar rangeEnd;
    public int startYear;
    public int endYear;
    /**
     * None of the three columns is cyclic unless a caller sets these flags.
     */
    public boolean cyclicFirst = false;
    public boolean cyclicSecond = false;
    public boolean cyclicThird = false;
    public boolean cancelable = false;
    /**
     * Six flags, one per column: by default the first three are on and the last three are off.
     * TimePickerBuilder.setCheckedFields replaces this array with the caller's own array.
     */
    public boolean[] checkedFields = {true, true, true, false, false, false};
    public boolean outsideTouch = false;
    public boolean isDialog = false;
    /**
     * AnimationUtils.getAnimationStyle maps only Gravity.BOTTOM to an animation, so with this
     * CENTER default it returns -1.
     */
    public int gravity = Gravity.CENTER;
    public int submitColor = -16417281;
    public int cancelColor = -16417281;
    public int titleColor = -16777216;
    public int bgColor = -1;
    public int titleBackgroundColor = -657931;
    public int textSize = 17;
    public int titleTextSize = 18;
    public int itemTextSizeSecond = 18;
    public int textColorOut = -5723992;
    public int bgColorCenter = -14013910;
    public int dividerColor = -2763307;
    public int backgroundColor = -1;
    public float lineSpacingMultiplier = 1.6F;
    public boolean isCenterLabel = true;
    public boolean isDialogMode = false;
    public Typeface typeface = Typeface.MONOSPACE;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    /**
     * Set in the constructor from its type argument, not by a field initialiser like the fields
     * above.
     */
    public int layoutId;

}
