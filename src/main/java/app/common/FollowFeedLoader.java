/*
 * Keeps one process-wide follow feed in static state: the accumulated cards, the next-page cursor,
 * a more-pages flag and registered listeners. `load` picks the cursor, or an empty one on refresh,
 * and fails at once when no pages remain. Otherwise it requests a page through a parser that
 * pre-parses each card's JSON. On success it clears the cards if refreshing, stores the new cursor
 * and flag, and appends the cards. It then notifies the caller's listener first and each
 * registered listener after. The lookup helpers search the flattened cards by view page key and
 * return 0-based positions.
 */
package app.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean.CardBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.net.FollowPageApiService;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

public class FollowFeedLoader {
    private static FollowPageApiService apiService;
    /**
     * Holds every card from successful loads since the last refresh, in arrival order.
     * `getVideos`, `indexOfVideo` and `findPosition` all read from it.
     */
    private static List<CardBean> followCards = new LinkedList<>();
    /**
     * Null until the first page with data arrives. A refresh ignores it.
     */
    private static String nextMark;
    private static boolean hasMore = true;
    /**
     * Observers told about every load result, after the per-call listener. Duplicates are kept, so
     * a listener added twice is called twice.
     */
    private static List<PageListener> listeners = new LinkedList<>();

    public static boolean isEnabled() {
        return GlobalConfigHelper.getInstance().isEnabled();
    }

    /**
     * Synchronized lazy creation, so racing first callers share one service instance.
     */
    private static synchronized FollowPageApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.create(FollowPageApiService.class);
        }
        return apiService;
    }

    private static ApiCall<GeneralResponse<BBQFollowPageBean>> requestPage(String mark) {
        int maxLevel = ZoomLevels.getInstance().getMaxLevel();
        // `convert` delegates to `parse`. Every non-null card has `parseCardJsonString` run before
        // the response is returned, so cards reaching `followCards` are already parsed.
        ResponseParser<GeneralResponse<BBQFollowPageBean>> parser = new ResponseParser<GeneralResponse<BBQFollowPageBean>>() {
            @Override
            public GeneralResponse<BBQFollowPageBean> convert(ResponseBody responseBody) throws IOException, RuntimeException {
                return parse(responseBody);
            }

            @Override
            public GeneralResponse<BBQFollowPageBean> parse(ResponseBody responseBody) throws IOException, RuntimeException {
                GeneralResponse<BBQFollowPageBean> response = JSON.parseObject(responseBody.string(), new TypeReference<GeneralResponse<BBQFollowPageBean>>() {
                });

                if (response != null && response.data != null && response.data.list != null) {
                    for (CardBean cardBean : response.data.list) {
                        if (cardBean != null) {
                            cardBean.parseCardJsonString();
                        }
                    }
                }

                return response;
            }
        };
        // The global config switch chooses between two endpoints. Both get the same cursor, max
        // zoom level and parser.
        if (isEnabled()) {
            return getApiService().getContrastFollowPage(mark, maxLevel).parseWith(parser);
        }

        return getApiService().getFollowPage(mark, maxLevel).parseWith(parser);
    }

    public static void loadNext(final PageListener listener) {
        load(false, true, listener);
    }

    public static void load(final boolean refresh, final boolean notify, final PageListener listener) {
        // A refresh ignores both the stored cursor and the exhausted flag, so it requests again
        // from an empty cursor.
        String currentMark = nextMark;

        if (refresh) {
            hasMore = true;
            currentMark = "";
        }

        // With no pages left it fails with a plain `Exception` and no request. The per-call
        // listener and every registered listener receive that same instance.
        if (!hasMore) {
            Exception e = new Exception();

            if (listener != null) {
                listener.onPageError(notify, e);
            }

            for (PageListener item : listeners) {
                item.onPageError(notify, e);
            }

            return;
        }

        requestPage(currentMark).enqueue(new ApiCallback<BBQFollowPageBean>() {
            @Override
            public void onDataSuccess(BBQFollowPageBean data) {
                // Null data still reaches the listeners as a null page, but the cursor, flag and
                // card list stay unchanged.
                if (data != null) {
                    // The old cards are cleared only once a refresh succeeds with data, so a
                    // failed refresh keeps them.
                    if (refresh) {
                        followCards.clear();
                    }

                    hasMore = data.hasMore;
                    nextMark = data.mark;

                    if (data.list != null) {
                        followCards.addAll(data.list);
                    }
                }

                if (listener != null) {
                    listener.onPage(refresh, notify, data);
                }

                // This loop variable shadows the per-call `listener` parameter, which was already
                // notified just above.
                for (PageListener listener : listeners) {
                    listener.onPage(refresh, notify, data);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onPageError(notify, e);
                }

                for (PageListener listener : listeners) {
                    listener.onPageError(notify, e);
                }
            }
        });
    }

    public static void addListener(PageListener listener) {
        if (listener == null) {
            return;
        }

        if (listeners == null) {
            listeners = new LinkedList<>();
        }

        listeners.add(listener);
    }

    public static List<BBQPageBean> getVideos() {
        return flattenVideos(followCards);
    }

    /**
     * Returns {card index, video index} of the first match in `followCards`. For null input or no
     * match it returns {0, 0}, which matches the answer for the first video of the first card.
     * Example: cards [A(v0, v1), B(v2)] with v2 sought gives {1, 0}.
     */
    public static int[] findPosition(BBQPageBean pageBean) {
        int[] location = new int[2];
        if ((pageBean == null) || (pageBean.originParam == null)) {
            return location;
        }
        for (int index = 0, len = followCards.size(); index < len; ++index) {
            CardBean item = followCards.get(index);
            if ((item != null) && (item.videoList != null)) {
                for (int i = 0, l = item.videoList.size(); i < l; ++i) {
                    if (isSameVideo(pageBean, item.videoList.get(i))) {
                        location[0] = index;
                        location[1] = i;
                        return location;
                    }
                }
            }
        }
        return location;
    }


    /**
     * Two videos match only when both have an `originParam` and the first's view page key is
     * non-empty and equal to the second's. Two empty keys therefore do not match.
     */
    public static boolean isSameVideo(BBQPageBean first, BBQPageBean second) {
        if ((first == null) || (first.originParam == null)
                || (second == null) || (second.originParam == null)) {
            return false;
        }
        String firstViewPageKey = first.originParam.getViewPageKey();
        if (!TextUtils.isEmpty(firstViewPageKey)) {
            String secondViewPageKey = second.originParam.getViewPageKey();
            return firstViewPageKey.equals(secondViewPageKey);
        }
        return false;
    }

    /**
     * Gives the position in the flattened list, rebuilt on every call. A null input, empty list or
     * no match all yield 0.
     */
    public static int indexOfVideo(BBQPageBean pageBean) {
        if ((pageBean == null) || (pageBean.originParam == null)) {
            return 0;
        }
        List<BBQPageBean> videoList = getVideos();
        if ((videoList == null) || videoList.size() <= 0) {
            return 0;
        }
        for (int i = 0, len = videoList.size(); i < len; ++i) {
            if (isSameVideo(pageBean, videoList.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Copies into a new list and skips null cards and cards with no video list. Example: [A(v0,
     * v1), null, B(null), C(v2)] gives [v0, v1, v2].
     */
    public static List<BBQPageBean> flattenVideos(List<CardBean> cards) {
        List<BBQPageBean> videos = new ArrayList<>();
        if (cards != null) {
            for (CardBean item : cards) {
                if (item != null && item.videoList != null) {
                    videos.addAll(item.videoList);
                }
            }
        }

        return videos;
    }

    public interface PageListener {
        void onPage(boolean refresh, boolean notify, BBQFollowPageBean page);

        void onPageError(boolean notify, Throwable e);
    }
}
