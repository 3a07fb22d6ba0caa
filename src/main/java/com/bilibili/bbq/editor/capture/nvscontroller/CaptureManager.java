/*
 * Holds one instance of each parameter controller, keyed by class name, plus a lazily obtained
 * player, and passes each lifecycle call on to every controller. init must succeed before get
 * works, and it creates the state store that begin and end rely on. begin has every controller
 * write its settings into that store in one edit session, then commits; end reads them back.
 * buildEditData and toBundle convert between edit data and a Bundle by letting every controller
 * write to a builder or read from a reader.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.capture.StreamingContextSwitcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CaptureManager {
    private PlayerController player;
    private StateStore stateStore;
    private volatile static CaptureManager instance;
    private boolean initialized = false;

    /**
     * Keys are Class.getName() values, so get(Class) can find a controller from its type. HashMap
     * defines no iteration order, so the loops below visit controllers in no set order.
     */
    private Map<String, ParamController> controllers = new HashMap<>();

    public CaptureManager() {
        controllers.put(PreviewController.class.getName(), new PreviewController());
        controllers.put(RecordController.class.getName(), new RecordController());
        controllers.put(ToggleController.class.getName(), new ToggleController());
        controllers.put(BeautyController.class.getName(), new BeautyController());
        controllers.put(FilterController.class.getName(), new FilterController());
        controllers.put(DelayParam.class.getName(), new DelayParam());
        controllers.put(ExposureController.class.getName(), new ExposureController());
        controllers.put(RegionController.class.getName(), new RegionController());
        controllers.put(VolumeParam.class.getName(), new VolumeParam());
        controllers.put(AudioController.class.getName(), new AudioController());
        controllers.put(ItemController.class.getName(), new ItemController());
        controllers.put(LatestMediaController.class.getName(), new LatestMediaController());
    }

    /**
     * Double-checked locking: the volatile field makes the finished instance visible to other
     * threads, and the second null check inside the lock stops two threads from each creating one.
     */
    public static CaptureManager getInstance() {
        if (instance == null) {
            synchronized (CaptureManager.class) {
                if (instance == null) {
                    instance = new CaptureManager();
                }
            }
        }
        return instance;
    }

    public boolean init(Context context) {
        // If the player fails to initialize, the method returns at once and initialized keeps its
        // previous value.
        if (!obtainPlayer().initialize(context)) {
            return false;
        }
        // The store is created on the first successful init and reused by later ones.
        if (stateStore == null) {
            stateStore = new StateStore();
            stateStore.init(context);
        }
        // Each controller is reset, which by default runs its init().
        for (Map.Entry<String, ParamController> entry : controllers.entrySet()) {
            entry.getValue().reset();
        }
        initialized = true;
        return true;
    }

    public void release() {
        // Acts only after a successful init. It releases every controller, calls isPrepared on the
        // player and ignores the result, then clears the flag so get throws until init runs again.
        if (initialized) {
            Iterator<Map.Entry<String, ParamController>> iterator = controllers.entrySet().iterator();
            while (iterator.hasNext()) {
                iterator.next().getValue().release();
            }
            obtainPlayer().isPrepared();
            initialized = false;
        }
    }

    public EditData buildEditData(Context context, Bundle extra) {
        EditDataBuilder builder = new EditDataBuilder();
        for (Map.Entry<String, ParamController> entry : controllers.entrySet()) {
            entry.getValue().saveState(builder);
        }
        // Bundle values are applied after every controller has written its state to the builder.
        if (extra != null) {
            builder.restoreFromBundle(extra);
        }
        return builder.build(context);
    }

    public Bundle toBundle(Context context, EditData extra) {
        // A null input returns null without touching any controller.
        if (extra == null) {
            return null;
        }
        EditDataReader reader = new EditDataReader(extra);
        for (Map.Entry<String, ParamController> entry : controllers.entrySet()) {
            entry.getValue().restoreState(reader);
        }
        return reader.toBundle();
    }

    public void begin() {
        // StateStore.put ignores writes unless beginEdit has opened an editor, so the session must
        // be opened before the controllers save.
        stateStore.beginEdit();
        for (Map.Entry<String, ParamController> entry : controllers.entrySet()) {
            entry.getValue().saveSettings(stateStore);
        }
        stateStore.commit();
    }

    public void end() {
        for (Map.Entry<String, ParamController> entry : controllers.entrySet()) {
            entry.getValue().restoreSettings(stateStore);
        }
    }

    public <T extends ParamController> T get(Class<T> clz) {
        // Lookup is by exact class name, so asking for a superclass of a registered controller
        // returns null.
        if (!initialized) {
            throw new IllegalStateException("NvsAdapter should be initialized first!");
        }
        String name = clz.getName();
        if (controllers.containsKey(name)) {
            try {
                return clz.cast(controllers.get(name));
            } catch (ClassCastException e) {
                // if value.getClass() is not keyType
                return null;
            }
        }
        return null;
    }

    public PlayerController getPlayerController() {
        return obtainPlayer();
    }

    PlayerController obtainPlayer() {
        // Created on first use and cached, so init and getPlayerController share the same player.
        if (player == null) {
            player = new StreamingContextSwitcher().join().getContext();
        }
        return player;
    }
}
