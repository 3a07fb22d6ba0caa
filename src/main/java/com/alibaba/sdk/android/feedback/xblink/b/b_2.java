/*
 * Lazily creates one shared instance on the first call to a(), and exposes two static strings that
 * are read once when the class loads.
 */
package com.alibaba.sdk.android.feedback.xblink.b;

/**
 * @Description : 持有ONLINE环境配置的单例
 */
public class b_2 {

    private static b_2 f;

    /**
     * ONLINE环境的配置值
     */
    public static String a_4 = a.ONLINE.a();

    /**
     * ONLINE环境的另一项配置值
     */
    public static String b = a.ONLINE.b();

    private String c;
    private String d;
    private String e;

    private b_2() {
    }

    /**
     * 单例模式，获取实例
     * @return b_2
     */
    public synchronized static b_2 a() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (null == f) {
            f = new b_2();
        }
        return f;
    }

    public String b() {
        return c;
    }

    public String c() {
        return d;
    }

    public String d() {
        return e;
    }
}
