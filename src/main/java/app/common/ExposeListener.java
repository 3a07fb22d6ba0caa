/*
 * Sends the exposure TrackEvent that ExposeTracker stored on a RecyclerView child each time the
 * child is attached to the window; children without one are skipped, and detaching does nothing.
 */
package app.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.statistics.track.TrackEvent;

/**
 * 曝光监听器
 */
public class ExposeListener implements RecyclerView.OnChildAttachStateChangeListener {

    @Override
    public void onChildViewAttachedToWindow(View view) {
        trackExpose(view);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }

    private void trackExpose(View view) {
        TrackEvent trackEvent = ExposeTracker.getExposeInfo(view);
        if (trackEvent != null) {
            trackEvent.send();
        }
    }

}
