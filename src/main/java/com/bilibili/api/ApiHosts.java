/*
 * Builds the two base URLs once, when the class loads, from a fixed scheme and fixed host names,
 * so a BiliConfig provider must already be set before anything touches this class.
 */
package com.bilibili.api;

public final class ApiHosts {

    private static String scheme = "https";
    private static String apiHost = "api.app.example";
    private static String passportHost = "passport.app.example";

    public static final String API_BASE_URL;
    public static final String PASSPORT_BASE_URL;

    static {
        // Fails early if the config provider has not been set.
        BiliConfig.getHost();
        apiHost = "api.app.example";

        passportHost = "passport.app.example";

        API_BASE_URL = scheme + "://" + apiHost;
        PASSPORT_BASE_URL = scheme + "://" + passportHost;
    }
}
