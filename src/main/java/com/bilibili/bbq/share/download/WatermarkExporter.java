/*
 * Renders a user-ID watermark from a layout into a PNG, then uses the shared video engine to
 * export the video with that watermark drawn in, as a new MP4 in the DCIM Camera folder. export
 * builds a timeline at most 540 pixels wide, registers engine callbacks, calls createWatermark,
 * then starts compiling. Completion and release arrive through the TimelineListener and are passed
 * on to ExportListener. Once a callback sets finished, export always returns false, so each
 * instance exports at most once.
 */
package com.bilibili.bbq.share.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.common.R;
import app.common.VideoEngine;
import app.common.VideoEngineBase;

import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WatermarkExporter {
    /**
     * exporting blocks a second export and enables cancel. finished blocks any later export.
     * cancelled makes the completion callback report onCancel instead of onSuccess.
     */
    private boolean exporting = false;
    private boolean finished = false;
    private boolean cancelled = false;
    private String outputPath;
    private VideoEngine engine;
    private ExportListener listener;

    public interface ExportListener {
        void onExportStart();

        void onProgress(int progress);

        void onSuccess(String exportPath);

        void onError();

        void onCancel(String exportPath);
    }

    public WatermarkExporter(ExportListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the PNG's path, or null for invalid arguments or a write failure. account is only
     * checked for being non-empty; the shown text is the uid formatted through the string
     * resource.
     */
    public String createWatermark(Context context, String videoPath, String account, long uid, int videoWidth) {
        if (context == null || TextUtils.isEmpty(account) || uid <= 0 || videoWidth <= 0) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View watermark = inflater.inflate(R.layout.bbq_layout_watermark, null, false);

        TextView uidText = watermark.findViewById(R.id.watermark_uid);
        uidText.setText(String.format(context.getString(R.string.bbq_watermark_uid), uid));

        watermark.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        watermark.layout(0, 0, watermark.getMeasuredWidth(), watermark.getMeasuredHeight());
        Bitmap tmpBmp = Bitmap
                .createBitmap(watermark.getMeasuredWidth(), watermark.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpBmp);
        watermark.draw(canvas);

        // Scale the watermark relative to a 540px-wide reference video
        int targetWidth = 540;
        // A 360-wide video gives a ratio of about 0.667, so a 300x60 rendering scales to 200x40.
        final float ratio = (videoWidth * 1.0f) / targetWidth;

        Bitmap bitmap = Bitmap.createScaledBitmap(tmpBmp, Math.round(ratio * tmpBmp.getWidth()),
                Math.round(ratio * tmpBmp.getHeight()), true);
        // createScaledBitmap can return its source when the size does not change, as at ratio 1,
        // so only a separate temporary bitmap is recycled.
        if (tmpBmp != bitmap) {
            tmpBmp.recycle();
        }

        // The PNG is written as watermark.png in the source video's folder, replacing any earlier
        // one there.
        File watermarkFile = new File(videoPath.substring(0, videoPath.lastIndexOf("/")), "watermark.png");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(watermarkFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            bitmap.recycle();
            outputStream.flush();

            return watermarkFile.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public boolean export(Context context, String videoPath, String account, long uid, int outWidth, int outHeight) {
        // Returns the engine's result for starting compilation, or false if the instance is
        // finished or busy, an argument is missing, or a setup step fails.
        if (finished || exporting || context == null || videoPath == null) {
            return false;
        }
        exporting = true;

        engine = VideoEngine.getInstance();
        if (engine == null) {
            return false;
        }

        NvsVideoResolution videoEditResolution = new NvsVideoResolution();
        videoEditResolution.imageWidth = outWidth > 540 ? 540 : outWidth;
        // The height keeps the source aspect ratio at the capped width and is made even by /2*2.
        // For example, 1080x1922 becomes 540 wide, 540*1922/1080 = 961, then 960.
        videoEditResolution.imageHeight = videoEditResolution.imageWidth * outHeight / outWidth / 2 * 2;
        videoEditResolution.imagePAR = new NvsRational(1, 1);

        NvsRational videoFps = new NvsRational(30, 1);
        NvsAudioResolution audioEditResolution = new NvsAudioResolution();
        audioEditResolution.sampleRate = 44100;
        audioEditResolution.channelCount = 2;
        NvsTimeline timeline = engine.createTimeline(videoEditResolution, videoFps, audioEditResolution);
        if (timeline == null) {
            return false;
        }
        // Both end callbacks clear engine, mark the instance finished and reset exporting before
        // notifying the listener.
        engine.setTimelineListener(new VideoEngineBase.TimelineListener() {
            @Override
            public void onTimelineState(NvsTimeline timeline, int state) {
                if (listener != null) {
                    listener.onProgress(state);
                }
            }

            @Override
            public void onTimelineCreated(NvsTimeline timeline) {
                if (engine != null) {
                    engine = null;
                }

                finished = true;
                exporting = false;
                if (listener != null) {
                    if (cancelled) {
                        listener.onCancel(outputPath);
                    } else {
                        listener.onSuccess(outputPath);
                    }
                }
            }

            @Override
            public void onTimelineReleased(NvsTimeline timeline) {
                if (engine != null) {
                    engine = null;
                }

                finished = true;
                exporting = false;
                if (listener != null) {
                    listener.onError();
                }
            }
        });

        // The watermark is sized for the timeline width, not the source width, so it matches the
        // output.
        String watermarkPath = createWatermark(context, videoPath, account, uid, videoEditResolution.imageWidth);
        if (TextUtils.isEmpty(watermarkPath)) {
            return false;
        }

        NvsVideoTrack track = timeline.appendVideoTrack();
        track.appendClip(videoPath);
        timeline.addWatermark(watermarkPath, 0, 0, 0.9f, 2, 12, 16);

        File out = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(),
                "Camera");
        if ((out.exists() && out.isDirectory()) || out.mkdir()) {
            // The path is stored before compiling so that the later success or cancel callback can
            // report it.
            outputPath = new File(out, System.currentTimeMillis() + ".mp4").getPath();

            if (listener != null) {
                listener.onExportStart();
            }

            return engine.compileTimeline(timeline, 0, timeline.getDuration(),
                    outputPath, 256, 2, 0);
        }
        return false;
    }

    /**
     * Has an effect only while an export runs. It sets cancelled and switches the engine's work
     * mode, so a completion callback that follows reports onCancel instead of onSuccess.
     */
    public void cancel() {
        if (engine != null && exporting) {
            cancelled = true;
            engine.setWorkMode(2);
        }
    }
}
