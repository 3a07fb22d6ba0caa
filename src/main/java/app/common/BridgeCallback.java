/*
 * Receives the result string a bridge handler sends back.
 */
package app.common;

public interface BridgeCallback {
    void onResult(String result);
}
