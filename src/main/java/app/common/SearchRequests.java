/*
 * Static wrappers over SearchApi. Each call creates a fresh service through ApiServiceFactory,
 * then either executes the request and passes the response to ResponseParser.parse, or enqueues it
 * with the caller's ApiCallback. The blocking variants run on the calling thread and declare the
 * network, HTTP, parse and API exceptions. The enqueue variants return at once and deliver their
 * outcome through the callback. Some query values are fixed here rather than passed in: highlight
 * is 1 for video, user and suggestion searches, and suggestions use a page size of 7.
 */
package app.common;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.search.bean.DiscoveryBean;
import com.bilibili.bbq.search.bean.HotTopicResult;
import com.bilibili.bbq.search.bean.SearchResultBean;
import com.bilibili.bbq.search.bean.SuggestionBean;
import com.bilibili.bbq.search.bean.UserResult;
import com.bilibili.bbq.search.bean.VideoResult;
import com.bilibili.bbq.searchv2.bean.PageTitleBeanList;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;
import java.util.List;

import retrofit2.HttpException;

public class SearchRequests {
    public static List<SuggestionBean> searchSuggestions(String keyword) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        // Blocking call: suggestions are requested with page size 7 and highlight 1, and the
        // executed response goes through ResponseParser.parse.
        return ResponseParser.parse(ApiServiceFactory.create(SearchApi.class).getSuggestions(keyword, 7, 1).execute());
    }

    public static void searchVideos(String keyword, String cursorNext, ApiCallback<SearchResultBean<VideoResult>> callback) {
        // highlight is fixed at 1, and cursorNext is forwarded as the cursor_next paging value.
        ApiServiceFactory.create(SearchApi.class).searchVideos(keyword, 1, cursorNext).enqueue(callback);
    }

    public static void searchUsers(String keyword, String cursorNext, ApiCallback<SearchResultBean<UserResult>> callback) {
        ApiServiceFactory.create(SearchApi.class).searchUsers(keyword, 1, cursorNext).enqueue(callback);
    }

    public static DiscoveryBean getDiscovery() throws IOException, BiliApiParseException, HttpException, BiliApiException {
        return ResponseParser.parse(ApiServiceFactory.create(SearchApi.class).getDiscovery().execute());
    }

    public static void getHotTopicsAsync(String cursorNext, ApiCallback<DiscoveryBean> callback) {
        ApiServiceFactory.create(SearchApi.class).getHotTopics(cursorNext).enqueue(callback);
    }

    /**
     * Blocking counterpart of getHotTopicsAsync; it hits the same endpoint with the same cursor.
     */
    public static DiscoveryBean getHotTopics(String cursorNext) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        return ResponseParser.parse(ApiServiceFactory.create(SearchApi.class).getHotTopics(cursorNext).execute());
    }

    public static void searchVideosByQn(String keyword, int qn, ApiCallback<SearchResultBean<VideoResult>> callback) {
        // The argument order is swapped for SearchApi, which takes qn before keyword.
        ApiServiceFactory.create(SearchApi.class).searchVideosByQn(qn, keyword).enqueue(callback);
    }

    /**
     * 发现页面异步请求发现tab的列表信息
     */
    public static void getExploreCategoriesAsync(ApiCallback<PageTitleBeanList> apiCallback){
        ApiServiceFactory.create(SearchApi.class).getExploreCategories().enqueue(apiCallback);
    }

    /**
     * 发现页面异步请求发现更多信息
     * @param categoryValue category 值
     * @param apiCallback apiCallback
     */
    public static void getExploreCardsAsync(String categoryValue, ApiCallback apiCallback){
        // Takes a raw ApiCallback, and the endpoint's response type is CardsContentResultBean of
        // CardsContentVideoResult.
        ApiServiceFactory.create(SearchApi.class).getExploreCards(categoryValue).enqueue(apiCallback);
    }

    public static void getSearchMetadataAsync(ApiCallback<HotTopicResult> apiCallback) {
        // Result is delivered to apiCallback as HotTopicResult.
        ApiServiceFactory.create(SearchApi.class).getSearchMetadata().enqueue(apiCallback);
    }
}
