/*
 * Declares an empty interface with one shared anonymous instance, NONE.
 */
package app.common;

public interface ProxyNone {
    public final static ProxyNone NONE = new ProxyNone() {};
}
