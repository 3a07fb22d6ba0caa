/*
 * Scroll strip for choosing which part of a single background song plays over the video. bind
 * takes the first music entry, makes it cover the whole timeline, sizes the strip to the song,
 * starts it at trimIn and loads the music into the player. The scroll listener stops the player
 * when a scroll starts. When the scroll stops, the listener reloads the music, seeks to zero and
 * plays. bind must come first because the listener uses the presenter it stores.
 */
package com.bilibili.bbq.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import common.EditorPresenter;
import app.common.ValueHolder;

import com.bilibili.bbq.bean.BMusic;
import com.bilibili.bbq.bean.Bgm;
import com.bilibili.bbq.ms.music.EditorMusicInfo;
import com.bilibili.bbq.nvsstreaming.TimelinePlayer;
import com.bilibili.bbq.ui.widget.ScrollTrackView;

public class CutMusicScrollImplView extends ScrollTrackView {

    private EditorPresenter presenter;
    private EditorMusicInfo musicInfo;
    private BMusic bgmMusic;
    
    public CutMusicScrollImplView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void bind(EditorMusicInfo musicInfo, EditorPresenter presenter) {
        this.presenter = presenter;
        this.musicInfo = musicInfo;
        
        // Throws when musicInfo is null or its list is empty; only the first entry is edited.
        bgmMusic = musicInfo.bMusicList.get(0);
        bgmMusic.inPoint = 0;
        // The music spans 0 to the timeline duration and its trim end is reset to the full song.
        // For example, a 15000-long timeline and a 60000-long song give outPoint 15000 and trimOut
        // 60000.
        bgmMusic.outPoint = presenter.getPlayer().getTimeline().getDuration();
        bgmMusic.trimOut = bgmMusic.totalTime;
        
        setDuration(bgmMusic.totalTime);
        setInPoint(bgmMusic.trimIn);
        presenter.getPlayer().setMusic(musicInfo);
    }

    public void setHorizontalScrollListener(HorizontalScrollListener listener) {
        setHorizontalScrollListener(new ScrollTrackView.ScrollCallback() {
            @Override
            public void onScrollStart() {
                presenter.getPlayer().stop();
            }

            @Override
            public void onScroll(long posTime, boolean bUserMode) {
                listener.onScroll(posTime, bUserMode);
            }

            @Override
            public void onScrollStop() {
                // Reloading the music and seeking to 0 restarts the video from its start before
                // play is called.
                presenter.getPlayer().setMusic(musicInfo);
                syncPlayerTime(0, presenter.getPlayer());

                // 再设置播放
                presenter.play();
            }
        });
    }

    public void setMusicTag(Bgm bgm) {
        clearTag();
        ValueHolder<String> ret = new ValueHolder<>();
    }

    public interface HorizontalScrollListener {
        void onScroll(long posTime, boolean bUserMode);
    }
    
    
    /**
     * A null player is ignored.
     */
    public void syncPlayerTime(long playerTime, TimelinePlayer player) {
        if (player != null) {
            player.seekTo(playerTime);
        }
    }
    
    public BMusic getSingBgmMusic() {
        return bgmMusic;
    }
}
