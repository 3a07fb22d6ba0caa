/*
 * Adds one call for setting corner rounding at runtime. The three constructors pass straight
 * through to StaticImageView, so the view can be created from code or inflated from XML, with or
 * without a default style.
 */
package com.bilibili.lib.image;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.StaticImageView;

/** A StaticImageView whose corners can be rounded from code. */
public class ScalableImageView extends StaticImageView {

    public ScalableImageView(Context context) {
        super(context);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Rounds the corners with this radius in pixels; 0 draws square corners. */
    public void setRoundRadius(int radius) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        // Starting from the hierarchy's current rounding params keeps any other rounding settings
        // already on them and changes only the radius; a fresh RoundingParams is made when none is
        // set.
        RoundingParams params = hierarchy.getRoundingParams();
        if (params == null) {
            params = new RoundingParams();
        }
        params.setCornersRadius(radius);
        // Handing the params back to the hierarchy is what applies them, for the fetched object
        // and the new one alike.
        hierarchy.setRoundingParams(params);
    }
}
