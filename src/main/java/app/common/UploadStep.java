/*
 * Contract for one step of the chained upload. execute takes the params map and returns a string,
 * and setHandler supplies the Handler for progress messages.
 */
package app.common;

import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

public interface UploadStep{
    String execute(ConcurrentHashMap<String, String> params);
    void setHandler(Handler handler);
}
