/*
 * Runs as upload step 3. It sends a local file as numbered parts of up to 4 MiB, posted as raw
 * bodies, and then passes the upload identifiers to the next step. execute calls uploadChunks,
 * which reads the file through a RandomAccessFile, picks a url from the comma-separated urls
 * param, and retries a failed part after a delay. Network and IO exceptions go through retry(),
 * which restarts uploadChunks from part 1 while the attempts counter allows; the nested result
 * comes back through the retryResult field. Errors are sent to the Handler through UploadProgress,
 * and reported records that a specific error was already sent.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

import tv.danmaku.android.log.BLog;

public class UploadChunkTask extends UploadTask {
    private volatile Context context;


    /**
     * Must be set through setFilePath before execute. A missing or zero-length file ends the run
     * with code 14.
     */
    private volatile String filePath;
    private volatile ConcurrentHashMap<String, String> params;

    /**
     * cancelled is reset to false at each entry to uploadChunks. While cancelled or paused is
     * true, a successful response does not advance pos, so the same part is sent again.
     */
    private volatile boolean cancelled;
    private volatile boolean paused;
    private volatile boolean finished;

    /**
     * Holds the Call of the part request made most recently.
     */
    private volatile Call call;
    private volatile boolean aborted = false;
    private volatile boolean retryable = false;
    /**
     * Result of a nested restart made by retry(). The outer uploadChunks returns it after a caught
     * exception, and each entry resets it to null.
     */
    private volatile ConcurrentHashMap<String, String> retryResult;
    /**
     * Set once a specific error has been sent, so execute does not add the generic network-error
     * report on top of it.
     */
    private volatile boolean reported = false;
    /**
     * Counts restarts within one execute. It is reset only in execute, not in uploadChunks, so
     * nested restarts share one budget.
     */
    private volatile int attempts;

    public UploadChunkTask(UploadStep nextStep, Context context) {
        super(nextStep);
        this.stepIndex=3;
        this.context=context;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void setHandler(Handler handler) {
        // Also gives the handler to nextStep, so the whole chain reports to one Handler; nextStep
        // must be non-null here.
        this.handler = handler;
        this.nextStep.setHandler(handler);
    }

    @Override
    public synchronized String execute(ConcurrentHashMap<String, String> params){
        this.params=params;
        BLog.e("StepThreeTask","----start----"+this);
        // Both are reset on every run so that an earlier run's flag or count does not suppress the
        // fallback report or shorten the retry budget.
        reported=false;
        attempts=0;
        ConcurrentHashMap<String, String> result = uploadChunks(params);
        BLog.e("StepThreeTask","----result----"+result);
        // On success it sends empty message 3, then hands the identifier map to the next step and
        // returns that step's result. A null result means the failure was already reported, or
        // gets the generic code 12 here.
        if(result!=null){
            finished=true;
            handler.sendEmptyMessage(3);
            return nextStep.execute(result);
        }else{
            if(!reported){
                UploadProgress.send(handler,12,"网络错误，上传中断");
            }
            return null;
        }
    }

    private ConcurrentHashMap<String, String> uploadChunks(ConcurrentHashMap<String, String> params) {
        // synchronized is reentrant, so the nested call from retry() re-enters the lock its caller
        // already holds.
        synchronized (this) {
            cancelled = false;
            retryable = false;
            retryResult = null;
            this.params = params;
            RandomAccessFile raf = null;
            try {
                File videoFile = new File(filePath);
                // Checked before any network call, so an absent or empty file fails at once with
                // its own message.
                if(!videoFile.exists()||videoFile.length()==0){
                    UploadProgress.send(handler,14,"上传失败，视频文件不存在");
                    reported=true;
                    return null;
                }
                String urls = params.get("urls");
                String[] urlArr=null;
                // A null or empty urls param gives null with nothing reported, which leads execute
                // to send code 12.
                if(!TextUtils.isEmpty(urls)){
                    urlArr = urls.split(",");
                }
                if(urlArr==null){
                    return null;
                }
                ConcurrentHashMap<String, String> postParams = new ConcurrentHashMap<String, String>();
                // The request fields are the uploadId and partNumber, plus the auth token sent as
                // the X-Upos-Auth header.
                postParams.put("uploadId", params.get("upload_id"));
                ConcurrentHashMap<String, String> keyvalues = new ConcurrentHashMap<String, String>();
                keyvalues.put("X-Upos-Auth", params.get("auth"));
                raf = new RandomAccessFile(filePath, "r");
                // Parts are 1024 * 4096 = 4,194,304 bytes. A smaller file shrinks the size to its
                // own length, so it goes up as a single part.
                long chunkSize = 1024 * 4096;
                if (raf.length() < chunkSize) {
                    chunkSize = raf.length();
                }

                // This buffer is reused for every full-size part; only the last, shorter part gets
                // its own buffer.
                byte[] bytes = new byte[(int)chunkSize];
                long pos = 0;
                int bytesRead = 0;

                int partNumber = 1;
                String urlResult = null;
                int failCount = 0;
                int urlIndex = 0;
                int chunkRetryTime=0;
                while (pos < raf.length()) {
                    if (raf.length() - pos >= chunkSize) {
                        bytesRead = FileChunkReader.readChunk(raf, pos, bytes);
                    } else {
                        // The tail part gets a buffer of exactly the remaining length, so the last
                        // body carries no stale bytes. For example, a 10 MiB file is sent as parts
                        // of 4, 4 and 2 MiB.
                        bytes = new byte[(int) (raf.length() - pos)];
                        raf.seek(pos);
                        bytesRead = raf.read(bytes);
                    }
                    if (bytesRead == -1) {
                        BLog.e("StepThreeTask", "----pos--break---");
                        break;
                    }


                    postParams.put("partNumber", String.valueOf(partNumber));
                    // failCount holds all failures for the file and is not cleared on success. The
                    // index moves whenever failCount is even and at least 2. With urls "a,b",
                    // failures 0 and 1 use a, and failCount 2 moves to b; the index moves again on
                    // each later pass made while failCount is still even and at least 2.
                    if(urlArr.length>0){
                        // switch to the next url after every two failed requests
                        if(failCount%2==0 && (failCount/2)>=1){
                            urlIndex=urlIndex+1;
                            urlIndex=urlIndex%urlArr.length;
                        }
                        urlResult = urlArr[urlIndex];
                    }
                    // A non-200 response leads to a retry of the same part, since pos and
                    // partNumber stay where they are.
                    call = ApiHttpClient.getInstance(this.context).postBytes(urlResult, postParams, keyvalues, bytes);
                    Response response = call.execute();
                    retryable=false;
                    BLog.d("StepThreeTask","---call--execute---");
                    if (response != null && response.code() == 200) {
                        if (!paused && !cancelled) {
                            BLog.d("StepThreeTask", "----分片partIndex---" + partNumber + "---succeess--分片大小--" + bytes.length);
                            pos += bytesRead;
                            partNumber += 1;
                            // Progress is the share of bytes acknowledged; for example, 4,194,304
                            // of 10,485,760 gives 40. The remaining byte count is sent along with
                            // it.
                            int percent = (int) (((float) pos / raf.length()) * 100);
                            UploadProgress.send(handler,percent,raf.length()-pos);
                            // Resetting here makes the chunk_retry limit apply to each part, not
                            // to the whole file.
                            chunkRetryTime=0;
                        }
                    } else {
                        // A null response gives up at once with code 12 and is not retried.
                        if (response == null) {
                            UploadProgress.send(handler,12,"网络错误，上传中断");
                            reported=true;
                            return null;
                        }
                        chunkRetryTime=chunkRetryTime+1;
                        // The run stops when the consecutive failures for this part reach
                        // chunk_retry, which defaults to 50, and code 13 is reported.
                        if(chunkRetryTime==DataHelper.parseIntOrDefault(this.params.get("chunk_retry"),50)){
                            UploadProgress.send(handler,13,"上传失败，服务器错误");
                            reported=true;
                            return null;
                        }
                        // Waits chunk_retry_delay seconds before the same part is sent again; the
                        // default of 5 gives 5000 ms. An InterruptedException here falls into the
                        // generic Exception handler.
                        Thread.sleep(DataHelper.parseLongOrDefault(this.params.get("chunk_retry_delay"),5L)*1000);
                        failCount=failCount+1;

                    }
                }
                raf.close();
                // The next step gets upload_id, biz_id, auth and urls copied from the incoming
                // params.
                ConcurrentHashMap<String, String> result = new ConcurrentHashMap<String, String>();
                result.put("upload_id", params.get("upload_id"));
                result.put("biz_id", params.get("biz_id"));
                result.put("auth", params.get("auth"));
                result.put("urls", params.get("urls"));
                return result;
            }catch (ConnectException e){
                BLog.e("StepThreeTask","---ConnectException retry ---"+ e.getMessage());
                closeQuietly(raf);
                retry();
            }catch (UnknownHostException e){
                BLog.e("StepThreeTask","---UnknownHostException retry ---"+ e.getMessage());
                closeQuietly(raf);
                retry();
            }catch (SocketTimeoutException e){
                BLog.e("StepThreeTask","---SocketTimeoutException retry ---"+ e.getMessage());
                closeQuietly(raf);
                retry();
            }catch (IOException e){
                BLog.e("StepThreeTask", "----IOException exception--" + e.getMessage());
                closeQuietly(raf);
                retry();
            } catch (Exception e) {
                BLog.e("StepThreeTask", "----exception--" + e.getMessage());
            } finally {
                // Runs after the closes in the catch blocks and after the close on success;
                // closing a RandomAccessFile that is already closed has no effect.
                closeQuietly(raf);
            }
            return retryResult;
        }
    }

    /**
     * After the delay, the upload restarts from the beginning of the file with part 1, because pos
     * starts again at 0. It restarts at most chunk_retry (default 50) times in all.
     */
    private void retry() {
        attempts++;
        // attempts is checked before the delay. Each restart is a nested call on the stack, so the
        // depth is bounded by chunk_retry.
        if (!retryable && attempts < DataHelper.parseIntOrDefault(this.params.get("chunk_retry"),50)) {
            try {
                Thread.sleep(DataHelper.parseLongOrDefault(this.params.get("chunk_retry_delay"),5L) * 1000);
            }catch (InterruptedException e){
                BLog.e("StepThreeTask","----retry-----exception--" + e.getMessage());
            }
            retryResult = uploadChunks(params);
        }

    }

    /**
     * Logs a close failure instead of throwing it, so cleanup in the catch and finally blocks
     * cannot replace the outcome already chosen.
     */
    private static void closeQuietly(RandomAccessFile raf) {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                BLog.e("StepThreeTask", "----close--exception--" + e.getMessage());
            }
        }
    }
}
