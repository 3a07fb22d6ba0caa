/*
 * A MediaResolver that can also map a URL to another string.
 */
package app.common;

public interface UrlRewriter extends MediaResolver {
    String rewriteUrl(String url);
}
