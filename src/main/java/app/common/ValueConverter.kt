package app.common

/**
 * Subclasses define how a P becomes a V. They may return null.
 */
abstract class ValueConverter<P, V> {
    /**
     * Convert parameter to value.
     *
     * @param params parameter
     * @return value, or null
     */
    protected abstract fun convert(params: P): V?
}
