/*
 * Backs the picker's RecyclerView grid. Media are appended page by page with addAllData and
 * emptied with clearData. Every position is shifted by one whenever the current BoxingManager
 * config asks for a camera cell. That config is read again in each call to hasCamera, so the item
 * count, the view type and the index offset all follow the config as it stands at that moment.
 * onBindViewHolder hands each cell the listeners stored beforehand, so the setters should run
 * before the grid binds.
 */
package com.bilibili.bbq.baseui.avatar.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BoxingManager;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid: a camera cell first when the config asks for the camera, then the images
 * loaded so far. Each image cell carries its media as tag and its position under
 * R.id.media_item_check; the selected list is kept here.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates the camera layout only
     * for TYPE_CAMERA.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_MEDIA = 1;

    private final LayoutInflater inflater;
    /**
     * Final, and getAllMedias returns this same instance, so changes made through it skip
     * notifyDataSetChanged unless the caller notifies.
     */
    private final List<BaseMedia> medias = new ArrayList<>();
    /**
     * Replaced, not copied, by setSelectedMedias; a null argument becomes an empty list, so
     * getSelectedMedias never returns null.
     */
    private List<BaseMedia> selectedMedias = new ArrayList<>();
    private View.OnClickListener cameraClickListener;
    private View.OnClickListener mediaClickListener;
    private MediaCheckCallback checkedListener;

    public interface MediaCheckCallback {
        void onChecked(View view, BaseMedia media);
    }

    public MediaAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null config counts as no camera, so the grid then starts with media at position 0.
     */
    private boolean hasCamera() {
        PickerConfig config = BoxingManager.getInstance().getConfig();
        return config != null && config.isNeedCamera();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with the camera on, position 0 is the camera and position 3 is a media cell.
        return hasCamera() && position == 0 ? TYPE_CAMERA : TYPE_MEDIA;
    }

    @Override
    public int getItemCount() {
        // Example: 10 media with the camera on give 11 items; with the camera off or no config,
        // 10.
        return medias.size() + (hasCamera() ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CAMERA ? R.layout.bbq_app_item_camera : R.layout.bbq_app_item_media;
        // Anonymous subclass because RecyclerView.ViewHolder is abstract; nothing is cached in it,
        // and cells are reached through itemView.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_CAMERA) {
            // The camera cell holds no media, so it needs only its click listener and binding
            // stops here.
            holder.itemView.setOnClickListener(cameraClickListener);
            return;
        }
        // Maps the adapter position back to an index in medias: with a camera cell, position 4
        // reads medias.get(3).
        int pos = position - (hasCamera() ? 1 : 0);
        final BaseMedia media = medias.get(pos);
        // The cast relies on bbq_app_item_media having MediaItemLayout as its root view.
        final MediaItemLayout item = (MediaItemLayout) holder.itemView;
        // The media tag and the list index under R.id.media_item_check let the one shared
        // mediaClickListener tell which cell was clicked.
        item.setTag(media);
        item.setTag(R.id.media_item_check, pos);
        item.setOnClickListener(mediaClickListener);
        // Only ImageMedia sets the thumbnail and check mark; other media kinds leave those views
        // as they are.
        if (media instanceof ImageMedia) {
            item.setImage((ImageMedia) media);
            item.setChecked(((ImageMedia) media).isSelected());
        }
        item.setCheckVisible(BoxingManager.getInstance().getConfig().isMultiImageMode());
        // A new listener is made on each bind so it captures this cell's media; the callback
        // receives the whole cell, not the check view.
        item.findViewById(R.id.media_item_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedListener != null) {
                    checkedListener.onChecked(item, media);
                }
            }
        });
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        cameraClickListener = listener;
    }

    public void setOnMediaClickListener(View.OnClickListener listener) {
        mediaClickListener = listener;
    }

    public void setOnCheckedListener(MediaCheckCallback listener) {
        checkedListener = listener;
    }

    public void setSelectedMedias(List<BaseMedia> selected) {
        selectedMedias = selected != null ? selected : new ArrayList<BaseMedia>();
    }

    public List<BaseMedia> getSelectedMedias() {
        return selectedMedias;
    }

    public List<BaseMedia> getAllMedias() {
        return medias;
    }

    public void addAllData(List<BaseMedia> data) {
        // Appends rather than replaces, so successive pages accumulate; call clearData first to
        // reload. notifyDataSetChanged rebinds every cell.
        medias.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        medias.clear();
        notifyDataSetChanged();
    }
}
