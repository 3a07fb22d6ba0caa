/*
 * Lets a params provider pick the target activity class from the host and query.
 */
package com.bilibili.bbq.redirect;

import java.util.Map;

public interface ClassResolver {
    Class resolveClass(String host, Map<String, String> query);
}
