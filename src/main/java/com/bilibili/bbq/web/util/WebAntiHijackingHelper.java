/*
 * Holds a fastjson-mapped configuration whose WhiteHostList array becomes a list of host strings.
 */
package com.bilibili.bbq.web.util;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.ByteArrayInputStream;
import java.util.List;

public class WebAntiHijackingHelper {

    private static ByteArrayInputStream emptyStream = new ByteArrayInputStream("".getBytes());

    @Keep
    public static class ConfigBean {

        @JSONField(name = "WhiteHostList")
        public List<String> whiteHostList;

        @Override
        public String toString() {
            return "ConfigBean{" +
                    "whiteHostList=" + whiteHostList +
                    '}';
        }
    }
}
