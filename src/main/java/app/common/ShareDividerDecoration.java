/*
 * Spaces the items of the horizontal share list and draws one short vertical line to the right of
 * the item at adapter position 0. getItemOffsets applies the caller's margin Rect to each item,
 * with special left, right and top values for the first item. drawDividers centres the line in
 * that first item's right gap, so both depend on the same lineGap and itemPadding.
 */
package app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.share.selector.SharePlatformView;
import com.bilibili.bbq.utils.misc.DisplayUtils;

public class ShareDividerDecoration extends RecyclerView.ItemDecoration {

    private int lineWidth;
    private int lineTop;
    private int lineGap;
    private Paint linePaint;
    private int edgePadding;
    private Rect itemPadding;

    /**
     * Sizes are converted to pixels once: a 1dp-wide, 30dp-tall line, a 25dp gap after the first
     * item and 12dp before it.
     */
    public ShareDividerDecoration(Context context, Rect itemMargin) {
        lineWidth = DisplayUtils.dp2px(1F);
        lineTop = DisplayUtils.dp2px(30F);
        lineGap = DisplayUtils.dp2px(25F);
        edgePadding = DisplayUtils.dp2px(12F);
        itemPadding = itemMargin;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(context.getResources().getColor(R.color.bbq_text_color_primary_dark));
        linePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    // Draws a vertical divider after the first item only, ending at the icon's bottom.
    public void drawDividers(Canvas c, RecyclerView parent) {
        int left;
        int right;
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View child = parent.getChildAt(index);
            if (child == null) {
                return;
            }
            int childPos = parent.getChildAdapterPosition(child);

            SharePlatformView iconView = (SharePlatformView) child.findViewById(R.id.bbq_socialize_share_pltform_name);
            if (iconView != null) {
                // The line ends at the value getmIconHeight reports. Without that view, bottom
                // keeps its previous value, which starts at the list's inner bottom.
                bottom = (int) iconView.getmIconHeight();
            }

            top = bottom - lineTop;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Only a visible child at adapter position 0 gets a line, so the line disappears once
            // that item scrolls away.
            if (childPos == 0) {
                // With the fragment's Rect(0,0,15dp,0) at 2x density: (0+30)/2 + (50-30)/2 = 25px
                // past the item's right edge and margin, which is half of lineGap's 50px.
                left = child.getRight() + params.rightMargin + (itemPadding.left + itemPadding.right) / 2 + (lineGap - itemPadding.right) / 2;
                right = left + lineWidth;
                if (linePaint != null) {
                    c.drawRect(left, top, right, bottom, linePaint);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (itemPadding == null) {
            return;
        }

        outRect.left = itemPadding.left;
        // The last item gets no right offset.
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            outRect.right = itemPadding.right;
        }
        outRect.bottom = itemPadding.bottom;
        // The first item uses 12dp on the left, lineGap on the right to make room for the line,
        // and the top margin.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = edgePadding;
            outRect.right = lineGap;
            outRect.top = itemPadding.top;
        }
    }

}
