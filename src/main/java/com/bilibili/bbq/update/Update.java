/*
 * Holds the update section of the response: a new_version flag, plus the release details for that
 * version in info.
 */
package com.bilibili.bbq.update;

import com.alibaba.fastjson.annotation.JSONField;

public class Update {

    @JSONField(name = "new_version")
    public int new_version;

    @JSONField(name = "info")
    public UpdateBean info;


    /**
     * Only the value 1 counts as a new version; 0, or any other number, reports none.
     */
    public boolean hasNewversion(){
        return new_version == 1;
    }

    @Override
    public String toString() {
        return "UpdateBean{" +
                "new_version=" + new_version +
                ", info=" + info +
                '}';
    }

}
