/*
 * Translates sticker command strings into calls on a StickerFilter and keeps two detection helpers
 * in step with the loaded sticker. handleCommand maps the external key with mapCommand, unpacks an
 * Object[] of arguments and dispatches. Changes to the sticker set, and the filter's loadListener,
 * call refresh, which pushes the sticker's animal-detect bit and trigger actions into the helpers.
 * Loading a sticker reports begin, finish or failure through loadingCallback when one is set.
 */
package unnamed;

import android.text.TextUtils;

import com.bilibili.mediasdk.api.ARFaceContext;
import com.sensetime.stmobile.model.STCondition;
import com.sensetime.stmobile.model.STTransParam;

import tv.danmaku.android.log.BLog;

/**
 * 解析贴纸设置指令消息
 */
public final class StickerController {
	/**
	 * When null, every loading notification is skipped.
	 */
	public ARFaceContext.ARFaceItemLoadingCallback loadingCallback = null;
	public StickerFilter engine;
	private HumanActionDetectHelper triggerHandler;
	private AnimalAttributeHelper detectState;

	public StickerController(StickerFilter engine, HumanActionDetectHelper triggerHandler, AnimalAttributeHelper detectState) {
    this.engine = engine;
    // Lets the filter rerun refresh; triggerHandler and detectState, assigned below, must be set
    // before it fires.
    this.engine.loadListener = new StateCallback() {
      @Override
      public final void onRefresh() {
        StickerController.this.refresh();
      }
    };
    this.triggerHandler = triggerHandler;
    this.detectState = detectState;
  }

	/**
	 * Unknown keys are logged as a warning and mapped to an empty string, which handleCommand
	 * treats as no command.
	 */
	public static String mapCommand(String cmd) {
		StringBuilder sb;
		switch (cmd) {
			case "sticker_set_sticker":
				return "setsticker";
			case "sticker_remove_sticker":
				return "removesticker";
			case "sticker_removeall":
				return "removeallsticker";
			case "sitcker_get_sticker":
				return "getsticker";
			case "sticker_mute_sticker":
				return "mutesticker";
			case "sticker_unmute_sticker":
				return "unmutesticker";
			case "sticker_custom_event":
				return "setcustomevent";
			default:
				sb = new StringBuilder("Can't find ");
				sb.append(cmd);
				sb.append(" in ST Sticker Key");
				BLog.w("StickerFilterHelper", sb.toString());
				return "";
		}
	}

	private int removeModule(int type) {
		return engine.clearTransition(type);
	}

	private int addModule(int type, int order, STCondition[] conditions, STTransParam[] trans, int[] depend) {
		return engine.addTransition(type, order, conditions, trans, depend);
	}

	private void setSticker(String path) {
    ARFaceContext.ARFaceItemLoadingCallback loadingCallback = this.loadingCallback;

    StickerFilter engine = this.engine;
    if (loadingCallback != null) {
      loadingCallback.notifyFaceItemLoadingBegin(path);
    }
    // Result 0 means success; -2 reports failure code 2, and any other value reports failure code
    // 0. The helpers are refreshed whatever the result.
    int setSticker = engine.setSticker(path);
    refresh();
    BLog.i("StickerFilterHelper", "change sticker result: ".concat(String.valueOf(setSticker)));
    if (setSticker == 0) {
      loadingCallback = this.loadingCallback;
      if (loadingCallback != null) {
        loadingCallback.notifyFaceItemLoadingFinish(path);
        return;
      }
      return;
    } else if (setSticker == -1 || setSticker != -2) {
      loadingCallback = this.loadingCallback;
      if (loadingCallback != null) {
        loadingCallback.notifyFaceItemLoadingFailed(path, 0);
      }
    } else {
      loadingCallback = this.loadingCallback;
      if (loadingCallback != null) {
        loadingCallback.notifyFaceItemLoadingFailed(path, 2);
      }
    }
  }

	private void removeSticker(int index) {
		engine.removeSticker(index);
		refresh();
	}

	private void removeAllStickers() {
		engine.clearStickers();
		refresh();
	}

	public final void refresh() {
		updateAnimalDetect();
		updateTriggerAction();
	}

	private void updateAnimalDetect() {
    StickerFilter engine = this.engine;
		// A config of -1 turns animal detection off; otherwise bit 0 decides, so 3 turns it on and
		// 2 does not.
		if (engine.stickerNative.getAnimalDetectConfig() != -1L) {
      AnimalAttributeHelper detectState = this.detectState;
      boolean enabled = false;
      if ((engine.stickerNative.getAnimalDetectConfig() & 1L) > 0L) {
        enabled = true;
      }
      detectState.detectEnabled = enabled;
    } else {
      detectState.detectEnabled = false;
    }
  }

	private void updateTriggerAction() {
    // Passes the sticker's trigger-action value straight to the helper as its config flags.
    triggerHandler.setConfigFlags(engine.stickerNative.getTriggerAction());
  }

	public interface StateCallback {
		void onRefresh();
	}

	public final void handleCommand(String cmd, Object param) {
		String mapCommand = mapCommand(cmd);
		if (!TextUtils.isEmpty(mapCommand)) {
			// param must be an Object[], or the cast throws ClassCastException; setsticker reads
			// its path from element 1, while removesticker and setcustomevent read an Integer from
			// element 0.
			Object[] args = (Object[]) param;
			switch (mapCommand) {
				case "addmodule":
					addModule(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), (STCondition[]) args[2], (STTransParam[]) args[3], (int[]) args[4]);
					return;
				case "removemodule":
					removeModule(((Integer) args[0]).intValue());
					return;
				case "setsticker":
					setSticker((String) args[1]);
					return;
				case "removesticker":
					removeSticker(((Integer) args[0]).intValue());
					return;
				case "removeallsticker":
					removeAllStickers();
					return;
				case "setstickerparams":
					engine.onParamChanged(((Integer) args[0]).intValue(), (Object[]) args[1]);
					return;
				case "mutesticker":
					engine.controller.mute();
					return;
				case "unmutesticker":
					engine.controller.unmute();
					return;
				case "setcustomevent":
					engine.setInputMode(((Integer) args[0]).intValue());
					return;
				default:
					return;
			}
		}
	}
}
