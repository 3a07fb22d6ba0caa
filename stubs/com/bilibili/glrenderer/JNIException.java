/* Stand-in for the video renderer's native GL half (libglrenderer behind GLNative): the error its
 * native calls raise. */
package com.bilibili.glrenderer;

public class JNIException extends RuntimeException {
    public JNIException(String message) {
        super(message);
    }
}
