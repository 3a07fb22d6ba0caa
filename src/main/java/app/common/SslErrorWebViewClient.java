package app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.bilibili.bbq.web.R;
import app.common.StringUtils;

import tv.danmaku.android.log.BLog;

public class SslErrorWebViewClient extends BaseBridgeWebViewClient {
    // Set while the SSL error page is shown, so that its "sslerr:" link opens the url externally.
    private boolean sslErrorPending = false;

    public SslErrorWebViewClient(WebViewBridgeHost bridge) {
        super(bridge);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final Context context = view.getContext();
        // The flag is reset after one use, so a later sslerr: url without a new SSL error falls to
        // the scheme check and is swallowed.
        if (sslErrorPending && url.startsWith("sslerr:")) {
            try {
                // The prefix is stripped to recover the failing url, which the WebView has already
                // decoded from the HTML entities written into the href.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.substringAfter(url, "sslerr:")));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                BLog.w("BaseSSLBridgeWebViewClient", e);
            }
            sslErrorPending = false;
            return true;
        }

        Uri uri = Uri.parse(url);
        try {
            String scheme = uri.getScheme();
            if (!"http".equals(scheme) && !"https".equals(scheme) && !"mailto".equals(scheme) && !url.startsWith("yy://")) {
                if ("bilibili".equals(scheme) || "qing".equals(scheme)) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                return true;
            }
        } catch (Exception e) {
            // If the launch throws, for example when no app handles the scheme, the url is still
            // consumed so the WebView does not try to load it.
            return true;
        }
        if (url.startsWith("mailto:")) {
            // Returns false when no activity can take the mailto intent, letting the WebView
            // handle the url itself.
            return openMailto(context, uri);
        }
        if (url.startsWith("sslerr:")) {
            return openDialer(context, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private boolean openMailto(Context c, Uri uri) {
        boolean ok = true;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            c.startActivity(intent);
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    private boolean openDialer(Context c, String uri) {
        boolean ok = true;
        try {
            c.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Context context = view.getContext();
        super.onReceivedSslError(view, handler, error);
        BLog.v("BaseSSLBridgeWebViewClient SSL ERROR:", error.toString());
        String url = error.getUrl();
        Uri uri = Uri.parse(url);
        // When UrlSegmentMatcher finds the last path segment, no warning page is shown and
        // handling is left to the base client's call above.
        if (UrlSegmentMatcher.indexOf(uri.getLastPathSegment()) != -1) {
            return;
        }
        sslErrorPending = true;
        final StringBuilder buf = new StringBuilder();
        buf.append("<html>");
        buf.append("<head>").append("<meta charset=\"utf-8\">").append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">").append("</head>");
        buf.append("<body>");
        buf.append("<h2>").append(context.getString(R.string.ssl_error_warning)).append("</h2>");
        buf.append("<p>").append(context.getString(R.string.ssl_error_notice, uri.getHost())).append("</p>");
        buf.append("<p>Error: ");
        // The cases follow SslError's primary error constants 0 to 4; any other value is shown as
        // SSL_INVALID.
        switch (error.getPrimaryError()) {
            case 0:
                buf.append("SSL_NOTYETVALID ").append(context.getString(R.string.ssl_error_notyetvalid));
                break;
            case 1:
                buf.append("SSL_EXPIRED ").append(context.getString(R.string.ssl_error_expired));
                break;
            case 2:
                buf.append("SSL_IDMISMATCH ").append(context.getString(R.string.ssl_error_idmismatch));
                break;
            case 3:
                buf.append("SSL_UNTRUSTED ").append(context.getString(R.string.ssl_error_untrusted));
                break;
            case 4:
                buf.append("SSL_DATE_INVALID ").append(context.getString(R.string.ssl_error_date_invalid));
                break;
            default:
                buf.append("SSL_INVALID");
                break;
        }
        // Both the href and the link text are HTML-encoded so quotes and angle brackets in the url
        // are escaped in the markup; the visible text is shortened to 50 characters.
        buf.append("</p><p>").append(context.getString(R.string.ssl_error_link)).append("<a href=\"").append("sslerr:").append(TextUtils.htmlEncode(url)).append("\">").append(TextUtils.htmlEncode(StringUtils.abbreviate(url, 50))).append("</a></p>").append("<p><strong>").append(context.getString(R.string.ssl_error_hints)).append("</strong></p>").append("</body></html>");
        // The warning replaces the current page, and tapping its link comes back through
        // shouldOverrideUrlLoading with the sslerr: url.
        view.loadDataWithBaseURL(null, buf.toString(), "text/html", "utf-8", null);
    }
}
