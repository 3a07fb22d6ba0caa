/*
 * Runs a native recognition engine on one long-lived worker thread. Engine creation, recognition
 * and release are all queued on a single-thread executor, so they run one at a time in the order
 * they were submitted. createEngine checks the license and file paths, then calls the native
 * create, retrying once on -4. On success it records which model object was loaded and starts a
 * background statistics upload. recognize runs native recognition only if the caller's model
 * object is the recorded one, and releaseEngine clears that record, so a recognize must be
 * submitted after the createEngine for the same model.
 */
package versa.recognize;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.common.IntArrayPair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import versa.recognize.api.License;
import versa.recognize.utils.EngineConfig;
import versa.recognize.utils.IllegalRecognizeStateException;

/**
 * 引擎管理类，负责引擎的释放和创建和识别
 * 注意！！！
 * 识别请点对点去调用这个类的
 * {@link #recognize(float[], Object)}
 * 这个方法
 * <p>
 * 这个例子是先建立识别的线程池，
 * 然后保证引擎只能在这个单一的不断存活的线程中使用和释放
 * 确保识别推进流水线而不分叉
 */
public class EngineManager {

    /**
     * volatile together with the locked second check in getInstance makes sure every thread sees
     * one fully built instance.
     */
    private static volatile EngineManager instance;

    /**
     * Create, recognize and release tasks all queue here, so the engine is only touched from this
     * one thread and tasks follow submission order.
     */
    private ExecutorService executor;
    /**
     * The model object passed to the last successful createEngine. It is null before any success
     * and after a release, and it is set and read inside executor tasks.
     */
    private volatile Object currentModel;

    private EngineManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static EngineManager getInstance() {
        // The null check inside the lock stops two threads that both passed the outer check from
        // each building an instance.
        if (instance == null) {
            synchronized (EngineManager.class) {
                if (instance == null) {
                    instance = new EngineManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a fire-and-forget thread that reads or creates a device id from the first line of the
     * statistics file on external storage, then POSTs form-encoded device data and stored
     * averages. The file line has the form uuid:apiAvgTime:calAvgTime, as TimingStatistics writes
     * it. error is sent as firstTryError=1. IO and security failures are swallowed, so the caller
     * never learns the outcome.
     */
    private void uploadStatistics(final Context context, final EngineConfig config, final boolean error) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                File dir = Environment.getExternalStorageDirectory();
                File file = new File(dir, "GGstatistic");
                if (!file.exists()) {
                    try {
                        // If the file is missing and this call creates it, the thread ends without
                        // uploading, and an IOException ends it too. If createNewFile returns
                        // false, reading continues.
                        if (file.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        return;
                    }
                }
                BufferedReader br = null;
                String uuid = null;
                // -1 is sent for each average that the file does not hold.
                int apiAvgTime = -1;
                int calAvgTime = -1;
                StringBuilder appended = new StringBuilder();
                try {
                    br = new BufferedReader(new FileReader(file));
                    String line = br.readLine();
                    if (line != null) {
                        String[] s = line.split(":");
                        // "".split(":") gives one empty element, so an empty first line, or one
                        // starting with ':', gets a fresh UUID, which is also queued for writing.
                        if (s.length == 0 || s[0].equals("")) {
                            uuid = UUID.randomUUID().toString();
                            appended.append(uuid);
                        } else {
                            uuid = s[0];
                            //文件格式为 uuid:apiAvgTime:calAvgTime
                            if (s.length >= 3) {
                                try {
                                    apiAvgTime = Integer.parseInt(s[1]);
                                    calAvgTime = Integer.parseInt(s[2]);
                                } catch (NumberFormatException e) {
                                    // If s[1] parsed but s[2] did not, apiAvgTime keeps its value,
                                    // so "id:12:x" sends 12 and -1. If s[1] fails, both stay -1.
                                    calAvgTime = -1;
                                }
                            }
                        }
                    } else {
                        // readLine returns null on an empty file, so a new id is made here.
                        uuid = UUID.randomUUID().toString();
                        appended.append(uuid);
                    }
                } catch (IOException e) {
                    uuid = UUID.randomUUID().toString();
                    appended.append(uuid);
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // appended holds only a newly made id. FileWriter truncates, so the file becomes
                // just that id, while an existing id leaves the file untouched.
                if (appended.length() > 0) {
                    try (FileWriter fw = new FileWriter(file)) {
                        fw.write(appended.toString());
                        fw.flush();
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://statistics.vendor.example/app/android/sdk");
                    connection = (HttpURLConnection) url.openConnection();
                    // Three-second connect and read limits stop this thread from blocking for long
                    // on a slow network.
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "close");
                    //这是form提交的header,回传json的话要修改
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));
                    // Text values are URL-encoded as UTF-8, while the numeric fields are appended
                    // raw.
                    bw.write("deviceId=" + URLEncoder.encode(uuid, "UTF-8"));
                    bw.write("&pkgName=" + URLEncoder.encode(context.getPackageName(), "UTF-8"));
                    bw.write("&device=" + URLEncoder.encode(config.getDevice(), "UTF-8"));
                    String modelPath = config.getVaFilePath();
                    // Only the file name of the model path is sent, and the field is left out when
                    // the path is null, as cpuName is below.
                    if (modelPath != null) {
                        File f = new File(modelPath);
                        String modelName = f.getName();
                        bw.write("&model=" + URLEncoder.encode(modelName, "UTF-8"));
                    }
                    bw.write("&mobileType=" + URLEncoder.encode(Build.PRODUCT, "UTF-8"));
                    bw.write("&osVersion=" + Build.VERSION.SDK_INT);
                    bw.write("&sdkVersion=5");
                    String cpuName = config.getCpuName();
                    if (cpuName != null) {
                        bw.write("&cpuName=" + URLEncoder.encode(cpuName, "UTF-8"));
                    }
                    bw.write("&hardware=" + URLEncoder.encode(Build.HARDWARE, "UTF-8"));
                    bw.write("&firstTryError=" + (error ? 1 : 0));
                    bw.write("&apiAvgTime=" + apiAvgTime);
                    bw.write("&calAvgTime=" + calAvgTime);
                    bw.flush();
                    bw.close();
                    // Asking for the input stream waits for the server's response, whose body is
                    // closed unread.
                    connection.getInputStream().close();
                    os.close();
                    connection.disconnect();
                } catch (SecurityException | IOException e) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * 调用这个方法创建引擎
     * <p>
     * 调用creat我就去把model值记下来
     * 方便防止之后creat但是没有load model
     * 的尴尬
     *
     * @param config 引擎基础配置参数
     * @param model  载入的模型
     */
    public Future<Boolean> createEngine(final Context context, final EngineConfig config, final Object model) {
        // Runs on the engine thread. The Future is true only when the native create, or its retry,
        // returns 0. A missing license key, data file path or va file path returns false before
        // any native call.
        return executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                //开始创建的逻辑
                int ret = -1;
                if (License.licenseKey == null) {
                    Log.e("GreenScreenApi", "License is absent as createEngine");
                    return false;
                }
                if (config.getDataFilePath() == null) {
                    Log.e("GreenScreenApi", "dataFile is absent as createEngine");
                    return false;
                }
                if (config.getVaFilePath() == null) {
                    Log.e("GreenScreenApi", "vaFile is absent as createEngine");
                    return false;
                }
                try {
                    // If the native library cannot be linked, the error is printed and ret stays
                    // -1, which reaches the default branch below like any unlisted code.
                    ret = JniMethods.createEngine(context, config.getFirstEngineArg(), config.getSecondEngineArg(),
                            config.getThirdEngineArg(), config.getFourthEngineArg(), config.getVaFilePath(),
                            config.getDataFilePath(), config.getDevice(), config.getLastEngineArg(), License.licenseKey);
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
                Log.i("GreenScreenApi", "versanetCreateEngine result = " + ret);
                switch (ret) {
                    case -2:
                        Log.e("GreenScreenApi", "CreateEngine Authentication Failed");
                        break;
                    case -3:
                        Log.e("GreenScreenApi", "CreateEngine Authentication Overdue");
                        break;
                    // For -4 the model config is reset and the native create is retried once with
                    // arguments read again from config. A retry result of 0 uploads with
                    // error=true, and any other result is only logged.
                    case -4:
                        Log.e("recognizeFrame", "CreateEngine CONV2D_FILTER Error");
                        config.resetModel();
                        //再创建一次模型
                        try {
                            ret = JniMethods.createEngine(context, config.getFirstEngineArg(), config.getSecondEngineArg(),
                                    config.getThirdEngineArg(), config.getFourthEngineArg(), config.getVaFilePath(),
                                    config.getDataFilePath(), config.getDevice(), config.getLastEngineArg(), License.licenseKey);
                        } catch (UnsatisfiedLinkError e) {
                            e.printStackTrace();
                        }
                        Log.i("GreenScreenApi", "versanetCreateEngine result = " + ret);
                        if (ret == -2) {
                            Log.e("GreenScreenApi", "CreateEngine Authentication Failed");
                        } else if (ret == -3) {
                            Log.e("GreenScreenApi", "CreateEngine Authentication Overdue");
                        } else if (ret == -5) {
                            Log.e("GreenScreenApi", "Model is not integrated");
                        } else if (ret == -6) {
                            Log.e("GreenScreenApi", "license is not integrated");
                        } else if (ret == 0) {
                            uploadStatistics(context, config, true);
                        }
                        break;
                    case -5:
                        Log.e("GreenScreenApi", "Model is not integrated");
                        break;
                    case -6:
                        Log.e("GreenScreenApi", "license is not integrated");
                        break;
                    // Handles 0 and every unlisted code, including -1, by uploading with
                    // error=false.
                    default:
                        uploadStatistics(context, config, false);
                        break;
                }
                // When the -4 branch ran, ret here is the retry's result.
                if (ret == 0) {
                    // Only success records the model, and a failed create leaves the earlier value
                    // in place.
                    EngineManager.this.currentModel = model;
                    int[] outShape = new int[4];
                    // The buffer is inputWidth*inputHeight*3 zero floats, so 256x256 gives 196608.
                    // Outputs are discarded, and link errors are only printed, leaving the true
                    // result unchanged.
                    float[] emptyData = new float[config.getInputWidth() * config.getInputHeight() * 3];
                    //run two recognitions on an empty frame after creation
                    try {
                        JniMethods.versaRecognize(emptyData, outShape, "0");
                        JniMethods.versaRecognize(emptyData, outShape, "0");
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }
                }
                return ret == 0;
            }
        });
    }

    /**
     * 在引擎线程中进行识别
     *
     * @param floats 数据的float数组
     * @param model  期望已载入的模型
     * @return 识别结果
     */
    public FutureTask<IntArrayPair> recognize(final float[] floats, final Object model) {
        // The caller gets this FutureTask, and its get() rethrows IllegalRecognizeStateException
        // wrapped in an ExecutionException.
        FutureTask<IntArrayPair> futureTask = new FutureTask<>(new Callable<IntArrayPair>() {
            @Override
            public IntArrayPair call() throws IllegalRecognizeStateException {
                // The check compares references, so the caller must pass the very object given to
                // createEngine. Because this runs after earlier tasks, a create submitted before
                // it has already finished.
                if (model != currentModel) {
                    //有错误处理
                    if (currentModel != null) {
                        throw new IllegalRecognizeStateException("have u loaded the corresponding model？ or other alternative model is loaded？");
                    }
                    throw new IllegalRecognizeStateException("have u loaded the corresponding model？");
                }
                int[] shape = new int[4];
                // The native call fills shape, which is returned alongside the result, and a null
                // result counts as an error. An UnsatisfiedLinkError is not caught here, so it
                // surfaces through the FutureTask.
                int[] res = JniMethods.versaRecognize(floats, shape, "0");
                if (res == null) {
                    //有错误处理
                    throw new IllegalRecognizeStateException("have u loaded model engine?");
                }
                return new IntArrayPair(res, shape);
            }
        });
        // The Future that submit returns is ignored, and the result is carried by futureTask
        // itself.
        executor.submit(futureTask);
        return futureTask;
    }

    /**
     * 释放引擎
     */
    public void releaseEngine() {
        // Queued behind any pending recognitions, so they finish first. currentModel is cleared
        // whatever code the native release returns, unless it throws a link error, and later
        // recognize calls with the old model then throw.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                int ret = -1;
                try {
                    ret = JniMethods.releaseEngine();
                    currentModel = null;
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
                Log.i("GreenScreenApi", "releaseEngine result = " + ret);
            }
        });
    }

}
