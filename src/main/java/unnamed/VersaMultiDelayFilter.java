/*
 * Composites several crop regions of the input frame into one output texture. Each region shows
 * the live frame, a frame from some draws back, or a frame captured once after a set time.
 * setCropRects turns normalized locations into pixel rects, quad buffers and per-region shader
 * filters. drawFrame records each frame into a ring of reduced-size cache framebuffers, takes any
 * freeze captures that are due, and picks a source texture per region. Overlapping or shaded
 * regions are rendered to separate pooled textures and then blended in order; otherwise a single
 * pass draws every region into one texture.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.bilibili.mediasdk.R;
import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 将多个裁剪框（可延时或冻结）合成到同一帧的滤镜
 */
public class VersaMultiDelayFilter extends ScreenFilter {
    private final static String logTag = "y";

    /**
     * Holds the caller's CropLocation objects, not copies, and setCropRects and drawFrame write
     * index, delayFreeze, needCacheTextureCount and textureId back into them. Entry i lines up
     * with entry i of cropRects, vertexBuffers and textureCoordBuffers.
     */
    private ArrayList<BBMediaEngine.CropLocation> cropLocations = new ArrayList<>();
    /**
     * Crop rects in output pixels, made by scaling each normalized location by the output size
     * current when setCropRects runs.
     */
    private ArrayList<BBMediaEngine.BBRectF> cropRects = new ArrayList<>();
    private ArrayList<FloatBuffer> vertexBuffers = new ArrayList<>();
    /**
     * Per-region texture coordinates; a region without contentLocation shares mTextureBuffer
     * instead of getting its own buffer.
     */
    private ArrayList<FloatBuffer> textureCoordBuffers = new ArrayList<>();

    /**
     * Depth the delay ring grows to: the largest needCacheTextureCount seen since the last reset
     * or release, because setCropRects only raises it. Zero turns off cache writes in drawFrame.
     */
    private int maxCacheCount = 0;
    /**
     * Uniform location of the second sampler; every draw binds texture unit 1 to it.
     */
    private int texture2Location;
    /**
     * Delay ring of cache textures, parallel to framebufferIds. Index 0 is the newest capture, so
     * get(n - 1) holds the frame recorded n - 1 draws ago.
     */
    private LinkedList<Integer> textureIds = new LinkedList<>();
    private LinkedList<Integer> framebufferIds = new LinkedList<>();
    /**
     * Freeze captures, kept apart from the delay ring so they are never reused; the head holds
     * the newest capture and the tail the oldest.
     */
    private LinkedList<Integer> freezeTextureIds = new LinkedList<>();
    /**
     * Framebuffers matching freezeTextureIds entry for entry.
     */
    private LinkedList<Integer> freezeFramebufferIds = new LinkedList<>();
    /**
     * Size of cache and freeze captures: a quarter of the output after init, or the output divided
     * by previewCacheScale after setCropRects.
     */
    private int cacheWidth;
    private int cacheHeight;
    /**
     * Time of the last setCropRects call; a region's freeze capture fires once the time elapsed
     * since then reaches its delayFreeze.
     */
    private long lastUpdateTime;

    /**
     * Shader filter per region, keyed by the region's position in cropLocations; regions without a
     * shader have no key.
     */
    private SparseArray<CustomShaderFilter> mShaderFilters = new SparseArray<>();
    /**
     * Filters replaced by setCropRects; they are released at the start of the next drawFrame
     * instead of at once, so the release runs where this class makes its other GL calls.
     */
    private ArrayList<CustomShaderFilter> mRetiredShaderFilters = new ArrayList<>();

    private Context mContext;

    /**
     * The context is kept for building shader filters in setCropRects.
     */
    public VersaMultiDelayFilter(Context context) {
        super(context, R.raw.versa_multi_delay_vertex, R.raw.versa_multi_delay_frag);
        mContext = context;
    }

    /**
     * Rebuilds all per-region state from normalized locations. Rects use the output size at call
     * time, so the filter must be initialized first and this must be called again after a size
     * change. previewCacheScale divides the output size for cache captures, and it must not be
     * zero.
     */
    public final synchronized void setCropRects(List<BBMediaEngine.CropLocation> cropLocations, int previewCacheScale) {
        // A null or empty list is ignored and the previous setup stays; reset is the way to remove
        // regions.
        if (cropLocations == null || cropLocations.size() == 0)
            return;
        this.cropLocations.clear();
        this.cropLocations.addAll(cropLocations);
        int outputWidth = mOutputWidth;
        int outputHeight = mOutputHeight;
        cropRects.clear();
        for (BBMediaEngine.CropLocation cropLocation : this.cropLocations) {
            // Normalized to pixels: with 1280x720 output, a location (0.5, 0, 0.5, 1) becomes the
            // rect (640, 0, 640, 720).
            BBMediaEngine.BBRectF rectF = new BBMediaEngine.BBRectF(cropLocation.x * outputWidth, cropLocation.y * outputHeight,
                    cropLocation.w * outputWidth, cropLocation.h * outputHeight);
            cropRects.add(rectF);
        }
        float outputWidthF = (float) outputWidth;
        float outputHeightF = (float) outputHeight;
        vertexBuffers.clear();
        for (BBMediaEngine.BBRectF cropRect : cropRects) {
            float x, w, h;
            float widthRatio = outputWidthF / cropRect.width;
            float heightRatio = outputHeightF / cropRect.height;
            float[] vertexCoords;
            // Sizes the quad so the source keeps the output's aspect ratio and covers the rect,
            // and the viewport clips the overflow. With 1280x720 output and a 360x720 rect,
            // widthRatio 3.56 beats heightRatio 1. Then h = 1280, w = 7.11 and x = 2.56, so the
            // quad spans -3.56..3.56 by -1..1, which is 1280x720 pixels centred in the 360-pixel
            // viewport.
            if (widthRatio > heightRatio) {
                h = outputWidthF / outputHeightF * cropRect.height;
                w = 2.0f / cropRect.width * h;
                x = w / 2.0f - 1.0f;
                vertexCoords = new float[]{-1.0f - x, -1.0f, x + 1.0f, -1.0f, -1.0f - x, 1.0f, x + 1.0f, 1.0f};
            } else {
                w = outputHeightF / outputWidthF * cropRect.width;
                h = 2.0f / cropRect.height * w;
                x = h / 2.0f - 1.0f;
                vertexCoords = new float[]{-1.0f, -1.0f - x, 1.0f, -1.0f - x, -1.0f, x + 1.0f, 1.0f, x + 1.0f};
            }
            // Android's glVertexAttribPointer reads client-side data only from direct buffers, and
            // native order matches what the GPU driver expects.
            FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(vertexCoords).position(0);
            vertexBuffers.add(vertexBuffer);
        }
        textureCoordBuffers.clear();
        for (BBMediaEngine.CropLocation location : cropLocations) {
            if (location.contentLocation == null) {
                textureCoordBuffers.add(mTextureBuffer);
            } else {
                // Maps the region to a sub-rectangle of the source: contentLocation (0.25, 0, 0.5,
                // 1) gives u from 0.25 to 0.75 and v from 0 to 1, in the same corner order as the
                // quad.
                float x, y, w, h;
                x = location.contentLocation.x;
                y = location.contentLocation.y;
                w = x + location.contentLocation.w;
                h = y + location.contentLocation.h;
                float[] textureBufferArray = new float[]{x, y, w, y, x, h, w, h};
                FloatBuffer textureCoordBuffer = ByteBuffer.allocateDirect(textureBufferArray.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                textureCoordBuffer.put(textureBufferArray);
                textureCoordBuffers.add(textureCoordBuffer);
            }
        }
        // Old filters are only retired here, and drawFrame releases them before its next draw;
        // every region with a shader gets a fresh filter.
        for (int i = 0; i < mShaderFilters.size(); i++) {
            mRetiredShaderFilters.add(mShaderFilters.valueAt(i));
        }
        mShaderFilters.clear();
        for (BBMediaEngine.CropLocation location : this.cropLocations) {
            // Index 0 marks a delay region: needCacheTextureCount is delay scaled by 30 per 1000
            // ms, so a 500 ms delay needs (int)(500 * 30 / 1000.0f) = 15 cached frames.
            if (location.index == 0) {
                location.needCacheTextureCount = (int) (location.delay * 30L / 1000.0f);
                maxCacheCount = Math.max(location.needCacheTextureCount, maxCacheCount);
            } else if (location.index == -1) {
                location.index = Integer.MAX_VALUE;
                location.delayFreeze = Long.MAX_VALUE;
            } else {
                location.delayFreeze = location.delay;
            }
            Log.d(logTag, "setCropRectList: delayFreeze = " + location.delayFreeze);
            
            // Only the first shader entry is used, and only when its content is non-empty.
            boolean hasShader = location.shaderInfo != null && location.shaderInfo.shaders != null
                    && location.shaderInfo.shaders.size() > 0 && !TextUtils.isEmpty(location.shaderInfo.shaders.get(0).content);
            if (hasShader) {
                BBMediaEngine.CropShader shader = location.shaderInfo.shaders.get(0);
                CustomShaderFilter filter = new CustomShaderFilter(mContext, shader.content);
                filter.color = shader.color;
                filter.thickness = shader.thickness;
                // Keyed by position so drawShaderFilters can find a region's filter with the same
                // loop index it uses for cropLocations.
                mShaderFilters.put(this.cropLocations.indexOf(location), filter);
            }
        }
        // Integer division: with 1280x720 output and scale 2 the cache is 640x360. Pairs already
        // in the ring keep their old size.
        cacheWidth = mOutputWidth / previewCacheScale;
        cacheHeight = mOutputHeight / previewCacheScale;
        // Restarts the freeze timer of every region.
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Emptying cropLocations makes doWork false, so the next drawFrame frees the cache, freeze and
     * shader GL objects. Rects and buffers stay, but they are unused while the list is empty.
     */
    public final synchronized void reset() {
        cropLocations.clear();
        lastUpdateTime = 0;
        maxCacheCount = 0;
    }

    @Override
    public void init(int width, int height) {  
        super.init(width, height);
        // Overwrites the parent's texture coordinates in place; full-screen passes and regions
        // without contentLocation all read this buffer.
        mTextureBuffer.clear();
        mTextureBuffer.position(0);
        float[] flipTextureCoordBuffer = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        mTextureBuffer.put(flipTextureCoordBuffer);
        // Looks up the shader's second sampler once the parent has built the program.
        texture2Location = GLES20.glGetUniformLocation(mProgramId, "vTexture2");
        GlUtil.checkGlError("glGetUniformLocation");
        // Default cache size until setCropRects supplies a scale.
        cacheWidth = mOutputWidth / 4;
        cacheHeight = mOutputHeight / 4;
    }

    @Override
    public void release() {
        // Besides the parent's resources, frees the ring, freeze captures and all shader filters;
        // clearing cropLocations also makes doWork false.
        super.release();
        cropLocations.clear();
        maxCacheCount = 0;
        clearFramebufferPool();
        releaseShaderFilters();
    }

    @Override
    public synchronized VideoFrame drawFrame(VideoFrame frame) {
        // Releases the filters that setCropRects replaced, here where GL calls are made.
        releaseRetiredShaderFilters();
        // With no regions the frame passes through, apart from giving back its pre-process
        // texture, and every GL object this filter owns is freed.
        if (!doWork()) {
            releasePreProcessTexture(frame);
            releaseShaderFilters();
            clearFramebufferPool();
            return frame;
        }

        // Records the current frame into the delay ring at cache size, using the full-screen quad.
        if (maxCacheCount != 0) {  // 使用缓存
            int[] cacheTexture = null;
            int frameBufferId, textureId;
            // When the ring is full, the oldest pair (the tail) moves to the head and is
            // overwritten, so index 0 stays the newest. With maxCacheCount 3 and ring [C, B, A],
            // A's buffers are reused and the ring becomes [A', C, B].
            if (textureIds.size() >= maxCacheCount) {  // LRU
                // If the lists are empty or out of step, cacheTexture stays null and nothing is
                // recorded this frame.
                if (framebufferIds.size() == 0) {
                    Log.w(logTag, "FrameBuffer pool is empty!");
                } else if (textureIds.size() != framebufferIds.size()) {
                    Log.w(logTag, "Pool size is different!");
                } else {
                    frameBufferId = framebufferIds.remove(framebufferIds.size() - 1);
                    textureId = textureIds.remove(textureIds.size() - 1);
                    framebufferIds.add(0, frameBufferId);
                    textureIds.add(0, textureId);
                    cacheTexture = new int[]{frameBufferId, textureId};
                }
            } else {  // 继续填充缓存
                // allocateFramebuffer already pushes the new pair at the head of the ring.
                cacheTexture = allocateFramebuffer(cacheWidth, cacheHeight);
            }
            if (cacheTexture != null) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, cacheTexture[0]);
                GLES20.glUseProgram(mProgramId);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glViewport(0, 0, cacheWidth, cacheHeight);

                mVertexBuffer.position(0);
                GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
                GLES20.glEnableVertexAttribArray(vPosition);
                mTextureBuffer.position(0);
                GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
                GLES20.glEnableVertexAttribArray(vCoord);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame.textureId);
                GLES20.glUniform1i(vTexture, 0);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                // Both units get the same texture when a single source is drawn; only
                // blendTextures passes two different ones.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame.textureId);
                GLES20.glUniform1i(texture2Location, 1);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GLES20.glDisableVertexAttribArray(vPosition);
                GLES20.glDisableVertexAttribArray(vCoord);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }

        // 冻结帧
        for (BBMediaEngine.CropLocation location : cropLocations) {
            // Fires once per region: with delayFreeze 2000, the capture happens on the first frame
            // drawn at least 2 s after setCropRects, and Long.MAX_VALUE then blocks further
            // captures. Regions that fall due in the same frame each get their own capture of that
            // frame.
            if (location.delayFreeze > 0 && System.currentTimeMillis() - lastUpdateTime >= location.delayFreeze) {
                Log.d(logTag, "insertCachedFreezeTexture: location.delayFreeze = " + location.delayFreeze);
                // A freeze capture gets a fresh entry, kept in the freeze lists apart from the pool.
                int[] cacheTexture = allocateFramebuffer(cacheWidth, cacheHeight);
                // The pair allocateFramebuffer just pushed sits at index 0; moving it out leaves
                // the ring at its previous size.
                freezeFramebufferIds.add(0, framebufferIds.remove(0));
                freezeTextureIds.add(0, textureIds.remove(0));
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, cacheTexture[0]);
                GLES20.glUseProgram(mProgramId);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glViewport(0, 0, cacheWidth, cacheHeight);

                mVertexBuffer.position(0);
                GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
                GLES20.glEnableVertexAttribArray(vPosition);
                mTextureBuffer.position(0);
                GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
                GLES20.glEnableVertexAttribArray(vCoord);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame.textureId);
                GLES20.glUniform1i(vTexture, 0);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame.textureId);
                GLES20.glUniform1i(texture2Location, 1);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GLES20.glDisableVertexAttribArray(vPosition);
                GLES20.glDisableVertexAttribArray(vCoord);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                location.delayFreeze = Long.MAX_VALUE;
            }
        }

        // 根据cacheCount分配每个裁剪框要使用的源画面纹理. 冻结帧也采用了delay来判断
        assignLocationTextures(frame);
        int resultTexture;
        // A single pass would let later regions overwrite earlier ones where they overlap, and
        // drawShaderFilters works on one region's texture at a time.
        if (hasOverlappingRects() || hasShaderPath()) {  // 有相交贴纸，进行新一轮纹理渲染
            renderLocationsToTextures(frame);  // 渲染到纹理数据
            drawShaderFilters(frame);  // 裁剪框的 shader 子滤镜
            resultTexture = blendTextures(frame);  // 混合纹理数据，得到最终的纹理
        } else {
            resultTexture = drawCropRectsToTexture();  // 渲染到纹理数据，同时进行混合
        }

        // 将不再持有的纹理给回TexturePool，但是resultTexture不给回去，因为是保留的
        for (Integer oldTextureId : frame.embedTextureIds) {
            // The pre-process texture is skipped because releasePreProcessTexture gives it back
            // below and marks it as gone.
            if (oldTextureId != frame.preProcessTextureId)
                TextureCachePool.getInstance().giveBackTextureId(oldTextureId);
        }
        // From here the frame lists only the result, and pooled intermediates have been handed
        // back.
        frame.embedTextureIds.clear();
        frame.embedTextureIds.add(resultTexture);
        frame.textureId = resultTexture;

        releasePreProcessTexture(frame);
        // Blocks until every queued GL command has completed before the frame leaves this filter.
        GLES20.glFinish();
        return frame;
    }

    @Override
    public boolean doWork() {
        return cropLocations.size() > 0;
    }

    /**
     * Gives the frame's pre-process texture back to the pool; -1 means there is none, and setting
     * it to -1 makes repeat calls do nothing.
     */
    public static void releasePreProcessTexture(VideoFrame frame) {
        if (frame.preProcessTextureId != -1) {
            TextureCachePool.getInstance().giveBackTextureId(frame.preProcessTextureId);
            frame.embedTextureIds.remove(frame.preProcessTextureId);
            frame.preProcessTextureId = -1;
        }
    }

    public final void clearFramebufferPool() {
        // Freeze entries are merged into the ring so one loop deletes both; the loop removes pairs
        // from the tail until textureIds is empty.
        textureIds.addAll(freezeTextureIds);
        framebufferIds.addAll(freezeFramebufferIds);
        freezeTextureIds.clear();
        freezeFramebufferIds.clear();
        while (textureIds.size() > 0)
            releaseOldestFramebuffer();
    }

    /**
     * Releases active and retired filters; the next setCropRects builds new ones.
     */
    public final void releaseShaderFilters() {
        for (int i = 0; i < mShaderFilters.size(); i++) {
            mShaderFilters.valueAt(i).release();
        }
        mShaderFilters.clear();
        releaseRetiredShaderFilters();
    }

    private void releaseRetiredShaderFilters() {
        for (CustomShaderFilter filter : mRetiredShaderFilters) {
            filter.release();
        }
        mRetiredShaderFilters.clear();
    }

    /**
     * Chooses each region's source texture for this frame: freeze regions read the freeze list,
     * delay regions read the ring once it is deep enough, and the rest read the live or
     * pre-process frame.
     */
    private void assignLocationTextures(VideoFrame frame) {
        for (BBMediaEngine.CropLocation location : cropLocations) {
            // Frozen locations count index from the oldest end: with 3 entries and index 1 they
            // read get(2). Until enough entries exist they fall back to the newest cached entry,
            // then the newest freeze entry, then to the live frame.
            if (location.delayFreeze > 0) {  // 冻结帧会使用delayFreeze的纹理（也用index来找）
                if (freezeTextureIds.size() >= location.index)
                    location.textureId = freezeTextureIds.get(freezeTextureIds.size() - location.index);
                else if (textureIds.size() > 0)
                    location.textureId = textureIds.get(0);
                else if (freezeTextureIds.size() > 0)
                    location.textureId = freezeTextureIds.get(0);
                else
                    location.textureId = frame.textureId;
            } else if (location.needCacheTextureCount > 0 && textureIds.size() >= location.needCacheTextureCount) {  // 延时贴纸
                location.textureId = textureIds.get(location.needCacheTextureCount - 1);
            } else if (location.enableSticker || frame.preProcessTextureId == -1) {
                location.textureId = frame.textureId;
            } else {
                location.textureId = frame.preProcessTextureId;
            }
        }
        // 所有裁剪框都处于冻结状态时，第一个裁剪框使用当前帧
        boolean allFrozen = false;
        if (cropLocations.size() != 0) {
            allFrozen = true;
            for (BBMediaEngine.CropLocation location : cropLocations) {
                if (location.delayFreeze != Long.MAX_VALUE) {
                    allFrozen = false;
                    break;
                }
            }
        }
        if (allFrozen)
            cropLocations.get(0).textureId = frame.textureId;
    }

    /**
     * Runs each region's shader filter on that region's texture, using frame.textureId as the
     * filter's input and output slot, and the region then points at the result. frame.textureId is
     * left at the last output until drawFrame replaces it. Filters are initialized at output size
     * on first use.
     */
    private void drawShaderFilters(VideoFrame frame) {
        for (int i = 0; i < cropLocations.size(); i++) {
            CustomShaderFilter shaderFilter = mShaderFilters.get(i);
            if (shaderFilter == null)
                continue;
            frame.textureId = cropLocations.get(i).textureId;
            if (!shaderFilter.ready)
                shaderFilter.init(mOutputWidth, mOutputHeight);
            shaderFilter.drawFrame(frame);
            cropLocations.get(i).textureId = frame.textureId;
        }
    }

    /**
     * Folds regions together in list order: step i draws the running result on unit 0 and region i
     * on unit 1 into a new pooled texture, so three regions R0, R1, R2 give blend(blend(R0, R1),
     * R2). New textures go into embedTextureIds so drawFrame hands intermediates back. With one
     * region, region 0's texture is returned as is.
     */
    private int blendTextures(VideoFrame frame) {
        int blendTextureId = cropLocations.get(0).textureId;
        for (int i = 1; i < cropLocations.size(); i++) {
            int destinationTextureId = cropLocations.get(i).textureId;
            int[] blendTexture = TextureCachePool.getInstance().getTextureId();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, blendTexture[0]);
            GLES20.glUseProgram(mProgramId);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);

            mVertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);

            mTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureId);
            GLES20.glUniform1i(vTexture, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, destinationTextureId);
            GLES20.glUniform1i(texture2Location, 1);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(vPosition);
            GLES20.glDisableVertexAttribArray(vCoord);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            blendTextureId = blendTexture[1];
            frame.embedTextureIds.add(blendTexture[1]);
        }
        frame.embedTextureIds.remove(blendTextureId);
        return blendTextureId;
    }

    /**
     * Single-pass path used when hasOverlappingRects and hasShaderPath are both false. One pooled
     * target is cleared once, then each region is drawn into its own viewport; without overlap the
     * draw order does not matter. The viewport is left at the last region's rect.
     */
    private int drawCropRectsToTexture() {
        int[] resultFrameBuffer = TextureCachePool.getInstance().getTextureId();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, resultFrameBuffer[0]);
        GLES20.glUseProgram(mProgramId);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        for (int i = 0; i < cropLocations.size(); i++) {
            BBMediaEngine.BBRectF cropRect = cropRects.get(i);
            FloatBuffer vertexBuffer = vertexBuffers.get(i);
            FloatBuffer textureCoordBuffer = textureCoordBuffers.get(i);
            GLES20.glViewport((int) cropRect.x, (int) cropRect.y, (int) cropRect.width, (int) cropRect.height);

            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);

            textureCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cropLocations.get(i).textureId);
            GLES20.glUniform1i(vTexture, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cropLocations.get(i).textureId);
            GLES20.glUniform1i(texture2Location, 1);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(vPosition);
            GLES20.glDisableVertexAttribArray(vCoord);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return resultFrameBuffer[1];
    }

    /**
     * Draws each region into its own full-size pooled texture at its rect, with the rest cleared
     * to transparent black, so blendTextures can combine whole frames. The region's textureId is
     * replaced by the new texture, which is listed in embedTextureIds so it goes back to the pool.
     */
    private void renderLocationsToTextures(VideoFrame frame) {
        for (int i = 0; i < cropLocations.size(); i++) {
            BBMediaEngine.BBRectF cropRect = cropRects.get(i);
            FloatBuffer vertexBuffer = vertexBuffers.get(i);
            FloatBuffer textureCoordBuffer = textureCoordBuffers.get(i);
            // 区域为 (0, 0, 1, 1) 且使用当前帧纹理时无需重新渲染
            if (cropRect.x == 0f && cropRect.y == 0f && cropRect.width == 1f && cropRect.height == 1f &&
                    frame.textureId == cropLocations.get(i).textureId) {
                continue;
            }
            int[] tempFrame = TextureCachePool.getInstance().getTextureId();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, tempFrame[0]);
            GLES20.glUseProgram(mProgramId);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport((int) cropRect.x, (int) cropRect.y, (int) cropRect.width, (int) cropRect.height);

            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);

            textureCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cropLocations.get(i).textureId);
            GLES20.glUniform1i(vTexture, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cropLocations.get(i).textureId);
            GLES20.glUniform1i(texture2Location, 1);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(vPosition);
            GLES20.glDisableVertexAttribArray(vCoord);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            cropLocations.get(i).textureId = tempFrame[1];
            frame.embedTextureIds.add(tempFrame[1]);
        }
    }

    /**
     * Creates a framebuffer whose colour attachment is an RGBA texture of the given size, and
     * pushes the pair at the head of the ring; callers rely on the new pair sitting at index 0.
     * Returns {framebuffer, texture}.
     */
    private int[] allocateFramebuffer(int width, int height) {
        final int[] frameBuffer = new int[1];
        final int[] framebufferTextures = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GlUtil.gen2DTexture(width, height, framebufferTextures);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, framebufferTextures[0]);
        // Null data reserves texture storage without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, framebufferTextures[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        framebufferIds.add(0, frameBuffer[0]);
        textureIds.add(0, framebufferTextures[0]);
        return new int[]{frameBuffer[0], framebufferTextures[0]};
    }

    /**
     * Deletes the tail pair, which is the oldest; when the lists are empty or differ in length it
     * only logs and changes nothing.
     */
    private void releaseOldestFramebuffer() {
        if (framebufferIds.size() == 0) {
            Log.w(logTag, "FrameBuffer pool is empty!");
        } else if (textureIds.size() != framebufferIds.size()) {
            Log.w(logTag, "Pool size is different!");
        } else {
            int frameBufferId, textureId;
            frameBufferId = framebufferIds.remove(framebufferIds.size() - 1);
            textureId = textureIds.remove(textureIds.size() - 1);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            GLES20.glFinish();
        }
    }

    /**
     * True as soon as any region has a non-empty shaderPath.
     */
    private boolean hasShaderPath() {
        for (BBMediaEngine.CropLocation cropLocation : cropLocations) {
            if (!TextUtils.isEmpty(cropLocation.shaderPath))
                return true;
        }
        return false;
    }

    /**
     * Compares the normalized location rects pairwise; a pair overlaps only when both axes
     * overlap. Each axis test checks for an edge inside the other span or one span containing the
     * other. Rects that only touch do not count: x = 0, w = 0.5 against x = 0.5, w = 0.5 fails
     * every x test.
     */
    private boolean hasOverlappingRects() {
        for (int i = 0; i < cropLocations.size(); i++) {
            for (int j = i + 1; j < cropLocations.size(); j++) {
                BBMediaEngine.CropLocation cropRect1 = cropLocations.get(i);
                BBMediaEngine.CropLocation cropRect2 = cropLocations.get(j);
                boolean overlapX = (cropRect1.x > cropRect2.x && cropRect1.x < cropRect2.x + cropRect2.w) ||
                        (cropRect1.x + cropRect1.w > cropRect2.x && cropRect1.x + cropRect1.w < cropRect2.x + cropRect2.w) ||
                        (cropRect1.x <= cropRect2.x && cropRect1.x + cropRect1.w >= cropRect2.x + cropRect2.w) ||
                        (cropRect1.x >= cropRect2.x && cropRect1.x + cropRect1.w <= cropRect2.x + cropRect2.w);
                boolean overlapY = (cropRect1.y > cropRect2.y && cropRect1.y < cropRect2.y + cropRect2.h) ||
                        (cropRect1.y + cropRect1.h > cropRect2.y && cropRect1.y + cropRect1.h < cropRect2.y + cropRect2.h) ||
                        (cropRect1.y <= cropRect2.y && cropRect1.y + cropRect1.h >= cropRect2.y + cropRect2.h) ||
                        (cropRect1.y >= cropRect2.y && cropRect1.y + cropRect1.h <= cropRect2.y + cropRect2.h);
                if (overlapX && overlapY) {
                    return true;
                }
            }
        }
        return false;
    }

}
