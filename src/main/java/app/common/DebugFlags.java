/*
 * DEBUG is fixed from debugEnabled when the class initialises; later changes never reach it.
 */
package app.common;

public abstract class DebugFlags {
    private static boolean debugEnabled;
    protected static final boolean DEBUG = debugEnabled;
}
