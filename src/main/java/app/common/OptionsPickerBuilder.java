/*
 * Gathers options picker settings into one PickerOptions built with type 1, which selects the
 * options layout, and passes that object to OptionsPickerView when build is called. Each setter
 * writes straight into the shared object and returns the builder so calls can be chained.
 */
package app.common;

import android.content.Context;

public class OptionsPickerBuilder {

    private PickerOptions config;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        config = new PickerOptions(1);
        config.context = context;
        config.listener = listener;
    }

    public OptionsPickerBuilder setLayoutRes(int resOptionsPicker) {
        config.itemTextSizeSecond = resOptionsPicker;
        return this;
    }

    public OptionsPickerBuilder setDecorView(int render) {
        config.bgColorCenter = render;
       return this;
    }

    /**
     * 选项选择器选项的初始状态
     *
     * @param option1,
     * @param option2,
     * @param option3,
     *
     */
    public OptionsPickerBuilder setSelectedOptions(int option1, int option2, int option3) {
        config.optionsFirst = option1;
        config.optionsSecond = option2;
        config.optionsThird = option3;
        return this;
    }

    /**
     * 添加配置完毕后，生成OptionsPickerView
     * @param <T>，选项
     *
     */
    public <T> OptionsPickerView<T> build() {
        // The builder passes its own PickerOptions, not a copy, so setters called after build
        // still change that object; T only sets the view's item type.
        return new OptionsPickerView<T>(config);
    }
}
