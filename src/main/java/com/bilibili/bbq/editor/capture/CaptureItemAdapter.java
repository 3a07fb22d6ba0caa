/*
 * Binds a list of ItemListEntryBean into rows that show a cover image, a selection mask and a
 * download-state icon, and selects one row at a time on click. A full bind (no payloads) draws
 * everything from the item. A partial bind carries either an Integer download state or a Boolean
 * selection flag and touches only the matching view. Clicking an unselected row clears existing
 * selections through Boolean payloads, marks the item, and asks the ItemSelectListener whether to
 * show its mask.
 */
package com.bilibili.bbq.editor.capture;

import com.bilibili.qing.R;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseViewHolder;
import app.common.LayoutBindingAdapter;

import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import com.bilibili.lib.image.ImageLoader;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 普通adapter
 */
public class CaptureItemAdapter extends LayoutBindingAdapter<ItemListEntryBean> {

    /**
     * Receives clicks; when it is null, a click only clears the current selection.
     */
    private ItemSelectListener listener;

    public CaptureItemAdapter(@NotNull Context context, @Nullable List<ItemListEntryBean> data, ItemSelectListener l) {
        super(context, data);
        this.listener = l;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_editor_fragment_capture_item_panel_item_list_item;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final int position, final ItemListEntryBean item, List<Object> payloads) {
        if (item == null) {
            return;
        }

        // Empty payloads mean a full rebind: the mask follows isSelected, and the state icon shows
        // the download image until the item is downloaded.
        if (payloads.isEmpty()) {
            ImageLoader.getInstance().loadWithPlaceholder(item.cover,
                    (ImageView) holder.findViewById(R.id.iv_cover),
                    R.drawable.bbq_editor_item_cover_bg
            );

            holder.findViewById(R.id.iv_mask).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);

            ImageView ivState = (ImageView) holder.findViewById(R.id.iv_state);
            if (!item.downloaded) {
                ivState.setVisibility(View.VISIBLE);
                ivState.setImageResource(R.drawable.bbq_ic_item_panel_item_download);
            } else {
                ivState.setVisibility(View.GONE);
            }
        }

        // Integer payloads are download states: 0 hides the icon and restores the mask if the item
        // is selected, -1 shows the download icon, 1 shows the loading icon, and any other value
        // just makes the current icon visible. Boolean payloads write isSelected onto the item and
        // toggle the mask.
        for (Object payload : payloads) {
            if (payload instanceof Integer) {
                ImageView ivState = (ImageView) holder.findViewById(R.id.iv_state);
                int state = (int) payload;
                if (state == 0) {
                    ivState.setVisibility(View.GONE);
                    if (item.isSelected) {
                        holder.findViewById(R.id.iv_mask).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (state == -1) {
                        ivState.setImageResource(R.drawable.bbq_ic_item_panel_item_download);
                    } else if (state == 1) {
                        ivState.setImageResource(R.drawable.bbq_ic_item_panel_item_loading);
                    }
                    ivState.setVisibility(View.VISIBLE);
                }
            } else if (payload instanceof Boolean) {
                boolean isSelected = (Boolean) payload;
                item.isSelected = isSelected;
                holder.findViewById(R.id.iv_mask).setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
        }

        // The click listener is reattached on every bind and captures this bind's position and
        // holder.
        holder.findViewById(R.id.root).setOnClickListener(v -> onItemClicked(item, position, holder, v));
    }

    /**
     * Ignores clicks on a row that is already selected. Otherwise it clears every selection first.
     * The item is flagged selected before the listener runs, and its mask is shown right away only
     * if the listener returns true.
     */
    private void onItemClicked(ItemListEntryBean item, int position, BaseViewHolder holder, View v) {
        if (item.isSelected) {
            return;
        }

        clearSelection();

        if (listener != null) {
            item.isSelected = true;
            if (listener.onItemSelected(item, position, this)) {
                holder.findViewById(R.id.iv_mask).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends a false Boolean payload for each selected row, so only its mask is rebound. Rows for
     * which getItem gives null are skipped.
     */
    public void clearSelection() {
        int count = getItemCount();
        Boolean selected = false;
        for (int i = 0; i < count; i++) {
            ItemListEntryBean pre = getItem(i);
            if (pre != null && pre.isSelected) {
                pre.isSelected = selected;
                notifyItemChanged(i, selected);
            }
        }
    }

    public interface ItemSelectListener {
        /**
         * Returns whether the clicked row should show its mask immediately; the adapter is passed
         * in so the callee can notify it.
         */
        boolean onItemSelected(ItemListEntryBean data, int index, RecyclerView.Adapter binding);
    }

}
