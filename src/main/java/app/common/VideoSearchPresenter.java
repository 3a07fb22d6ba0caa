/*
 * Runs paged video searches and, when a response asks for it, follows them with one request for
 * recommended videos. VideoSearchCallback records hasMore, the search's seid and the next cursor
 * before reporting; if needRecommend is positive it sets hasRecommend and starts loadRecommend,
 * otherwise it ends the list when no pages remain. RecommendCallback reports the recommendations
 * as one more page tagged with the search's seid, then ends the list.
 */
package app.common;

import com.bilibili.bbq.search.bean.SearchResultBean;
import com.bilibili.bbq.search.bean.VideoResult;

import java.util.List;

public class VideoSearchPresenter extends SearchResultPresenter<VideoResult> {

	private boolean hasRecommend = false;
	private String seid;

	private class VideoSearchCallback extends SearchCallback {
		@Override
		public void onDataSuccess(Object object) {
			onResult((SearchResultBean<VideoResult>) object);
		}

		public VideoSearchCallback(boolean loadMore, boolean refresh) {
			super(loadMore, refresh);
		}

		@Override
		public void onResult(SearchResultBean<VideoResult> data) {
			loading = false;
			if (data != null) {
				hasMore = data.hasMore();
				seid = data.seid;
				if (data.list != null && !data.list.isEmpty()) {
					cursor = data.list.get(data.list.size() - 1).getCursorValue();
				}
			}
			if (data == null || data.isEmpty()) {
				if (loadMore) {
					getValue().onEmpty(data == null ? null : data.matchNumber);
				}
			} else {
				data.setSeid();
				if (hasValue()) {
					getValue().onResult(loadMore, data, data.seid, data.matchNumber);
				}
			}
			// A recommendation request replaces the end-of-list call here, since RecommendCallback
			// sends onEnd itself after a non-empty result or an error.
			if (data != null && data.needRecommend > 0) {
				hasRecommend = true;
				loadRecommend(keyword, refresh || !data.isEmpty());
			} else if (data != null && !data.hasMore()) {
				getValue().onEnd();
			}
		}
	}

	private class RecommendCallback extends SearchCallback {
		@Override
		public void onDataSuccess(Object object) {
			onResult((SearchResultBean<VideoResult>) object);
		}

		RecommendCallback(boolean loadMore, boolean refresh) {
			super(loadMore, refresh);
		}

		@Override
		public void onResult(SearchResultBean<VideoResult> data) {
			loading = false;
			// Recommendations are the last page, so paging stops here.
			hasMore = false;
			if (data == null || data.isEmpty()) {
			} else {
				// Recommended items are reported under the seid of the search that requested them.
				data.seid = seid;
				data.setSeid();
				data.isRecommend = true;
				markRecommended(data.list);
				if (hasValue()) {
					getValue().onResult(false, data, data.seid, null);
					getValue().onEnd();
				}
			}
		}

		@Override
		public void onError(Throwable t) {
			super.onError(t);
			getValue().onEnd();
		}

		private void markRecommended(List<VideoResult> list) {
			if (list == null || list.isEmpty()) {
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				VideoResult result = list.get(i);
				result.isRecommend = true;
				// Each item gets its 0-based place within the recommendations, e.g. the third gets
				// index 2.
				result.recommendIndex = i;
			}
		}
	}

	@Override
	public boolean search(boolean local, boolean refresh, String keyword) {
		if (super.search(local, refresh, keyword)) {
			return true;
		}
		// once recommendations are shown only a fresh search goes on
		if (hasRecommend && !local) {
			return true;
		}
		if (local) {
			cursor = "";
		}
		SearchRequests.searchVideos(keyword, cursor, new VideoSearchCallback(local, refresh));
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		hasRecommend = false;
		seid = "";
	}

	private void loadRecommend(String keyword, boolean refresh) {
		int qn = ZoomLevels.getInstance().getMaxLevel();
		// loading stays set until RecommendCallback returns, so search calls in between are
		// dropped by the base check.
		loading = true;
		SearchRequests.searchVideosByQn(keyword, qn, new RecommendCallback(false, refresh));
	}
}
