/*
 * Holds one page of search results of a given SearchResult type, with paging numbers, match
 * counts, a recommend flag and the search id seid. setSeid copies seid onto each user and video
 * item in the list so each item carries it itself.
 */
package com.bilibili.bbq.search.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class SearchResultBean<T extends SearchResult> {

    @Keep
    public static class MatchNumber {
        @JSONField(name = "video_num")
        public int videoNum;

        @JSONField(name = "user_num")
        public int userNum;

        public MatchNumber() {

        }

        /**
         * The argument order is userNum first, then videoNum.
         */
        public MatchNumber(int userNum, int videoNum) {
            this.videoNum = videoNum;
            this.userNum = userNum;
        }
    }

    @JSONField(name = "page")
    public int currentPage;

    @JSONField(name = "numPages")
    public int totalPage;

    public List<T> list;

    @JSONField(name = "match_num")
    public MatchNumber matchNumber;

    @JSONField(name = "need_rec")
    public int needRecommend;

    //是否是推荐
    @JSONField(deserialize = false, serialize = false)
    public boolean isRecommend;

    @JSONField(name = "seid")
    public String seid;

    @JSONField(deserialize = false, serialize = false)
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    @JSONField(deserialize = false, serialize = false)
    public boolean hasMore() {
        // Example: page 2 of 3 has more and page 3 of 3 does not; a page beyond the total also
        // gives false.
        return currentPage < totalPage;
    }

    public void setSeid() {
        try {
            // A null list throws inside the try and is caught, printing the stack trace; items of
            // other types are skipped.
            for (SearchResult item : list) {
                if (item instanceof UserResult) {
                    ((UserResult) item).setSeid(seid);
                } else if (item instanceof VideoResult) {
                    ((VideoResult) item).setSeid(seid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
