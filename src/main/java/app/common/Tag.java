/*
 * Marker interface that declares no methods for implementers.
 */
package app.common;

public interface Tag {
}
