/*
 * Holds the metadata a dialog task carries (identity string, integer type and lists of related
 * types) behind chained setters that return the builder. Subclasses assign the protected
 * dismissListener and install DismissListenerWrapper on their Android dialog, so one dismissal
 * reaches both the dialog's own listener and the task-level listener.
 */
package app.common;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialogBuilder implements DialogTaskSpec {

    private String identity;
    private int type;
    private int priority;
    /**
     * Both lists start empty, and the getters return the list objects themselves, so a caller that
     * adds to or clears a returned list changes this builder's state.
     */
    private final List<Integer> dependentTypeList = new ArrayList<>();
    private final List<Integer> mutuallyExclusiveTypeList = new ArrayList<>();
    /**
     * The wrapper reads this field when the dialog is dismissed, not when the wrapper is built, so
     * a listener assigned after wrapping still gets called.
     */
    protected DismissListener dismissListener;

    public BaseDialogBuilder() {
    }

    public BaseDialogBuilder(int taskType) {
        type = taskType;
    }

    public BaseDialogBuilder setIdentity(String identity) {
        this.identity = identity;
        return this;
    }

    public BaseDialogBuilder setType(int taskType) {
        this.type = taskType;
        return this;
    }

    public BaseDialogBuilder addMutuallyExclusiveType(int taskType) {
        this.mutuallyExclusiveTypeList.add(taskType);
        return this;
    }

    public String getIdentity() {
        return identity;
    }

    public int getType() {
        return type;
    }

    public List<Integer> getDependentTypeList() {
        return dependentTypeList;
    }

    public List<Integer> getMutuallyExclusiveTypeList() {
        return mutuallyExclusiveTypeList;
    }

    @Override
    public String toString() {
        return "BaseDialogBuilder{" +
                "type=" + type +
                ", priority=" + priority +
                ", identity='" + identity + '\'' +
                ", dependentTypeList=" + dependentTypeList +
                ", mutuallyExclusiveTypeList=" + mutuallyExclusiveTypeList +
                ", dismissListener=" + dismissListener +
                '}';
    }

    protected class DismissListenerWrapper implements DialogInterface.OnDismissListener {
        private DialogInterface.OnDismissListener wrappedListener;

        DismissListenerWrapper(DialogInterface.OnDismissListener wrappedListener) {
            this.wrappedListener = wrappedListener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (wrappedListener != null) {
                wrappedListener.onDismiss(dialog);
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }
}
