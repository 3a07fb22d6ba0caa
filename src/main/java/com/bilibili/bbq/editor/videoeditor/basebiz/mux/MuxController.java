/*
 * Builds a video timeline from a MuxInfo through a fixed chain of stage objects from
 * MuxComponentCache, then has the engine compile it into dstMediaPath and reports start, progress,
 * success or failure through a MuxerRegistry that posts to the main thread. A caller gets the
 * single instance, calls prepare to set the MuxInfo and load the stage cache, registers listeners,
 * then calls start, which runs startReal after a delay. The public flags processing, compileError,
 * preCompileError, muxSucceeded and canceled are shared by the build, the engine callbacks, cancel
 * and registerListener, which re-reports a finished run's outcome when a listener registers.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.mux;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.common.VideoEngine;
import app.common.VideoEngineBase;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EmptyActionUtil;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoResolutionUtil;
import com.bilibili.bbq.utils.misc.PropertieUtils;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;

import tv.danmaku.android.log.BLog;

public class MuxController {

    private static final String TAG = "d";
    /**
     * The singleton keeps only the application context taken in the constructor, not the context
     * passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private static MuxController instance;
    /**
     * True from start until a build failure, a compile callback or cancel clears it; start uses it
     * to refuse a second run and registerListener uses it to decide whether to re-report an
     * outcome.
     */
    public boolean processing = false;
    public boolean compileError;
    /**
     * Set by onTimelineReleased when the run was not canceled, and kept across runs until prepare
     * is called with resetPreError; while it is true the next compile uses the software encoder.
     */
    public boolean preCompileError;
    public boolean muxSucceeded;
    /**
     * Once set, progress is no longer forwarded and the compile callbacks skip success and error
     * reporting; startReal resets it for the next run.
     */
    public boolean canceled;
    VideoEngine engine;
    MuxInfo muxInfo;
    MuxComponentCache stages;
    Context appContext;
    /**
     * One registry per controller; prepare with clearRegistry drops every listener from it.
     */
    private MuxerRegistry registry = MuxerRegistryFactory.createRegistry();

    /**
     * If the engine fails to initialize, engine and appContext stay null and every later startReal
     * fails at the engine check.
     */
    private MuxController(Context context) {
        if (!VideoEngine.initialize(context.getApplicationContext())) {
            return;
        }
        engine = VideoEngine.getInstance();
        appContext = context.getApplicationContext();

    }

    /**
     * Lazily creates the one controller; the context given on later calls is ignored.
     */
    public static synchronized MuxController getInstance(Context context) {
        if (instance == null) {
            instance = new MuxController(context);
        }
        return instance;
    }

    /**
     * Must be called before start, since startReal reads muxInfo and stages; returns this so the
     * call can be chained.
     */
    public MuxController prepare(MuxInfo muxInfo, boolean clearRegistry, boolean resetPreError) {
        if (clearRegistry) {
            registry.clear();
        }
        if (resetPreError) {
            preCompileError = false;
        }

        this.muxInfo = muxInfo;


        stages = MuxComponentCache.getInstance();
        return this;
    }

    /**
     * Runs each build stage in turn on the timeline and its first video track, stopping at the
     * first failure with processing cleared, compileError set and one onError queued; if every
     * stage passes it starts a compile whose outcome arrives through the timeline listener.
     */
    public void startReal() {
        BLog.e(TAG, "startReal start");
        processing = true;
        canceled = false;
        muxSucceeded = false;
        compileError = false;
        BLog.e(TAG, "muxInfo: " + JSON.toJSONString(muxInfo));

        stages.getFilter().handleSingle(muxInfo);
        BLog.e(TAG, "nvsStreamingContext: " + engine);
        if (engine == null) {
            processing = false;
            compileError = true;
            fail();
            return;
        }
        if (muxInfo == null || TextUtils.isEmpty(muxInfo.dstMediaPath)) {
            processing = false;
            compileError = true;
            fail();
            return;
        }
        BLog.e(TAG, "muxInfo.videoWidth" + muxInfo.videoWidth + " height:" + muxInfo.videoHeight);
        // The scheduler stage builds the timeline from the engine and muxInfo; a null result
        // counts as a build failure.
        NvsTimeline nvsTimeline = (NvsTimeline) stages.getScheduler().map(engine, muxInfo);
        BLog.e(TAG, "build timeline, nvsTimeline: " + nvsTimeline);
        if (nvsTimeline == null) {
            processing = false;
            compileError = true;
            fail();
            return;
        }
        // Every clip stage below works on this one track, so it must exist before any of them
        // runs.
        NvsVideoTrack nvsVideoTrack = nvsTimeline.appendVideoTrack();
        BLog.e(TAG, "append video track, nvsVideoTrack: " + nvsVideoTrack);
        if (nvsVideoTrack == null) {
            processing = false;
            compileError = true;
            fail();
            return;
        }


        // each build step returns 8 when it fails
        int buildOk = stages.getMonitor().execute(nvsVideoTrack, muxInfo);
        BLog.e(TAG, "set clip to video track, buildOk: " + buildOk);
        if (buildOk == 8) {
            processing = false;
            compileError = true;
            fail();
            return;
        }
        buildOk = stages.getMonitor().rollback(nvsVideoTrack, muxInfo);
        BLog.e(TAG, "set transform2dfx to video clips, buildOk: " + buildOk);
        if (buildOk == 8) {
            processing = false;
            compileError = true;
            fail();
            return;
        }

        // Its result is not checked, so this step cannot fail the build.
        stages.getMonitor().reset(nvsVideoTrack, muxInfo);


        buildOk = stages.getClock().compare(nvsTimeline, muxInfo);
        BLog.e(TAG, "set theme to timeline, buildOk: " + buildOk);
        if (buildOk == 8) {
            processing = false;
            compileError = true;
            fail();
            return;
        }


        buildOk = stages.getMuxer().compare(nvsVideoTrack, muxInfo);
        BLog.e(TAG, "set filter to video clip, buildOk: " + buildOk);
        if (buildOk == 8) {
            processing = false;
            compileError = true;
            fail();
            return;
        }


        buildOk = stages.getDemuxer().compare(nvsTimeline, muxInfo);
        BLog.e(TAG, "set filter to video clip, buildOk: " + buildOk);
        if (buildOk == 8) {
            processing = false;
            compileError = true;
            fail();
            return;
        }


        buildOk = stages.getDecoder().compare(engine, muxInfo, nvsVideoTrack, nvsTimeline);
        BLog.e(TAG, "set music to audiotrack, buildOk: " + buildOk);
        if (buildOk == 8) {
            processing = false;
            compileError = true;
            fail();
            return;
        }


        // The audio track is appended only here, after the music stage, and passed with the video
        // track to the record stage.
        NvsAudioTrack nvsAudioTrack = nvsTimeline.appendAudioTrack();
        buildOk = stages.getFilter().handle(muxInfo, nvsVideoTrack, nvsAudioTrack);
        BLog.e(TAG, "set record to timeline, buildOk: " + buildOk);
        if (buildOk == 8) {
            processing = false;
            compileError = true;
            fail();
            return;
        }


        buildOk = stages.getEncoder().compare(muxInfo, nvsTimeline);
        BLog.e(TAG, "set caption to timeline, buildOK: " + buildOk);
        if (buildOk == 8) {
            processing = false;
            compileError = true;
            fail();
            return;
        }
        buildOk = stages.getRenderer().compare(muxInfo, nvsTimeline);
        if (buildOk == 8) {
            processing = false;
            compileError = true;
            fail();
            return;
        }

        buildOk = stages.getSink().apply(muxInfo, nvsVideoTrack);
        if (buildOk == 8) {
            processing = false;
            compileError = true;
            fail();
            return;
        }


        // Runs only when both property checks pass; its result is only logged and does not change
        // the build.
        boolean buildBuiltin = false;
        if (PropertieUtils.isFeatureDisabled() && PropertieUtils.isUserProperties()) {
            buildBuiltin = stages.getMonitor().check(engine, muxInfo, nvsVideoTrack);
            BLog.e(TAG, "buildBuiltin:" + buildBuiltin);
        }


        BLog.e(TAG, "onMediaStart");
        // onStart is queued only after every build step has passed, so a failed build reports
        // failure with no start before it.
        registry.onStart();

        // Installed before compileTimeline so this run's callbacks are handled; the callbacks read
        // the controller's fields, not copies, so they see whatever muxInfo and flags hold when
        // they fire.
        engine.setTimelineListener(new VideoEngineBase.TimelineListener() {


            @Override
            public void onTimelineState(NvsTimeline nvsTimeline, int progress) {
                // Progress is forwarded only while neither an error nor a cancel has been flagged.
                BLog.e(TAG, "onCompileProgress: " + progress + " compileError: " + compileError + "，preCompileError=" + preCompileError);
                if (compileError) {
                    return;
                }
                if (canceled) {
                    return;
                }
                registry.onProgress(progress);

            }

            // Decides success from the output file: the path must be non-empty, the file must
            // exist and be longer than zero bytes, and compileError must be clear; any miss queues
            // onError and deletes whatever file was written, while a canceled run reports nothing.
            @Override
            public void onTimelineCreated(NvsTimeline timeline) {
                BLog.e(TAG, "onCompileFinished isCanceld: " + canceled);
                processing = false;
                clearMsResource();
                // removeVideoRecord is called for the destination path whenever recordInfoList is
                // non-empty, whether the run succeeded, failed or was canceled.
                if (muxInfo != null && muxInfo.recordInfoList != null && muxInfo.recordInfoList.size() > 0) {
                    VideoEditUtils.removeVideoRecord(appContext, muxInfo.dstMediaPath);
                }
                if (!canceled) {

                    boolean successs = true;
                    if (TextUtils.isEmpty(muxInfo.dstMediaPath)) {
                        successs = false;
                        BLog.e(TAG, "mux fail : muxInfo.dstMediaPath is empty");
                    } else {
                        File dst = new File(muxInfo.dstMediaPath);
                        if (!dst.exists()) {
                            successs = false;
                            BLog.e(TAG, "mux fail : file not exist");
                        } else {
                            if (dst.length() == 0L) {
                                successs = false;
                                BLog.e(TAG, "mux fail : file length=0");
                            }
                        }
                    }
                    if (compileError) {
                        successs = false;
                        BLog.e(TAG, "mux fail : compileError");
                    }
                    if (successs) {
                        muxSucceeded = true;
                        // The path is recorded as generated only after every check above has
                        // passed.
                        VideoEditUtils.addGenSuccessPath(appContext, muxInfo.dstMediaPath);

                        registry.onFinish(muxInfo.dstMediaPath, muxInfo);
                    } else {
                        compileError = true;
                        registry.onError("onCompileFailed");
                        if (!TextUtils.isEmpty(muxInfo.dstMediaPath)) {
                            File f = new File(muxInfo.dstMediaPath);
                            if (f.exists()) {
                                try {
                                    f.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }


                }
            }

            // Handled as a failed compile: unless canceled it sets compileError and
            // preCompileError, so the next run falls back to the software encoder, and queues
            // onError; the output file is deleted even when the run was canceled.
            @Override
            public void onTimelineReleased(NvsTimeline nvsTimeline) {
                processing = false;
                if (!canceled) {
                    compileError = true;
                    preCompileError = true;
                }
                EmptyActionUtil.doNothing(3);
                BLog.e(TAG, "onCompileFailed");
                clearMsResource();
                if (!canceled) {
                    registry.onError("onCompileFailed");
                }

                if (!TextUtils.isEmpty(muxInfo.dstMediaPath)) {
                    File f = new File(muxInfo.dstMediaPath);
                    if (f.exists()) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

        stages.getMonitor().verify(engine, muxInfo);
        // A nonzero level from the decoder check also forces the software encoder below.
        int resolutionLevel = VideoResolutionUtil.checkDecoderSupport(muxInfo.videoWidth, muxInfo.videoHeight);

        engine.getProperties();
        // fall back to the software encoder after a failed compile or when the hardware one does not fit
        boolean useSoftEncoder = false;
        // For example, a run after onTimelineReleased has preCompileError true and passes 1 as the
        // last compileTimeline argument, while a first run at level 0 passes 0.
        if (preCompileError || resolutionLevel != 0) {
            BLog.e(TAG, "soft encoder:" + resolutionLevel);
            useSoftEncoder = true;
        } else {
            BLog.e(TAG, "hardware encoder:" + resolutionLevel);
        }

        BLog.e(TAG, "build muxInfo: " + muxInfo.toString());
        engine.setCompileVideoHeight(muxInfo.videoHeight);
        // Compiles the whole timeline, from 0 to its duration, into dstMediaPath; the outcome is
        // reported through the listener above, not by this call's return value, which is unused.
        engine.compileTimeline(nvsTimeline, 0L, nvsTimeline.getDuration(), muxInfo.dstMediaPath, 256, 2, useSoftEncoder ? 1 : 0);
        BLog.e(TAG, "startReal end");

    }

    /**
     * Unmutes the engine and queues one onError for the listeners registered when it is
     * delivered.
     */
    public void fail() {
        clearMsResource();
        registry.onError("onCompileFailed");
    }

    /**
     * Reads the engine singleton rather than the field and unmutes only when it is non-null;
     * called at every end of a run, on success and on failure.
     */
    public void clearMsResource() {
        VideoEngine engine = VideoEngine.getInstance();
        BLog.e(TAG, "clearMSResouce: " + engine);
        if (engine != null) {
            engine.setMuted(false);
        }
    }


    /**
     * Re-reports a recorded success; called only from registerListener.
     */
    private void notifyFinished() {
        clearMsResource();
        registry.onFinish(muxInfo.dstMediaPath, muxInfo);
    }

    /**
     * Registering while no run is active re-reports the last outcome: a failed run queues onError
     * and a successful one onFinish, each delivered to every registered listener, not just the new
     * one. The flags stay set until the next startReal, so each later registration reports again.
     */
    public void registerListener(MuxListener listener) {
        registry.register(listener);
        if (!processing) {
            if (compileError) {
                fail();
            }
            if (muxSucceeded) {
                notifyFinished();
            }
        }
    }


    /**
     * Only flags the run; the compile callbacks check canceled to skip reporting, and processing
     * is cleared at once so start can begin a new run without waiting for a callback.
     */
    public void cancel() {
        BLog.e(TAG, "start cancel");
        canceled = true;
        if (engine != null) {
            engine.setWorkMode(2);
        }
        processing = false;
    }


    /**
     * Sets processing at once so a second call is ignored, then runs startReal on the main thread
     * through the registry's handler after 600 ms.
     */
    public void start() {
        BLog.e(TAG, "start isProcessing: " + processing);
        if (processing) {
            return;
        }
        processing = true;
        registry.handler.postDelayed(this::runStart, 600);
    }

    private void runStart() {
        startReal();
    }

    public void unregisterListener(MuxListener muxerListener) {
        registry.unregister(muxerListener);
        BLog.e("MuxerRegistry", "unRegistMuxerListener");
    }

    public boolean isProcessing() {
        return processing;
    }
}
