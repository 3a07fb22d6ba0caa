/*
 * Shows one of three children of a loading frame, chosen by an integer state read from a
 * StateViewModel. The state is an ObservableInt watched as local field 0. A state change, a new
 * view model or invalidateAll sets a dirty bit and schedules executeBindings, which reads the
 * state and sets the visibility of the two texts and the loading image together. State 1 shows the
 * loading image, 2 the second text and 3 the first text. Any other value, including a null view
 * model or state, hides all three.
 */
package app.common;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.bilibili.bbq.editor.cloudclip.weigets.LoadingImageView;

public class LoadingBinding extends BaseLoadingBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  /**
   * No view is mapped by id; all four are found through their binding tags.
   */
  private static final SparseIntArray viewsWithIds = null;
  // views
  private final FrameLayout containerLayout;
  // dirty flags: 0x1 state changed, 0x2 view model set, 0x4 full rebind
  private long mDirtyFlags = -1L;

  public LoadingBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
  }
  private LoadingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field slot, number 0, for the state observable.
    super(bindingComponent, root, 1
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        , (LoadingImageView) bindings[1]
        );
    this.firstText.setTag(null);
    this.secondText.setTag(null);
    this.loadingView.setTag(null);
    this.containerLayout = (FrameLayout) bindings[0];
    this.containerLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // The view model is accepted under the item variable id, and its change notification also
      // uses BR.item.
      if (BR.item == variableId) {
        setViewModel((StateViewModel) variable);
      }
      else {
        variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(StateViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      // Bit 0x2 forces the next pass to reread the state from the new view model.
      this.mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeState((ObservableInt) object, fieldId);
    }
    return false;
  }
  private boolean onChangeState(ObservableInt State, int fieldId) {
    // Only whole-value notifications mark the state dirty; returning true tells the base class to
    // schedule a rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Clearing under the lock keeps changes that arrive during this pass for a later pass.
      this.mDirtyFlags = 0;
    }
    StateViewModel viewModel = this.viewModel;
    ObservableInt stateGet = null;
    // Starts as View.VISIBLE (0) and becomes GONE below unless the state is 2.
    int secondTextVisibility = 0;
    int firstTextVisibility;
    int loadingVisibility;

    if ((dirtyFlags & 0x7L) != 0) {
        // The state observable comes from getCount.
        if (viewModel != null) {
          // read viewModel.state
          stateGet = viewModel.getCount();
        }
        // Moves the listener to the current view model's state; with no view model nothing is
        // watched.
        updateRegistration(0, stateGet);
        int state;
        if (stateGet != null) {
          state = stateGet.get();
        } else {
          // A missing state counts as 0, which matches none of the three cases.
          state = 0;
        }
        // Example: state 2 gives first text GONE, second text VISIBLE and loading image GONE.
        boolean statePROCESSING3 = state == 3;
        boolean statePROCESSING = state == 1;
        boolean statePROCESSING2 = state == 2;

        if((dirtyFlags & 0x7L) != 0) {
          if(statePROCESSING3) {
                  dirtyFlags |= 0x40L;
              }
          else {
                  dirtyFlags |= 0x20L;
              }
        }
        if((dirtyFlags & 0x7L) != 0) {
          if(statePROCESSING) {
                  dirtyFlags |= 0x10L;
              }
          else {
                  dirtyFlags |= 0x8L;
              }
        }
        if((dirtyFlags & 0x7L) != 0) {
          if(statePROCESSING2) {
                  dirtyFlags |= 0x100L;
              }
          else {
                  dirtyFlags |= 0x80L;
              }
        }
        firstTextVisibility = statePROCESSING3?View.VISIBLE:View.GONE;
        loadingVisibility = statePROCESSING?View.VISIBLE:View.GONE;
        if (!statePROCESSING2) {
          secondTextVisibility = View.GONE;
        }
    } else {
      firstTextVisibility = 0;
      loadingVisibility = 0;
    }
    // batch finished
    if ((dirtyFlags & 0x7L) != 0) {
      // All three visibilities are written together, so at most one of the three views is shown.
      this.firstText.setVisibility(firstTextVisibility);
      this.secondText.setVisibility(secondTextVisibility);
      this.loadingView.setVisibility(loadingVisibility);
    }
  }
}
