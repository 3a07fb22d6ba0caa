/*
 * A lazy singleton for the whole process that builds each of ten mux components on first request
 * and returns that same object afterwards. Each getter ties an interface type to one concrete
 * class from app.common. MuxComponentCache reads its components from here, so every cache built on
 * this factory shares these objects.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.mux;

import app.common.CaptionMuxer;
import app.common.EffectMuxer;
import app.common.FilterMuxer;
import app.common.MusicMuxer;
import app.common.MuxHandler;
import app.common.MuxStep;
import app.common.NoopMuxer;
import app.common.PairComparator;
import app.common.PairMapper;
import app.common.PairMatcher;
import app.common.QuadComparator;
import app.common.RecordMuxer;
import app.common.ReversePairMatcher;
import app.common.StickerMuxer;
import app.common.TimelineCreator;
import app.common.TransitionMuxer;
import app.common.TripleHandler;
import app.common.ValueComparator;
import app.common.VideoTrackMuxer;

/**
 * Mux 组件工厂类
 */

public class MuxComponentFactory {

    /**
     * Created at the first getInstance call and kept for as long as the class stays loaded.
     */
    private static MuxComponentFactory instance;

    private PairComparator encoder;
    private ValueComparator muxer;
    private ReversePairMatcher demuxer;
    private QuadComparator decoder;
    private TripleHandler filter;
    private PairMatcher renderer;
    private ReversePairMatcher clock;
    private PairMapper scheduler;
    private MuxStep sink;
    private MuxHandler monitor;

    public static MuxComponentFactory getInstance() {
        if (instance == null) {
            instance = new MuxComponentFactory();
        }
        return instance;
    }

    /**
     * Mapping: encoder CaptionMuxer, muxer FilterMuxer, demuxer EffectMuxer, decoder MusicMuxer,
     * filter RecordMuxer, renderer StickerMuxer, clock NoopMuxer, scheduler TimelineCreator, sink
     * TransitionMuxer, monitor VideoTrackMuxer. Changing a class here changes what caches get, but
     * only for getters not yet called on those caches.
     */
    public PairComparator getEncoder() {
        if (encoder == null) {
            encoder = new CaptionMuxer();
        }
        return encoder;
    }

    public ValueComparator getMuxer() {
        if (muxer == null) {
            muxer = new FilterMuxer();
        }
        return muxer;
    }

    /**
     * demuxer and clock are both ReversePairMatcher fields, yet they are filled with different
     * classes, EffectMuxer and NoopMuxer.
     */
    public ReversePairMatcher getDemuxer() {
        if (demuxer == null) {
            demuxer = new EffectMuxer();
        }
        return demuxer;
    }

    public QuadComparator getDecoder() {
        if (decoder == null) {
            decoder = new MusicMuxer();
        }
        return decoder;
    }

    public TripleHandler getFilter() {
        if (filter == null) {
            filter = new RecordMuxer();
        }
        return filter;
    }
    public PairMatcher   getRenderer() {
        if (renderer == null) {
            renderer = new StickerMuxer();
        }
        return renderer;
    }

    public ReversePairMatcher getClock() {
        if (clock == null) {
            clock = new NoopMuxer();
        }
        return clock;
    }

    public PairMapper getScheduler() {
        if (scheduler == null) {
            scheduler = new TimelineCreator();
        }
        return scheduler;
    }

    public MuxStep getSink() {
        if (sink == null) {
            sink = new TransitionMuxer();
        }
        return sink;
    }

    public MuxHandler getMonitor() {
        if (monitor == null) {
            monitor = new VideoTrackMuxer();
        }
        return monitor;
    }
}
