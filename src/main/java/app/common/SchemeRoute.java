/*
 * A notification target: a URI to open and a callback URL to report, mapped from JSON fields of
 * the same names.
 */
package app.common;

import com.alibaba.fastjson.annotation.JSONField;

public class SchemeRoute {

    @JSONField(name = "scheme")
    public String scheme;

    @JSONField(name = "callback")
    public String callback;

    public SchemeRoute(String scheme, String callback) {
        this.scheme = scheme;
        this.callback = callback;
    }
}
