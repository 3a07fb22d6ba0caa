/*
 * Callback for a dialog item chosen by tag and index, and for the dialog being dismissed.
 */
package app.common;

import android.content.DialogInterface;

public interface DialogListener {
    void onDialogItemClick(String tag, int which);

    void onDialogDismissed(DialogInterface dialog);
}
