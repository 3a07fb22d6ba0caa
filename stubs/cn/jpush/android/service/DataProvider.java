// Stand-in for the JPush Android SDK (cn.jpush.android, not served by the registries): the SDK's DataProvider; only its class is named (enabled/disabled), it is no provider here.
package cn.jpush.android.service;

public class DataProvider {
}
