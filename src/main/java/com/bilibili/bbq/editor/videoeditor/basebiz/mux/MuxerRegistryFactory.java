/*
 * Creates a new, empty MuxerRegistry on each call.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.mux;

public final class MuxerRegistryFactory {

    public static MuxerRegistry createRegistry() {
        return new MuxerRegistry();
    }
}
