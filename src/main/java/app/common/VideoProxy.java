/*
 * Rewrites video URLs through the host of a rule loaded from ProxyRulesManager (type 3) and cached
 * in a static field. proxyWithRules first gates on checkProxyIpValid. doProxy then loads the rule,
 * returns URLs that already contain the rule host unchanged, rewrites those whose host matches the
 * rule regex, and passes all others through. Failures surface as FDException, and unexpected
 * exceptions are wrapped in step-specific codes.
 */
package app.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.fd_service.FDException;

class VideoProxy {

	/**
	 * Shared by the static helpers below. doProxy loads it before they read it, and the helpers
	 * throw 3030 if it is still null.
	 */
	private static ProxyRule proxyRule;

	static synchronized String proxyWithRules(Context context, String originUrl)
			throws Exception {
		if (!BiliProxyManager.checkProxyIpValid()) {
			throw new FDException(
					3026,
					"static resource proxy ip invalid");
		}
		return doProxy(context, originUrl);

	}

	private static void loadRule(Context context) throws Exception {
		try {
			// If the first load throws, the catch tries once more. A second failure propagates to
			// doProxy, which wraps it as 3008 unless it is already an FDException.
			if (proxyRule == null) {
				proxyRule = ProxyRulesManager.loadRule(context, 3);
			}
		} catch (Exception e) {
			proxyRule = ProxyRulesManager.loadRule(context, 3);
		}
	}

	private static synchronized String doProxy(Context context, String originUrl)
			throws Exception {
		try {
			loadRule(context);
			if (proxyRule == null) {
				throw new FDException(3012,
						"proxy rule is empty");
			}
			Uri uri = Uri.parse(originUrl);
			String host = uri.getHost();
			com.bilibili.fd_service.FreeDataConfig.getLogger().debugFormat("FreeData-BiliVideoProxy",
					"origin url = %s ", originUrl);
			// An empty host fails with 3000. A URL that already contains the rule host is returned
			// unchanged before the regex is tried, so a rewritten URL is not wrapped a second
			// time.
			if (TextUtils.isEmpty(host)) {
				throw new FDException(3000,
						"BiliVideoProxy#doBiliProxyWithRules url host is empty");
			}
			else if (isAlreadyProxied(originUrl)) {
				com.bilibili.fd_service.FreeDataConfig.getLogger().debugFormat("FreeData-BiliVideoProxy",
						"url already processed = %s ", originUrl);
				return originUrl;
			} else if (shouldProcessHost(host)) {
				return interceptUrl(uri);
			} else {
				return uri.toString();
			}
		} catch (Exception e) {
			if (e instanceof FDException) {
				throw e;
			}
			throw new FDException(3008, e.getMessage());
		}

	}

	static String interceptUrl(Uri uri) throws Exception {
		String protocol = uri.getScheme();
		try {
			String originUrl = uri.toString();
			if (!"https".equalsIgnoreCase(protocol)
					&& !"http".equalsIgnoreCase(protocol)) {
				throw new FDException(
						3004, "protocol "
								+ protocol + " not support");
			}
			String newUrl = protocol + "://" + proxyRule.getHost() + "/"
					+ encodeUrl(protocol, originUrl);
			com.bilibili.fd_service.FreeDataConfig.getLogger().debugFormat("FreeData-BiliVideoProxy",
					"intercepted url: %s ", newUrl);
			return newUrl;
		} catch (Exception e) {
			if (e instanceof FDException) {
				throw e;
			}
			throw new FDException(3006,
					e.getMessage());
		}
	}

	private static String encodeUrl(String protocol, String url)
			throws FDException {
		try {
			String encodedUrl = StringUtils.substring(url,
					protocol.length() + 3);
			return Uri.encode(encodedUrl);
		} catch (Exception e) {
			throw new FDException(3002,
					e.getMessage());
		}
	}

	static boolean shouldProcessHost(String host) throws Exception {
		ProxyRule rule = proxyRule;
		if (rule != null) {
			return rule.matches(host);
		} else {
			throw new FDException(3030,
					"#checkHostShouldProcess() video proxy rule is null");
		}
	}

	static boolean isAlreadyProxied(String url) throws Exception {
		ProxyRule rule = proxyRule;
		if (rule != null) {
			return url.contains(rule.getHost());
		} else {
			throw new FDException(3030,
					"#checkHostWithBiliProxy() video proxy rule is null");
		}
	}

}
