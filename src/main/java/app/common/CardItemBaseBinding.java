/*
 * Base class for the card-item data binding. It holds the five view references that the concrete
 * binding resolves and passes to this constructor. It also holds the item model that the concrete
 * binding stores in setItem and reads when it binds.
 */
package app.common;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.StaticImageView;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

@SuppressWarnings("unchecked")
public abstract class CardItemBaseBinding extends ViewDataBinding {

    public final StaticImageView cover;

    public final RelativeLayout badge;

    public final RoundRectFrameLayout frame;

    public final TextView title;

    public final TextView subtitle;

    /**
     * Set by the subclass's setItem and read in executeBindings. It may be null, and then the
     * views get null text and null actions.
     */
    protected ResourceItemViewModel mItemModel;

    protected CardItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  StaticImageView cover, RelativeLayout badge, RoundRectFrameLayout frame,
                                  TextView title, TextView subtitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cover = cover;
        this.badge = badge;
        this.frame = frame;
        this.title = title;
        this.subtitle = subtitle;
    }

}
