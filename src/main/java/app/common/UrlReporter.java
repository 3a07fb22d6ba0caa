/*
 * Sends each distinct callback URL at most once per process. reportUrl ignores empty strings and
 * records a URL before sending, so a repeat is dropped even if sending failed. Non-"http" URLs are
 * recorded but never sent, and send errors are printed, not thrown.
 */
package app.common;

import android.text.TextUtils;

import com.bilibili.okretro.call.UrlRequest;

import java.util.ArrayList;
import java.util.List;

public class UrlReporter {
    private final List<String> reportedUrls;
    private static UrlReporter instance;

    private UrlReporter() {
        reportedUrls = new ArrayList<>();
    }

    public static synchronized UrlReporter getInstance() {
        if (instance == null) {
            instance = new UrlReporter();
        }
        return instance;
    }

    public void reportUrl(String eventUrl) {
        if (!TextUtils.isEmpty(eventUrl) && !reportedUrls.contains(eventUrl)) {
            reportedUrls.add(eventUrl);
            try {
                if (!TextUtils.isEmpty(eventUrl) && eventUrl.startsWith("http")) {
                    UrlRequest.create(eventUrl).send();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
