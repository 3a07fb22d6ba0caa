/*
 * Holds the picker's albums, replaced whole by addAllData, and binds each one into an inflated
 * TextView row. The row's selected look comes from the entity's own isSelected flag. A click
 * reports the row's adapter position at that moment. The current position is kept separately and
 * changes only through setCurrentAlbumPos, so the adapter never moves the selection itself.
 */
package com.bilibili.bbq.baseui.avatar.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums of the picker's drop-down: a row each with its name and image count; the current
 * one shows selected.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final List<AlbumEntity> albums = new ArrayList<>();
    /**
     * Defaults to 0; only getCurrentAlbum compares it with the list size.
     */
    private int currentAlbumPos;
    private AlbumSelectListener albumSelectListener;

    public interface AlbumSelectListener {
        void onAlbumSelected(View view, int position);
    }

    public AlbumAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root has to be a TextView, because onBindViewHolder casts itemView to one.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.bbq_app_item_album, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        AlbumEntity album = albums.get(position);
        TextView row = (TextView) holder.itemView;
        // The highlight follows album.isSelected, not currentAlbumPos; nothing here links the two.
        row.setText(row.getContext().getString(R.string.picker_album_row, album.bucketName, album.count));
        row.setSelected(album.isSelected);
        // A new listener is set on every bind. It reads getAdapterPosition at click time, so a
        // recycled or moved row reports where it is now, which can be NO_POSITION (-1) while an
        // update is pending.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumSelectListener != null) {
                    albumSelectListener.onAlbumSelected(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void addAllData(List<AlbumEntity> data) {
        albums.clear();
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not show; a null list throws.
        albums.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; changing it does not notify the adapter.
     */
    public List<AlbumEntity> getAlums() {
        return albums;
    }

    public AlbumEntity getCurrentAlbum() {
        // Null when the list is empty or the position is past its end, e.g. position 3 with three
        // albums.
        return currentAlbumPos < albums.size() ? albums.get(currentAlbumPos) : null;
    }

    public int getCurrentAlbumPos() {
        return currentAlbumPos;
    }

    public void setCurrentAlbumPos(int position) {
        // Only stores the index; no row is redrawn.
        currentAlbumPos = position;
    }

    public void setAlbumSelectListener(AlbumSelectListener listener) {
        albumSelectListener = listener;
    }
}
