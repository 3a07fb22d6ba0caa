/*
 * Base fragment for a comment list. onCreate builds a CommentContext from the required arguments;
 * onViewCreated finds the recycler and containers, registers an account listener that keeps the
 * context's parent id equal to the current user id, and passes the views to subclasses through
 * onLayoutReady. The listener is removed again in onDestroyView, activity results go to the view
 * binder, and helpers style the empty, closed and error states of the state layout.
 */
package app.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.comment.comments.CommentContext;
import com.bilibili.bbq.comment.comments.input.CommentInputController;

public abstract class CommentBaseFragment extends StateFragment {

  protected FrameLayout rootContainer;
  protected FrameLayout mainContainer;
  protected RecyclerView recyclerView;
  protected FrameLayout footerContainer;
  protected CommentInputController inputController;

  private CommentContext commentContext;
  /**
   * Runs on login and logout alike; the login flag is not consulted.
   */
  private AccountService.AccountChangedListener accountListener = new AccountService.AccountChangedListener() {
    @Override
    public void onAccountChanged(boolean login) {
      commentContext.setParentId(AccountService.getInstance().getUserId());
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The null checks mean an existing controller or context is kept rather than replaced when
    // onCreate runs again for this instance.
    if (inputController == null) {
      inputController = new CommentInputController(getContext());
    }
    if (commentContext == null) {
      final Bundle arguments = getArguments();
      // Arguments are required; without them no context can be built, so creation fails at once.
      if (arguments == null) {
        throw new IllegalArgumentException("comment list: null arguments.");
      }
      CommentContext commentContext = CommentContext.fromBundle(arguments);
      // initCommentContext is what stores the context in the field; the local of the same name
      // only carries it there.
      initCommentContext(commentContext, arguments);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.bbq_comment_fragment_recycler;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    rootContainer = (FrameLayout) view.findViewById(R.id.root_container);
    mainContainer = (FrameLayout) view.findViewById(R.id.main_container);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
    footerContainer = (FrameLayout) view.findViewById(R.id.footer_container);
    if (recyclerView == null) {
      throw new NullPointerException("RecyclerView not found");
    }
    AccountService.getInstance().addAccountChangedListener(accountListener);
    // Subclass hook, called after the views are found and the account listener is registered; the
    // base version does nothing.
    onLayoutReady(rootContainer, recyclerView, footerContainer, savedInstanceState);
  }

  public void onLayoutReady(FrameLayout layoutRoot, RecyclerView recyclerView, FrameLayout
          footerLayout, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Lets a login started by the view binder finish; it relies on onCreate having built the
    // context.
    commentContext.getViewBinder().onLoginResult(requestCode, resultCode, data);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.recyclerView = null;
    AccountService.getInstance().removeAccountChangedListener(accountListener);
  }

  /**
   * Stores the context, initialises it with this fragment and the input controller, then seeds its
   * parent id from the current user; subclasses call it again to switch to a new context.
   */
  protected void initCommentContext(CommentContext context, Bundle arguments) {
    this.commentContext = context;
    this.commentContext.init(getContext(), this, inputController);
    this.commentContext.setParentId(AccountService.getInstance().getUserId());
  }

  protected CommentContext getCommentContext() {
    return commentContext;
  }

  public void setRetryClickListener(View.OnClickListener listener) {
    // Installing a retry listener also switches the state layout to its error view.
    stateLayout.setOnRetryClickListener(listener);
    showError();
  }

  public void showEmptyState() {
    showEmpty();
    TextView hintView = (TextView) stateLayout.findViewById(R.id.empty_hint_2);
    hintView.setTextColor(Color.BLACK);
    hintView.setText(R.string.comment_empty_hint);
    // The empty image is swapped only while a context is attached; the hint text is set
    // regardless.
    if (getContext() != null) {
      ImageView emptyImage = (ImageView) stateLayout.findViewById(R.id.empty_image);
      emptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bbq_empty_quiet));
    }
  }

  public void showClosedState() {
    showEmpty();
    TextView hintView = (TextView) stateLayout.findViewById(R.id.empty_hint_2);
    hintView.setText(R.string.comment_closed_hint);
  }

}
