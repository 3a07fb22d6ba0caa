/*
 * Callback contract for a panel view: an isShowing check, follow results reported with a message
 * or an error code, and interactive video info.
 */
package app.common;

import com.bilibili.bbq.jplayer.bean.BBQVideoInteractiveInfoBean;

public interface PanelCallbacks {

    interface Callback {

        boolean isShowing();

        void onFollowResult(boolean uiFollowing, boolean isSuccess, String message);

        void onFollowResultCode(boolean uiFollowing, boolean isSuccess, int errorCode);

        void onInteractiveInfo(BBQVideoInteractiveInfoBean interactiveInfoBean);

    }
}
