/*
 * Lets a component accept a DialogListener to report dialog item clicks and dismissals to.
 */
package app.common;

public interface DialogListenerRegistrar {
    void setDialogListener(DialogListener listener);
}
