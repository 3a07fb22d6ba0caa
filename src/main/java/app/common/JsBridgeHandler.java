/*
 * Handles one bridge message with its data and replies via the callback.
 */
package app.common;

public interface JsBridgeHandler {
    void handle(String message, String data, BridgeCallback callback);
}
