/*
 * Dialog builder base tied to an Activity: it forwards the show time upward, posts through the
 * activity's main looper and dismisses by calling the stored listener.
 */
package app.common;

import android.app.Activity;
import android.os.Handler;

public abstract class ActivityDialogBase extends BaseDialogBuilder {

  protected Activity activity;

  public ActivityDialogBase(Activity activity, int showTime) {
    super(showTime);
    this.activity = activity;
  }

  @Override
  public Handler getHandler() {
    // Builds a new Handler on each call, and returns null when no activity was given.
    if (activity != null) {
      return new Handler(activity.getMainLooper());
    }
    return null;
  }

  @Override
  public void setDismissListener(DismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  @Override
  public void dismiss() {
    if (dismissListener != null)
      dismissListener.onDismiss();
  }
}
