package com.bilibili.mediasdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CameraHelperWrapper;
import unnamed.CoCaptureAdapter;
import unnamed.EncoderSettings;
import unnamed.FilterPipeline;
import unnamed.FrameRenderPipeline;
import unnamed.PipelineStickerListener;

/** The capture engine as the creator drives it, up to the SDK licences that gate it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BBMediaEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The creator's initialize authorizes first: the face and segmentation licences are refused; the effect SDK refuses its licence too but works unlicensed, as the SDK does, so only its bit is given, and the creator stops there (it needs the face bit). */
    @Test
    public void creatorAuthIsRefusedAndUnconfiguredEngineIgnoresCalls() throws Exception {
        BBMediaEngine engine = new BBMediaEngine();
        BBLicense license = new BBLicense();
        license.STLicense = new BBLicense.STLicense("assets:/NvSenseAR_Effects_20210302.lic", false);
        license.meisheLicense = new BBLicense.MeisheLicense("assets:/lic/meishesdk2.lic");
        license.versaLicense = new BBLicense.VersaLicense(File.createTempFile("versa", ".lic").getPath());
        assertEquals(BBLicense.MEISHE_LICENSE_MASK, engine.auth(context, license));

        assertFalse(engine.startCapturePreview());
        assertNull(engine.enableCoCapture(context));
        assertNull(engine.getCaptureDevice());
    }

    /** The capture device opens the camera, previews, switches facing and changes preview size; bad sizes are ignored. */
    @Test
    public void captureDeviceSwitchesAndResizes() {
        CameraHelperWrapper camera = new CameraHelperWrapper(720, 1280, context);
        List<Integer> status = new ArrayList<>();
        CaptureDevice device = new CaptureDevice(camera);
        device.setCaptureDeviceCallback(new CaptureDevice.CaptureDeviceCallback() {
            @Override
            public void onCaptureDeviceError(int errorCode, int errorCategory, String message) {
            }

            @Override
            public void onCaptureDeviceStatus(int s, int bufferDuration) {
                status.add(s);
            }
        });
        camera.start(context, BBMediaEngine.ProcessType.ST);
        camera.startPreview();
        assertEquals(Arrays.asList(0, 1), status);
        assertFalse(device.isCaptureDeviceBackFacing());
        device.switchCamera();
        assertTrue(device.isCaptureDeviceBackFacing());
        device.switchCamera(0);
        assertTrue(device.isCaptureDeviceBackFacing());
        device.changePreviewSize(CaptureDevice.PREVIEW_SIZE_HIGH);
        assertEquals(1920, device.getCapturePreviewVideoSize().width);
        device.changePreviewSize(7);
        assertEquals(1080, device.getCapturePreviewVideoSize().height);
    }

    /** A tap on a zoomed front camera's preview focuses where it lands: the preview turns by its display orientation (270 for a 90-degree sensor), not by the zoom. */
    @Test
    public void tapToFocusOnAZoomedCameraTurnsByTheDisplayOrientation() {
        CameraHelperWrapper camera = new CameraHelperWrapper(720, 1280, context);
        CaptureDevice device = new CaptureDevice(camera);
        camera.start(context, BBMediaEngine.ProcessType.ST);
        device.setZoom(10);
        assertEquals(new Rect(0, 300, 400, 700), camera.helper.getFocusRect(750, 1200, 1000, 2000));
    }

    /** The zoom read back is the zoom set. */
    @Test
    public void zoomReadsBackAsSet() {
        CameraHelperWrapper camera = new CameraHelperWrapper(720, 1280, context);
        CaptureDevice device = new CaptureDevice(camera);
        camera.start(context, BBMediaEngine.ProcessType.ST);
        device.setZoom(10);
        assertEquals(10, device.getZoom());
    }

    /** Video stabilization reads back off until it is turned on. */
    @Test
    public void videoStabilizationReadsBackAsSet() {
        CameraHelperWrapper camera = new CameraHelperWrapper(720, 1280, context);
        CaptureDevice device = new CaptureDevice(camera);
        camera.start(context, BBMediaEngine.ProcessType.ST);
        assertFalse(device.getVideoStabilization());
        device.setVideoStabilization(true);
        assertTrue(device.getVideoStabilization());
    }

    /** The capability reports the open camera's own auto-exposure, exposure-compensation and zoom-ratio support. */
    @Test
    public void capabilityReportsTheOpenCamerasOwnSupport() {
        CameraHelperWrapper camera = new CameraHelperWrapper(720, 1280, context);
        CaptureDevice device = new CaptureDevice(camera);
        camera.start(context, BBMediaEngine.ProcessType.ST);
        device.switchCamera();
        CaptureDevice.CaptureDeviceCapability capability = device.getCaptureDeviceCapability();
        assertTrue(capability.supportAutoExposure);
        assertTrue(capability.supportExposureCompensation);
        assertEquals(31, capability.zoomRatios.size());
        assertEquals(Integer.valueOf(100), capability.zoomRatios.get(0));
    }

    /** The back camera's torch, set with the device's own flash mode names, reads back on, then off. */
    @Test
    public void torchTurnsOnAndOff() {
        CameraHelperWrapper camera = new CameraHelperWrapper(720, 1280, context);
        CaptureDevice device = new CaptureDevice(camera);
        camera.start(context, BBMediaEngine.ProcessType.ST);
        device.switchCamera();
        device.setFlashMode(CaptureDevice.CAMERA_PARAM_FLASH_MODE_TORCH);
        assertTrue(device.isFlashOn());
        device.setFlashMode(CaptureDevice.CAMERA_PARAM_FLASH_MODE_CLOSE);
        assertFalse(device.isFlashOn());
    }

    /** Releasing the engine quits the face detector's thread that its init started. */
    @Test
    public void releaseQuitsTheFaceDetectorThread() throws Exception {
        unnamed.MediaEngineImpl engine = new unnamed.MediaEngineImpl(BBMediaEngine.ProcessType.ST, BBMediaEngine.MemoryOccupyMode.LOW, BBMediaEngine.PerformanceMode.LOW);
        engine.init(context, new BBHumanDetectModel(null, null, null, null, null, null, new BBHumanDetectModel.VersaModelPath(context.getCacheDir().getPath()), null), 0, 0);
        Thread detector = engine.frameProcessor.faceHolder.second.handler.getLooper().getThread();
        engine.release();
        detector.join(1000);
        assertFalse(detector.isAlive());
    }

    /** Stopping the camera helper while the camera previews stops the preview before the camera is dropped. */
    @Test
    public void stoppingTheCameraHelperStopsThePreview() {
        CameraHelperWrapper camera = new CameraHelperWrapper(720, 1280, context);
        camera.start(context, BBMediaEngine.ProcessType.ST);
        camera.startPreview();
        unnamed.CameraController device = camera.helper.camera;
        camera.helper.stop();
        assertFalse(device.isPreviewing());
    }

    /** Recording reports started, then finished; a stop while not recording reports nothing. */
    @Test
    public void recorderReportsStartAndFinishOnce() {
        EncoderSettings recorder = new EncoderSettings();
        List<Integer> statuses = new ArrayList<>();
        recorder.callback = new BBMediaEngine.CaptureRecordingStatusCallback() {
            @Override
            public void onCaptureRecordingStatus(int s, long timeMs) {
                statuses.add(s);
            }

            @Override
            public void onCaptureRecordingDuration(long durationMs) {
            }

            @Override
            public void onCaptureRecordingError(int err, String errMessage) {
            }
        };
        recorder.setOutputPath(new File(context.getCacheDir(), "take.mp4").getPath());
        recorder.recordingFlags = BBMediaEngine.RECORDING_FLAG_ENABLE_HARDWARE_ENCODE;
        recorder.start(context, new BBMediaEngine.RecordConfig());
        recorder.stop();
        recorder.stop();
        assertEquals(Arrays.asList(BBMediaEngine.CaptureRecordingStatusCallback.RECORDING_STARTED,
                BBMediaEngine.CaptureRecordingStatusCallback.RECORDING_FINISH), statuses);
    }

    /** Co-capture keeps its layout unless given both rects, and plays at the speed set. */
    @Test
    public void coCaptureNeedsTwoRects() {
        FilterPipeline holder = new FilterPipeline(context);
        CoCaptureAdapter coCapture = new CoCaptureAdapter(holder);
        coCapture.setDisplayRect(Arrays.asList(new BBMediaEngine.CoCaptureRect(0, 0, 1, 1, 0, 0)));
        assertTrue(holder.activeRects.isEmpty());
        coCapture.setDisplayRect(Arrays.asList(new BBMediaEngine.CoCaptureRect(0, 0, 0.5f, 1, 0, 0),
                new BBMediaEngine.CoCaptureRect(0.5f, 0, 0.5f, 1, 1, 0)));
        assertEquals(2, holder.activeRects.size());
        coCapture.setSpeed(2.0f);
        assertEquals(2.0f, coCapture.getSpeed(), 0f);
    }

    /** The recommended segmentation model follows the device's SoC tier (a Kirin 990 runs the high one). */
    @Test
    public void recommendedModelFollowsTheSocTier() {
        assertEquals("REALTIME_HUM_RECOGNIZE_low.versa", BBMediaEngine.getRecommendModel());
        org.robolectric.shadows.ShadowBuild.setHardware("kirin990");
        assertEquals("REALTIME_HUM_RECOGNIZE_high.versa", BBMediaEngine.getRecommendModel());
    }


    /** A crop effect's sticker that is started and then stopped before the main thread runs ends removed, not drawn on. */
    @Test
    public void stickerStoppedRightAfterItsStartStaysRemoved() {
        FrameRenderPipeline pipeline = new FrameRenderPipeline();
        pipeline.animalFilter = new unnamed.StickerFilter(context);
        pipeline.stickerController = new unnamed.StickerController(pipeline.animalFilter, new unnamed.HumanActionDetectHelper(), new unnamed.AnimalAttributeHelper());
        PipelineStickerListener stickers = new PipelineStickerListener(pipeline);
        stickers.onStickerStart(0, new File(context.getCacheDir(), "fx/hat").getPath());
        stickers.onStickerStop();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pipeline.animalFilter.modelLoaded);
        assertEquals("", pipeline.animalFilter.stickerPath);
    }

    /** A mic audio effect attaches only once audio flows; equalizer bands are set and read by index. */
    @Test
    public void micAudioEffectAttachesOnceAudioFlows() throws Exception {
        List<BBAudioRawData> out = new ArrayList<>();
        unnamed.AudioEffectProcessor mic = new unnamed.AudioEffectProcessor(out::add);
        String fx = File.createTempFile("reverb_hall", ".fx").getPath();
        assertNull(mic.addEffect(fx));
        assertFalse(mic.setEffectParameter("x", "3", 6f));

        mic.process(new BBAudioRawData(0, 44100, 2, android.media.AudioFormat.ENCODING_PCM_16BIT, 0, 8192, 2048, new byte[8192]));
        assertFalse(out.isEmpty());
        BBCaptureAudioFx.AudioFxBean bean = mic.addEffect(fx);
        assertEquals(BBCaptureAudioFx.AudioFxConfigurableType.REVERB, bean.type);
        assertTrue(mic.setEffectParameter(bean.id, "3", 6f));
        assertEquals("6.0", mic.getEffectParameter(bean.id, "3"));
    }

    /** A mic packet reaches the audio sink described at the recorder's sample rate and format. */
    @Test
    public void micPacketCarriesTheRecorderRateAndFormat() {
        List<BBAudioRawData> out = new ArrayList<>();
        unnamed.AudioInput input = new unnamed.AudioInput(out::add);
        input.recorder.sampleRate = 44100;
        input.recorder.audioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT;
        unnamed.EncodedPacket packet = new unnamed.EncodedPacket();
        packet.data = new byte[2048];
        packet.size = 2048;
        packet.timestampUs = 46000;
        input.dataListener.onPacket(packet);
        assertEquals(44100, out.get(0).getSampleRate());
        assertEquals(android.media.AudioFormat.ENCODING_PCM_16BIT, out.get(0).getAudioFormat());
    }

}
