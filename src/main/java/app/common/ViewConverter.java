/*
 * A one-argument function from P to V, used as view click callbacks.
 */
package app.common;

public abstract class ViewConverter<P, V> {
    protected abstract V convert(P p);
}
