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

@BaseUrl(a = "https://api.example")
public interface SearchApi {
    /**
     * 搜索视频
     */
    @GET(a = "/bbq/app-bbq/search/sv")
    ApiCall<GeneralResponse<SearchResultBean<VideoResult>>> searchVideos(@Query(a = "keyword") String keyword, @Query(a = "highlight") int highlight, @Query(a = "cursor_next") String cursorNext);

    /**
     * 搜索用户
     */
    @GET(a = "/bbq/app-bbq/search/user")
    ApiCall<GeneralResponse<SearchResultBean<UserResult>>> searchUsers(@Query(a = "keyword") String keyword, @Query(a = "highlight") int highlight, @Query(a = "cursor_next") String cursorNext);

    /**
     * 发现
     */
    @GET(a = "/bbq/app-bbq/page/discovery")
    ApiCall<GeneralResponse<DiscoveryBean>> getDiscovery();

    /**
     * 搜索建议
     */
    @GET(a = "/bbq/app-bbq/search/sug")
    ApiCall<GeneralResponse<List<SuggestionBean>>> getSuggestions(@Query(a = "keyword") String keyword, @Query(a = "pagesize") int pagesize, @Query(a = "highlight") int highlight);

    /**
     * 按 qn 搜索视频
     */
    @GET(a = "/qing/feed/sv/search")
    ApiCall<GeneralResponse<SearchResultBean<VideoResult>>> searchVideosByQn(@Query(a = "qn") int qn, @Query(a = "keyword") String keyword);

    /**
     * 话题热搜页
     */
    @GET(a = "/bbq/app-bbq/topic/hots")
    ApiCall<GeneralResponse<DiscoveryBean>> getHotTopics(@Query(a = "cursor_next") String cursorNext);

    /**
     * Takes no parameters. The result is the tab list for the discovery page.
     */
    @GET(a = "/qing/feed/explore/categories")
    ApiCall<GeneralResponse<PageTitleBeanList>> getExploreCategories();

    /**
     *  根据 category 查询发现页卡片信息（不是分页接口）
     */
    @GET(a = "/qing/feed/explore/cards")
    ApiCall<GeneralResponse<CardsContentResultBean<CardsContentVideoResult>>> getExploreCards(@Query(a = "category") String category);

    /**
     * Metadata is parsed as HotTopicResult, not as DiscoveryBean like getHotTopics.
     */
    @GET(a = "/bbq/app-bbq/search/metadata")
    ApiCall<GeneralResponse<HotTopicResult>> getSearchMetadata();
}
