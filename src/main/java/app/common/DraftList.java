/*
 * Binds the pub_list JSON array to a list of DraftData records.
 */
package app.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DraftList {

    @JSONField(name = "pub_list")
    public List<DraftData> pubList;

}
