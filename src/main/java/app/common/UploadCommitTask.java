/*
 * Runs as upload step 4 and ends the chain. It posts a JSON commit for the upload id to one of the
 * comma-separated urls and reports completion to the Handler. requestCommit makes up to four
 * requests in total and switches url after failures. Every caught exception goes through retry(),
 * which calls requestCommit again; the attempts field is shared, so loop passes and restarts draw
 * on the same budget of four. Tracking events record each attempt, each failure, and on success
 * the elapsed time, file size and network type.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

public class UploadCommitTask extends UploadTask {

    /**
     * Saved from params so that retry() can tag its error event with the biz id.
     */
    private String bizId;

    private volatile Context context;
    private volatile ConcurrentHashMap<String, String> params;

    private volatile Call call;
    private volatile boolean stopped = false;
    private volatile boolean succeeded = false;
    private volatile boolean retryable = false;
    private volatile boolean reported = false;
    private volatile int attempts;
    private volatile ConcurrentHashMap<String, String> retryResult;

    /**
     * Set through setStartTime before execute; the success event reports the milliseconds elapsed
     * since this time. Left at 0, the reported time is the whole current epoch time.
     */
    private volatile long startTime;
    private volatile long fileSize;
    /**
     * The url of the request made most recently, used by retry() for its error event.
     */
    private String currentUrl;

    public UploadCommitTask(UploadStep nextStep, Context context) {
        super(nextStep);
        this.stepIndex=4;
        this.context=context;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public synchronized String execute(ConcurrentHashMap<String, String> params) {
        // Like the other steps, it resets the reported flag and the shared attempt budget before
        // each run.
        this.params=params;
        BLog.e("StepFourTask","---params-------"+params+this);
        reported=false;
        attempts=0;
        ConcurrentHashMap<String, String> result = requestCommit(params);
        BLog.e("StepFourTask","----result----"+result);
        // Unlike the earlier steps, it never calls nextStep and always returns null. On success it
        // sends progress 100 with 0 bytes left, then code 6 with "OK".
        if(result!=null){
            succeeded=true;
            UploadProgress.send(handler,100,0L);
            UploadProgress.send(handler, 6, "OK");
        }else if(!reported){
            UploadProgress.send(handler,12,"网络错误，上传中断");
        }
        return null;
    }

    private ConcurrentHashMap<String, String> requestCommit(ConcurrentHashMap<String, String> params) {
        synchronized (this) {
            retryable=false;
            retryResult=null;
            try {
                ConcurrentHashMap<String, String> model = new ConcurrentHashMap<String, String>();
                model.put("uploadId", params.get("upload_id"));
                model.put("biz_id", params.get("biz_id"));
                // profile and output are fixed values; the upload id, biz id and auth header come
                // from the previous step's map.
                model.put("profile","bbq/st-android");
                model.put("output","json");

                ConcurrentHashMap<String, String> keyvalues = new ConcurrentHashMap<String, String>();
                keyvalues.put("X-Upos-Auth", params.get("auth"));

                String urls = params.get("urls");
                String[] urlArr=null;
                bizId = params.get("biz_id");
                if(!TextUtils.isEmpty(urls)){
                    urlArr = urls.split(",");
                }
                if(urlArr==null){
                    return null;
                }
                String msg="";
                int code = 13;
                int retry=0;
                int urlIndex=0;
                String urlResult =null;
                // The loop variable is the attempts field, so passes used before an exception
                // count against the restart that follows. Rotation trace with urls "a,b": failures
                // 0 and 1 use a, failure 2 moves to b, and failure 3 stays on b.
                for(;attempts<4;attempts++){//最多总共请求url次数
                    if(urlArr!=null&&urlArr.length>0){
                        // switch to the next url after every two failed requests
                        if(retry%2==0 && (retry/2)>=1){
                            urlIndex=urlIndex+1;
                            urlIndex=urlIndex%urlArr.length;
                        }
                        urlResult = urlArr[urlIndex];
                    }
                    BLog.d("StepFourTask","---urlResult ---"+urlResult );
                    //埋点
                    new TrackEvent.Builder()
                            .setEventId("bbq.general-player.player.callback-times.click")
                            .setType(EventType.EVENT_TYPE_TRACK)
                            .putParam(urlResult, params.get("biz_id"))
                            .build()
                            .send();
                    this.currentUrl=urlResult;
                    // retryable is always false in this class, so every caught exception below
                    // goes back into requestCommit through retry() while attempts remain.
                    retryable=false;
                    call = ShortTimeoutHttpClient.getInstance(context).postJson(urlResult, model, keyvalues);
                    Response response = call.execute();
                    retryable=false;
                    if (response != null && response.code() == 200) {
                        // A 200 body must be JSON with an integer OK field. A missing field
                        // throws, and the generic handler then restarts through retry().
                        String body = response.body().string();
                        JSONObject json = new JSONObject(body);
                        int ok = json.getInt("OK");
                        if (ok == 1) {
                            //上传成功是埋点
                            long time = System.currentTimeMillis() - startTime;
                            new TrackEvent.Builder()
                                    .setEventId("bbq.post.upload.time.click")
                                    .setType(EventType.EVENT_TYPE_CLICK)
                                    .withArgs(bizId, fileSize, NetworkMonitor.getInstance().getNetworkType(), time)
                                    .build()
                                    .send();
                            ConcurrentHashMap<String, String> result = new ConcurrentHashMap<String, String>();
                            result.put("upload_id", params.get("upload_id"));
                            result.put("biz_id", params.get("biz_id"));
                            result.put("auth", params.get("auth"));
                            result.put("urls",params.get("urls"));
                            // Adds the url that accepted the commit to the identifiers; execute
                            // only checks that the result is non-null.
                            result.put("url",urlResult);
                            return result;
                        } else {
                            new TrackEvent.Builder()
                                    .setEventId("bbq.general-player.player.callback-errors.click")
                                    .setType(EventType.EVENT_TYPE_TRACK)
                                    .putParam(urlResult, params.get("biz_id"))
                                    .build()
                                    .send();
                            BLog.e("StepFourTask","---server error---1----");
                            // OK other than 1 counts as a server error with code 13. The loop goes
                            // on to the next attempt without waiting.
                            code=13;
                            msg = "上传失败，服务器错误";
                            retry=retry+1;
                        }
                    }else{
                        new TrackEvent.Builder()
                                .setEventId("bbq.general-player.player.callback-errors.click")
                                .setType(EventType.EVENT_TYPE_TRACK)
                                .putParam(urlResult, params.get("biz_id"))
                                .build()
                                .send();
                        // A non-200 response is closed to free the connection and counts as a
                        // server error, code 13. A null response counts as a network error, code
                        // 12.
                        if(response!=null){
                            BLog.e("StepFourTask","---server error---2----");
                            response.close();
                            code=13;
                            msg = "上传失败，服务器错误";
                        }else{
                            BLog.e("StepFourTask","---net error---");
                            code=12;
                            msg = "网络错误，上传中断";
                        }
                        retry=retry+1;
                    }
                }
                // Reached only when all four passes fail without an exception. It reports the code
                // and message of the last failure, and reported stops execute from adding the
                // generic one. retryResult is still null here.
                UploadProgress.send(handler,code,msg);
                reported=true;
            }catch (ConnectException e){
                BLog.e("StepFourTask","---ConnectException retry ---"+ e.getMessage());
                retry();
            }catch (UnknownHostException e){
                BLog.e("StepFourTask","---UnknownHostException retry ---"+ e.getMessage());
                retry();
            }catch (SocketTimeoutException e){
                BLog.e("StepFourTask","---SocketTimeoutException retry ---"+ e.getMessage());
                retry();
            }catch (IOException e){
                BLog.e("StepFourTask", "----IOException exception--" + e.getMessage());
                retry();
            } catch (Exception e) {
                BLog.e("StepFourTask","----exception--"+ e.getMessage());
                retry();
            }
            return retryResult;
        }
    }

    /**
     * Sends an error event for the url in use, then, while any of the four attempts remain,
     * restarts requestCommit with the saved params, beginning again from the first url.
     */
    private void retry(){
        if(!retryable){
            new TrackEvent.Builder()
                    .setEventId("bbq.general-player.player.callback-errors.click")
                    .setType(EventType.EVENT_TYPE_TRACK)
                    .putParam(currentUrl, bizId)
                    .build()
                    .send();
            attempts++;
            // An exception on the third pass, with attempts at 2, raises it to 3, so the restart
            // gets a single pass.
            if(attempts<4){
                retryResult=requestCommit(params);
            }
        }
    }
}
