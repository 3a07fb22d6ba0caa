package com.bilibili.commons;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Object helpers.
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * A copy made by the object's public clone() (an array, which reflection finds no public
     * clone() on, is copied element by element), or null for null. An object that is not
     * Cloneable, or whose clone fails, is returned as it is.
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) {
        if (!(object instanceof Cloneable)) {
            return object;
        }
        if (object.getClass().isArray()) {
            int length = Array.getLength(object);
            Object copy = Array.newInstance(object.getClass().getComponentType(), length);
            System.arraycopy(object, 0, copy, 0, length);
            return (T) copy;
        }
        try {
            Method clone = object.getClass().getMethod("clone");
            return (T) clone.invoke(object);
        } catch (ReflectiveOperationException e) {
            return object;
        }
    }
}
