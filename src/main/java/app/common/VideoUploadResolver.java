/*
 * Handles the "videoupload" action using the "svid" and "status" query parameters. Status "-1"
 * shows a clickable toast that opens the draft page and marks the local task as failed, and status
 * "1" deletes the local task. Whenever a status is present, a package-local broadcast then carries
 * the status and svid to whatever listens for the draft red dot.
 */
package app.common;

import android.content.Context;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bilibili.lib.router.Router;

import java.util.Map;

public class VideoUploadResolver implements ActionResolver {
    String TAG = "VideoUploadResolver";
    @Override
    public void resolve(final Context context, Map<String, Object> extras, Map<String, String> queryParams) {
        Log.i(TAG, "extras = " + extras
                + " ;queryParams = " + queryParams);
        // Without a status parameter the call does nothing.
        if (queryParams != null && queryParams.containsKey("status")) {
            String status = queryParams.get("status");
            String svid = queryParams.get("svid");
            Log.e(TAG, "svid = " + svid + " ;status = " + status);
            if ("-1".equals(status)) {
                ClickableToast.show("抱歉，你的作品转码失败，请点击查看。", 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the clicked view's context; NEW_TASK lets the route open even when
                        // that context is not an activity.
                        Router.getGlobal()
                                .with(v.getContext())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .open("activity://bbq/draft");
                    }
                });
                if(!TextUtils.isEmpty(svid) && !TextUtils.isEmpty(status)){
                    DraftEntity task = UploadManager
                            .getInstance(context).getTask(Long.parseLong(svid));
                    task.status = -1;
                    UploadManager.getInstance(context).updateTask(task);
                }
            }else if("1".equals(status)){
                DraftEntity task = UploadManager
                        .getInstance(context).getTask(Long.parseLong(svid));
                UploadManager.getInstance(context).deleteTask(task);
            }
            // Runs for every status value. For example, status "0" with svid "42" shows no toast
            // and changes no task; it only broadcasts status 0 and svid 42. Non-numeric values
            // throw NumberFormatException, which ActionManager catches and logs.
            sendDraftStatus(context, Integer.parseInt(status), Long.valueOf(svid));
        }
    }

    private void sendDraftStatus(Context context, int status , long svid) {
        Intent intent = new Intent("bbq.broadcast.USER_DRAFT_REDDOT");
        intent.putExtra("status", status);
        intent.putExtra("svid", svid);
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
