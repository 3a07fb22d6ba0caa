/*
 * Applies sticker commands, received as named parameters, to the stickerHandler of its adapter. A
 * command can install and then append or insert an effect, remove one by index or by its package
 * and license paths, or set an effect's intensity. Effects added from paths are cached under the
 * concatenated package and license paths, so later commands can find them by package id. Each add
 * or remove reports the resulting index to the adapter's listener, or -1 if nothing happened.
 */
package unnamed;

import android.text.TextUtils;

import com.bilibili.mediasdk.api.BBCaptureVideoFx;
import com.meicam.effect.sdk.NvsEffect;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsRational;

public final class StickerFx extends BBCaptureVideoFx{
    private StickerListenerAdapter adapter;
    public StickerFx(StickerListenerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setParameter(String name, Object[] val) {
        // -1 is what the listener receives when no effect is added or removed.
        int stickerIdx = -1;
        switch (name) {
            // One argument removes by index. Two arguments look up the package id cached when the
            // effect was added. Any other length reports -1.
            case "remvoesticer":
                if(val.length == 1){
                    // Array elements must be Integer here, and Float for intensities below;
                    // otherwise the cast throws ClassCastException.
                    int index = (int) val[0];
                    if (adapter.stickerHandler.renderHelper != null) {
                        stickerIdx = adapter.stickerHandler.renderHelper.removeRenderEffect(index);
                    }
                } else if (val.length == 2) {
                    String packagePath = (String) val[0];
                    String licensePath = (String) val[1];
                    String packageId = adapter.stickerHandler.stringCache.get(packagePath + licensePath);
                    if (!TextUtils.isEmpty(packageId) && adapter.stickerHandler.renderHelper != null) {
                        stickerIdx = adapter.stickerHandler.renderHelper.removeEffectByName(packageId);
                    }
                }
                if(adapter.listener != null){
                    adapter.listener.onRemoveSticker(stickerIdx);
                }
                break;
            case "addsticker":
                if(val.length == 2){
                    String packagePath = (String) val[0];
                    String licensePath = (String) val[1];
                    if (adapter.stickerHandler.sdkContext != null) {
                        // Effects are created with a 9:16 aspect ratio.
                        NvsRational rational = new NvsRational(9, 16);
                        StringBuilder packageId = new StringBuilder();
                        // installAssetPackage writes the package id into the StringBuilder; that
                        // id then creates the effect and becomes the cache value.
                        adapter.stickerHandler.sdkContext.getAssetPackageManager().installAssetPackage(packagePath, licensePath, 0, true, packageId);
                        NvsVideoEffect effect = adapter.stickerHandler.sdkContext.createVideoEffect(packageId.toString(), rational);
                        if (effect != null) {
                            // The id is cached only when the effect is created, so a failed
                            // creation leaves no entry, and later removal or intensity calls by
                            // path do nothing.
                            adapter.stickerHandler.stringCache.put(packagePath + licensePath, packageId.toString());
                            stickerIdx = adapter.stickerHandler.renderHelper.addEffect(effect, packageId.toString());
                        }
                    }
                }else if(val.length == 3){
                    int index = (int) val[0];
                    String packagePath = (String) val[1];
                    String licensePath = (String) val[2];
                    if (adapter.stickerHandler.sdkContext != null) {
                        NvsRational rational = new NvsRational(9, 16);
                        StringBuilder packageId = new StringBuilder();
                        adapter.stickerHandler.sdkContext.getAssetPackageManager().installAssetPackage(packagePath, licensePath, 0, true, packageId);
                        NvsVideoEffect effect = adapter.stickerHandler.sdkContext.createVideoEffect(packageId.toString(), rational);
                        if (effect != null) {
                            adapter.stickerHandler.stringCache.put(packagePath + licensePath, packageId.toString());
                            stickerIdx = adapter.stickerHandler.renderHelper.insertEffect(effect, packageId.toString(), index);
                        }
                    }
                }
                if(adapter.listener != null){
                    adapter.listener.onAddSticker(stickerIdx);
                }
                break;
            // Takes either an index and a Float, or both paths and a Float. Other lengths and
            // unknown names are ignored and never reach the listener.
            case "stickerintensity":
                if (val.length == 2) {
                    int index = (int) val[0];
                    float intensity = (float) val[1];
                    NvsEffect effect = adapter.stickerHandler.renderHelper.getRenderEffect(index);
                    if (effect != null) {
                        effect.setFilterIntensity(intensity);
                    }
                } else if (val.length == 3) {
                    String packagePath = (String) val[0];
                    String licensePath = (String) val[1];
                    float intensity = (float) val[2];
                    String packageId = adapter.stickerHandler.stringCache.get(packagePath + licensePath);
                    if (!TextUtils.isEmpty(packageId) && adapter.stickerHandler.renderHelper != null) {
                        NvsEffect effect = adapter.stickerHandler.renderHelper.getEffectByName(packageId);
                        if (effect != null) {
                            effect.setFilterIntensity(intensity);
                        }
                    }
                }
        }
    }

    @Override
    public void setMeiSheStickerListener(IMeiSheStickerListener listener) {
        this.adapter.listener = listener;
    }
}
