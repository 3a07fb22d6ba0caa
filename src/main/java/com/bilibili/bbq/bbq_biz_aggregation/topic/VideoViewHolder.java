/*
 * Caches the child views of one video card so the adapter's bind step can fill them without
 * repeated lookups. The constructor finds each view once by id, and the getters hand the same
 * views back.
 */
package com.bilibili.bbq.bbq_biz_aggregation.topic;

import com.bilibili.qing.R;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.bilibili.lib.image.ScalableImageView;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private ScalableImageView coverImage;
    private TextView likeCount;
    private ScalableImageView upperAvatar;
    private TextView upperName;


    public TextView getCornerMark() {
        return cornerMark;
    }

    private TextView cornerMark;

    /**
     * Expects the card layout to contain every id looked up here; for a missing id, findViewById
     * returns null and the matching getter hands back null.
     */
    public VideoViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        coverImage = itemView.findViewById(R.id.cover_image);
        likeCount = itemView.findViewById(R.id.like_count);
        upperAvatar = itemView.findViewById(R.id.upper_avatar);
        upperName = itemView.findViewById(R.id.upper_name);
        cornerMark = itemView.findViewById(R.id.corner_mark);
    }

    public ScalableImageView getCoverImage() {
        return coverImage;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getLikeCount() {
        return likeCount;
    }

    public ScalableImageView getUpperAvatar() {
        return upperAvatar;
    }

    public TextView getUpperName() {
        return upperName;
    }

}
