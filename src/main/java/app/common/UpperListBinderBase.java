/*
 * Empty abstract base extended by UpperListBinderProvider.
 */
package app.common;

public abstract class UpperListBinderBase {
}
