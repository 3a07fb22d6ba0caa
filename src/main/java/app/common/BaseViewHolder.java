/*
 * Base RecyclerView holder with generic lookups by id or by tag inside the item view, cast to
 * whatever View type the caller assigns.
 */
package app.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    public <T extends View> T findViewByTag(String tag) {
        return itemView.findViewWithTag(tag);
    }
}
