/*
 * Expands a VideoStory into five or six rows: header, title, cover and footer, then a comment row
 * only when the story has at least one hot reply, then a divider.
 */
package app.common;

import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.bbq.feed.binder.CoverBinder;
import com.bilibili.bbq.feed.binder.DividerBinder;
import com.bilibili.bbq.feed.binder.FeedCommentBinder;
import com.bilibili.bbq.feed.binder.FooterBinder;
import com.bilibili.bbq.feed.binder.HeaderBinder;
import com.bilibili.bbq.feed.binder.TitleBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoStoryBinderProvider extends BaseBinderProvider<VideoStory, ItemBinder<VideoStory, ? extends BaseViewHolder>> {

    public VideoStoryBinderProvider(MultiTypeAdapter adapter) {
        super(adapter);
    }

    @Override
    public List<? extends ItemBinder<VideoStory, ? extends BaseViewHolder>> getBinders(VideoStory story, int position) {
        List<ItemBinder<VideoStory, ? extends BaseViewHolder>> binders = new ArrayList<>();
        // New binder instances are made on every call, unlike the list providers, which reuse
        // theirs.
        binders.add(new HeaderBinder(adapter));
        binders.add(new TitleBinder(adapter));
        binders.add(new CoverBinder(adapter));
        binders.add(new FooterBinder(adapter));
        // Each link of the chain is checked, so a missing hot reply or list skips the comment row
        // without error.
        if (story.hotReply != null && story.hotReply.hots != null && !story.hotReply.hots.isEmpty()) {
            binders.add(new FeedCommentBinder(adapter));
        }
        binders.add(new DividerBinder(adapter));
        return binders;
    }
}
