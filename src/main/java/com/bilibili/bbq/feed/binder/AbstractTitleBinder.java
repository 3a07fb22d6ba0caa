/*
 * Base binder for a video story's title row. buildModel wraps the span from TitleSpanBuilder in a
 * TitleModel, and bind makes the title text view respond to taps on its spans.
 */
package com.bilibili.bbq.feed.binder;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.common.BaseViewHolder;
import app.common.DataBindingItemBinder;
import app.common.DataBindingViewHolder2;
import app.common.ItemBinder;
import app.common.TitleSpanBuilder;

import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.qing.R;

import java.util.List;

public abstract class AbstractTitleBinder extends DataBindingItemBinder<VideoStory, DataBindingViewHolder2, TitleModel> {
    protected TitleModel buildModel(Context context, VideoStory item) {
        TitleModel model = new TitleModel();
        model.setText(TitleSpanBuilder.buildTitleSpan(item));
        return model;
    }

    @Override
    public void bind(VideoStory item,
                     DataBindingViewHolder2 h, List<ItemBinder<? super VideoStory, ? extends BaseViewHolder>> binders, int position, List<Object> payloads) {
        super.bind(item, h, binders, position, payloads);
        TextView title = ((TextView) h.findViewById(R.id.title_text));
        // LinkMovementMethod is set after the base binding so that clickable spans in the title
        // receive touch events. Without it, links would show but not react to taps.
        title.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
