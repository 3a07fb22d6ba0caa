// Stand-in for the JPush Android SDK (cn.jpush.android, not served by the registries): the result of an alias or tag operation.
package cn.jpush.android.api;

public class JPushMessage {
    public String alias;
    public int sequence;
    public int errorCode;
}
