/*
 * fastjson bean for a list of pages, each with a cid, a page number, a part title, a duration, a
 * description and a url. Both toString methods print the fields for inspection; PagesBean's leaves
 * out url.
 */
package app.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PagesItemBean {
    @JSONField(name = "pages")
    public List<PagesBean> pages;

    @Override
    public String toString() {
        return "PagesItemBean{" +
                "pages=" + pages +
                '}';
    }

    public static class PagesBean {
        @JSONField(name = "cid")
        public int cid;
        @JSONField(name = "page")
        public int page;
        @JSONField(name = "part")
        public String part;
        /**
         * A long here, unlike the int duration in ArcListBean.
         */
        @JSONField(name = "duration")
        public long duration;
        @JSONField(name = "desc")
        public String desc;
        /** The page's video file, which the cloud clip's Next hands to the clip screen. */
        @JSONField(name = "url")
        public String url;
        @Override
        public String toString() {
            return "PagesBean{" +
                    "cid=" + cid +
                    ", page=" + page +
                    ", part='" + part + '\'' +
                    ", duration=" + duration +
                    ", desc='" + desc + '\'' +
                    '}';
        }
    }
}
