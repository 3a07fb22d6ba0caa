/*
 * JSON model that fastjson fills by matching each annotation's key, such as upos_uri, to its
 * field.
 */
package app.common;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.commons.data.RelationChain;

import java.util.Arrays;

public class PreUploadData {

    @JSONField(name = "relation_chain")
    public RelationChain relationChain;

    @JSONField(name = "svid")
    public long svid;

    @JSONField(name = "upos_uri")
    public String uposUri;

    @JSONField(name = "end_point")
    public String endPoint;

    /**
     * Holds an endpoints array alongside the single end_point string. toString prints its elements
     * through Arrays.toString rather than the array reference.
     */
    @JSONField(name = "endpoints")
    public String[] endpoints;

    @JSONField(name = "auth")
    public String auth;

    @JSONField(name = "env")
    public String env;

    @Override
    public String toString() {
        return "PreUploadData{" +
                "relationChain=" + relationChain +
                ", mSvid=" + svid +
                ", mUposUri='" + uposUri + '\'' +
                ", mEndpoint='" + endPoint + '\'' +
                ", mEndpoints=" + Arrays.toString(endpoints) +
                ", mAuth='" + auth + '\'' +
                ", env='" + env + '\'' +
                '}';
    }
}
