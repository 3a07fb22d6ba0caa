/*
 * Setters that write follow state, durations, relative times and counts into text views; the
 * View-typed setters do nothing when the view is not a TextView.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.bbq.utils.misc.CountFormatter;

public final class TextViewBinder {
    public static void setRelationState(View view, int relationState) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Only bit 0 of relationState decides the activated state: 3 activates, 2 does not.
            if ((relationState & 1) == 0) {
                textView.setActivated(false);
            } else {
                textView.setActivated(true);
            }
            textView.setText(RelationHelper.getFollowText(textView.getContext(), relationState));
        }
    }

    public static void setDurationText(View view, long duration) {
        // The duration is divided by 1000 before formatting, so 65000 becomes 65, dropping any
        // remainder.
        if (view instanceof TextView) {
            ((TextView) view).setText(TimeFormatter.formatDuration(duration / 1000));
        }
    }

    /**
     * time is a timestamp in seconds, shown relative to now ("刚刚", "5分钟前", "昨天" ...).
     */
    public static void setTime(TextView view, long time) {
        view.setText(CountFormatter.formatRelative(time));
    }

    public static void setCount(View view, int count) {
        if (view instanceof TextView) {
            ((TextView) view).setText(CountFormatter.formatCount(count));
        }
    }
}
