/*
 * Composites a cropped camera subject over a background using a chain of GL filters, and loads the
 * effect packages that configure it. The background is a still image, a video played by
 * GlRenderer2, or a copy of the latest capture frame. A worker HandlerThread handles the slow
 * steps: unzipping a package, parsing its JSON, loading shader, stroke, background and sticker
 * settings, and reading a background video's rotation. drawCaptureFrame runs the colour filters
 * and inputFilter on camera frames. drawPreviewFrame merges the cropFilter output with the chosen
 * background. Both return frames unchanged unless running is set and, for a video background, the
 * player has reported prepared; the setters, reset and drawPreviewFrame share this object's
 * monitor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.common.FileUtils2;

import com.alibaba.fastjson.JSON;
import com.bilibili.mediasdk.api.BBHumanDetectModel;
import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.FileUtils;
import com.bilibili.mediautils.GlUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLContext;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CropEffectRenderer {

    static final String TAG = "bi";

    public static String getFilterTag() {
        return VersaInputFilter.getModelFileName();
    }

    /**
     * Folder of the unpacked effect last requested. Every package-relative path (background,
     * shaders, stickers) is joined to it and checked with isInsideEffectDir before use.
     */
    String effectDir;
    /**
     * Set by CropPlaybackListener.onExternalTexture and used as the video background's texture in
     * drawPreviewFrame; -1 until the player reports one.
     */
    int externalTextureId = -1;
    /**
     * Pooled texture holding the uploaded background bitmap, or -1. It is handed back to
     * TextureCachePool when replaced and on reset.
     */
    private int backgroundTextureId = -1;
    /**
     * Selects which branch drawPreviewFrame takes to build the background.
     */
    private int backgroundType = SourceType.NONE;

    // Kind of background currently shown behind the cropped subject.
    static final class SourceType {
        public static final int BITMAP = 1;
        public static final int VIDEO = 2;
        public static final int NONE = 3;

        private static final int ALL_VALUES[] = {
                BITMAP, VIDEO, NONE
        };

        protected SourceType() {
        }
    }

    /**
     * Size of the uploaded bitmap. It is kept here because backgroundBitmap is cleared once its
     * pixels are in backgroundTextureId.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Bitmap waiting to be uploaded. It is non-null only from setBackgroundBitmap until the next
     * preview frame, which uploads it on the GL thread.
     */
    private Bitmap backgroundBitmap = null;

    public GlRenderer2 playback;
    public AudioDataSink audioListener;
    public StickerListener stickerListener;

    /**
     * Copy of the latest capture frame, used as the background when backgroundType is NONE.
     * drawCaptureFrame hands it back and takes a new one on every frame.
     */
    private int stickerTextureId = -1;

    public SharpenFilter stickerFilter;

    public ContrastFilter mirrorFilter;
    public SaturationFilter overlayFilter;
    public WhiteBalanceFilter captureFilter;
    public LetterboxFilter aspectFitFilter;

    public VersaInputFilter inputFilter;
    public VersaMultiDelayFilter cropFilter;

    public FrameCopyFilter contentModeFilter;
    public ContentModeFilter rotationFilter;
    public VersaMergeFilter blendFilter;
    public HandlerThread cropThread;
    public Handler cropHandler;

    public List<BBMediaEngine.CropTimeStickerBean> timeStickers;
    public AudioChannelDispatcher.ChannelSwitchListener pipeline;
    /**
     * Read by both frame methods and by CropPlaybackListener on other threads, so it is volatile;
     * clearing it makes the frame methods pass frames through.
     */
    public volatile boolean running;
    /**
     * Set only by onPreparedListener and cleared by reset. Video backgrounds are not drawn until
     * it is true.
     */
    public boolean prepared;
    public EGLContext sharedContext;
    public CropState versaState;
    public IMediaPlayer.OnPreparedListener onPreparedListener;

    /**
     * Builds every filter and starts the worker thread, so instances must later be reset from a
     * thread where the filters' GL objects can be freed.
     */
    public CropEffectRenderer(Context context, BBHumanDetectModel.VersaModelPath modelPath) {
        playback = new GlRenderer2();
        running = false;
        prepared = false;
        backgroundType = SourceType.NONE;
        inputFilter = new VersaInputFilter(context, modelPath);
        cropFilter = new VersaMultiDelayFilter(context);
        contentModeFilter = new FrameCopyFilter(context);
        blendFilter = new VersaMergeFilter(context);
        rotationFilter = new ContentModeFilter(context);
        aspectFitFilter = new LetterboxFilter(context);
        captureFilter = new WhiteBalanceFilter(context);
        stickerFilter = new SharpenFilter(context);
        mirrorFilter = new ContrastFilter(context);
        overlayFilter = new SaturationFilter(context);
        versaState = new CropState();
        onPreparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(IMediaPlayer mp) {
                prepared = true;
            }
        };
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        cropThread = new HandlerThread("CropBackgroundThread");
        cropThread.start();
        cropHandler = new Handler(cropThread.getLooper()) {
            // 1: load an effect package (zip path), 2: read the rotation of a background video
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        String assetBasePath;
                        String path = (String) msg.obj;
                        // The zip path must contain a separator; without one, lastIndexOf gives -1
                        // and substring(0, -1) throws.
                        assetBasePath = path.substring(0, path.lastIndexOf(File.separator));

                        String zipName = path.substring(path.lastIndexOf(File.separator) + 1);
                        // split takes a regex, so the dot is escaped. "fx.zip" gives "fx", so the
                        // folder is "/a/b/fx".
                        String effectPath = assetBasePath + File.separator + zipName.split("\\.zip")[0];
                        effectDir = effectPath;
                        File effectFolder = new File(effectPath);
                        // An existing folder is reused as is; the short-circuit means unzip runs
                        // only when the folder is missing.
                        boolean hasUnzip = effectFolder.exists() || FileUtils.unzip(path, effectPath);
                        if (hasUnzip) {
                            BBMediaEngine.CropEffectBean effectBean = findEffectBean(effectFolder);
                            // A package with no readable JSON, or with no versaBackground, leaves
                            // filters and versaState untouched, though effectDir already names the
                            // new folder.
                            if (effectBean == null || effectBean.versaBackground == null) {
                                return;
                            }
                            versaState.cropBean = effectBean;
                            loadShaders(effectBean);
                            float strokeWidth = effectBean.versaBackground.strokeWidth;
                            synchronized (inputFilter) {
                                BLog.d("VersaInputWithSampler2DFilter", "setStrokeWidth: value = " + strokeWidth);
                                // Values outside 0 to 1 are ignored and the previous strokeMax
                                // stays; for example 1.5 changes nothing.
                                if (strokeWidth >= 0.0f && strokeWidth <= 1.0f) {
                                    inputFilter.strokeMax = strokeWidth;
                                }
                            }
                            String strokeColor = effectBean.versaBackground.strokeColor;
                            if (!TextUtils.isEmpty(strokeColor)) {
                                synchronized (inputFilter) {
                                    BLog.d("VersaInputWithSampler2DFilter", "setStrokeColor: " + strokeColor);
                                    try {
                                        // A colour string that Color.parseColor rejects gives a
                                        // transparent stroke instead of failing the load.
                                        inputFilter.strokeColor = Color.parseColor(strokeColor);
                                    } catch (IllegalArgumentException e) {
                                        inputFilter.strokeColor = Color.TRANSPARENT;
                                    }
                                }
                            }
                            cropFilter.setCropRects(effectBean.versaBackground.cropLocationList,
                                    effectBean.versaBackground.mCachedTextureReduceTimes);
                            // The background is changed only when its path is non-empty, the file
                            // exists and its canonical path lies inside effectDir. Otherwise the
                            // previous background stays.
                            if (!TextUtils.isEmpty(effectBean.versaBackground.backgroundPath) &&
                                    new File(effectDir + File.separator + effectBean.versaBackground.backgroundPath).exists() &&
                                    isInsideEffectDir(effectDir + File.separator + effectBean.versaBackground.backgroundPath)) {
                                // mediaSourceType 1 or -1 decodes an image, 2 plays a video from
                                // position 0, and 3 clears the background. Any other value only
                                // logs an error.
                                if (effectBean.versaBackground.mediaSourceType == 1
                                        || effectBean.versaBackground.mediaSourceType == -1) {
                                    setBackgroundBitmap(BitmapFactory.decodeFile(effectDir + File.separator + effectBean.versaBackground.backgroundPath));

                                } else if (effectBean.versaBackground.mediaSourceType == 2) {
                                    setBackgroundPath(effectDir + File.separator + effectBean.versaBackground.backgroundPath, 0);

                                } else if (effectBean.versaBackground.mediaSourceType == 3) {
                                    backgroundType = SourceType.NONE;

                                } else {
                                    BLog.e(TAG, "parseCropEffect -- background source type invalid!!!");
                                }
                            }
                            BLog.d(TAG, "supportStickerEffectOnOff " + effectBean.versaBackground.supportStickerEffectOnOff);
                            versaState.supportStickerOnOff = effectBean.versaBackground.supportStickerEffectOnOff;
                            // Runs after supportStickerOnOff is stored, so sticker handling sees
                            // the new package's settings.
                            parseCropEffect(effectBean);
                        } else if (effectFolder.exists()) {
                            FileUtils2.delete(effectFolder);
                            return;
                        }
                        break;
                    case 2:
                        String mVersaBackgroundPath = (String) msg.obj;
                        RotationUtils.Rotation rotation = RotationUtils.Rotation.DEGREE_0;
                        String rotationDegreeStr = "0";
                        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                        try {
                            metadataRetriever.setDataSource(mVersaBackgroundPath);
                            // The rotation key exists from API 17; on older devices the string
                            // stays "0".
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                rotationDegreeStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                            }
                        } catch (Exception e) {
                            BLog.e(TAG, "the path is invalid: uri = " + mVersaBackgroundPath);
                        } finally {
                            try {
                                metadataRetriever.release();
                            } catch (Exception e) {
                                // Swallow exception
                            }
                        }
                        // extractMetadata can return null, and Integer.parseInt(null) throws
                        // NumberFormatException, so a missing value leaves the rotation at 0.
                        int rotationDegree = 0;
                        try {
                            rotationDegree = Integer.parseInt(rotationDegreeStr);
                        } catch (NumberFormatException e) {
                            // Swallow exception
                        }
                        // Only 90, 180 and 270 change the rotation; any other value, for example
                        // -90, keeps DEGREE_0.
                        switch (rotationDegree) {
                            case 90:
                                rotation = RotationUtils.Rotation.DEGREE_90;
                                break;
                            case 180:
                                rotation = RotationUtils.Rotation.DEGREE_180;
                                break;
                            case 270:
                                rotation = RotationUtils.Rotation.DEGREE_270;
                                break;
                        }
                        rotationFilter.setRotation(rotation);
                        break;
                    default:
                        break;
                }
            }
        };
        timeStickers = new Vector<>();
    }

    /**
     * Switches the background to video and drops any pending bitmap. The rotation is read later on
     * the worker thread, so the first frames may draw with the old rotation.
     */
    public final synchronized void setBackgroundPath(String backgroundPath, int start) {
        playback.setSource(backgroundPath, start);
        backgroundType = SourceType.VIDEO;
        backgroundBitmap = null;
        String videoFile = backgroundPath.startsWith("file://") ? backgroundPath.split("file://")[1] : backgroundPath;

        Message message = Message.obtain();
        message.what = 2;
        message.obj = videoFile;
        cropHandler.sendMessage(message);
    }

    /**
     * The player and channel are flushed before the swap. The bitmap's pixels reach the GPU on the
     * next preview frame, not here.
     */
    public final synchronized void setBackgroundBitmap(Bitmap bitmap) {
        flush();
        backgroundBitmap = bitmap;
        backgroundType = SourceType.BITMAP;
    }

    public final void setContentMode(BBMediaEngine.ContentMode mode, float alpha) {
        rotationFilter.setContentMode(mode, alpha);
    }

    /**
     * pipeline is used without a null check, so it must be assigned before flush,
     * setBackgroundBitmap or reset is called.
     */
    public final void flush() {
        pipeline.onChannelSwitch(2);
        playback.flush();
    }

    /**
     * running is cleared first so the frame methods stop drawing while the rest is torn down.
     * Pooled textures, sticker state, stroke settings and filter state all go back to their
     * initial values.
     */
    public final synchronized void reset() {
        running = false;
        timeStickers.clear();
        flush();
        playback.release();
        prepared = false;
        backgroundType = SourceType.NONE;
        backgroundBitmap = null;
        if (backgroundTextureId != -1) {
            TextureCachePool.getInstance().giveBackTextureId(backgroundTextureId);
        }
        backgroundTextureId = -1;
        bitmapWidth = 0;
        bitmapHeight = 0;
        if (stickerListener != null) {
            stickerListener.onStickerStop();
        }
        synchronized (inputFilter) {
            inputFilter.strokeColor = Color.TRANSPARENT;
            inputFilter.strokeMin = 0.0f;
            inputFilter.strokeMax = 0.0f;
        }
        cropFilter.reset();
        rotationFilter.reset();
        aspectFitFilter.inputWidth = -1;
        aspectFitFilter.inputHeight = -1;
        aspectFitFilter.viewWidth = -1;
        aspectFitFilter.viewHeight = -1;
        aspectFitFilter.viewOffsetY = -1;
        versaState.supportStickerOnOff = false;
        versaState.stickerActive = false;
    }

    /**
     * State shared with CropPlaybackListener. stickerActive ensures at most one sticker is started
     * at a time, whether it comes from parseCropEffect or from the timed list.
     */
    public static final class CropState {
        public BBMediaEngine.CropEffectBean cropBean;
        public boolean supportStickerOnOff;
        public boolean stickerActive;

        public CropState() {
            supportStickerOnOff = false;
            stickerActive = false;
        }
    }

    /**
     * Example: running with a VIDEO background that is not yet prepared returns the input frame
     * unchanged, after handing back any sticker texture.
     */
    public final VideoFrame drawCaptureFrame(VideoFrame videoFrame) {
        if (running && !(backgroundType == SourceType.VIDEO && !prepared)) {
            synchronized (this) {
                // The old copy is always handed back first, and a new one is taken only for a NONE
                // background. For any other type the copy is simply dropped.
                releaseStickerTexture();
                if (stickerTextureId == -1 && backgroundType == SourceType.NONE) {
                    stickerTextureId = contentModeFilter.drawFrame(videoFrame).textureId;
                }
            }
            // The filters work on a clone, so the caller's frame, which contentModeFilter may have
            // just copied, is left as it was.
            VideoFrame clone = videoFrame.clone();
            clone = captureFilter.drawFrame(clone);
            clone = mirrorFilter.drawFrame(clone);
            clone = overlayFilter.drawFrame(clone);
            clone = inputFilter.drawFrame(clone);
            GlUtil.checkGlError("cropCoCapture DrawFrame");
            return clone;
        }
        releaseStickerTexture();
        return videoFrame;
    }

    public final synchronized VideoFrame drawPreviewFrame(VideoFrame videoFrame) {
        if (!(running && !(backgroundType == SourceType.VIDEO && !prepared))) {
            // Once stopped, cropFilter's shaders and framebuffers are freed. While only waiting
            // for the video to be prepared, they are kept.
            if (!running) {
                cropFilter.releaseShaderFilters();
                cropFilter.clearFramebufferPool();
            }
            VersaMultiDelayFilter.releasePreProcessTexture(videoFrame);
            return videoFrame;
        }
        // The clone only carries size and texture id for the background layer; its fields are
        // overwritten below.
        VideoFrame clone = videoFrame.clone();
        VideoFrame background = cropFilter.drawFrame(videoFrame);
        if (backgroundType == SourceType.BITMAP) {
            boolean updateBitmapTexture = true;

            // The upload happens here because this method runs on the GL thread;
            // setBackgroundBitmap only stores the bitmap.
            if (backgroundBitmap != null) {
                // Upload the pending bitmap into a pooled texture
                int[] textureNames = TextureCachePool.getInstance().getTextureId();
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNames[1]);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, backgroundBitmap, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                bitmapWidth = backgroundBitmap.getWidth();
                bitmapHeight = backgroundBitmap.getHeight();
                backgroundBitmap = null;
                // The previous bitmap texture is handed back before the new one replaces it, so
                // repeated bitmap changes do not hold several pooled textures.
                if (backgroundTextureId != -1) {
                    TextureCachePool.getInstance().giveBackTextureId(backgroundTextureId);
                }
                backgroundTextureId = textureNames[1];
                // Still images are shown unrotated; only video backgrounds take the rotation read
                // from metadata.
                rotationFilter.setRotation(RotationUtils.Rotation.DEGREE_0);
            }
            clone.width = bitmapWidth;
            clone.height = bitmapHeight;
            clone.textureId = backgroundTextureId;
            VideoFrame cropped = rotationFilter.drawFrame(clone);
            // The flag passed to mergeFrames is false when rotationFilter handed back the bitmap
            // texture itself, and true when it drew a new one.
            if (cropped.textureId == backgroundTextureId) {
                updateBitmapTexture = false;
            }

            // In aspect-fit mode the cropFilter output is letterboxed to the background layer's
            // size before merging.
            if (isAspectFit()) {
                background = aspectFitFilter.drawLetterboxed(background, cropped.width, cropped.height);
            }
            background = blendFilter.mergeFrames(background, cropped, updateBitmapTexture);

        } else if (backgroundType == SourceType.VIDEO) {
            // Size comes from the player and the texture from the listener's external texture id.
            clone.width = playback.getSize().x;
            clone.height = playback.getSize().y;
            clone.textureId = externalTextureId;
            VideoFrame drawFrame = rotationFilter.drawFrame(clone);
            boolean updateBitmapTexture = drawFrame.textureId != externalTextureId;

            if (isAspectFit()) {
                background = aspectFitFilter.drawLetterboxed(background, drawFrame.width, drawFrame.height);
            }
            background = blendFilter.mergeFrames(background, drawFrame, updateBitmapTexture);
        } else if (stickerTextureId != -1) {
            clone.textureId = stickerTextureId;
            background = blendFilter.mergeFrames(background, clone, false);
        }
        return background;
    }

    private synchronized void releaseStickerTexture() {
        if (stickerTextureId != -1) {
            TextureCachePool.getInstance().giveBackTextureId(stickerTextureId);
            stickerTextureId = -1;
        }
    }

    private boolean isAspectFit() {
        return rotationFilter.getContentMode() == BBMediaEngine.ContentMode.ASPECT_FIT;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. Example: effectDir "/a/fx" and path
     * "/a/fx/../y.png" resolve to "/a/y.png" and give false. The added separator also keeps
     * "/a/fx2/x" out and rejects effectDir itself. An IOException counts as outside.
     */
    private boolean isInsideEffectDir(String path) {
        try {
            String base = new File(effectDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Looks for the effect description json in the folder, then one level below it.
    private static BBMediaEngine.CropEffectBean findEffectBean(File dir) {
        // listFiles returns null for a non-directory or on an I/O error, which gives a null bean.
        File[] files = dir.listFiles();
        boolean hasBean = false;
        BBMediaEngine.CropEffectBean bean = null;
        if (files != null) {
            for (File file : files) {
                // Takes whichever ".json" file listFiles returns first; that order is not defined,
                // so a folder with two JSON files may load either one.
                if (file.getName().endsWith(".json")) {
                    String content = FileUtils.readStringFromFile(file.getPath());
                    hasBean = true;
                    bean = JSON.parseObject(content, BBMediaEngine.CropEffectBean.class);
                    break;
                }
            }
            if (!hasBean) {
                for (int i = 0; i < files.length; i++) {
                    // Stops scanning subfolders once one JSON file has been parsed. The result can
                    // still be null if the parse yields nothing.
                    if (hasBean) break;
                    File subDir = files[i];
                    if (!subDir.isDirectory()) continue;
                    File[] subFiles = subDir.listFiles();
                    if (subFiles == null) continue;
                    for (File subFile : subFiles) {
                        if (subFile.getName().endsWith(".json")) {
                            String content = FileUtils.readStringFromFile(subFile.getPath());
                            hasBean = true;
                            bean = JSON.parseObject(content, BBMediaEngine.CropEffectBean.class);
                            break;
                        }
                    }
                }
            }
        }
        return bean;
    }

    /**
     * For each crop location, reads its shader description JSON. From the first shader it loads
     * the fragment source and the colour and thickness inputs of type 4, so cropFilter can build
     * it later.
     */
    private void loadShaders(BBMediaEngine.CropEffectBean bean) {
        List<BBMediaEngine.CropLocation> locations = bean.versaBackground.cropLocationList;
        if (locations == null) {
            return;
        }
        for (BBMediaEngine.CropLocation location : locations) {
            if (!TextUtils.isEmpty(location.shaderPath)) {
                String shaderPath = effectDir + File.separator + location.shaderPath;
                if (new File(shaderPath).exists() && isInsideEffectDir(shaderPath)) {
                    String shaderInfoStr = FileUtils.readStringFromFile(shaderPath);
                    location.shaderInfo = JSON.parseObject(shaderInfoStr, BBMediaEngine.CropShaderInfo.class);
                    if (location.shaderInfo != null && location.shaderInfo.shaders != null
                            && location.shaderInfo.shaders.size() > 0) {
                        BBMediaEngine.CropShader cropShader = location.shaderInfo.shaders.get(0);
                        if (!TextUtils.isEmpty(cropShader.fs)) {
                            // The fragment file is resolved against the description's folder, not
                            // against effectDir; for example "/a/fx/s/info.json" with fs "f.glsl"
                            // gives "/a/fx/s/f.glsl".
                            String fsPath = shaderPath.substring(0, shaderPath.lastIndexOf(File.separator)) + File.separator + cropShader.fs;
                            if (new File(fsPath).exists() && isInsideEffectDir(fsPath)) {
                                cropShader.content = FileUtils.readStringFromFile(fsPath);
                                // Defaults are set before the inputs are read, so a shader with no
                                // matching inputs draws transparent with zero thickness.
                                cropShader.color = Color.TRANSPARENT;
                                cropShader.thickness = 0.0f;
                                if (cropShader.inputs != null) {
                                    for (BBMediaEngine.CropShaderInput input : cropShader.inputs) {
                                        // Only inputs of type 4 are read; inputs of any other type
                                        // are skipped.
                                        if (input.type == 4) {
                                            if ("color".equals(input.name)) {
                                                try {
                                                    cropShader.color = Color.parseColor(input.val);
                                                } catch (IllegalArgumentException e) {
                                                    cropShader.color = Color.TRANSPARENT;
                                                }
                                            } else if ("thickness".equals(input.name)) {
                                                // A non-numeric value keeps the thickness at 0.
                                                try {
                                                    cropShader.thickness = Float.valueOf(input.val);
                                                } catch (NumberFormatException e) {
                                                    cropShader.thickness = 0.0f;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds timeStickers from the package. In "timeStickers" mode it keeps either the first
     * entry with the configured name or, for "_all", every entry. Otherwise it starts the single
     * static sticker at once. Timed entries are checked only for lying inside effectDir, not for
     * existing.
     */
    public final void parseCropEffect(BBMediaEngine.CropEffectBean effectBean) {
        timeStickers.clear();
        if ("timeStickers".equals(effectBean.versaBackground.stickerType)) {
            if (effectBean.timeStickers != null && effectBean.timeStickers.size() > 0) {
                // stickerName is dereferenced here, so packages in "timeStickers" mode must set
                // it.
                if (!effectBean.versaBackground.stickerName.equals("_all")) {
                    for (BBMediaEngine.CropTimeStickerBean sticker : effectBean.timeStickers) {
                        if (sticker.stickerName.equals(effectBean.versaBackground.stickerName)) {
                            if (isInsideEffectDir(effectDir + File.separator + sticker.stickerPath)) {
                                timeStickers.add(sticker);
                            }
                            // Stops at the first name match even when that entry is rejected, so
                            // later entries with the same name are never used.
                            break;
                        }
                    }
                } else {
                    for (BBMediaEngine.CropTimeStickerBean sticker : effectBean.timeStickers) {
                        if (isInsideEffectDir(effectDir + File.separator + sticker.stickerPath)) {
                            timeStickers.add(sticker);
                        }
                    }
                }
            }
        } else if (effectBean.sticker != null) {
            if (!TextUtils.isEmpty(effectBean.sticker.stickerPath) &&
                    new File(effectDir + File.separator + effectBean.sticker.stickerPath).exists() &&
                    isInsideEffectDir(effectDir + File.separator + effectBean.sticker.stickerPath)) {
                // The static sticker starts only while running and when no sticker is already
                // active; otherwise this call does not start it.
                if (stickerListener != null && running && !versaState.stickerActive) {
                    stickerListener.onStickerStart(effectBean.sticker.arType, effectDir + File.separator + effectBean.sticker.stickerPath);
                    versaState.stickerActive = true;
                }
            }
        }
        BLog.d(TAG, "parseCropEffect sticker count = " + timeStickers.size());
    }


    /**
     * onStickerStart receives the AR type and the absolute sticker path joined to effectDir;
     * onStickerStop ends whichever sticker is active.
     */
    public interface StickerListener {
        public void onStickerStart(int arType, String stickerPath);

        public void onStickerStop();
    }
}
