/*
 * Single-method callback that maps a P to a V, as used by the click handlers.
 */
package app.common;

public abstract class ValueCallback2<P, V> {
  protected abstract V apply(P param);
}
