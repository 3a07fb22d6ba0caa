/*
 * JSON holder that maps the xcode_sv_list array onto DraftData entries.
 */
package app.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class XcodeSvListResponse {
    @JSONField(name = "xcode_sv_list")
    public List<DraftData> xcodeSvList;
}
