/*
 * Shows a one-time guide popup under an anchor view, keeping the shown flag in AppPreferences with
 * the guide text as key. The popup is centered on the anchor and shifted by the given offsets. If
 * the anchor is not yet in a window, the popup appears once the anchor attaches.
 */
package com.bilibili.bbq.editor.utils;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bilibili.base.AppPreferences;

public class GuidePopup {

    @SuppressLint("InflateParams")
    public static PopupWindow showGuide(Context context, View anchor, int orientation, String guideDesc,
                                        boolean shouldShowRepeateLy, int offsetX, int offsetY, int offsetViewWidth) {
        // Returns null without showing anything when the context is null, belongs to a finishing
        // or destroyed Activity, or the guide was shown before and repeats are off; otherwise it
        // returns the popup, which may not be visible yet.
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            boolean interuptTopResumedActivity = !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
            if (!interuptTopResumedActivity) {
                return null;
            }
        }
        // Once the key is true, this guide is not shown again unless shouldShowRepeateLy is set.
        if (!shouldShowRepeateLy && AppPreferences.getInstance(context).getBoolean(guideDesc, false)) {
            return null;
        }
        //设置guideDesc，以后不再显示
        AppPreferences.getInstance(context).putBoolean(guideDesc, true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.bili_app_pop_guide, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View finalComputeView = contentView.findViewById(R.id.ll_guide_root);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // measure(0, 0) uses unspecified specs, so the content's natural width is known before
        // display and can be used for the centering offset.
        finalComputeView.measure(0, 0);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        if (anchor.getWindowToken() != null) {
            // x offset is minus half the width difference, moved left by offsetX: a 200 px popup
            // under a 100 px anchor starts 50 px left of it before offsetX applies.
            popupWindow.showAsDropDown(anchor, -(finalComputeView.getMeasuredWidth() - anchor.getMeasuredWidth()) / 2 - offsetX, offsetY);
        } else {
            anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (v.getWindowToken() != null) {
                        popupWindow.showAsDropDown(anchor, -(finalComputeView.getMeasuredWidth() - anchor.getMeasuredWidth()) / 2 - offsetX, offsetY);
                        // Removed after the first showing so a later reattach doesn't show the
                        // popup again.
                        v.removeOnAttachStateChangeListener(this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }

        // Marks the guide shown again on dismiss, including after a repeated showing.
        popupWindow.setOnDismissListener(() -> setGuideShown(context, guideDesc));
        return popupWindow;
    }

    private static void setGuideShown(Context context, String guideDesc) {
        AppPreferences.getInstance(context).putBoolean(guideDesc, true);
    }
}
