/*
 * A banner page item that inflates its own layout, loads the image URL into it and shows the title
 * when one is set. The inflated view is stored so bindView can load the image into that same view
 * later.
 */
package com.bilibili.bbq.search.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bbq.widget.BBQBanner;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.qing.R;
import com.facebook.drawee.view.StaticImageView;

public class BannerItem extends BBQBanner.Item {

    public long id;
    public final String imageUrl;
    public final String subtitle;
    public String title;
    public int position;
    public View bannerView;

    public BannerItem(long id, String imageUrl, String title, String subtitle, int position) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.subtitle = subtitle;
        this.title = title;
        this.position = position;
    }

    @Override
    public void bindView(View view) {
        // Works on the view kept by createView rather than the view passed in, so nothing happens
        // before createView has run.
        if (null == bannerView) {
            return;
        }

        // The layout's image view must be a StaticImageView, or this cast throws
        // ClassCastException.
        StaticImageView imageView = (StaticImageView) bannerView.findViewById(R.id.image);

        if (null != imageView) {
            ImageLoader.getInstance().load(imageUrl, imageView);
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_layout_banner, parent, false);

        ImageView imageView = (ImageView) bannerView.findViewById(R.id.image);
        if (null != imageView) {
            ImageLoader.getInstance().load(imageUrl, imageView);
        }

        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            TextView textView = (TextView) bannerView.findViewById(R.id.title);
            textView.setText(title);
        }

        return bannerView;
    }
}
