package com.evsavo.player.core.codec.base;

import app.common.MediaResolver;
import app.common.PlaybackOptions;

import com.evsavo.player.core.exception.LException;

/**
 * @Description : Codec
 */
public interface Codec {

    /**
     * open
     * @param param
     *             MediaResolver
     * @param config
     *             PlaybackOptions
     * @exception  LException exp
     */
    public void open(MediaResolver param, PlaybackOptions config) throws LException;

    /**
     * getCodecName
     * @return String
     */
    public String getCodecName();
}
