/*
 * Records the makeup package path and strength chosen for each makeup type and forwards both to
 * the native makeup object. It keeps the native result of each package load per type, and
 * hasActiveMakeup reports whether any stored result is positive.
 */
package unnamed;

import android.content.res.AssetManager;
import android.util.SparseArray;

import com.sensetime.stmobile.STMobileMakeupNative;

public final class MakeupState {
    private AssetManager assets;
    public STMobileMakeupNative makeupNative;
    public volatile boolean loaded;
    public int[] typeStates;//被设置通道

    public SparseArray<String> makeupPaths;
    /**
     * 美妆强度
     */
    public SparseArray<Float> strengths;

    public ProgressBinder.ProgressCallback callback;

    public MakeupState(AssetManager assets) {
        this.assets = assets;
        this.makeupNative = new STMobileMakeupNative();
        loaded = false;
        // There are nine slots, so setMakeup needs a type from 0 to 8 or the array index throws.
        typeStates = new int[9];

        this.makeupPaths = new SparseArray<>();
        this.strengths = new SparseArray<>();
    }

    public void setMakeup(int type, String path) {
        this.makeupPaths.put(type, path);
        // The path is recorded even when the native load fails; only the stored result tells
        // whether the type took effect.
        this.typeStates[type] = applyMakeup(type, path);
    }

    public void setStrength(int type, float strength) {
        // Type 4 is scaled before it is stored and applied, so a requested 1.0 becomes 0.7 and the
        // stored value is the scaled one.
        if (type == 4) {
            strength *= 0.7f;
        }
        this.strengths.put(type, strength);
        applyStrength(type, strength);
    }

    private int applyMakeup(int type, String zipFile) {
        return this.makeupNative.setMakeupForType(type, zipFile);
    }

    void applyStrength(int type, float strength) {
        this.makeupNative.setStrengthForType(type, strength);
    }

    public boolean hasActiveMakeup() {
        for (int typeState : typeStates) {
            if (typeState > 0) {
                return true;
            }
        }
        return false;
    }
}
