package app.common;

import android.view.View;

import com.bilibili.bbq.statistics.track.TrackEvent;

/**
 * 设置曝光跟踪
 */
public class ExposeTracker {

    /**
     * 设置曝光事件
     *
     * @param view       设置曝光监听的 view
     * @param trackEvent 曝光事件
     */
    public static void setExposeInfo(View view, TrackEvent trackEvent) {
        // A null view or event leaves any earlier tag in place.
        if (view != null && trackEvent != null) {
            view.setTag(R.id.statistics_expose_info, trackEvent);
        }
    }


    /**
     * 获取曝光事件
     *
     * @param view 设置了曝光监听的 view
     * @return 曝光事件
     */
    static TrackEvent getExposeInfo(View view) {
        if (view != null) {
            // A keyed tag leaves the view's plain tag free.
            Object object = view.getTag(R.id.statistics_expose_info);
            // instanceof also rejects null, so a missing or foreign tag yields null.
            if (object instanceof TrackEvent) {
                return (TrackEvent) object;
            }
        }
        return null;
    }

}
