/*
 * Rewrites http or https URLs so they point at a fixed static proxy host, carrying the rest of the
 * original URL as one encoded path segment. proxyChecked requires
 * BiliProxyManager.checkProxyIpValid first, while proxy skips that gate. The entry methods
 * synchronize on the class.
 */
package app.common;

import android.net.Uri;

import com.bilibili.fd_service.FDException;

final class StaticResourceProxy {
    /**
     * 静态资源代理
     * @param originUrl url
     * @return String
     */
    static synchronized String proxyChecked(String originUrl) throws Exception {
      if(!BiliProxyManager.checkProxyIpValid()) {
        throw new FDException(3026, "static resource proxy ip invalid");
      }
      return interceptUrl(Uri.parse(originUrl));
    }

    static synchronized String proxy(String originUrl) throws Exception {
      return interceptUrl(Uri.parse(originUrl));
    }

    /**
     * http load URL hook function
     * @param uri url
     * @return string, or null if the scheme is neither http nor https
     * @throws Exception
     */

    static synchronized String interceptUrl(Uri uri) throws Exception {
        String proctool = uri.getScheme();
        String hookurl = null;
        com.bilibili.fd_service.FreeDataConfig.getLogger().debugFormat("FreeData-BiliStaticResourceProxy", "origin url: %s ", uri.toString());
        if ("https".equalsIgnoreCase(proctool) || "http".equalsIgnoreCase(proctool)) {
            hookurl = proctool + "://static-proxy.example/" + encodeUrl(proctool, uri.toString());
            com.bilibili.fd_service.FreeDataConfig.getLogger().debugFormat("FreeData-BiliStaticResourceProxy", "intercepte url: %s ", hookurl);
        }
        return hookurl;
    }

    private static String encodeUrl(String protocol, String url) {
        // Skips the scheme plus "://" (protocol.length() + 3 characters) and encodes the
        // remainder, slashes included.
        String encodedUrl = StringUtils.substring(url, protocol.length() + 3);
        return Uri.encode(encodedUrl);
    }
}
