/*
 * Shows icon-and-name entries as a horizontal strip in a dialog pinned to the bottom of the
 * screen, with a cancel button. The outer class is a chained builder: setItems and
 * setOnItemSelectListener store values on the inner dialog, and show creates it. The dialog builds
 * its RecyclerView and ItemAdapter in onCreate, so items must be set before the first show. A tap
 * goes from the item view through the adapter's listener to the dialog's forwarding listener and
 * on to the caller's listener. Selecting an item does not dismiss the dialog.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BottomSelectorDialog {
    private ShareBoardDialog dialog;
    private Context context;

    public interface OnItemSelectListener {
        void onItemSelected(BottomItem bottomItem, int i);
    }

    public BottomSelectorDialog(Context context) {
        this.dialog = new ShareBoardDialog(context);
        this.context = context;
    }

    /**
     * The list is read only once, when the dialog's onCreate builds the adapter on first show, so
     * calling this afterwards does not change the displayed items.
     */
    public BottomSelectorDialog setItems(List<BottomItem> items) {
        this.dialog.setItems(items);
        return this;
    }

    /**
     * The listener is read when a tap happens, so it may be replaced even while the dialog is
     * showing.
     */
    public BottomSelectorDialog setOnItemSelectListener(OnItemSelectListener listener) {
        this.dialog.setListener(listener);
        return this;
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public void show() {
        this.dialog.show();
    }

    private final class ShareBoardDialog extends androidx.appcompat.app.AppCompatDialog {
        private TextView cancelView;
        private ItemAdapter itemAdapter;
        List<BottomItem> items;
        private OnItemSelectListener listener;
        private RecyclerView listview;

        public ShareBoardDialog(Context context) {
            super(context);
        }

        void setItems(List<BottomItem> items) {
            this.items = items;
        }

        void setListener(OnItemSelectListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.bbq_dialog_bottom_selector);
            this.cancelView = (TextView) findViewById(R.id.bbq_cancel);
            this.listview = (RecyclerView) findViewById(R.id.bili_list);
            this.cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareBoardDialog.this.dismiss();
                }
            });
            // Items run left to right in a single horizontal row.
            this.listview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            // A null items list becomes an empty adapter, so the strip shows nothing.
            this.itemAdapter = new ItemAdapter(this.items);
            this.listview.setAdapter(this.itemAdapter);
            // The adapter gets a forwarding listener rather than the caller's, so the caller's
            // listener is read from the dialog field at tap time.
            this.itemAdapter.setListener(new OnItemSelectListener() {
                @Override
                public void onItemSelected(BottomItem item, int position) {
                    ShareBoardDialog.this.listener.onItemSelected(item, position);
                }
            });
        }

        @Override
        protected void onStart() {
            super.onStart();
            Window window = getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.bbq_socialize_shareboard_animation);
                window.setGravity(Gravity.BOTTOM);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced by the constructor, which maps null to a new empty list; a non-null caller list
         * is kept by reference, not copied.
         */
        private List<BottomItem> items = Collections.emptyList();
        private OnItemSelectListener listener;

        ItemAdapter(List<BottomItem> items) {
            setItems(items);
        }

        private void setItems(List<BottomItem> items) {
            this.items = items == null ? new ArrayList<>() : items;
        }

        void setListener(OnItemSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_bottom_selector, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // The position is captured at bind time and passed to the listener as is.
            final BottomItem item = this.items.get(position);
            viewHolder.icon.setImageResource(item.getIconRes());
            viewHolder.name.setText(item.getName());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before a listener is set are ignored.
                    if (ItemAdapter.this.listener != null) {
                        ItemAdapter.this.listener.onItemSelected(item, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }

    /**
     * Caches the icon and name views found in the item layout so binding does not search the view
     * tree again.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.bbq_bottom_dialog_icon);
            this.name = (TextView) itemView.findViewById(R.id.bbq_bottom_dialog_name);
        }
    }
}
