package com.bilibili.bbq.web;

import java.util.regex.Pattern;

/**
 * The hosts whose pages get the JS bridges, local storage and cookies: the app's own service hosts.
 */
public final class TrustedHostPatterns {
    public static final Pattern pattern = Pattern.compile("(^|\\.)example$", Pattern.CASE_INSENSITIVE);

    private TrustedHostPatterns() {
    }
}
