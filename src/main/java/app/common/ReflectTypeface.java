/*
 * Creates a Typeface from one font family by reflectively calling Typeface's declared static
 * createFromFamiliesWithDefault. findCreateMethod looks up that method for a one-element array of
 * the given class and makes it accessible. createTypeface puts the family into a new one-element
 * array of arrayComponentType and invokes createMethod with "sans-serif" and -1 for both int
 * parameters.
 */
package app.common;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectTypeface extends TypefaceBase {

    @Override
    protected Typeface createTypeface(Object family) {
        Typeface instance;
        try {
            Object ret = Array.newInstance(arrayComponentType, 1);
            Array.set(ret, 0, family);
            instance = (Typeface) createMethod.invoke(null, new Object[]{ret, "sans-serif", Integer.valueOf(-1), Integer.valueOf(-1)});
            return instance;
        } catch (IllegalAccessException e) {
            // Reflection failures are rethrown unchecked, so callers get a RuntimeException with
            // the cause attached.
            throw new RuntimeException(e);
        } catch (InvocationTargetException e2) {
            throw new RuntimeException(e2);
        }
    }

    @Override
    protected Method findCreateMethod(Class<?> arrayClass) throws NoSuchMethodException {
        Method method = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault", new Class[]{Array.newInstance(arrayClass, 1).getClass(), String.class, Integer.TYPE, Integer.TYPE});
        method.setAccessible(true);
        return method;
    }
}
