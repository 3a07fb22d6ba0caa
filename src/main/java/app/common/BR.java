package app.common;

/**
 * Ids of the bindable properties and layout variables that the binding classes of this package
 * name; 0 stands for "every property".
 */
public class BR {
    public static final int _all = 0;

    public static final int count = 1;

    public static final int item = 2;

    public static final int viewModel = 3;
}
