/*
 * Queues add, remove and move animations as runnables when RecyclerView asks for them, and starts
 * them all in runPendingAnimations. Each started animation runs on the item view's
 * ViewPropertyAnimator with the shared interpolator. pending and pendingHolders are parallel
 * lists, so a holder's queued runnable is found by the holder's index. running holds holders whose
 * animation has started; dispatchAnimationsFinished is sent once nothing is queued or running.
 * Changes are not animated: animateChange finishes both holders at once.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fades items in and out and slides moved items, all with one interpolator. Each duration can be
 * chosen per holder by overriding the get...Duration(holder) methods.
 */
public class InterpolatedItemAnimator extends SimpleItemAnimator {
    private final Interpolator interpolator;
    /**
     * Kept index for index with pendingHolders; every add and remove must touch both lists, or
     * endAnimation would run another holder's runnable.
     */
    private final List<Runnable> pending = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingHolders = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    public InterpolatedItemAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public long getRemoveDuration(RecyclerView.ViewHolder holder) {
        return getRemoveDuration();
    }

    public long getAddDuration(RecyclerView.ViewHolder holder) {
        return getAddDuration();
    }

    public long getMoveDuration(RecyclerView.ViewHolder holder) {
        return getMoveDuration();
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingHolders.add(holder);
        // The end action puts alpha back to 1 so the view is not left invisible when RecyclerView
        // reuses it for another item.
        pending.add(() -> start(holder, holder.itemView.animate().alpha(0f), getRemoveDuration(holder), () -> {
            holder.itemView.setAlpha(1f);
            dispatchRemoveFinished(holder);
        }));
        return true;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // Hidden at once, so the new item does not flash fully visible before its queued fade-in
        // starts.
        holder.itemView.setAlpha(0f);
        pendingHolders.add(holder);
        pending.add(() -> start(holder, holder.itemView.animate().alpha(1f), getAddDuration(holder), () -> dispatchAddFinished(holder)));
        return true;
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        // Adds the current translation so a move that interrupts an unfinished move starts from
        // where the view is drawn now. Example: fromX 100 with translationX -20 gives 80; toX 150
        // then gives deltaX 70.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // Nothing to move: the move is finished at once, and false tells RecyclerView no animation
        // was queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // Shifts the view back to its old place so it can slide to translation 0; with deltaX 70
        // it starts at -70.
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingHolders.add(holder);
        pending.add(() -> start(holder, view.animate().translationX(0f).translationY(0f), getMoveDuration(holder), () -> dispatchMoveFinished(holder)));
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // Both holders are reported finished without animating; false means nothing was queued.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    private void start(final RecyclerView.ViewHolder holder, final ViewPropertyAnimator animator, long duration, final Runnable onEnd) {
        running.add(holder);
        animator.setDuration(duration).setInterpolator(interpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is removed because the view's ViewPropertyAnimator is shared by
                // later animations of the same view, which would otherwise run this end action
                // again.
                animator.setListener(null);
                onEnd.run();
                running.remove(holder);
                // isRunning also counts queued runnables, so finished is sent only when both lists
                // are empty.
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        }).start();
    }

    @Override
    public void runPendingAnimations() {
        // Copies and clears both lists before running, so the parallel lists are already empty
        // when start adds holders to running.
        List<Runnable> toRun = new ArrayList<>(pending);
        pending.clear();
        pendingHolders.clear();
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // A queued animation of this holder is removed and started rather than dropped, so its
        // finish callback is still dispatched.
        int index = pendingHolders.indexOf(item);
        if (index >= 0) {
            pendingHolders.remove(index);
            pending.remove(index).run();
        }
        // Read before cancel, since cancelling makes the end listener from start remove the holder
        // from running.
        boolean wasRunning = running.contains(item);
        item.itemView.animate().cancel();
        if (wasRunning) {
            // Puts the view at its rest values, so a cut-short fade or slide does not leave it
            // half-faded or offset.
            item.itemView.setAlpha(1f);
            item.itemView.setTranslationX(0f);
            item.itemView.setTranslationY(0f);
        }
    }

    @Override
    public void endAnimations() {
        // Starts queued animations first, so the loop below ends them too.
        runPendingAnimations();
        // Iterates a copy, because each endAnimation can remove the holder from running during the
        // loop.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pending.isEmpty() || !running.isEmpty();
    }
}
