/*
 * Declares the search and discovery HTTP endpoints as Retrofit-style methods. Each method returns
 * an ApiCall wrapping a GeneralResponse, so the caller chooses between a blocking execute and an
 * enqueue with a callback. Paths come from the GET annotations, and each Query parameter is
 * appended to the URL under the given name. SearchRequests creates instances through
 * ApiServiceFactory and fixes some parameters itself, such as highlight 1 and a suggestion page
 * size of 7.
 */
package app.common;

import com.bilibili.bbq.search.bean.DiscoveryBean;
import com.bilibili.bbq.search.bean.HotTopicResult;
import com.bilibili.bbq.search.bean.SearchResultBean;
import com.bilibili.bbq.search.bean.SuggestionBean;
import com.bilibili.bbq.search.bean.UserResult;
import com.bilibili.bbq.search.bean.VideoResult;
import com.bilibili.bbq.searchv2.bean.CardsContentResultBean;
import com.bilibili.bbq.searchv2.bean.CardsContentVideoResult;
import com.bilibili.bbq.searchv2.bean.PageTitleBeanList;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Every endpoint path below is resolved against this base URL.
 */
@BaseUrl("https://api.example")
public interface SearchApi {
    /**
     * 搜索视频
     */
    @GET("/bbq/app-bbq/search/sv")
    ApiCall<GeneralResponse<SearchResultBean<VideoResult>>> searchVideos(@Query("keyword") String keyword, @Query("highlight") int highlight, @Query("cursor_next") String cursorNext);

    /**
     * 搜索用户
     */
    @GET("/bbq/app-bbq/search/user")
    ApiCall<GeneralResponse<SearchResultBean<UserResult>>> searchUsers(@Query("keyword") String keyword, @Query("highlight") int highlight, @Query("cursor_next") String cursorNext);

    /**
     * 发现
     */
    @GET("/bbq/app-bbq/page/discovery")
    ApiCall<GeneralResponse<DiscoveryBean>> getDiscovery();

    /**
     * 搜索建议
     */
    @GET("/bbq/app-bbq/search/sug")
    ApiCall<GeneralResponse<List<SuggestionBean>>> getSuggestions(@Query("keyword") String keyword, @Query("pagesize") int pagesize, @Query("highlight") int highlight);

    /**
     * 按 qn 搜索视频
     */
    @GET("/qing/feed/sv/search")
    ApiCall<GeneralResponse<SearchResultBean<VideoResult>>> searchVideosByQn(@Query("qn") int qn, @Query("keyword") String keyword);

    /**
     * 话题热搜页
     */
    @GET("/bbq/app-bbq/topic/hots")
    ApiCall<GeneralResponse<DiscoveryBean>> getHotTopics(@Query("cursor_next") String cursorNext);

    /**
     * Fetches the explore category titles and takes no parameters; getExploreCategoriesAsync uses
     * it.
     */
    @GET("/qing/feed/explore/categories")
    ApiCall<GeneralResponse<PageTitleBeanList>> getExploreCategories();

    /**
     *  根据 category 查询发现页卡片信息（不是分页接口）
     */
    @GET("/qing/feed/explore/cards")
    ApiCall<GeneralResponse<CardsContentResultBean<CardsContentVideoResult>>> getExploreCards(@Query("category") String category);

    /**
     * Fetches search metadata, parsed as a HotTopicResult, and takes no parameters.
     */
    @GET("/bbq/app-bbq/search/metadata")
    ApiCall<GeneralResponse<HotTopicResult>> getSearchMetadata();
}
