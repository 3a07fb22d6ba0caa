/*
 * Runs once on the human helper's handler thread to create the human-action native instance and
 * then attach four sub-models. Each step is reported to the model's load listener when one is set.
 * The base instance reports as index 0, and the hand, face-extra, eyeball-contour and
 * avatar-helper models as 1 to 4; onError carries the native return code as a string. Sub-model
 * failures are reported but do not stop the sequence. Only a failed base creation skips everything
 * else and leaves ready false.
 */
package unnamed;

import tv.danmaku.android.log.BLog;

public final class HumanModelLoader implements Runnable {
    final HumanActionDetectHelper helper;

    public HumanModelLoader(HumanActionDetectHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        synchronized (this) {
            // Precondition: humanDetectModel is non-null, and init posts this loader only in that
            // case.
            int hrt = helper.humanActionNative.createInstance(helper.humanDetectModel.STHumanActionPath, helper.configCode);

            BLog.i("HumanActionDetectHelper", "the result for createInstance for human_action is " + String.valueOf(hrt));
            if (hrt == 0) {
                if (helper.humanDetectModel.getModelLoadListener() != null) {
                    helper.humanDetectModel.getModelLoadListener().onSuccess(0);
                }
                int hrt3 = helper.humanActionNative.addSubModel(helper.humanDetectModel.STHandModelPath);
                BLog.i("HumanActionDetectHelper", "add hand model result: " + String.valueOf(hrt3));
                if (hrt3 == 0) {
                    if (helper.humanDetectModel.getModelLoadListener() != null) {
                        helper.humanDetectModel.getModelLoadListener().onSuccess(1);
                    }
                } else if (helper.humanDetectModel.getModelLoadListener() != null) {
                    helper.humanDetectModel.getModelLoadListener().onError(1, String.valueOf(hrt3));
                }
                // These two parameters are set after the hand model attempt and before the
                // remaining sub-models, whatever the hand result was.
                float threshold = 0.35f;
                helper.humanActionNative.setParam(2, threshold);
                helper.humanActionNative.setParam(3, 3.0f);
                int hrt4 = helper.humanActionNative.addSubModel(helper.humanDetectModel.STFaceExtraModelPath);
                BLog.i("HumanActionDetectHelper", "add face extra model result: " + String.valueOf(hrt4));
                if (hrt4 == 0) {
                    if (helper.humanDetectModel.getModelLoadListener() != null) {
                        helper.humanDetectModel.getModelLoadListener().onSuccess(2);
                    }
                } else if (helper.humanDetectModel.getModelLoadListener() != null) {
                    helper.humanDetectModel.getModelLoadListener().onError(2, String.valueOf(hrt4));
                }
                int hrt5 = helper.humanActionNative.addSubModel(helper.humanDetectModel.STEyeballContourModelPath);
                BLog.i("HumanActionDetectHelper", "add eyeball contour model result: " + String.valueOf(hrt5));
                if (hrt5 == 0) {
                    if (helper.humanDetectModel.getModelLoadListener() != null) {
                        helper.humanDetectModel.getModelLoadListener().onSuccess(3);
                    }
                } else if (helper.humanDetectModel.getModelLoadListener() != null) {
                    helper.humanDetectModel.getModelLoadListener().onError(3, String.valueOf(hrt5));
                }
                int hrt6 = helper.humanActionNative.addSubModel(helper.humanDetectModel.STAvatarHelperModelPath);
                BLog.i("HumanActionDetectHelper", "add avatar help model result: " + String.valueOf(hrt6));
                if (hrt6 == 0) {
                    if (helper.humanDetectModel.getModelLoadListener() != null) {
                        helper.humanDetectModel.getModelLoadListener().onSuccess(4);
                    }
                } else if (helper.humanDetectModel.getModelLoadListener() != null) {
                    helper.humanDetectModel.getModelLoadListener().onError(4, String.valueOf(hrt6));
                }
                // ready is set only here, after every sub-model attempt, which opens the helper's
                // handler to add and remove requests.
                helper.ready = true;
            } else if (helper.humanDetectModel.getModelLoadListener() != null) {
                // With no listener a failed creation is silent apart from the log line above.
                helper.humanDetectModel.getModelLoadListener().onError(0, String.valueOf(hrt));
            }
        }
    }
}
