/*
 * Holds the inflated end-of-list row; the adapter binds no data to it, so it keeps no fields.
 */
package com.bilibili.bbq.bbq_biz_aggregation.topic;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EndingTopicHolder extends RecyclerView.ViewHolder {
    public EndingTopicHolder(View itemView) {
        super(itemView);
    }
}
