/*
 * Holds a shared, mutable default ratio of 0.5 that any class can read or change.
 */
package app.common;

public class RatioConfig {
    public static float DEFAULT_RATIO = 0.5f;
}
