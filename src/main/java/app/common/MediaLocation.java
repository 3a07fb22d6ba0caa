/*
 * Minimal contract for anything that supplies a playable URL string.
 */
package app.common;

public interface MediaLocation {
    String getUrl();
}
