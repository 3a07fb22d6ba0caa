/*
 * Resolves a layout resource and its inflated root view to the binding class for that layout. A
 * static table turns each supported resource id into a small local code, and getDataBinder
 * switches on that code. It returns a binding only when the view's tag equals the one string
 * expected for that layout. Layouts outside the table get null, and collectDependencies supplies
 * seven further mappers covering other parts of the app, which the data binding framework can
 * consult for them.
 */
package com.bilibili.bbq;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import app.common.CommentDataBinderMapper;
import app.common.FavorDataBinderMapper;
import app.common.FeedDataBinderMapper;
import app.common.HomeDataBinderMapper;
import app.common.NotificationDataBinderMapper;
import app.common.ProfileDataBinderMapper;
import app.common.TopicDataBinderMapper;
import app.common.ImageCardBindingImpl;
import app.common.CommentFavourBindingImpl;
import app.common.VideoAutoPlayBindingImpl;
import app.common.FooterBindingImpl;
import app.common.ItemInfoBindingImpl;
import app.common.UserCardBinding;
import app.common.SingleTextLinearBinding;
import app.common.PlainTextBinding;
import app.common.TopicListBinding;
import app.common.TopicBinding;
import app.common.UserInfoBinding;
import app.common.StaticImageBinding;
import app.common.NotificationItemBinding;
import app.common.LoadingItemBinding;
import app.common.ItemHeaderBindingImpl;

import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Covers fifteen layouts. Each one maps to exactly one binding class, and none has a multi-view
 * root.
 */
public class BbqDataBinderMapper extends DataBinderMapper {
    /**
     * Local codes run from 1 to 15 with no gaps and no zero. Zero has to stay unused, because it
     * is what the lookup returns for an unknown layout.
     */
    private static final int LAYOUT_BBQITEMDISCOVERYBINDWATERFALL = 1;

    private static final int LAYOUT_BBQITEMFEEDBINDINGCOMMENT = 2;

    private static final int LAYOUT_BBQITEMFEEDBINDINGCONTENT = 3;

    private static final int LAYOUT_BBQITEMFEEDBINDINGFOOTER = 4;

    private static final int LAYOUT_BBQITEMFEEDBINDINGHEADER = 5;

    private static final int LAYOUT_BBQITEMFEEDBINDINGLISTHEADER = 6;

    private static final int LAYOUT_BBQITEMFEEDBINDINGSPECAILTITLE = 7;

    private static final int LAYOUT_BBQITEMFEEDBINDINGTITLE = 8;

    private static final int LAYOUT_BBQITEMSEACHBINDTRESULT = 9;

    private static final int LAYOUT_BBQITEMSEACHBINDTTRESULT = 10;

    private static final int LAYOUT_BBQITEMSEACHBINDURESULT = 11;

    private static final int LAYOUT_BBQITEMSEACHBINDVRESULT = 12;

    private static final int LAYOUT_BBQNOTIFICATIONCOMMONRECYCLERITEM = 13;

    private static final int LAYOUT_BBQNOTIFICATIONLOADINGITEM = 14;

    private static final int LAYOUT_BBQNOTIFICATIONSYSTEMRECYCLERITEM = 15;

    /**
     * The initial capacity of 15 matches the number of entries put in the static block, so filling
     * it needs no regrowth.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(15);

    static {
        // Keys are R.layout ids, which are only known at runtime, so they cannot be switch labels
        // themselves. Mapping them to the constant codes above is what lets getDataBinder switch
        // on them.
        layoutIds.put(R.layout.bbq_item_discovery_bind_waterfall, LAYOUT_BBQITEMDISCOVERYBINDWATERFALL);
        layoutIds.put(R.layout.bbq_item_feed_binding_comment, LAYOUT_BBQITEMFEEDBINDINGCOMMENT);
        layoutIds.put(R.layout.bbq_item_feed_binding_content, LAYOUT_BBQITEMFEEDBINDINGCONTENT);
        layoutIds.put(R.layout.bbq_item_feed_binding_footer, LAYOUT_BBQITEMFEEDBINDINGFOOTER);
        layoutIds.put(R.layout.bbq_item_feed_binding_header, LAYOUT_BBQITEMFEEDBINDINGHEADER);
        layoutIds.put(R.layout.bbq_item_feed_binding_listheader, LAYOUT_BBQITEMFEEDBINDINGLISTHEADER);
        layoutIds.put(R.layout.bbq_item_feed_binding_specailtitle, LAYOUT_BBQITEMFEEDBINDINGSPECAILTITLE);
        layoutIds.put(R.layout.bbq_item_feed_binding_title, LAYOUT_BBQITEMFEEDBINDINGTITLE);
        layoutIds.put(R.layout.bbq_item_seach_bind_tresult, LAYOUT_BBQITEMSEACHBINDTRESULT);
        layoutIds.put(R.layout.bbq_item_seach_bind_ttresult, LAYOUT_BBQITEMSEACHBINDTTRESULT);
        layoutIds.put(R.layout.bbq_item_seach_bind_uresult, LAYOUT_BBQITEMSEACHBINDURESULT);
        layoutIds.put(R.layout.bbq_item_seach_bind_vresult, LAYOUT_BBQITEMSEACHBINDVRESULT);
        layoutIds.put(R.layout.bbq_notification_common_recycler_item, LAYOUT_BBQNOTIFICATIONCOMMONRECYCLERITEM);
        layoutIds.put(R.layout.bbq_notification_loading_item, LAYOUT_BBQNOTIFICATIONLOADINGITEM);
        layoutIds.put(R.layout.bbq_notification_system_recycler_item, LAYOUT_BBQNOTIFICATIONSYSTEMRECYCLERITEM);
    }

    /**
     * Returns null for an unmapped layout id. For a mapped one it either returns a new binding or
     * throws, so a caller never gets null for a layout listed in the table.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 when the key is absent, so an unmapped id yields 0 here
        // rather than an exception.
        int localizedLayoutId = layoutIds.get(layoutId);
        // All real codes are 1 or more, so this test alone separates the fifteen known layouts
        // from everything else.
        if(localizedLayoutId > 0) {
            // The tag is read only for mapped layouts. A tagless view from an unmapped layout
            // still just gets null.
            Object tag = view.getTag();
            // A missing tag fails with a plain RuntimeException before the switch, distinct from
            // the IllegalArgumentException thrown for a tag that is present but wrong.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case follows one pattern: compare the tag with one exact string and build the
            // binding if it matches, otherwise throw with the received tag in the message.
            switch(localizedLayoutId) {
                // Example: for R.layout.bbq_item_discovery_bind_waterfall the table gives 1. A
                // view tagged "layout/bbq_item_discovery_bind_waterfall_0" yields an
                // ImageCardBindingImpl, and any other non-null tag throws below.
                case  LAYOUT_BBQITEMDISCOVERYBINDWATERFALL: {
                    // Comparing from the literal side keeps equals() null-safe, although the null
                    // case has already been rejected above.
                    if("layout/bbq_item_discovery_bind_waterfall_0".equals(tag)) {
                        return new ImageCardBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_discovery_bind_waterfall is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQITEMFEEDBINDINGCOMMENT: {
                    if("layout/bbq_item_feed_binding_comment_0".equals(tag)) {
                        return new CommentFavourBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_feed_binding_comment is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQITEMFEEDBINDINGCONTENT: {
                    if("layout/bbq_item_feed_binding_content_0".equals(tag)) {
                        return new VideoAutoPlayBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_feed_binding_content is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQITEMFEEDBINDINGFOOTER: {
                    if("layout/bbq_item_feed_binding_footer_0".equals(tag)) {
                        return new FooterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_feed_binding_footer is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQITEMFEEDBINDINGHEADER: {
                    if("layout/bbq_item_feed_binding_header_0".equals(tag)) {
                        return new ItemInfoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_feed_binding_header is invalid. Received: " + tag);
                }
                // This case builds UserCardBinding directly, not an Impl class like most cases.
                // The constructor call has the same two arguments.
                case  LAYOUT_BBQITEMFEEDBINDINGLISTHEADER: {
                    if("layout/bbq_item_feed_binding_listheader_0".equals(tag)) {
                        return new UserCardBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_feed_binding_listheader is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQITEMFEEDBINDINGSPECAILTITLE: {
                    if("layout/bbq_item_feed_binding_specailtitle_0".equals(tag)) {
                        return new SingleTextLinearBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_feed_binding_specailtitle is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQITEMFEEDBINDINGTITLE: {
                    if("layout/bbq_item_feed_binding_title_0".equals(tag)) {
                        return new PlainTextBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_feed_binding_title is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQITEMSEACHBINDTRESULT: {
                    if("layout/bbq_item_seach_bind_tresult_0".equals(tag)) {
                        return new TopicListBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_seach_bind_tresult is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQITEMSEACHBINDTTRESULT: {
                    if("layout/bbq_item_seach_bind_ttresult_0".equals(tag)) {
                        return new TopicBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_seach_bind_ttresult is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQITEMSEACHBINDURESULT: {
                    if("layout/bbq_item_seach_bind_uresult_0".equals(tag)) {
                        return new UserInfoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_seach_bind_uresult is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQITEMSEACHBINDVRESULT: {
                    if("layout/bbq_item_seach_bind_vresult_0".equals(tag)) {
                        return new StaticImageBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_item_seach_bind_vresult is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQNOTIFICATIONCOMMONRECYCLERITEM: {
                    if("layout/bbq_notification_common_recycler_item_0".equals(tag)) {
                        return new NotificationItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_notification_common_recycler_item is invalid. Received: " + tag);
                }
                case  LAYOUT_BBQNOTIFICATIONLOADINGITEM: {
                    if("layout/bbq_notification_loading_item_0".equals(tag)) {
                        return new LoadingItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_notification_loading_item is invalid. Received: " + tag);
                }
                // Last of the fifteen cases. Any new layout needs a constant, a table entry and a
                // case here, all three agreeing.
                case  LAYOUT_BBQNOTIFICATIONSYSTEMRECYCLERITEM: {
                    if("layout/bbq_notification_system_recycler_item_0".equals(tag)) {
                        return new ItemHeaderBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bbq_notification_system_recycler_item is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for unmapped ids. Every mapped case either returns or throws inside the
        // switch.
        return null;
    }

    /**
     * Entry for layouts whose root is several views. Every path here returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // An empty or null array is answered before any lookup, so views[0] below cannot go out of
        // bounds.
        if(views == null || views.length == 0) {
            return null;
        }
        // Uses the same table and the same zero-means-unknown rule as the single-view overload.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked. A missing tag throws, and a present tag has no
            // further effect.
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Each call builds a fresh list with new mapper instances. The capacity of 7 matches the seven
     * adds below.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
        result.add(new HomeDataBinderMapper());
        result.add(new FeedDataBinderMapper());
        result.add(new FavorDataBinderMapper());
        result.add(new CommentDataBinderMapper());
        result.add(new NotificationDataBinderMapper());
        result.add(new TopicDataBinderMapper());
        result.add(new ProfileDataBinderMapper());
        return result;
    }
}
