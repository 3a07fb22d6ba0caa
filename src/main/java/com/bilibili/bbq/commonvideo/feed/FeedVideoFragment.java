/*
 * Pager fragment for the feed video screen; it builds its page players around the current pooled
 * feed player, passing it to PagePlayerController.createPlayers. It also colors the error text
 * white and, when the page count changes, reports the count to the feed and then refreshes the
 * current page's control panel.
 */
package com.bilibili.bbq.commonvideo.feed;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.common.PagePlayerController;
import app.common.VideoPlaylist;

import com.bilibili.bbq.commonvideo.CommonVideoFragment;
import com.bilibili.bbq.jplayer.adapter.VideoPagerAdapter;
import com.bilibili.bbq.jplayer.panel.ControlPanelFragment;
import com.bilibili.bbq.jplayer.player.adapter.Page;
import com.bilibili.bbq.jplayer.storage.FragmentArgs;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import com.bilibili.bbq.jplayer.video.SingleVideoFragment;
import com.bilibili.qing.R;

public class FeedVideoFragment extends CommonVideoFragment {

    public static FeedVideoFragment newInstance(Bundle pageParam) {
        FeedVideoFragment bBQFragment = new FeedVideoFragment();
        FragmentArgs.setArgument(bBQFragment, pageParam, null);
        return bBQFragment;
    }

    @Override
    protected VideoPagerAdapter createAdapter() {

        // Returns null when the arguments or the invoker param are missing.
        Bundle args = getFragmentArgs();
        InvokerParam invokerParam = getInvokerParam();
        if (args != null && invokerParam != null) {
            return new VideoPagerAdapter(this, args, invokerParam);
        }
        return null;
    }

    @Override
    protected void initPlayerController() {
        Page[] pagePlayers = null;
        // Before init or after destroy, appContext is null, pagePlayers stays null and the
        // controller is built without page players.
        if (com.bilibili.bbq.commonvideo.feed.FeedPlayerManager.appContext != null) {
            pagePlayers = PagePlayerController.createPlayers(com.bilibili.bbq.commonvideo.feed.FeedPlayerManager.appContext, getPlayerConfig(), com.bilibili.bbq.commonvideo.feed.FeedPlayerManager.obtainPlayer(com.bilibili.bbq.commonvideo.feed.FeedPlayerManager.appContext));
            for (Page page : pagePlayers) {
                // Each page player is bound to this fragment's context.
                page.getPlayer().setCurrentContext(getContext());
            }
        }
        ViewPager2 viewPager2 = getPager();
        setPlayerController(new PagePlayerController(getActivity(), getFragmentArgs(), getInvokerParam(), viewPager2 != null ? (VideoPlaylist) viewPager2.getAdapter() : null, this, pagePlayers, getPlayerConfig()));
    }

    @Override
    public void showError() {
        super.showError();
        TextView textView = stateLayout.findViewById(R.id.errorTextView);
        textView.setTextColor(Color.WHITE);
    }

    @Override
    public void onPageCountChanged(int count) {
        super.onPageCountChanged(count);
        // The count is passed to showPage as a position, so it has an effect only when the feed
        // list holds more than count entries.
        com.bilibili.bbq.commonvideo.feed.FeedPlayerManager.showPage(count);

        if (getView() != null) {
            // Posting defers the panel refresh to a later pass of the UI thread; the getContext()
            // check skips it if the fragment has detached by then.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        if (FeedVideoFragment.this.getAdapter() != null) {
                            SingleVideoFragment videoFragment = FeedVideoFragment.this.getAdapter().getCurrentVideo();
                            if (videoFragment != null) {
                                ControlPanelFragment controlPanelFragment = videoFragment.getPanel();
                                if (controlPanelFragment != null) {
                                    controlPanelFragment.refreshLayout();
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
