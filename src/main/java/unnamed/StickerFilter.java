/*
 * Keeps the state for one sticker effect and forwards sticker, parameter and transition calls to
 * STMobileStickerNative. stickerPath records whether a sticker is active. The constructor also
 * starts a worker HandlerThread and exposes its Handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.bilibili.mediasdk.api.BBHumanDetectModel;
import com.sensetime.stmobile.STMobileStickerNative;
import com.sensetime.stmobile.model.STCondition;
import com.sensetime.stmobile.model.STStickerInputParams;
import com.sensetime.stmobile.model.STTransParam;

import java.util.Arrays;



public final class StickerFilter {
    public Context context;

    // sticker member
    public STMobileStickerNative stickerNative;
    public StickerController2 controller;

    public BBHumanDetectModel.STStickerModel stickerModel;

    private HandlerThread workThread;
    public Handler workHandler;

    /**
     * Each STStickerInputParams gets its own copy of this array, so the static array itself is
     * never handed out.
     */
    private static final float[] DEFAULT_TRANSFORM = new float[] { 0, 0, 0, 1 };

    private int         inputMode = 0;
    boolean     mirrored = true;

    public STStickerInputParams inputParams;

    public String stickerPath;

    public volatile boolean modelLoaded;
    public volatile boolean initialized;

    public StickerController.StateCallback loadListener;
    
    public StickerFilter(Context ctx) {
        context = ctx;
        inputParams = new STStickerInputParams(Arrays.copyOf(DEFAULT_TRANSFORM, 4), mirrored, inputMode);
        stickerNative = new STMobileStickerNative();
        controller = new StickerController2(ctx);
        stickerPath = "";

        workThread = new HandlerThread("STStickerFilter");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        initialized = false;
    }

    public final void onParamChanged(int keyID, Object[] value) {
        // Only key 2 is handled. value must hold an Integer and then a Boolean, otherwise the
        // unboxing casts throw.
        if (keyID == 2) {
            final int param = (int) value[0];
            final boolean b = (boolean) value[1];
            stickerNative.setParamBool(param, 102, b);
        }
    }

    /**
     * The params are rebuilt rather than edited, reusing the current mirrored flag.
     */
    public final void setInputMode(int mode2D) {
        inputMode = mode2D;
        inputParams = new STStickerInputParams(Arrays.copyOf(DEFAULT_TRANSFORM, 4), mirrored, inputMode);
    }

    public final void pauseSticker() {
        // An empty path means no sticker is set, so the controller is not called.
        if (TextUtils.isEmpty(stickerPath))
            return;
        controller.pauseAudio();
    }

    public final void resumeSticker() {
        if (TextUtils.isEmpty(stickerPath))
            return;
        controller.resumeAudio();
    }

    public final int setSticker(String path) {
        // The path is stored before the native call and kept whatever code that call returns.
        stickerPath = path;
        return this.stickerNative.changeSticker(stickerPath);
    }

    public final void clearStickers() {
        stickerNative.removeAllStickers();
        this.stickerPath = "";
    }

    public final int removeSticker(int index) {
        // Every removal clears the recorded path, whichever index is removed.
        stickerPath = "";
        return stickerNative.removeSticker(index);
    }

    public final int addTransition(int type, int order, STCondition[] conditions, STTransParam[] trans, int[] depend) {
        return stickerNative.addModuleTransition(type, order, conditions, trans, depend);
    }

    public final int clearTransition(int type) {
        return stickerNative.clearModuleTransition(type);
    }
}
