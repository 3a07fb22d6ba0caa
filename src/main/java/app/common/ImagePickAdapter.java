/*
 * Grid adapter for picking images. Each cell shows an ImageItem from images with a check mark
 * numbered by the item's 1-based place in selectedItems, matched by path. Tapping the check adds
 * or removes the item, up to 20. It then logs a click event, redraws every cell and calls the
 * SelectionListener. Tapping the cell opens a preview for result. Attaching a cell marks its item
 * as shown, and countShownOnScreen counts those marks.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;
import com.bilibili.bbq.editor.mediapicker.ui.PicturePreviewActivity;
import com.bilibili.bbq.editor.mediapicker.ui.widget.CheckViewNumber;
import com.bilibili.bbq.editor.mediapicker.ui.widget.SquareSimpleDraweeView;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ImagePickAdapter extends RecyclerView.Adapter<ImagePickAdapter.ImageViewHolder> {
    /**
     * Replaced by setImages; null is treated as empty by getItemCount.
     */
    public List<ImageItem> images;
    /**
     * List supplied by the caller and changed in place here, so the caller sees every add and
     * remove.
     */
    private List<ImageItem> selectedItems;
    private SelectionListener selectionListener;
    /**
     * Picks the check view style in ImageViewHolder: type 0 when 0, type 1 for any other value.
     */
    private final int pickMode;
    private boolean showDefaultCover = false;

    public ImagePickAdapter(List<ImageItem> selectedItems, int pickMode) {
        this.selectedItems = selectedItems;
        this.pickMode = pickMode;
    }

    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindImageViewHolder(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(ImageViewHolder holder) {
        markShownOnScreen(holder);
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_layout_bili_app_item_image, parent, false);
        return new ImageViewHolder(rootView, pickMode);
    }

    public void bindImageViewHolder(final ImageViewHolder holder, final int position) {
        final ImageItem imageItem = images.get(position);
        if (imageItem == null) {
            BLog.e("ImagePickAdapter", "onBindViewHolder data null at position: " + position);
            return;
        }
        final List<ImageItem> selectedImages = selectedItems;
        int selectedIndex = -1;
        // Finds the first selection with the same path; its 1-based place is the number shown,
        // e.g. the third selection shows 3.
        for (ImageItem selectedImage : selectedImages) {
            if (selectedImage.path.equals(imageItem.path)) {
                selectedIndex = selectedImages.indexOf(selectedImage);
                break;
            }
        }

        // 处理勾选效果
        if (selectedIndex != -1) {
            holder.checkView.setChecked(true);
            holder.checkView.setText(selectedIndex + 1 + "");
        } else {
            holder.checkView.setChecked(false);
        }

        // The default cover clears the tag, so the next real bind reloads the image.
        if (showDefaultCover) {
            ImageLoader.getInstance().loadResource(R.drawable.bbq_default_opus_cover_bg, holder.image);
            holder.itemView.setTag(null);
        } else if (holder.itemView.getTag() == null || !holder.itemView.getTag().equals(imageItem.uri)) {
            BLog.e("ImagePickAdapter", "position " + position + " uri: " + imageItem.uri);
            ImageLoader.getInstance().loadWithPlaceholder(imageItem.uri, holder.image, R.drawable.ic_image_load_placeholder);
            holder.itemView.setTag(imageItem.uri);
        }

        // Listeners capture position and imageItem from this bind.
        holder.checkView.setOnClickListener(view -> {
            toggleSelection(position, imageItem, holder, view);
        });
        holder.itemView.setOnClickListener(view -> {
            openPreview(holder, imageItem, view);
        });
    }

    /**
     * Deselects only when the path is selected and the check view shows checked; otherwise it
     * adds. With 20 already selected, adding shows a toast and returns before logging or
     * refreshing, e.g. 19 selected allows one more add, then the next is refused.
     */
    private void toggleSelection(int position, ImageItem imageItem, ImageViewHolder holder, View view) {
        int selectItemIndex;
        BLog.e("ImagePickAdapter", "on click: " + position + " item: " + imageItem + " uri: " + imageItem.uri);
        selectItemIndex = -1;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).path.equals(imageItem.path)) {
                selectItemIndex = i;
                break;
            }
        }
        final boolean shouldSelect;
        if (selectItemIndex != -1 && holder.checkView.isChecked()) {
            selectedItems.remove(selectItemIndex);
            shouldSelect = false;
        } else {
            if (selectedItems.size() >= 20) {
                Toast.makeText(holder.itemView.getContext(), R.string.upper_picker_item_num_restrict_tips_20, Toast.LENGTH_SHORT).show();
                return;
            }
            shouldSelect = true;
            selectedItems.add(imageItem);
        }
        // 打点
        new TrackEvent.Builder()
                .setEventId("bbq.video-upload.list.upload-select.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(1)
                .withArg6(holder.getAdapterPosition())
                .withArg7(shouldSelect ? 1 : 2)//选中 1  未选中 2
                .build()
                .send();
        // Every cell is redrawn because removing one selection shifts the numbers shown on later
        // cells.
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    /**
     * The index passed is 1-based: a checked cell passes its selected place + 1, an unchecked one
     * size + 1, e.g. 3 selected and unchecked gives 4. Contexts that are not an Activity start
     * nothing.
     */
    private void openPreview(ImageViewHolder holder, ImageItem imageItem, View view) {
        Context context = view.getContext();
        int startIndex = selectedItems.size();
        if (holder.checkView.isChecked()) {
            startIndex = indexOfPath(imageItem);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(PicturePreviewActivity.Companion.createIntent(context, imageItem, holder.checkView.isChecked(), startIndex + 1), 2233);
        }
    }

    /**
     * Returns -1 when no selection shares the path.
     */
    private int indexOfPath(ImageItem target) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).path.equals(target.path)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        if (VideoEditUtils.isListEmpty(images)) {
            return 0;
        }
        return images.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        public SquareSimpleDraweeView image;
        public CheckViewNumber checkView;

        public ImageViewHolder(View itemView, int pickMode) {
            super(itemView);
            image = itemView.findViewById(R.id.sdv_image);
            checkView = itemView.findViewById(R.id.cvn_selected);

            if (pickMode == 0) {
                checkView.setType(0);
            } else {
                checkView.setType(1);
            }
        }
    }

    public void markShownOnScreen(ImageViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        // Holders without a valid adapter position, such as -1, are ignored.
        if (adapterPosition >= 0 && adapterPosition <= images.size() - 1) {
            images.get(adapterPosition).hasShowOnScreen = true;
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Null or empty images give 0.
     */
    public int countShownOnScreen() {
        int count = 0;
        if (images == null || images.isEmpty()) {
            return 0;
        }
        for (ImageItem i : images) {
            if (i.hasShowOnScreen) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each position is its own view type, so a holder is reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
