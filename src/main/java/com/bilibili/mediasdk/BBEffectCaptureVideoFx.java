/*
 * Translates generic setParameter and getParameter calls into effect-SDK calls on the
 * EffectManager held by the FilterListenerAdapter. setParameter acts only on the MEISHE_FILTER
 * key, which carries a command string and an argument array. Add creates an effect and makes it
 * current, and remove clears current when the name or index matches. The file, grayscale and
 * stroke commands only store values that getParameter reads back. Intensity is the one setting
 * pushed to the live effect, so it has no effect until an add has succeeded.
 */
package com.bilibili.mediasdk;

import com.bilibili.mediasdk.api.BBCaptureVideoFx;
import com.meicam.effect.sdk.NvsVideoEffect;

import unnamed.EffectManager;
import unnamed.FilterListenerAdapter;

/**
 * The built-in effect filter: "meishefilter" commands add and remove the effect SDK's built-in
 * effects (EffectManager.supportedEffects) on the effect stage and set the current one's file,
 * intensity, grayscale and stroke. Add and remove report the effect's index to the listener, or -1.
 */
public class BBEffectCaptureVideoFx extends BBCaptureVideoFx {
    /**
     * The listener is kept on the adapter rather than on this object, so setMeiSheEffectListener
     * replaces it for every holder of the same adapter.
     */
    private final FilterListenerAdapter adapter;
    private NvsVideoEffect current;
    private String currentName;
    /**
     * A value of -1 means there is no current effect, which is also the index reported to the
     * listener when an add fails.
     */
    private int currentIndex = -1;
    private String effectFile;
    private boolean grayscale;
    private boolean stroke;

    public BBEffectCaptureVideoFx(FilterListenerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setParameter(String key, Object[] values) {
        // values must have the shape [command String, Object[] args]; any other shape or key is
        // dropped without a callback.
        if (!BBEffectFxKey.MEISHE_FILTER.equals(key) || values == null || values.length < 2
                || !(values[0] instanceof String) || !(values[1] instanceof Object[])) {
            return;
        }
        Object[] args = (Object[]) values[1];
        // Every command reads args[0], so an empty argument array is ignored.
        if (args.length == 0) {
            return;
        }
        EffectManager manager = adapter.filterHandler;
        switch ((String) values[0]) {
            case BBEffectFxMeisheFilterKey.ADD_MEISHE_EFFECTID: {
                // The index stays -1 if the name is not in supportedEffects, sdkContext is null,
                // or createVideoEffect returns null. The listener is still called with -1.
                int index = -1;
                String name = String.valueOf(args[0]);
                if (EffectManager.supportedEffects.contains(name) && manager.sdkContext != null) {
                    NvsVideoEffect effect = manager.sdkContext.createVideoEffect(name);
                    if (effect != null) {
                        // A previous current effect stays in the render helper and only stops
                        // being current.
                        index = manager.renderHelper.addEffect(effect, name);
                        current = effect;
                        currentName = name;
                        currentIndex = index;
                    }
                }
                if (adapter.listener != null) {
                    adapter.listener.onAddEffect(index);
                }
                break;
            }
            case BBEffectFxMeisheFilterKey.REMOVE_MEISHE_EFFECTID: {
                // An Integer argument removes by render index, and anything else removes by its
                // string form as a name.
                int index = args[0] instanceof Integer
                        ? manager.renderHelper.removeRenderEffect((Integer) args[0])
                        : manager.renderHelper.removeEffectByName(String.valueOf(args[0]));
                // Clears the current effect on a name match or an index match. For example, after
                // adding "x" at index 2, either remove("x") or remove(2) resets the fields to
                // null, null and -1.
                if (String.valueOf(args[0]).equals(currentName) || (args[0] instanceof Integer
                        && current != null && (Integer) args[0] == currentIndex)) {
                    current = null;
                    currentName = null;
                    currentIndex = -1;
                }
                if (adapter.listener != null) {
                    adapter.listener.onRemoveEffect(index);
                }
                break;
            }
            case BBEffectFxMeisheFilterKey.SET_EFFECT_FILE:
                // String.valueOf turns a null argument into the string "null".
                effectFile = String.valueOf(args[0]);
                break;
            case BBEffectFxMeisheFilterKey.SET_EFFECT_INTENSITY:
                // Ignored without a current effect or with a non-Number value; any Number is
                // accepted, for example the Integer 1 becomes 1.0f.
                if (current != null && args[0] instanceof Number) {
                    current.setFilterIntensity(((Number) args[0]).floatValue());
                }
                break;
            case BBEffectFxMeisheFilterKey.SET_EFFECT_GRAYSCALE:
                // Only Boolean.TRUE sets the flag; the string "true" or null clears it.
                grayscale = Boolean.TRUE.equals(args[0]);
                break;
            case BBEffectFxMeisheFilterKey.SET_EFFECT_STROKE:
                stroke = Boolean.TRUE.equals(args[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public Object getParameter(String key, Object[] values) {
        // values[0] names the setting to read, and the SET_ command keys are reused as getter
        // keys.
        if (!BBEffectFxKey.MEISHE_FILTER.equals(key) || values == null || values.length == 0) {
            return null;
        }
        if (BBEffectFxMeisheFilterKey.SET_EFFECT_FILE.equals(values[0])) {
            return effectFile;
        }
        if (BBEffectFxMeisheFilterKey.SET_EFFECT_INTENSITY.equals(values[0])) {
            // Reads the live effect's own intensity, or returns null when there is none.
            return current != null ? current.getFilterIntensity() : null;
        }
        if (BBEffectFxMeisheFilterKey.SET_EFFECT_GRAYSCALE.equals(values[0])) {
            return grayscale;
        }
        if (BBEffectFxMeisheFilterKey.SET_EFFECT_STROKE.equals(values[0])) {
            return stroke;
        }
        // Unknown names, including the add and remove commands, return null.
        return null;
    }

    @Override
    public void setMeiSheEffectListener(IMeiSheFilterListener listener) {
        adapter.listener = listener;
    }
}
