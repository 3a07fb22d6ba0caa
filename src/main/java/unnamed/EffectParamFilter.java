/*
 * Takes string-keyed capture-effect commands and passes them to three helpers: beauty settings go
 * to a FilterPair, stickers to a StickerController and makeup to a ProgressBinder. In
 * setParameter, params[0] names the effect or command and params[1] carries its arguments, usually
 * as an Object[]. Beauty and makeup names are first turned into numeric keys, and unknown names
 * are logged and ignored. The engine's processType is shared state: a sticker_set_sticker command
 * sets it, and both setParameter and getParameter read it to decide whether sticker commands reach
 * the StickerController. getParameter only answers sticker queries.
 */
package unnamed;

import android.text.TextUtils;

import com.bilibili.mediasdk.api.BBCaptureVideoFx;
import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediautils.RangeMapping;

import tv.danmaku.android.log.BLog;

public final class EffectParamFilter extends BBCaptureVideoFx {
    /**
     * Its first element is the BeautyEffect holding the native handle and stored values; its
     * second receives the base flag after each beauty change.
     */
    private FilterPair beautyController;
    /**
     * Its source keeps makeup paths, strengths and native ids per makeup type; its handler
     * receives the extra flag.
     */
    private ProgressBinder makeupController;
    private StickerController stickerController;
    private MixState listener;
    /**
     * Its processType is both read and written by this class to switch sticker handling.
     */
    private MediaEngineImpl engine;

    public EffectParamFilter(FilterPair filterPair, ProgressBinder progressBinder, StickerController stickerController, MixState listener, MediaEngineImpl mediaEngine) {
        this.beautyController = filterPair;
        this.makeupController = progressBinder;
        this.stickerController = stickerController;
        this.listener = listener;
        this.engine = mediaEngine;
    }

    @Override
    public final void setParameter(String type, Object[] params) {
        // The superclass gets every call first, whatever its type, before the type-specific
        // handling below.
        super.setParameter(type, params);
        switch (type) {
            case "beauty": {
                FilterPair filterPair = this.beautyController;
                // For beauty, params[1] must be an Object[] whose first element is a Float
                // strength; any other boxed type fails the cast at the unboxing below.
                String effectName = (String) params[0];
                Object param = params[1];
                String key = "";
                // An unknown effect name leaves key empty, so the TextUtils.isEmpty check skips
                // both the native call and the flag update.
                switch (effectName) {
                    case "beauty_smooth":
                        key = "1";
                        break;
                    case "beauty_thin_face":
                        key = "4";
                        break;
                    case "beauty_face_width":
                        key = "9";
                        break;
                    case "beauty_nose_width":
                        key = "10";
                        break;
                    case "beauty_chin_length":
                        key = "12";
                        break;
                    case "beauty_mouth_width":
                        key = "13";
                        break;
                    case "beauty_hairline":
                        key = "15";
                        break;
                    case "beauty_whiten":
                        key = "2";
                        break;
                    case "beauty_enlarge_eye":
                        key = "3";
                        break;
                    case "beauty_bright_eye":
                        key = "21";
                        break;
                    case "beauty_white_teeth":
                        key = "24";
                        break;
                    default:
                        BLog.w("BeautyFilterHelper", "Can't find " + effectName + " in ST Beauty Key");
                        break;
                }
                if (!TextUtils.isEmpty(key)) {
                    Object[] values = (Object[]) param;
                    BeautyEffect beauty = filterPair.first;
                    float strength = (float) values[0];
                    // The two groups of keys differ only in the first pair of bounds passed to
                    // RangeMapping (0..1 versus -1..1); both pass -1..1 as the second pair.
                    switch (key) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                        case "9":
                        case "10":
                        case "21":
                        case "24":
                            strength = RangeMapping.linearRangeMapping(0f, 1f, strength, -1f, 1f);
                            break;
                        case "12":
                        case "13":
                        case "15":
                            strength = RangeMapping.linearRangeMapping(-1f, 1f, strength, -1f, 1f);
                            break;
                    }
                    // The label lets an unmatched key skip the store into beauty.beautyParams, so that
                    // array only changes after a setParam call.
                    apply:
                    if (beauty.beautifyNative != null) {

                        // Each numeric key picks a native parameter id, e.g. beauty_bright_eye
                        // gives key 21, which calls setParam(31, strength) and stores
                        // beautyParams[21].
                        switch (key) {
                            case "0":
                                beauty.beautifyNative.setParam(1, strength);
                                break;
                            case "1":
                                beauty.beautifyNative.setParam(3, strength);
                                break;
                            case "2":
                                beauty.beautifyNative.setParam(4, strength);
                                break;
                            case "3":
                                beauty.beautifyNative.setParam(5, strength);
                                break;
                            case "4":
                                beauty.beautifyNative.setParam(6, strength);
                                break;
                            case "5":
                                beauty.beautifyNative.setParam(7, strength);
                                break;
                            case "6":
                                beauty.beautifyNative.setParam(8, strength);
                                break;
                            case "7":
                                beauty.beautifyNative.setParam(9, strength);
                                break;
                            case "8":
                                beauty.beautifyNative.setParam(10, strength);
                                break;
                            case "9":
                                beauty.beautifyNative.setParam(11, strength);
                                break;
                            case "10":
                                beauty.beautifyNative.setParam(20, strength);
                                break;
                            case "11":
                                beauty.beautifyNative.setParam(21, strength);
                                break;
                            case "12":
                                beauty.beautifyNative.setParam(22, strength);
                                break;
                            case "13":
                                beauty.beautifyNative.setParam(23, strength);
                                break;
                            case "14":
                                beauty.beautifyNative.setParam(24, strength);
                                break;
                            case "15":
                                beauty.beautifyNative.setParam(25, strength);
                                break;
                            case "16":
                                beauty.beautifyNative.setParam(26, strength);
                                break;
                            case "17":
                                beauty.beautifyNative.setParam(27, strength);
                                break;
                            case "18":
                                beauty.beautifyNative.setParam(28, strength);
                                break;
                            case "19":
                                beauty.beautifyNative.setParam(29, strength);
                                break;
                            case "20":
                                beauty.beautifyNative.setParam(30, strength);
                                break;
                            case "21":
                                beauty.beautifyNative.setParam(31, strength);
                                break;
                            case "22":
                                beauty.beautifyNative.setParam(32, strength);
                                break;
                            case "23":
                                beauty.beautifyNative.setParam(33, strength);
                                break;
                            case "24":
                                beauty.beautifyNative.setParam(34, strength);
                                break;
                            case "25":
                                beauty.beautifyNative.setParam(35, strength);
                                break;
                            default:
                                break apply;
                        }
                        // Indexed by the numeric key itself; the names mapped above reach keys up
                        // to 24, so the array needs at least 25 entries.
                        beauty.beautyParams[Integer.valueOf(key)] = strength;
                    }
                    // Runs even when beauty.beautifyNative is null, in which case the rebuilt state does
                    // not hold the new value.
                    filterPair.second.setBaseFlag(filterPair.first.isActive());
                }
                break;
            }

            case "sticker": {
                // values may be null, for example for commands that take no argument, so it is
                // checked before it is read.
                Object[] values = (Object[]) params[1];
                if ("sticker_set_sticker".equals(params[0])) {
                    if (values != null) {
                        // A first argument of "0" selects ProcessType.ST and any other value
                        // selects ProcessType.Baidu, before the command itself is handled below.
                        if ("0".equals(values[0])) {
                            engine.setProcessType(BBMediaEngine.ProcessType.ST);
                        } else {
                            engine.setProcessType(BBMediaEngine.ProcessType.Baidu);
                        }
                    }
                }
                // Under ProcessType.Baidu sticker commands are not forwarded; with any other
                // process type apart from ST they are also dropped.
                if (engine.processType == BBMediaEngine.ProcessType.Baidu) break;
                if (engine.processType == BBMediaEngine.ProcessType.ST) {
                    // The raw command name and argument are passed on unchanged; StickerController
                    // does its own mapping.
                    this.stickerController.handleCommand((String) params[0], params[1]);
                }

                break;
            }

            case "makeup": {
                /// STMakeup
                ProgressBinder binder = this.makeupController;
                String key = (String) params[0];
                Object arrayOfParams = params[1];

                String command = "";
                // An unknown makeup command leaves command empty, so no type lookup or native call
                // happens.
                switch (key) {
                    case "makeup_set_type":
                        command = "settype";
                        break;
                    case "makeup_remove_type":
                        command = "removetype";
                        break;
                    case "makeup_set_strength":
                        command = "setstrength";
                        break;
                    default:
                        BLog.w("MakeUpFilterHelper", "Can't find " + key + " in ST Makeup Key");
                        break;
                }

                if (!TextUtils.isEmpty(command)) {
                    Object[] array = (Object[]) arrayOfParams;
                    String fxType = (String) array[0];
                    int code = -1;
                    // Maps each makeup type name to a slot code from 1 to 6; this code indexes
                    // typeStates and keys the path and strength maps.
                    switch (fxType) {
                        case "makeup_type_lips":
                            code = 3;
                            break;
                        case "makeup_type_blush":
                            code = 2;
                            break;
                        case "makeup_type_highlight":
                            code = 4;
                            break;
                        case "makeup_type_eyeliner":
                            code = 6;
                            break;
                        case "makeup_type_eyebrow":
                            code = 5;
                            break;
                        case "makeup_type_eyeshadow":
                            code = 1;
                            break;
                        default:
                            BLog.w("MakeUpFilterHelper", "Can't find " + fxType + " in ST Makeup Key");
                            break;
                    }

                    if (code != -1) {
                        switch (command) {
                            case "settype": {
                                // settype expects array[1] to be an Object[] holding a String path
                                // and then a Float strength, which is normalized before it is
                                // stored.
                                Object[] typeArrayOfParams = (Object[]) array[1];
                                binder.source.setMakeup(code, (String) typeArrayOfParams[0]);
                                binder.source.setStrength(code, ProgressBinder.normalize((float) typeArrayOfParams[1]));

                                // send make up param changes
                                binder.handler.setExtraFlag(binder.source.hasActiveMakeup());
                                break;
                            }
                            case "removetype":
                                MakeupState paramProvider = binder.source;

                                // remove key value
                                paramProvider.makeupPaths.remove(code);
                                paramProvider.strengths.remove(code);
                                // The native id stored for this slot is passed to removeMakeup
                                // before the slot is cleared.
                                int makeupId = paramProvider.typeStates[code];
                                int ret = paramProvider.makeupNative.removeMakeup(makeupId);
                                // The slot is cleared only when the native call returns 0, so a
                                // failed removal keeps the id even though the path and strength
                                // entries are already gone.
                                if (ret == 0) {
                                    paramProvider.typeStates[code] = 0;
                                }

                                // send make up param changes
                                binder.handler.setExtraFlag(binder.source.hasActiveMakeup());

                                // Returning here skips the rest of the method, but nothing after
                                // the makeup case does work anyway.
                                return;
                            case "setstrength": {
                                Object[] strengthArrayOfParams = (Object[]) array[1];
                                // Unlike settype, this only changes the strength and leaves the
                                // handler's extra flag as it was.
                                binder.source.setStrength(code, ProgressBinder.normalize((float) strengthArrayOfParams[0]));
                                break;
                            }
                        }
                    }
                }
            }

            default:
                // do nothing
        }
    }

    @Override
    public  final Object getParameter(String type, Object[] params) {
        switch (type) {
            case "beauty": {
                break;
            }

            case "makeup": {
                break;

            }
            case "sticker": {
                if (engine.processType == BBMediaEngine.ProcessType.Baidu) {
                    // Under ProcessType.Baidu every sticker query gets the fixed string "-5".
                    return "-5";
                } else if (engine.processType == BBMediaEngine.ProcessType.ST) {
                    StickerController controller = this.stickerController;
                    String key = StickerController.mapCommand((String) params[0]);
                    // Only a command that StickerController.mapCommand turns into "getsticker" is
                    // answered; it returns the engine's current sticker path.
                    if (!TextUtils.isEmpty(key) && "getsticker".equals(key)) {
                        String value = controller.engine.stickerPath;
                        if (!TextUtils.isEmpty(value)) {
                            return value;
                        }
                    }
                }
            }
        }
        // Reached for unknown types, for queries that are not handled, and when no sticker path is
        // set.
        return null;
    }

}
