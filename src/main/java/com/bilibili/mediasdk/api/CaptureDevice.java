/*
 * Exposes camera controls to SDK users by forwarding calls to a CameraHelperWrapper and its open
 * camera. Most calls pass up to three guards in order: a non-null helper, helper.isReady(), and a
 * non-null helper.helper.camera. When a guard fails, setters do nothing and getters return a
 * fallback such as -1, 0, false or null instead of throwing. Changing the preview size is the one
 * multi-step operation: it notifies the helper's listeners around a full stop, resize and restart
 * of the camera. Capability queries are gathered into one CaptureDeviceCapability snapshot.
 */
package com.bilibili.mediasdk.api;

import android.graphics.Rect;

import java.util.List;

import unnamed.CameraHelperWrapper;
import unnamed.PipelineException;

public class CaptureDevice {

    /**
     * Set once by the package-private constructor. It may be null, which is why most methods test
     * it first.
     */
    private CameraHelperWrapper mHelper;

    /**
     * The accepted values for changePreviewSize; any value outside 0 to 2 is ignored without
     * notice.
     */
    public static final int PREVIEW_SIZE_LOW    = 0;
    public static final int PREVIEW_SIZE_MIDDLE = 1;
    public static final int PREVIEW_SIZE_HIGH   = 2;

    CaptureDevice(CameraHelperWrapper captureDevice) {
        this.mHelper = captureDevice;
    }

    /**
     * Requires a non-null helper, and stores the callback on it directly.
     */
    public void setCaptureDeviceCallback(CaptureDeviceCallback callback) {
        mHelper.callback = callback;
    }

    /**
     * 切换（前后）摄像头
     */
    public void switchCamera() {
        if (mHelper != null) {
            mHelper.switchCamera();
        }
    }


    /**
     * 切换（前后）摄像头
     */
    public void switchCamera(int cameraFacing) {
        // Switches only when the requested facing differs from the current one, and switchCamera()
        // toggles. So cameraFacing must use the helper's own encoding: with the current facing 0,
        // asking for 0 does nothing and asking for 1 switches once.
        if (mHelper != null && cameraFacing != mHelper.cameraFacing) {
            mHelper.switchCamera();
        }
    }

    /**
     * 改变摄像头预览大小
     */
    public void changePreviewSize(int size) {
        if (mHelper != null && size >= 0 && size <= 2) {
            // Listeners are told before anything is stopped, and again only after startCamera has
            // run. This lets them handle state tied to the old preview size on both sides of the
            // change.
            for (CameraHelperWrapper.Listener listener : mHelper.listeners) {
                listener.beforeChange();
            }

            // Camera and preview are stopped before the size changes. The new size is set while
            // stopped, and needsRestart is flagged before startCamera is called.
            mHelper.stopCamera();
            mHelper.stopPreview();

            mHelper.setPreviewSize(size);

            mHelper.needsRestart = true;
            mHelper.startCamera();

            for (CameraHelperWrapper.Listener listener : mHelper.listeners) {
                listener.afterChange();
            }
        }
    }

    /**
     * 获取系统中支持的摄像头数量
     */
    public int getCaptureDeviceCount() {
        // Returns -1 with no helper or no open camera. Otherwise the count comes from the platform
        // Camera API and covers every camera on the device, not just the open one.
        if (mHelper == null) {
            return -1;
        }

        if (mHelper.helper.camera == null) {
            return -1;
        }

        return android.hardware.Camera.getNumberOfCameras();
    }

    public boolean isCaptureDeviceBackFacing() {
        // Requires a non-null helper. Any facing value other than 1 is reported as back-facing.
        return mHelper.cameraFacing != 1;
    }

    /**
     * 获取预览视频大小
     */
    public BBMediaEngine.BBSize getCapturePreviewVideoSize() {
        // Requires a non-null helper, and builds a new BBSize from the helper's stored preview
        // width and height on each call.
        return new BBMediaEngine.BBSize(mHelper.previewWidth, mHelper.previewHeight);
    }

    /**
     * 开始自动聚焦
     */
    public void startAutoFocus() {
        // Sets the focus mode through the helper without checking isReady, unlike cancelAutoFocus
        // below.
        if (mHelper != null) {
            mHelper.setFocusMode("focus_mode_auto");
        }
    }

    /**
     * 取消自动聚焦
     */
    public void cancelAutoFocus() {
        // Does nothing unless the helper is ready and a camera is open.
        if (mHelper == null || !mHelper.isReady()) {
            return;
        }

        if (mHelper.helper.camera != null) {
            mHelper.helper.camera.cancelAutoFocus();
        }
    }

    /**
     * 开始连续聚焦
     */
    public void startContinuousFocus() {
        if (mHelper != null) {
            mHelper.setFocusMode("focus_mode_continue_video");
        }
    }

    /**
     * 设置自动曝光范围
     * @param rectPoint 自动曝光范围屏幕位置
     * @param aeTargetSize 自动曝光范围宽高
     */
    public void setAutoExposureRect(BBMediaEngine.BBPoint rectPoint, BBMediaEngine.BBSize aeTargetSize) {
        if (mHelper != null) {
            // rectPoint and aeTargetSize are read before the readiness check, so both must be
            // non-null whenever a helper exists. The helper's getFocusRect turns the screen point
            // and size into the Rect used as the metering area. Nothing is applied if the camera
            // is not ready.
            int x = rectPoint.x;
            int y = rectPoint.y;
            int width = aeTargetSize.width;
            int height = aeTargetSize.height;
            if (mHelper.isReady() && mHelper.helper.camera != null) {
                Rect rect = mHelper.helper.getFocusRect(x, y, width, height);
                mHelper.helper.camera.setMeteringArea(rect);
            }
        }

    }

    /**
     * 设置聚焦范围
     *
     * @param aeTargetRect 聚焦范围屏幕坐标
     * @param aeTargetSize 聚焦范围宽高
     */
    public void setFocusArea(BBMediaEngine.BBPoint aeTargetRect, BBMediaEngine.BBSize aeTargetSize) {
        if (mHelper != null) {
            // Same conversion as setAutoExposureRect, but the Rect is applied as the focus area
            // instead of the metering area.
            int x = aeTargetRect.x;
            int y = aeTargetRect.y;
            int width = aeTargetSize.width;
            int height = aeTargetSize.height;
            if (mHelper.isReady() && mHelper.helper.camera != null) {
                Rect rect = mHelper.helper.getFocusRect(x, y, width, height);
                mHelper.helper.camera.setFocusArea(rect);
            }
        }
    }

    /**
     * 设置变焦
     *
     * @param focusLens 镜头位置
     */
    public void setZoom(int focusLens) {
        // Passes focusLens unchanged to the camera. getCaptureDeviceCapability reports maxZoom and
        // zoomRatios for choosing a value.
        if (mHelper == null || !mHelper.isReady()) {
            return;
        }

        if (mHelper.helper.camera != null) {
            mHelper.helper.camera.setZoom(focusLens);
        }
    }

    /**
     * 获取变焦倍数
     * @return 变焦倍数
     */
    public int getZoom() {
        if (mHelper != null) {
            // Checks only for an open camera, not isReady. Returns 0 without a camera or when the
            // camera cannot be read, and -1 without a helper.
            try {
                return mHelper.helper.camera != null ? mHelper.helper.camera.getCurrentZoom() : 0;
            } catch (PipelineException e) {
                return 0;
            }
        } else {
            return -1;
        }
    }

    /**
     * 获取视频稳定是否开启
     */
    public boolean getVideoStabilization() {
        // Reports false both when stabilization is off and when the camera is unavailable.
        if (mHelper != null && mHelper.isReady()) {
            return mHelper.helper.camera != null ? mHelper.helper.camera.getVideoStabilization() : false;
        } else {
            return false;
        }
    }

    /**
     * 设置视频稳定
     *
     * @param enable 是否开启视频稳定
     */
    public void setVideoStabilization(boolean enable) {
        if (mHelper != null && mHelper.isReady()) {
            if (mHelper.helper.camera != null) {
                mHelper.helper.camera.setVideoStabilization(enable);
            }
        }
    }

    /**
     * 设置曝光补偿
     *
     * @param exposure 曝光级别
     */
    public void setExposureCompensation(int exposure) {
        if (mHelper == null || !mHelper.isReady()) {
            return;
        }

        if (mHelper.helper.camera != null) {
            mHelper.helper.camera.setExposureCompensation(exposure);
        }
    }

    /**
     * 获取曝光补偿
     * @return 曝光补偿值
     */
    public int getExposureCompensation() {
        if (mHelper != null) {
            // Reads the camera without checking isReady. -1 means there is no helper or no open
            // camera.
            return mHelper.helper.camera != null ? mHelper.helper.camera.getExposureCompensation() : -1;
        } else {
            return -1;
        }
    }

    /**
     * 获取最大曝光补偿
     * @return 最大曝光补偿数值
     */
    public int getMaxExposureCompensation() {
        if (mHelper != null) {
            // Delegated to the helper rather than the camera, with no isReady or camera check made
            // here.
            return mHelper.getMaxExposureCompensation();
        } else {
            return -1;
        }
    }

    /**
     * 获取最小曝光补偿
     * @return 最小曝光补偿数值
     */
    public int getMinExposureCompensation() {
        if (mHelper != null) {
            return mHelper.getMinExposureCompensation();
        } else {
            return -1;
        }
    }

    /**
     * 获取曝光补偿步长
     * @return 曝光补偿步长
     */
    public float getExposureCompensationStep() {
        // With no helper, -1 comes back as the float -1.0.
        if (mHelper != null) {
            return mHelper.getExposureCompensationStep();
        } else {
            return -1;
        }
    }

    /**
     * Values for setFlashMode, which passes them to the camera unchanged.
     */
    public static final String CAMERA_PARAM_FLASH_MODE_OPEN = "flash_mode_open";
    public static final String CAMERA_PARAM_FLASH_MODE_CLOSE = "flash_mode_close";
    public static final String CAMERA_PARAM_FLASH_MODE_AUTO = "flash_mode_auto";
    public static final String CAMERA_PARAM_FLASH_MODE_TORCH = "flash_mode_torch";

    /**
     * 设置闪光灯模式
     *
     * enum {
     *  {@link CaptureDevice#CAMERA_PARAM_FLASH_MODE_OPEN}
     *  {@link CaptureDevice#CAMERA_PARAM_FLASH_MODE_CLOSE}
     *  {@link CaptureDevice#CAMERA_PARAM_FLASH_MODE_AUTO}
     *  {@link CaptureDevice#CAMERA_PARAM_FLASH_MODE_TORCH}
     * }
     */
    public void setFlashMode(String flashMode) {
        // Does nothing unless the helper is ready and a camera is open. The mode string is not
        // checked against these constants here.
        if (mHelper == null || !mHelper.isReady()) {
            return;
        }

        if (mHelper.helper.camera != null) {
            mHelper.helper.camera.setFlashMode(flashMode);
        }
    }

    /**
     * 返回闪光灯是否打开
     */
    public boolean isFlashOn() {
        // No isReady check is made, so false covers no helper, no camera and flash off alike.
        if (mHelper != null) {
            return mHelper.helper.camera != null ? mHelper.helper.camera.isFlashOn() : false;
        } else {
            return false;
        }
    }

    /**
     * 获取支持的白平衡配置
     */
    public List<String> getSupportWhiteBalanceModes() {
        // Returns null rather than an empty list when the helper is not ready or no camera is
        // open.
        if (mHelper == null || !mHelper.isReady()) {
            return null;
        }

        if (mHelper.helper.camera == null) {
            return null;
        }

        return mHelper.helper.camera.getSupportedWhiteBalance();
    }

    /**
     * 设置白平衡
     *
     * @return 是否设置成功
     */
    public boolean setWhiteBalance(String whitebaloMode) {
        // Returns the camera's own success result. It also returns false when the helper is not
        // ready or no camera is open.
        if (mHelper == null || !mHelper.isReady()) {
            return false;
        }

        if (mHelper.helper.camera != null) {
            return mHelper.helper.camera.setWhiteBalance(whitebaloMode);
        } else {
            return false;
        }
    }

    /**
     * 获取目前的白平衡模式
     */
    public String getCurrentWhiteBalanceMode() {
        if (mHelper == null || !mHelper.isReady()) {
            return null;
        }

        if (mHelper.helper.camera != null) {
            return mHelper.helper.camera.getWhiteBalance();
        }

        return null;
    }

    /**
     * Returns null only when there is no helper. The three exposure-compensation values come from
     * the helper even with no open camera, and every camera-dependent field falls back to false,
     * -1 or null. Exposure compensation counts as supported when either the minimum or maximum
     * exposure is non-zero. For example, min -4 and max 4 gives true, and min 0 and max 0 gives
     * false.
     */
    public CaptureDeviceCapability getCaptureDeviceCapability() {
        if (mHelper == null) {
            return null;
        }

        CaptureDeviceCapability captureDeviceCapability =  new CaptureDeviceCapability();
        captureDeviceCapability.exposureCompensationStep = mHelper.getExposureCompensationStep();
        captureDeviceCapability.maxExposureCompensation = mHelper.getMaxExposureCompensation();
        captureDeviceCapability.minExposureCompensation = mHelper.getMinExposureCompensation();
        captureDeviceCapability.supportAutoExposure = mHelper.helper.camera == null ? false : mHelper.helper.camera.isAutoExposureLockSupported();
        captureDeviceCapability.supportExposureCompensation = mHelper.helper.camera == null ? false : (mHelper.helper.camera.getMinExposure() != 0 || mHelper.helper.camera.getMaxExposure() != 0);

        // The int max zoom, or -1, is widened to the float field, so with no camera maxZoom is
        // -1.0.
        captureDeviceCapability.maxZoom = (mHelper.helper.camera == null ? -1 : mHelper.helper.camera.getMaxZoom());
        captureDeviceCapability.supportZoom = mHelper.helper.camera == null ? false : mHelper.helper.camera.isZoomSupported();
        captureDeviceCapability.zoomRatios = mHelper.helper.camera == null ? null : mHelper.helper.camera.getZoomRatios();

        captureDeviceCapability.supportAutoFocus = mHelper.helper.camera == null ? false : mHelper.helper.camera.isFocusSupported();
        captureDeviceCapability.supportContinuousFocus = mHelper.helper.camera == null ? false : mHelper.helper.camera.isContinuousFocusSupported();
        captureDeviceCapability.supportFlash = mHelper.helper.camera == null ? false : mHelper.helper.camera.isFlashSupported();

        captureDeviceCapability.supportVideoStabilization = mHelper.helper.camera == null ? false : mHelper.helper.camera.isVideoStabilizationSupported();

        return captureDeviceCapability;
    }

    /**
     * An inner, non-static class, so each instance belongs to a CaptureDevice. It is a plain
     * snapshot filled once by getCaptureDeviceCapability.
     */
    public class CaptureDeviceCapability {

        public boolean supportAutoExposure;
        public boolean supportExposureCompensation;
        public int maxExposureCompensation;
        public int minExposureCompensation;
        public float exposureCompensationStep;

        public float maxZoom;
        public List<Integer> zoomRatios;
        public boolean supportZoom;

        public boolean supportAutoFocus;
        public boolean supportContinuousFocus;

        public boolean supportVideoStabilization;

        public boolean supportFlash;
    }

    /**
     * Status and error codes reuse numbers: CAPTURE_DEVICE_STAUS_READY and
     * CAPTURE_DEVICE_ERROR_NO_SUPPORTED_PREVIEW_SIZE are both 0. A value must therefore be read
     * according to which callback delivered it.
     */
    public interface CaptureDeviceCallback {

        /**
         * 摄像头就绪
         */
        int CAPTURE_DEVICE_STAUS_READY = 0;

        /**
         * 开始预览
         */
        int CAPTURE_DEVICE_STAUS_START_PREVIEW = 1;
        /**
         * 停止预览
         */
        int CAPTURE_DEVICE_STAUS_STOP_PREVIEW = 2;
        /**
         * 系统不支持当前预览分辨率
         */
        int CAPTURE_DEVICE_ERROR_NO_SUPPORTED_PREVIEW_SIZE  = 0;
        /**
         * 摄像头未授权
         */
        int CAPTURE_DEVICE_ERROR_NO_CAMERA_PERMISSION  = -3;

        /**
         * 错误回调
         */
        void onCaptureDeviceError(int errorCode, int errorCategory, String message);

        /**
         * 摄像头状态回调
         *
         * @param status {@link #CAPTURE_DEVICE_STAUS_READY} 等
         */
        void onCaptureDeviceStatus(int status, int bufferDuration);
    }

}
