/*
 * Binding variable ids: 0 means any property changed, and 1 means the model variable.
 */
package app.common;

public class BindingIds {

    public static final int ALL = 0;
    public static final int MODEL = 1;


}
