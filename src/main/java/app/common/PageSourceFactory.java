/*
 * Maps an invoker param's numeric type to the feed data source that serves its pages, casting the
 * param to the subclass that type expects. Unknown types return null. The shared-cache types can
 * also return null when the param is not a data-list param.
 */
package app.common;

import com.bilibili.bbq.jplayer.storage.InvokerBaseParam;
import com.bilibili.bbq.jplayer.storage.InvokerCursorParam;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import com.bilibili.bbq.jplayer.storage.InvokerFeedParam;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import com.bilibili.bbq.jplayer.storage.InvokerRouterParam;

public class PageSourceFactory {

    public static FeedDataSource create(InvokerParam param) {
        FeedDataSource pageProvider = null;
        // The param must be non-null, since a null one throws NullPointerException here. Each cast
        // below throws ClassCastException if the param's class does not match its type, for
        // example type 32 given an InvokerDataListParam.
        switch (param.type) {
            case 16:
                pageProvider = new FeedSource((InvokerFeedParam) param);
                break;
            case 32:
                pageProvider = new BasePageSource((InvokerBaseParam) param);
                break;
            case 32768:
                pageProvider = new FeedExpDataSource(param);
                break;
            case 8:
                pageProvider = new RouterVideoPageSource((InvokerRouterParam) param);
                break;
            case 2:
                pageProvider = new RecomDataSource(param);
                break;
            case 256:
                pageProvider = new DataListPageSource((InvokerDataListParam) param);
                break;
            case 64:
                pageProvider =  new CursorPageProvider<>((InvokerCursorParam) param);
                break;
            case 1:
            case 4:
            case 128:
            case 1024:
            case 2048:
            case 4096:
            case 16384:
                // these types reuse a cached source looked up by the data key, else its cached pages
                if (param instanceof  InvokerDataListParam) {
                    String key = ((InvokerDataListParam) param).dataKey;
                    pageProvider = FragmentPageCache.getInstance().getInteractive(key);
                    // with no source registered, the pages the caller cached under that key
                    if (pageProvider == null) pageProvider = new DataListPageSource((InvokerDataListParam) param);
                }
                break;
            default:
                return null;
        }
        return pageProvider;
    }
}
