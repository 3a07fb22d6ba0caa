/*
 * Empty interface with no members, usable only as a type tag.
 */
package app.common;

public interface TrackMarker {
}
