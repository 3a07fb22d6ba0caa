/*
 * Lazily gets ten mux components from a MuxComponentFactory and holds them in this cache instance.
 * Each getter asks the factory only while its field is still null, then returns the stored
 * reference. getInstance makes a new cache on every call over the shared factory, so different
 * caches end up holding the same objects that the factory keeps.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.mux;

import app.common.MuxHandler;
import app.common.MuxStep;
import app.common.PairComparator;
import app.common.PairMapper;
import app.common.PairMatcher;
import app.common.QuadComparator;
import app.common.ReversePairMatcher;
import app.common.TripleHandler;
import app.common.ValueComparator;

/**
 * Mux 组件缓存
 */

public class MuxComponentCache {
    /**
     * The one source for every component, fixed at construction.
     */
    private MuxComponentFactory factory;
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

    private MuxComponentCache(MuxComponentFactory factory) {
        this.factory = factory;
    }

    /**
     * Returns a new cache on every call; only the factory under it is a single shared instance.
     */
    public static MuxComponentCache getInstance() {
        return of(MuxComponentFactory.getInstance());
    }

    /**
     * There is no null check, so a null factory throws a NullPointerException at the first getter
     * call.
     */
    public static MuxComponentCache of(MuxComponentFactory factory) {
        return new MuxComponentCache(factory);
    }

    public PairComparator getEncoder() {
        // If the factory returns null, the field stays null and the factory is asked again on the
        // next call.
        if (encoder == null) {
            encoder = factory.getEncoder();
        }
        return encoder;
    }

    public ValueComparator getMuxer() {
        if (muxer == null) {
            muxer = factory.getMuxer();
        }
        return muxer;
    }

    public ReversePairMatcher getDemuxer() {
        if (demuxer == null) {
            demuxer = factory.getDemuxer();
        }
        return demuxer;
    }

    public QuadComparator getDecoder() {
        if (decoder == null) {
            decoder = factory.getDecoder();
        }
        return decoder;
    }

    public TripleHandler getFilter() {
        if (filter == null) {
            filter = factory.getFilter();
        }
        return filter;
    }
    public PairMatcher   getRenderer() {
        if (renderer == null) {
            renderer = factory.getRenderer();
        }
        return renderer;
    }

    /**
     * clock has the same type as demuxer but its own field, so the two are fetched and cached
     * separately.
     */
    public ReversePairMatcher   getClock() {
        if (clock == null) {
            clock = factory.getClock();
        }
        return clock;
    }

    public PairMapper getScheduler() {
        if (scheduler == null) {
            scheduler = factory.getScheduler();
        }
        return scheduler;
    }

    public MuxStep getSink() {
        if (sink == null) {
            sink = factory.getSink();
        }
        return sink;
    }

    public MuxHandler getMonitor() {
        if (monitor == null) {
            monitor = factory.getMonitor();
        }
        return monitor;
    }

}
