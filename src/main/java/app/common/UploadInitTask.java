/*
 * Runs as upload step 2. It asks the server for an upload id and bucket, then passes them with
 * auth, biz_id and urls to the next step. requestUploadId posts a JSON request to one of the
 * comma-separated urls for up to four attempts in total, switching url after failures. Network and
 * IO exceptions restart it through retry(), which shares the attempts counter and hands its result
 * back through retryResult. execute reports progress 2 on success, or the generic network error
 * when nothing more specific was sent.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

public class UploadInitTask extends UploadTask {

    private volatile Context context;
    private volatile ConcurrentHashMap<String, String> params;
    private volatile Call call;

    private volatile boolean succeeded = false;
    private volatile boolean retryable = false;
    private volatile boolean reported = false;
    private volatile int attempts;
    private volatile ConcurrentHashMap<String, String> retryResult;

    public UploadInitTask(UploadStep nextStep, Context context) {
        super(nextStep);
        this.stepIndex=2;
        this.context=context;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
        // Passes the handler on so that step 3, and through it step 4, report to the same Handler.
        this.nextStep.setHandler(handler);
    }

    @Override
    public synchronized String execute(ConcurrentHashMap<String, String> params){
        this.params=params;
        BLog.d("StepTwoTask","----start----"+this);
        reported=false;
        // Resets the per-run error flag and the four-attempt budget that requestUploadId and
        // retry() share.
        attempts=0;
        ConcurrentHashMap<String, String> result = requestUploadId(params);
        BLog.d("StepTwoTask","----result----"+result);
        if(result!=null){
            succeeded=true;
            UploadProgress.send(handler,2);
            // Returns whatever the rest of the chain returns; with step 4 as the last step, that
            // is null.
            return nextStep.execute(result);
        }else{
            if(!reported){
                UploadProgress.send(handler,12,"网络错误，上传中断");
            }
            return null;
        }
    }

    private ConcurrentHashMap<String, String> requestUploadId(ConcurrentHashMap<String, String> params) {
        synchronized (this) {
            retryable=false;
            retryResult=null;
            try {
                String urls = params.get("urls");
                String[] urlArr=null;
                if(!TextUtils.isEmpty(urls)){
                    urlArr = urls.split(",");
                }
                if(urlArr==null){
                    return null;
                }
                ConcurrentHashMap<String, String> model = new ConcurrentHashMap<String, String>();
                model.put("uploads", "");
                model.put("output", "json");
                // env is copied from the caller's params; uploads is sent with an empty value and
                // output is fixed to json.
                model.put("env",params.get("env"));
                Map<String, String> header = new HashMap<String, String>();
                header.put("X-Upos-Auth", params.get("auth"));
                String msg="";
                int retry=0;
                int code = 13;
                int urlIndex=0;
                String urlResult=null;
                // The attempts field is the loop counter, so a restart after an exception
                // continues the count instead of starting again. With urls "a,b", passes 0 and 1
                // use a and passes 2 and 3 use b, as long as every pass returns a response.
                for(;attempts<4;attempts++){//请求url的总次数
                    if(urlArr.length>0){
                        // switch to the next url after every two failed requests
                        if(retry%2==0 && (retry/2)>=1){
                            urlIndex=urlIndex+1;
                            urlIndex=urlIndex%urlArr.length;
                        }
                        urlResult = urlArr[urlIndex];
                    }
                    BLog.e("StepTwoTask","---urlResult ---"+urlResult );
                    call = ApiHttpClient.getInstance(context).postJson(urlResult, model, header);
                    Response response = call.execute();
                    retryable=false;
                    if (response != null && response.code() == 200) {
                        String body = response.body().string();
                        JSONObject json = new JSONObject(body);
                        int ok = json.getInt("OK");
                        if (ok == 1) {
                            ConcurrentHashMap<String, String> result = new ConcurrentHashMap<String, String>();
                            // upload_id and bucket come from the response JSON; a missing key
                            // throws and ends the run through the generic handler without a
                            // restart.
                            result.put("upload_id", json.getString("upload_id"));
                            result.put("bucket", json.getString("bucket"));
                            result.put("auth", params.get("auth"));
                            result.put("biz_id", params.get("biz_id"));
                            result.put("urls",params.get("urls"));
                            return result;
                        } else {
                            BLog.e("StepTwoTask","---server error---1----");
                            // Code 13 is reported on every pass where OK is not 1, and not only
                            // after the last one, while the loop keeps trying.
                            UploadProgress.send(handler,13,"上传失败，服务器错误");
                            retry=retry+1;
                        }
                    } else {
                        // A null response sets code 12 and a non-200 response sets code 13; the
                        // response is closed before the next attempt.
                        if(response==null){
                            BLog.e("StepTwoTask","---server error---2----");
                            code = 12;
                            msg = "网络错误，上传中断";
                        }else{
                            BLog.e("StepTwoTask","---net error---");
                            response.close();
                            code = 13;
                            msg = "上传失败，服务器错误";
                        }
                        retry=retry+1;
                    }
                }
                // After four failed passes, reports the code and message set by the last non-200
                // pass, or their initial values if none was set, and marks reported.
                UploadProgress.send(handler,code,msg);
                reported=true;
            }catch (ConnectException e){
                BLog.e("StepTwoTask","---ConnectException retry ---"+ e.getMessage());
                retry();
            }catch (UnknownHostException e){
                BLog.e("StepTwoTask","---UnknownHostException retry ---"+ e.getMessage());
                retry();
            }catch (SocketTimeoutException e){
                BLog.e("StepTwoTask","---SocketTimeoutException retry ---"+ e.getMessage());
                retry();
            }catch (IOException e){
                BLog.e("StepTwoTask", "----IOException exception--" + e.getMessage());
                retry();
            } catch (Exception e) {
                BLog.e("StepTwoTask","----exception--"+ e.getMessage());
            }
            return retryResult;
        }
    }

    /**
     * retryable is never set to true here, so every network or IO exception reruns requestUploadId
     * in full while any of the four attempts remain.
     */
    private void retry() {
        if (!retryable) {
            attempts++;
            if (attempts < 4) {
                retryResult = requestUploadId(params);
            }
        }
    }
}
