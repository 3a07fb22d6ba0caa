package app.common;

/**
 * An entry a picker lists by its name (a region, a city).
 */
public interface NamedItem {
    String getName();
}
