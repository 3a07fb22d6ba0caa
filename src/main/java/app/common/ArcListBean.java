/*
 * fastjson-mapped beans for a cursor-paged list of archive entries. Each page carries a has_more
 * flag, a next cursor and the entries. Each entry holds an id, a part count, a cover, a title, a
 * duration and a nested stat object with the like count.
 */
package app.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ArcListBean {
    // 继续加载
    @JSONField(name = "has_more")
    public boolean hasMore;
    /**
     * Read from the JSON key next and kept as an unparsed String.
     */
    @JSONField(name = "next")
    public String nextCursor;
    @JSONField(name = "arcs")
    public List<Arc> arcs;

    public static class Arc {
        @JSONField(name = "avid")
        public int avid;
        @JSONField(name = "videos")
        public int videoCount;
        @JSONField(name = "pic")
        public String cover;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "duration")
        public int duration;
        @JSONField(name = "stat")
        public ArcStat stat;

        public static class ArcStat {
            /**
             * 点赞数
             */
            @JSONField(name = "like")
            public int likes;
        }
    }
}
