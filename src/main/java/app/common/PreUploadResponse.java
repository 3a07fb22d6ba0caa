/*
 * JSON holder that maps the pre_resps array onto PreUploadData entries.
 */
package app.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PreUploadResponse {
    @JSONField(name = "pre_resps")
    public List<PreUploadData> preResps;
}
