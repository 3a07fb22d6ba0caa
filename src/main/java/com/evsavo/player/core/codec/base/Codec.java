package com.evsavo.player.core.codec.base;

import common.BaseParams;
import common.PlayerConfig;

import com.evsavo.player.core.exception.LException;

/**
 * @Description : Codec
 */
public interface Codec {

    /**
     * open
     * @param param
     *             BaseParams
     * @param config
     *             PlayerConfig
     * @exception  LException exp
     */
    public void open(BaseParams param, PlayerConfig config) throws LException;

    /**
     * getCodecName
     * @return String
     */
    public String getCodecName();
}
