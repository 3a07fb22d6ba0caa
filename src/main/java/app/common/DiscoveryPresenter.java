/*
 * Loads the discovery screen's topic pages and reports them to a DiscoveryView. refresh merges a
 * cached discovery with the first topic page on an IO thread and delivers it on the main thread,
 * while loadMore requests the next page through a callback. Both share the loading flag, which
 * drops overlapping requests, plus hasMore and cursor, which each response updates for the next
 * loadMore.
 */
package app.common;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.bilibili.bbq.search.bean.DiscoveryBean;
import app.common.ApiCallback;

import io.reactivex.disposables.Disposable;

public final class DiscoveryPresenter extends DiscoveryContract.DiscoveryPresenterBase {
	
	private boolean hasMore = true;
	private boolean loading;
	private String  cursor  = "";
	private Disposable disposable;
	
	public void refresh(boolean refresh) {
		if (loading) {
			return;
		}
		loading = true;
		// Cleared before the callable runs on the IO thread, so fetchPage requests the first page.
		cursor = "";
		// When both sources are null the callable yields null, which Maybe reports as an empty
		// completion; that path calls onPageLoaded(null) and so onNoData.
		disposable = Maybe.fromCallable(() -> mergeDiscovery(SearchRequests.getDiscovery(), fetchPage()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onPageLoaded, e -> onLoadError(refresh, e), () -> onPageLoaded(null));
	}

	// the cached discovery keeps its own fields, the topic page comes from the fresh data
	private static DiscoveryBean mergeDiscovery(DiscoveryBean cache, DiscoveryBean data) throws Exception {
		if (data == null && cache == null) {
			return null;
		} else if (cache == null) {
			return data;
		} else if (data == null) {
			return cache;
		}
		
		// The cached bean is changed in place rather than copied.
		cache.topicList = data.topicList;
		cache.hasMore = data.hasMore;
		cache.cursorValue = data.cursorValue;
		return cache;
	}
	
	private void onPageLoaded(DiscoveryBean data) throws Exception {
		loading = false;
		if (data == null) {
			getValue().onNoData();
			hasMore = false;
			return;
		}
		getValue().onDataLoaded(true, data);
		hasMore = data.hasMore;
		cursor = data.cursorValue;
		if (!hasMore) {
			getValue().onNoMore();
		}
	}
	
	private void onLoadError(boolean refresh, Throwable e) throws Exception {
		loading = false;
		getValue().onError(refresh, e.getMessage());
	}
	
	public void loadMore() {
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		SearchRequests.getHotTopicsAsync(cursor, new ApiCallback() {
			@Override
			public void onDataSuccess(Object o) {
				onPageLoaded((DiscoveryBean) o);
			}

			@Override
			public boolean isCancel() {
				return reference == null || reference.get() == null ||
						reference.get().isShowing();
			}

			// Shadows the outer onPageLoaded: for a next page, null means the list has ended, so
			// it reports onNoMore instead of onNoData and passes false as the refresh flag.
			public void onPageLoaded(DiscoveryBean data) {
				loading = false;
				if (data == null) {
					getValue().onNoMore();
					hasMore = false;
					return;
				}
				getValue().onDataLoaded(false, data);
				hasMore = data.hasMore;
				cursor = data.cursorValue;
				if (!hasMore) {
					getValue().onNoMore();
				}
			}
			
			@Override
			public void onError(Throwable t) {
				loading = false;
				getValue().onError(true, t.getMessage());
			}
		});
	}
	
	@Override
	public void clear() {
		super.clear();
		// Stops a refresh still in flight so its result never reaches the view.
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
	}
	
	private DiscoveryBean fetchPage() throws Exception {
		return SearchRequests.getHotTopics(cursor);
	}

}
