/*
 * Holds one object reference for subclasses to read; the copy constructor shares the other
 * holder's reference rather than copying the object.
 */
package app.common;

/**
 * Holds a single value.
 */
public class ValueHolder {
    private Object value;

    public ValueHolder() {
        value = null;
    }

    public ValueHolder(Object object) {
        value = object;
    }

    public ValueHolder(ValueHolder other) {
        this.value = other.getValue();
    }

    protected Object getValue() {
        return value;
    }
}
