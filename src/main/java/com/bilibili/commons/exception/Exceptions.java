package com.bilibili.commons.exception;

/**
 * Exception helpers.
 */
public final class Exceptions {
    private Exceptions() {
    }

    /** The innermost cause of the chain, or null when e has no cause (a cycle ends the walk). */
    public static Throwable getRootCause(Throwable e) {
        Throwable root = null;
        for (Throwable t = e == null ? null : e.getCause(); t != null && t != root; t = t.getCause()) {
            root = t;
        }
        return root;
    }
}
