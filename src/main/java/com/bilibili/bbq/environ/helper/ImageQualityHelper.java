/*
 * Decides whether images load in high quality. It combines a stored preference with the current
 * network type in three static fields. The outer class's static block registers a network listener
 * that recomputes the result on each change. The nested supplier reads the preference once, on
 * first use, and then returns the cached flag.
 */
package com.bilibili.bbq.environ.helper;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ForegroundTracker;
import app.common.NetworkMonitor;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;
import com.facebook.common.internal.Supplier;

public class ImageQualityHelper {

    private static int imageQuality;
    private static int networkState;
    private static boolean highQuality;

    static {
        NetworkMonitor.getInstance().addListener(new NetworkMonitor.Listener() {
            @Override
            public void onChanged(int state) {
                // Network updates with state 3 are dropped, so the last stored network state and
                // the current result stay in place.
                if (state == 3) {
                    return;
                }
                networkState = state;
                updateHighQuality();
            }
        });
    }

    // Preference 0 always uses high quality; preference 2 only while the network type is 1.
    private static void updateHighQuality() {
        highQuality = imageQuality == 0 || (imageQuality == 2 && networkState == 1);
    }

    public static class ImageQualitySupplier implements Supplier<Boolean> {
        private static boolean initialized;

        @Override
        public Boolean get() {
            return getHighQuality();
        }

        public Boolean getHighQuality() {
            // Loads only once. The flag is set before reading, so a missing context still counts
            // as loaded and leaves the preference at 0, which means high quality.
            if (!initialized) {
                loadPreference();
            }
            return highQuality;
        }

        private static void loadPreference() {
            initialized = true;
            Context context = ForegroundTracker.getAppContext();
            if (context != null) {
                SharedPreferences sp = PreferenceHelper.getDefaultPreferences(context);
                imageQuality = sp.getInt("pref_image_quality_key", 0);
            } else {
                imageQuality = 0;
            }
            networkState = NetworkMonitor.getInstance().getNetworkType();
            // For example, preference 2 with network type 1 gives true; the same preference with
            // network type 2 gives false until the listener reports a change.
            updateHighQuality();
        }
    }
}
