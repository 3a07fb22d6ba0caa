/*
 * Holds one proxy rule read from JSON: a host to route through, a compiled regex tested against
 * hosts, a type and a version string. fromJson compiles the regex and accepts the rule only if
 * ParamHolder.md5Hex of regex + host + type equals the ver field, ignoring case. The accessors for
 * the pattern, host, regex and version synchronize on the instance.
 */
package app.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FDException;

import java.util.regex.Pattern;

public final class ProxyRule {

    private int type;
    private String regex;
    private String host;
    private String version;
	private Pattern resourcePattern;

    
    /**
     * Requires a whole-string match via Matcher.matches, so a regex such as cdn\d+\.com accepts
     * cdn1.com but not a.cdn1.com. Throws 3028 while no regex has been compiled.
     */
    public synchronized boolean matches(String url) throws Exception {
        if(resourcePattern == null) {
          throw new FDException(3028, "resource pattern is null!");
        }
        return resourcePattern.matcher(url).matches();
    }
    
    static ProxyRule fromJson(JSONObject json) throws Exception {
        final ProxyRule rule = new ProxyRule();
        String regex = json.getString("regrex");
        String host = json.getString("host");
        int type = json.getIntValue("type");
        String version = json.getString("ver");

        rule.setHost(host);
        rule.compileRegex(regex);
        rule.setType(type);
        rule.setVersion(version);

        // For regex "a", host "h" and type 3 the signed text is "ah3". An empty md5Hex result
        // skips the comparison entirely.
        String versionVal = ParamHolder.md5Hex(regex + host + type);
        if(!TextUtils.isEmpty(versionVal)) {
            if(!versionVal.equalsIgnoreCase(version)) {
                com.bilibili.fd_service.FreeDataConfig.getLogger().debugFormat("FreeData-BiliProxyRule", "parse rules = (%s)", json.toString());
                com.bilibili.fd_service.FreeDataConfig.getLogger().debugFormat("FreeData-BiliProxyRule", "parse rules ver = %s, sign value = %s", version, versionVal);
                throw new FDException(3018, "md5 value not equals");
            }
        }
        return rule;
    }

    synchronized void compileRegex(String regex) throws Exception {
        try {
            // regex is stored only after a successful compile, so it stays in step with
            // resourcePattern. A bad or null regex leaves both unchanged and surfaces as 3016.
            resourcePattern = Pattern.compile(regex);
            this.regex = regex;
        } catch (Exception e) {
          throw new FDException(3016, e.getMessage());
        }
    }

    void setType(int type) {
        this.type = type;
    }
    int getType(){
        return type;
    }
    synchronized void setHost(String host) {
        this.host = host;
    }
    public synchronized String getHost() {
        return host;
    }
    synchronized String getRegex() {
        return regex;
    }
    synchronized void setVersion(String version) {
       this.version = version;
    }
    synchronized String getVersion() {
        return version;
    }

}
