/*
 * Base for lists loaded page by page, tracking a numeric load state and a running item count.
 * Subclasses supply the content section and fetchPage, and report each result through onDataLoaded
 * or onLoadError. refresh fetches only from the initial state and loadMore only from the
 * can-load-more state, so calls in other states do nothing. The cancelable flag first moves a
 * failed state back to its retryable one. Every state change updates the loading section's mode
 * and notifies the optional StateListener.
 */
package app.common;

import java.util.List;

public abstract class PagedListModel<T, R> extends BaseListModel<T> {
    public interface StateListener {
        void onStateChanged(int oldState, int newState);
    }

    // 1 初始，2 无数据，3 首次加载失败，4 可加载更多，5 加载更多失败，6 已全部加载
    private int state = 1;
    private PositionResolver<T, R> contentSection;
    private ModeController<T> loadingSection;
    /**
     * Number of items loaded so far, passed to fetchPage as the offset of the next page; e.g. a
     * first page of 20 makes loadMore call fetchPage(20).
     */
    private int lastCount = 0;

    private StateListener stateListener;

    public PagedListModel(T host) {
        super(host);
        initSections();
    }

    /**
     * Called from the constructor, before subclass field initializers run, so createContentSection
     * must not rely on subclass fields. The content section is added before the loading section.
     */
    protected void initSections() {
        contentSection = createContentSection();
        loadingSection = new ModeController<>(this);

        addSection("SectionContent", contentSection);
        addSection("SectionLoading", loadingSection);
    }

    protected abstract PositionResolver<T, R> createContentSection();

    protected abstract void fetchPage(int page);

    /**
     * With cancelable true, a failed first load (state 3) returns to state 1 and is retried.
     */
    public void refresh(boolean cancelable) {
        if (cancelable && state == 3) {
            setState(1);
        }
        if (state == 1) {
            fetchPage(0);
        }
    }


    /**
     * With cancelable true, a failed load-more (state 5) returns to state 4 and is retried.
     */
    public void loadMore(boolean cancelable) {
        if (cancelable && state == 5) {
            setState(4);
        }
        if (state == 4) {
            fetchPage(lastCount);
        }
    }

    /**
     * Clears the items and the count, returns to state 1, and fetches the first page.
     */
    public void reload() {
        contentSection.clear();
        lastCount = 0;
        setState(1);
        refresh(false);
    }

    /**
     * Only a pending first load or load-more changes state; errors in other states are ignored.
     */
    protected void onLoadError(String error) {
        if (state == 1) {
            setState(3);
        } else if (state == 4) {
            setState(5);
        }
    }

    /**
     * Results arriving in any state other than 1 or 4 are dropped. computeTotal runs before
     * addAll, so it sees the previous lastCount. A non-empty page with more to come in state 4
     * keeps state 4 without calling setState.
     */
    protected void onDataLoaded(List<R> input, boolean hasMore) {
        if (getState() == 1) {
            if (null == input || input.isEmpty()) {
                setState(2);
            } else {
                lastCount = computeTotal(input);
                contentSection.addAll(input);
                if (!hasMore) {
                    setState(6);
                } else {
                    setState(4);
                }
            }
        } else if (getState() == 4) {
            if (null == input || input.isEmpty()) {
                setState(6);
            } else {
                lastCount = computeTotal(input);
                contentSection.addAll(input);
                if (!hasMore) {
                    setState(6);
                }
            }
        }
    }

    protected int computeTotal(List<R> input) {
        return lastCount + input.size();
    }

    protected int getState() {
        return state;
    }

    /**
     * The listener is called on every call, even when the state is unchanged.
     */
    protected void setState(int state) {
        final int oldState = this.state;
        this.state = state;
        if (this.state == 4) {
            loadingSection.setState(ModeController.LOADING);
        } else if (this.state == 5) {
            loadingSection.setState(ModeController.LOAD_COMPLETED);
        } else if (this.state == 6) {
            loadingSection.setState(ModeController.LOAD_ERROR);
        } else {
            loadingSection.setState(ModeController.MESSAGE);
        }
        if (stateListener != null) {
            stateListener.onStateChanged(oldState, state);
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public int findPosition(long itemId) {
        return contentSection.findPosition(itemId);
    }
}
