/*
 * Owns the human-action native detector and a handler thread that adds or removes sub-models on
 * request, keeping a bitmask of which ones are present. Requests arrive as message 1001 (add, with
 * an Object[] of origin name and path) or 1002 (remove, with an Integer config). Both are ignored
 * until the model loader sets ready. Both run under a lock on this helper, so release can destroy
 * the native instance without overlapping them. hasAnyFlag combines that mask with three flag
 * words set through the synchronized setters.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bilibili.mediasdk.api.BBHumanDetectModel;
import com.sensetime.stmobile.STMobileHumanActionNative;

import tv.danmaku.android.log.BLog;

public final class HumanActionDetectHelper {
    public STMobileHumanActionNative humanActionNative;
    public long configFlags;
    public long baseFlags;
    public long extraFlags;
    public long subModelMask;
    /**
     * Passed as the config argument when the loader creates the native instance.
     */
    int configCode;
    private boolean initialized;
    public BBHumanDetectModel.STHumanDetectModel humanDetectModel;
    public volatile boolean ready;
    public Handler handler;
    private HandlerThread thread;

    public HumanActionDetectHelper() {
        this.configFlags = 0L;
        this.baseFlags = 0L;
        this.extraFlags = 0L;
        this.subModelMask = 0L;
        this.configCode = 131568;
        this.humanActionNative = new STMobileHumanActionNative();
        this.initialized = true;
        this.humanDetectModel = null;
        this.ready = false;
        this.thread = new HandlerThread("SubModelManagerThread");
        this.thread.start();
        this.handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages handled before ready is true are dropped, not retried.
                // MediaEngineImpl.init posts the loader to this same looper, so messages queued
                // after it see ready already set if creation succeeded.
                if (ready) {
                    switch (msg.what) {
                        case 1001:
                            Object[] objs = (Object[]) msg.obj;
                            if (objs != null) {
                                String from = (String) objs[0];
                                String path = (String) objs[1];
                                // Same monitor that release holds while resetting and destroying
                                // the native instance.
                                synchronized (HumanActionDetectHelper.this) {
                                    int ret = humanActionNative.addSubModel(path);
                                    BLog.i("HumanActionDetectHelper", "add sub model result: " + ret);
                                    if (ret == 0) {
                                        // The bit set depends on which substring the origin name
                                        // contains, checked in this order, so a name matching
                                        // several sets only the first. A failed add sets nothing.
                                        if (from.contains("M_SenseME_Body_Fourteen")) {
                                            subModelMask |= 134217728;
                                            humanActionNative.setParam(9, 3f);
                                        } else if (from.contains("M_SenseME_Face_Extra")) {
                                            subModelMask |= 16777216;
                                        } else if (from.contains("M_SenseME_Iris")) {
                                            subModelMask |= 100663296;
                                        } else if (from.contains("M_SenseME_Hand")) {
                                            subModelMask |= 0x410000feff00L;
                                        } else if (from.contains("M_SenseME_Avatar_Help")) {
                                            subModelMask |= 140737488355328L;
                                        }
                                    }
                                }
                                return;
                            }
                            return;
                        case 1002:
                            int configRemove = ((Integer) msg.obj).intValue();
                            // A zero config is ignored. Each recognised config clears exactly the
                            // bits its add branch sets; e.g. 4096 ANDs with -134217729, which is
                            // ~134217728. The bits are cleared whatever the native removal
                            // returns, and an unknown config only logs.
                            if (configRemove != 0) {
                                synchronized (HumanActionDetectHelper.this) {
                                    BLog.i("HumanActionDetectHelper", "remove sub model result: " + humanActionNative.removeSubModelByConfig(configRemove));
                                    if (configRemove == 4096) {
                                        subModelMask &= -134217729;
                                    } else if (configRemove == 512) {
                                        subModelMask &= -16777217;
                                    } else if (configRemove == 2048) {
                                        subModelMask &= -100663297;
                                    } else if (configRemove == 128) {
                                        subModelMask &= ~0x410000feff00L;
                                    } else if (configRemove == 536870912) {
                                        subModelMask &= -140737488355329L;
                                    }
                                }
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        };
    }

    public boolean hasAnyFlag() {
        // Example: after setBaseFlag(true) alone, flags is 1 and the result is true; with all four
        // words zero the result is false.
        long flags = configFlags | subModelMask | baseFlags | extraFlags;
        return flags != 0;
    }

    public synchronized void setConfigFlags(long flags) {
        this.configFlags = flags;
    }

    public synchronized void setBaseFlag(boolean value) {
        if (value) {
            this.baseFlags |= 1;
        } else {
            // -2 is ~1, so only bit 0 is cleared.
            this.baseFlags &= -2;
        }
    }

    public synchronized void setExtraFlag(boolean value) {
        if (value) {
            this.extraFlags |= 16777216;
        } else {
            // -16777217 is ~16777216, clearing only the bit that setExtraFlag(true) sets.
            this.extraFlags &= -16777217;
        }
    }
}
