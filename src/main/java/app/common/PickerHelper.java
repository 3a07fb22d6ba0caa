package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

/**
 * Starts a media picker screen with its config and reads back what it picked.
 */
public final class PickerHelper {
    public static final String EXTRA_CONFIG = "com.bilibili.boxing.Boxing.config";
    public static final String EXTRA_RESULT = "com.bilibili.boxing.Boxing.result";

    private final Intent intent = new Intent();

    private PickerHelper(PickerConfig config) {
        intent.putExtra(EXTRA_CONFIG, config);
    }

    public static PickerHelper config(PickerConfig config) {
        return new PickerHelper(config);
    }

    /** The picker screen to open. */
    public PickerHelper start(Context context, Class<?> picker) {
        intent.setClass(context, picker);
        return this;
    }

    public void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked media in a picker's result, or null when it holds none. */
    public static ArrayList<BaseMedia> getResult(Intent data) {
        return data == null ? null : data.getParcelableArrayListExtra(EXTRA_RESULT);
    }
}
