/*
 * Builds the cloud editor address from the shared API base URL.
 */
package app.common;

import com.bilibili.api.ApiHosts;

public class CloudEditorUrls {
    public static final String cloudEditorUrl = ApiHosts.API_BASE_URL + "/cloud-editor/?navhide=1&from=1#/";
}
