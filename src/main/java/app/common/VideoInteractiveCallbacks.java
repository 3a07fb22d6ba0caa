/*
 * Listener contract for interactive video data: receiving the info, receiving a selection result,
 * and reporting whether it is showing.
 */
package app.common;

import com.bilibili.bbq.jplayer.bean.BBQVideoInteractiveInfoBean;

public interface VideoInteractiveCallbacks {
    interface InteractiveListener {
        void onInteractiveInfo(BBQVideoInteractiveInfoBean interactiveInfo);

        void onInteractiveResult(boolean selected, boolean fromUser, String message);

        boolean isShowing();
    }
}
