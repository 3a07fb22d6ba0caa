/*
 * Feeds a RecyclerView with share platforms, one inflated SharePlatformView item per entry, and
 * reports taps through OnPlatformClickListener with the tapped view, the platform and its
 * position. setPlatforms copies the entries into the adapter's own list and does not notify the
 * RecyclerView. bind shows the alternate icon for enabled platforms and the normal icon and label
 * for disabled ones.
 */
package com.bilibili.bbq.share.selector;

import com.bilibili.qing.R;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import com.bilibili.bbq.share.core.SocializeMedia;

import java.util.ArrayList;
import java.util.List;

class SharePlatformAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned list: setPlatforms swaps its contents rather than the reference, so later changes to a
     * caller's list don't reach the adapter.
     */
    private List<SharePlatform> platforms = new ArrayList<>();
    private OnPlatformClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SharePlatformViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SharePlatformViewHolder vh = (SharePlatformViewHolder) holder;
        final SharePlatform platform = getItem(position);
        vh.bind(platform);
        // A new click listener is set on every bind. It reads the listener field at click time, so
        // a listener set after binding still gets taps, but the position is the one captured at
        // bind.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onPlatformClick(((SharePlatformViewHolder) holder).platformView, platform, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Gives 0 for a null list, so the RecyclerView lays out nothing.
        return platforms == null ? 0 : platforms.size();
    }

    public void setPlatforms(List<SharePlatform> platforms) {
        // Clearing first means a null argument leaves the adapter empty rather than keeping the
        // old entries.
        this.platforms.clear();
        if(platforms != null) {
            this.platforms.addAll(platforms);
        }
    }

    public void setOnItemClickListener(OnPlatformClickListener listener) {
        this.listener = listener;
    }

    private SharePlatform getItem(int position) {
        return platforms.get(position);
    }

    static class SharePlatformViewHolder extends RecyclerView.ViewHolder {
        private SharePlatformView platformView;
        public SharePlatformViewHolder(View itemView) {
            super(itemView);
            // The item view must be a SharePlatformView under this id, or the cast fails when the
            // holder is created.
            platformView = (SharePlatformView) itemView.findViewById(R.id.bbq_socialize_share_pltform_name);
        }

        public void bind(SharePlatform platform) {
            // An enabled platform gets only its alternate icon. Its label changes only for the
            // collect media, to the bbq_has_collect string, and otherwise is left as the view
            // already has it.
            if(platform.enabled) {
                platformView.setTopIcon(platform.altIconResId);
                if(TextUtils.equals(platform.mediaName, SocializeMedia.COLLECT.getName())){
                    platformView.setText(platformView.getContext().getString(R.string.bbq_has_collect));
                }
            }else {
                platformView.setTopIcon(platform.iconResId);
                platformView.setText(platform.textResId);
            }

        }

        static SharePlatformViewHolder create(ViewGroup parent) {
            // Inflates with attachToRoot false, because the RecyclerView attaches item views
            // itself.
            return new SharePlatformViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_socialize_share_platform_item, parent, false));
        }
    }

    public interface OnPlatformClickListener {
        void onPlatformClick(SharePlatformView view, SharePlatform platform, int position);
    }
}
