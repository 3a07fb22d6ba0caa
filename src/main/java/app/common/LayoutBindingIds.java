/*
 * Holds the same id pair as BindingIds: 0 for whole-object changes and 1 for the model variable.
 */
package app.common;

public class LayoutBindingIds {

    public static final int ALL = 0;
    public static final int MODEL = 1;


}
