package app.common;

import android.app.Activity;
import android.content.Intent;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

/**
 * Starts the media picker screen with a PickerConfig and reads the picked media from its result.
 */
public class PickerHelper {
    public static final String EXTRA_CONFIG = "com.bilibili.boxing.Boxing.config";
    public static final String EXTRA_RESULT = "com.bilibili.boxing.Boxing.result";

    private final PickerConfig config;
    private Intent intent;

    private PickerHelper(PickerConfig config) {
        this.config = config;
    }

    public static PickerHelper config(PickerConfig config) {
        return new PickerHelper(config);
    }

    public PickerHelper start(Activity activity, Class<?> pickerClass) {
        intent = new Intent(activity, pickerClass);
        intent.putExtra(EXTRA_CONFIG, config);
        return this;
    }

    public void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static ArrayList<BaseMedia> getResult(Intent data) {
        return data == null ? null : data.getParcelableArrayListExtra(EXTRA_RESULT);
    }
}
