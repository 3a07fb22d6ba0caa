/*
 * Keeps an ordered chain of effects and renders each video frame through them one after another.
 * Callers add, insert or remove effects and get back an integer key made from the entry's identity
 * hash. Removed entries move to a retired list, and their SDK resources are cleared at the start
 * of the next applyEffects or in release. Every list access holds the same lock. init must succeed
 * before applyEffects does any work; until then frames pass through unchanged.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;
import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsEffectRenderCore;
import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsVideoResolution;

import java.util.ArrayList;

public final class EffectRenderHelper {
    /**
     * Pairs an effect with the name it was added under; the returned key identifies the entry
     * object itself.
     */
    public static final class RenderEntry {
        NvsEffect effect;
        String name;

        public RenderEntry(NvsEffect effect, String name) {
            this.effect = effect;
            this.name = name;
        }
    }

    private NvsEffectRenderCore renderCore;
    private NvsVideoResolution resolution;
    private final String TAG = "EffectRenderHelper";
    private ArrayList<RenderEntry> renderEntries;
    private ArrayList<RenderEntry> retiredEntries;
    private RenderToTextureFilter postFilter;
    private static int instanceId;
    /**
     * Passed unchanged as the flags argument of every renderEffect call.
     */
    private static int renderFlag = 1;
    private boolean initialized = false;
    private final Object lock = new Object();

    public EffectRenderHelper(NvsEffectSdkContext sdkContext, Context context) {
        renderCore = sdkContext.createEffectRenderCore();
        postFilter = new RenderToTextureFilter(context);
        resolution = new NvsVideoResolution();
        // Pixel aspect is fixed at 1:1; width and height are filled in from each frame before
        // rendering.
        resolution.imagePAR = new NvsRational(1, 1);
        renderEntries = new ArrayList<RenderEntry>();
        retiredEntries = new ArrayList<RenderEntry>();
    }

    public void init(int width, int height) {
        // The result is kept in initialized, and applyEffects returns frames unchanged while it is
        // false; the post filter is set up either way.
        initialized = renderCore.initialize(4);
        Log.d(TAG, "EffectRenderCore init result: " + initialized);
        postFilter.init(width, height);
    }

    public void release() {
        // Resources of both retired and live effects are cleared under the lock and both lists are
        // emptied; the cache cleanup and core teardown run after the lock is released.
        synchronized (lock) {
            if (renderCore != null) {
                if (retiredEntries != null) {
                    for (RenderEntry entry : retiredEntries) {
                        renderCore.clearEffectResources(entry.effect);
                    }
                    retiredEntries.clear();
                }

                if (renderEntries != null) {
                    for (RenderEntry entry : renderEntries) {
                        renderCore.clearEffectResources(entry.effect);
                    }
                    renderEntries.clear();
                }
            }

        }
        renderCore.clearCacheResources();
        renderCore.cleanUp();
        postFilter.release();
    }

    public int addEffect(NvsEffect effect, String name) {
        RenderEntry entry = new RenderEntry(effect, name);
        synchronized (lock) {
            renderEntries.add(entry);
        }
        // The key is the entry's identity hash, which findEntryByKey and removeRenderEffect
        // compare against.
        return System.identityHashCode(entry);
    }

    public int insertEffect(NvsEffect effect, String name, int index) {
        RenderEntry entry = new RenderEntry(effect, name);
        synchronized (lock) {
            // ArrayList.add throws IndexOutOfBoundsException for an index below 0 or above the
            // current size; inserting at the size appends.
            renderEntries.add(index, entry);
        }
        return System.identityHashCode(entry);
    }

    /**
     * Returns the first live entry whose identity hash equals the key, or null when none matches
     * or the list is empty; a caller that already holds the lock re-enters it, since Java monitors
     * are reentrant.
     */
    private RenderEntry findEntryByKey(int key) {
        synchronized (lock) {
            if (renderEntries == null || renderEntries.size() <= 0) {
                return null;
            }

            for (RenderEntry entry : renderEntries) {
                if (System.identityHashCode(entry) == key) {
                    Log.d(TAG, "findSpecialItemFromRenderArray: key = " + key);
                    return entry;
                }
            }

            return null;
        }

    }

    public int removeEffectByName(String fxName) {
        synchronized (lock) {
            for (RenderEntry entry : renderEntries) {
                // Every entry is cast to NvsVideoEffect, so any other effect type in the list
                // throws ClassCastException here.
                NvsVideoEffect videoEffect = (NvsVideoEffect) entry.effect;
                String videoFxPackageId = videoEffect.getVideoFxPackageId();
                String builtinVideoFxName = videoEffect.getBuiltinVideoFxName();
                // Matching is case-insensitive against either the package id or the built-in name,
                // and only the first match is removed.
                if (videoFxPackageId.equalsIgnoreCase(fxName) || builtinVideoFxName.equalsIgnoreCase(fxName)) {
                    retiredEntries.add(entry);
                    int key = System.identityHashCode(entry);
                    // The return comes right after the removal, so the iterator never advances
                    // after the list changes.
                    renderEntries.remove(entry);
                    return key;
                }
            }
        }

        return -1;
    }

    public int removeRenderEffect(int key) {
        synchronized (lock) {
            RenderEntry renderEntry = findEntryByKey(key);
            if (renderEntry == null) {
                Log.w(TAG, "removeRenderEffect: not find this effect!!!");
                return -1;
            }

            int index = renderEntries.indexOf(renderEntry);
            renderEntry = renderEntries.remove(index);
            // The entry is retired rather than dropped, so its resources are cleared at the start
            // of the next applyEffects.
            retiredEntries.add(renderEntry);
            return key;
        }

    }

    public NvsEffect getRenderEffect(int index) {
        synchronized (lock) {
            // An out-of-range index, which includes any index on an empty chain, is logged and
            // gives null.
            if (index < 0 || index >= renderEntries.size()) {
                Log.w(TAG, "getRenderEffect outOfIndex, index: " + index + ", size: " + renderEntries.size());
                return null;
            }

            return renderEntries.get(index).effect;
        }

    }

    /**
     * Uses the same case-insensitive match as removeEffectByName but leaves the chain unchanged,
     * returning null when nothing matches.
     */
    public NvsEffect getEffectByName(String fxName) {
        synchronized (lock) {
            NvsEffect effect = null;
            for (RenderEntry entry : renderEntries) {
                NvsVideoEffect videoEffect = (NvsVideoEffect) entry.effect;
                String videoFxPackageId = videoEffect.getVideoFxPackageId();
                String builtinVideoFxName = videoEffect.getBuiltinVideoFxName();
                if (videoFxPackageId.equalsIgnoreCase(fxName) || builtinVideoFxName.equalsIgnoreCase(fxName)) {
                    effect = videoEffect;
                    break;
                }
            }
            return effect;
        }
    }

    public NvsEffect getLastRenderEffect() {
        synchronized (lock) {
            if (renderEntries.size() == 0) {
                Log.w(TAG, "getLastRenderEffect empty");
                return null;
            }

            return renderEntries.get(renderEntries.size() - 1).effect;
        }
    }

    public boolean hasEffects() {
        synchronized (lock) {
            return !renderEntries.isEmpty();
        }
    }

    public VideoFrame applyEffects(VideoFrame videoFrame) {
        synchronized (lock) {
            //release resources of removed effects
            if (renderCore != null && retiredEntries != null) {
                for (RenderEntry entry : retiredEntries) {
                    renderCore.clearEffectResources(entry.effect);
                }
                retiredEntries.clear();
            }

            if (renderCore == null || videoFrame == null || !initialized) {
                return videoFrame;
            }

            int width = videoFrame.width;
            int height = videoFrame.height;
            int textureId = videoFrame.textureId;
            long timeStamp = videoFrame.timeStamp;
            int[] prevFrameBuffer = new int[1];
            // The framebuffer bound on entry is read once and bound again after each effect, so
            // each pass ends with the caller's framebuffer in place.
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, prevFrameBuffer, 0);
            GlUtil.checkGlError("glGetIntegerv");

            for (int i = 0; i < renderEntries.size(); i++) {
                int[] frameCache = TextureCachePool.getInstance().getTextureId();
                // When the pool has no free texture, that effect is skipped for this frame, and
                // the next effect reads the same input.
                if (frameCache != null) {
                    NvsEffect effect = renderEntries.get(i).effect;
                    int outputTextureId = frameCache[1];
                    // The frame's time stamp is multiplied by 1000 before it goes to the SDK, so
                    // 33 becomes 33000.
                    long outputPt = timeStamp * 1000L;
                    if (renderCore != null) {
                        resolution.imageWidth = width;
                        resolution.imageHeight = height;
                        renderCore.renderEffect(effect, textureId, resolution, outputTextureId, outputPt, renderFlag);
                        //make sure effect render to texture
                        GLES20.glFinish();
                    }
                    videoFrame.textureId = frameCache[1];
                    videoFrame.embedTextureIds.add(frameCache[1]);
                    // The old input texture goes back to the pool only if the frame listed it as
                    // embedded; a texture not in that list is left alone.
                    if (videoFrame.embedTextureIds.remove(textureId)) {
                        TextureCachePool.getInstance().giveBackTextureId(textureId);
                    }
                    // The post filter's output becomes the next effect's input, so with effects A
                    // and B the frame goes through A, the post filter, B, then the post filter
                    // again.
                    videoFrame = postFilter.drawFrame(videoFrame);
                    textureId = videoFrame.textureId;
                    GlUtil.checkGlError("ProcessSingleFilter");
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prevFrameBuffer[0]);
                }
            }

            return videoFrame;
        }
    }
}
