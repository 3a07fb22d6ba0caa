/*
 * Keeps one value through a weak reference, so holding it does not keep the value alive; getValue
 * and hasValue return null and false after clear or collection.
 */
package app.common;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 委托类基类
 */
public abstract class WeakRefHolder<V> {

    protected Reference<V> reference;

    /**
     * 设置弱引用类
     *
     * @param v 带有弱引用属性的类
     */
    public void setValue(V v) {
        // Replaces any earlier value.
        reference = new WeakReference<>(v);
    }

    /**
     * 获得对应属性类
     *
     * @return 返回持有类
     */
    protected V getValue() {
        return reference != null ? reference.get() : null;
    }

    /**
     * 检测是否持有该类
     *
     * @return 持有返回 true，否则返回 false
     */
    public boolean hasValue() {
        return reference != null && reference.get() != null;
    }

    /**
     * 清除所有引用
     */
    public void clear() {
        if (reference != null) {
            reference.clear();
            // Setting the field to null makes hasValue false without relying on the cleared
            // reference.
            reference = null;
        }
    }
}
