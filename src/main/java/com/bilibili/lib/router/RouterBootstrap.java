/*
 * Abstract hook that initialises routing for a context and scheme.
 */
package com.bilibili.lib.router;

import android.content.Context;

abstract public class RouterBootstrap {
    public abstract void init(Context context, String scheme);

    public abstract static class BootstrapAdapter extends RouterBootstrap {
    }
}
