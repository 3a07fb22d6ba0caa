/*
 * Shows media items in a grid where each cell has a thumbnail, a duration label and a numbered
 * check box, and keeps the caller's selection list in step with taps. createItemHolder makes
 * holders and bindItem fills them through MediaViewHolder.bind, also setting a click that opens a
 * preview. A tap on the check box goes through onCheckClicked, which applies the mode's limits,
 * sends a tracking event, redraws the grid and notifies the SelectionListener.
 * onViewAttachedToWindow flags items that reached the screen, and countShownItems counts those
 * flags.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;
import com.bilibili.bbq.editor.mediapicker.ui.VideoPreviewActivity;
import com.bilibili.bbq.editor.mediapicker.ui.widget.CheckViewNumber;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of media items with a check view per cell. The selection lives in selectedItems and is
 * matched by path, and its order gives the number shown on each checked cell.
 */
@SuppressLint("SimpleDateFormat")
public class MediaGridAdapter extends SimpleListAdapter<ImageItem, RecyclerView.ViewHolder> {

    /**
     * Mode 1 allows up to 20 items; mode 0 allows a single video lasting 5 to 60 seconds. It also
     * picks the check view's style in each holder.
     */
    private final int selectMode;
    private SelectionListener selectionListener;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private List<ImageItem> selectedItems;

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MediaViewHolder) holder, position);
    }

    /**
     * selectedItems is kept by reference, so selection changes made here and by the caller land in
     * the same list.
     */
    public MediaGridAdapter(RecyclerView recyclerView, List<ImageItem> selectedItems, int selectMode) {
        super(recyclerView);
        this.selectedItems = selectedItems;
        this.selectMode = selectMode;
    }

    /**
     * Replaces only the shown items. The selection in selectedItems is kept, and all cells are
     * redrawn.
     */
    public void setItems(ArrayList<ImageItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView cover;
        final TextView durationView;
        final CheckViewNumber checkView;

        public MediaViewHolder(View view) {
            super(view);
            cover = (SimpleDraweeView) view.findViewById(R.id.sdv_image);
            durationView = (TextView) view.findViewById(R.id.video_duration);
            checkView = (CheckViewNumber) view.findViewById(R.id.cvn_selected);
            if (selectMode == 0) {
                checkView.setType(0);
            } else {
                checkView.setType(1);
            }
            checkView.setOnClickListener(v -> {
                onCheckClicked(view, v);
            });

        }

        /**
         * Toggles the clicked item in selectedItems, or shows a toast and changes nothing when a limit
         * is hit.
         */
        private void onCheckClicked(View containerView, View clickedView) {
            // -1 means the holder is no longer bound to a position, for example while its item is
            // being removed, so the tap is ignored rather than reading items at -1.
            int position = getAdapterPosition();
            if (position == -1) {
                return;
            }
            ImageItem imageItem = items.get(position);

            // Matching is by path, so a different ImageItem object for the same file counts as
            // already selected.
            int itemIndex = -1;
            for (ImageItem item : selectedItems) {
                if (item.path.equals(imageItem.path)) {
                    itemIndex = selectedItems.indexOf(item);
                    break;
                }
            }

            boolean isAdd = false;
            if (selectMode == 1) {
                if (itemIndex != -1) {
                    selectedItems.remove(itemIndex);
                } else {
                    // Removing is always allowed and adding is refused at the limit. For example,
                    // with 20 already selected the next tap shows the toast and returns before the
                    // tracking event and the redraw.
                    if (selectedItems.size() >= 20) {
                        Toast.makeText(containerView.getContext(), R.string.upper_picker_item_num_restrict_tips_20, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        selectedItems.add(imageItem);
                        isAdd = true;
                    }

                }

            } else if (selectMode == 0) {
                if (itemIndex != -1) {
                    selectedItems.remove(itemIndex);
                } else {
                    if (selectedItems.size() >= 1) {
                        Toast.makeText(containerView.getContext(), R.string.upper_picker_video_max_one, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Durations are in milliseconds and both bounds are inclusive: 5000 and
                        // 60000 pass, while 61000 or 4900 are refused, each with its own toast.
                        if (imageItem.duration > 60000L) {
                            Toast.makeText(containerView.getContext(), R.string.upper_picker_video_over_60_second, Toast.LENGTH_SHORT).show();
                            return;
                        } else if (imageItem.duration < 5000L) {
                            Toast.makeText(containerView.getContext(), R.string.upper_picker_video_less_5_second, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        selectedItems.add(imageItem);
                    }

                }
            }
            // Sent only when the tap got past the limit checks; arg6 is the tapped position, and
            // arg7 is 1 when isAdd was set and 2 otherwise.
            new TrackEvent.Builder()
                    .setEventId("bbq.video-upload.list.upload-select.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(1)
                    .withArg6(position)
                    .withArg7(isAdd ? 1 : 2)
                    .build()
                    .send();

            // The whole grid is redrawn because a removal shifts the numbers on other checked
            // cells: removing the first selected item turns the cell showing 2 into 1.
            notifyDataSetChanged();

            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }

        public void bind(ImageItem item) {
            // The thumbnail is loaded from a file URI of the item's path, with a placeholder shown
            // while it loads.
            ImageLoader.getInstance().loadWithPlaceholder(Uri.fromFile(new File(item.path)).toString(), cover, R.drawable.bbq_default_opus_cover_bg);

            durationView.setText(ImageCacheUtil.formatSize(item.duration));


            //恢复选中item
            int itemIndex = -1;
            // Holders are recycled, so the checked state is worked out again on every bind instead
            // of being kept from the previous item.
            for (ImageItem selectedItem : selectedItems) {
                if (selectedItem.path.equals(item.path)) {
                    itemIndex = selectedItems.indexOf(selectedItem);
                    break;
                }
            }
            if (itemIndex != -1) {
                checkView.setChecked(true);
                // Shown 1-based. For example, the item at index 2 in selectedItems displays "3".
                checkView.setText("" + (itemIndex + 1));
            } else {
                checkView.setChecked(false);
            }
        }
    }


    public MediaViewHolder createItemHolder(ViewGroup parent, int position) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.bbq_layout_bili_app_item_video, parent, false);
        return new MediaViewHolder(view);
    }

    public void bindItem(MediaViewHolder item, int position) {
        ImageItem imageItem = items.get(position);
        item.bind(imageItem);
        // The click listener is replaced on each bind and captures the item at this position.
        item.itemView.setOnClickListener(v -> {
            // The preview gets the number the item shows or would show: an unchecked item with 3
            // already selected passes 4, and a checked item at index 1 passes 2.
            int itemIndex = selectedItems.size();
            if (item.checkView.isChecked()) {
                itemIndex = indexOfItem(imageItem);
            }

            Context context = v.getContext();
            // Only an Activity can start the preview for a result, which comes back to that
            // activity's onActivityResult with request code 2233; from any other context the tap
            // does nothing.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(VideoPreviewActivity.Companion.createIntent(context,
                        imageItem,
                        item.checkView.isChecked(),
                        itemIndex + 1),
                        2233);
            }
        });

    }

    /**
     * Returns the 0-based index in selectedItems of the entry with the same path, or -1.
     */
    private int indexOfItem(ImageItem imageItem) {
        int itemIndex = -1;
        for (ImageItem selectedItem : selectedItems) {
            if (selectedItem.path.equals(imageItem.path)) {
                itemIndex = selectedItems.indexOf(selectedItem);
                break;
            }
        }
        return itemIndex;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The bounds check guards against -1 and against positions left stale by a change to
        // items; the shown flag is stored on the item itself.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position <= items.size() - 1) {
            ImageItem imageItem = items.get(position);
            imageItem.hasShowOnScreen = true;
        }

    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Counts the items in the current list whose shown flag is set, returning 0 for a null or
     * empty list.
     */
    public int countShownItems() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (ImageItem imageItem : items) {
            if (imageItem.hasShowOnScreen) {
                count++;
            }
        }
        return count;
    }
}
