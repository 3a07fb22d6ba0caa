/*
 * Turns decoded query parameters into the extras Bundle for a routed activity.
 */
package com.bilibili.bbq.redirect;

import android.os.Bundle;

import java.util.Map;

public interface ParamsProvider {
    Bundle toBundle(Map<String, String> query);
}
