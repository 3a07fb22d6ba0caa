// Stand-in for the JPush Android SDK (cn.jpush.android, not served by the registries): a custom (in-app) message: its body and its extra JSON.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;
}
