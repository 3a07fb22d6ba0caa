/*
 * An image tab item that differs only in the layout it inflates; icons, badge and check behaviour
 * are inherited.
 */
package app.common;

import android.content.Context;
import android.util.AttributeSet;

public class SpecialIconTabItem extends ImageTabItem {
    public SpecialIconTabItem(Context context) {
        this(context, null);
    }

    public SpecialIconTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecialIconTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the parent constructor, so this layout must supply the same three view ids the
     * parent looks up.
     */
    @Override
    protected int getLayout() {
        return R.layout.bbq_tabstrip_special_icon;
    }

}
