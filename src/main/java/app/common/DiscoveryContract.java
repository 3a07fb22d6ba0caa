/*
 * Defines the callbacks a discovery screen receives while topic pages load, and a presenter base
 * typed on that view.
 */
package app.common;

import com.bilibili.bbq.search.bean.DiscoveryBean;

public interface DiscoveryContract {
	
	interface DiscoveryView {
		
		void onDataLoaded(boolean refresh, DiscoveryBean data);
		
		void onNoMore();
		
		void onNoData();
		
		void onError(boolean refresh, String message);
		
		boolean isShowing();
	}
	
	abstract class DiscoveryPresenterBase extends BasePresenter<DiscoveryView> {
	}
}
