/*
 * Groups material ids by kind (music, subtitle, font, filter, themes, transitions, sticker) with
 * an svid and a rootId. The data is shaped so that fastjson can write it as JSON and Android can
 * pass it through a Parcel or through Java serialization. The outer bean holds two scalars and
 * seven nested beans, and every nested bean wraps a single list of long ids under the JSON key
 * "id". Parcelling is symmetric: writeToParcel emits svid, rootId and then each nested bean in a
 * fixed order, and the Parcel constructor reads them back in that same order, with each nested
 * bean writing and reading only its own list.
 */
package com.bilibili.bbq.jplayer.interactive.bean;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both Parcelable and Serializable; Java serialization of this bean also needs each
 * nested bean to be Serializable, which each of the seven nested classes below declares.
 */
@Keep
public class MaterialsInfoBean implements Parcelable, Serializable {

    /**
     * Parcelled as a long and first in the stream, so the Parcel constructor must read it first
     * too.
     */
    @JSONField(name = "svid")
    public long svid;
    @JSONField(name = "rootId")
    public int rootId;
    /**
     * Any nested bean may be null; writeParcelable and readParcelable carry a null through a
     * Parcel as null.
     */
    @JSONField(name = "music")
    public MusicBean music;
    /**
     * The JSON key is "subtitle" even though the field and its type say caption; the key comes
     * only from this annotation.
     */
    @JSONField(name = "subtitle")
    public CaptionBean caption;
    @JSONField(name = "font")
    public FontBean font;
    @JSONField(name = "filter")
    public FilterBean filter;
    @JSONField(name = "themes")
    public ThemesBean themes;
    @JSONField(name = "transitions")
    public TransitionsBean transitions;
    @JSONField(name = "sticker")
    public StickerBean sticker;

    /**
     * Leaves every nested bean null and svid and rootId at 0 until setters or direct field writes
     * fill them.
     */
    public MaterialsInfoBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: svid, rootId, then the seven
     * nested beans. A field added or moved on one side must change the same way on the other, or
     * every later read consumes the wrong bytes.
     */
    protected MaterialsInfoBean(Parcel in) {
        svid = in.readLong();
        rootId = in.readInt();
        // readParcelable first reads the class name stored by writeParcelable, resolves it through
        // the given loader and then builds the bean with that class's CREATOR.
        music = in.readParcelable(MusicBean.class.getClassLoader());
        caption = in.readParcelable(CaptionBean.class.getClassLoader());
        font = in.readParcelable(FontBean.class.getClassLoader());
        filter = in.readParcelable(FilterBean.class.getClassLoader());
        themes = in.readParcelable(ThemesBean.class.getClassLoader());
        transitions = in.readParcelable(TransitionsBean.class.getClassLoader());
        sticker = in.readParcelable(StickerBean.class.getClassLoader());
    }

    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public long getSvid() {
        return svid;
    }

    public void setSvid(long svid) {
        this.svid = svid;
    }

    public MusicBean getMusic() {
        return music;
    }

    public void setMusic(MusicBean music) {
        this.music = music;
    }

    public CaptionBean getCaption() {
        return caption;
    }

    public void setCaption(CaptionBean caption) {
        this.caption = caption;
    }

    public FontBean getFont() {
        return font;
    }

    public void setFont(FontBean font) {
        this.font = font;
    }

    public FilterBean getFilter() {
        return filter;
    }

    public void setFilter(FilterBean filter) {
        this.filter = filter;
    }

    public ThemesBean getThemes() {
        return themes;
    }

    public void setThemes(ThemesBean themes) {
        this.themes = themes;
    }

    public TransitionsBean getTransitions() {
        return transitions;
    }

    public void setTransitions(TransitionsBean transitions) {
        this.transitions = transitions;
    }

    public StickerBean getSticker() {
        return sticker;
    }

    public void setSticker(StickerBean sticker) {
        this.sticker = sticker;
    }

    /**
     * Each writeParcelable call stores the nested bean's class name ahead of its contents, which
     * lets readParcelable in the Parcel constructor rebuild the right type; the flags are passed
     * through unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(svid);
        dest.writeInt(rootId);
        dest.writeParcelable(music, flags);
        dest.writeParcelable(caption, flags);
        dest.writeParcelable(font, flags);
        dest.writeParcelable(filter, flags);
        dest.writeParcelable(themes, flags);
        dest.writeParcelable(transitions, flags);
        dest.writeParcelable(sticker, flags);
    }

    /**
     * Nested beans print through their own toString, for example music=MusicBean{id=[1, 2]}; a
     * null bean prints as null.
     */
    @Override
    public String toString() {
        return "MaterialsInfoBean{" +
                "svid=" + svid +
                ", rootId=" + rootId +
                ", music=" + music +
                ", caption=" + caption +
                ", font=" + font +
                ", filter=" + filter +
                ", themes=" + themes +
                ", transitions=" + transitions +
                ", sticker=" + sticker +
                '}';
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    /**
     * Required by the Parcelable contract; PreUploadBean's readParcelable and
     * MaterialsRequestBean's createTypedArrayList reach the Parcel constructor through it.
     */
    public static final Parcelable.Creator<MaterialsInfoBean> CREATOR =
            new Parcelable.Creator<MaterialsInfoBean>() {
                @Override
                public MaterialsInfoBean createFromParcel(Parcel in) {
                    return new MaterialsInfoBean(in);
                }

                @Override
                public MaterialsInfoBean[] newArray(int size) {
                    return new MaterialsInfoBean[size];
                }
            };

    /**
     * Holds the music ids; like every nested bean here it is just one list, parcelled with
     * writeList and written to JSON as {"id":[...]}.
     */
    @Keep
    public static class MusicBean implements Parcelable, Serializable {

        /**
         * Private, so fastjson reaches it through getId and setId, with the key set to "id" by
         * this annotation.
         */
        @JSONField(name = "id")
        private List<Long> id;

        public MusicBean() {
        }

        public MusicBean(Parcel in) {
            // Starts from an empty list because readList appends into an existing list. A null
            // list is written as a count of -1, for which readList adds nothing, so null comes
            // back as an empty list rather than null.
            id = new ArrayList<>();
            // The loader is only consulted for entries that need a class lookup; Long entries
            // written by writeList are restored from their type tag.
            in.readList(id,Integer.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public List<Long> getId() {
            return id;
        }

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
           // writeList stores the element count and then each element with a type tag, the layout
           // the Parcel constructor reads back.
           dest.writeList(id);
        }

        @Override
        public String toString() {
            return "MusicBean{" +
                    "id=" + id +
                    '}';
        }

        public static final Parcelable.Creator<MusicBean> CREATOR =
                new Parcelable.Creator<MusicBean>() {
                    @Override
                    public MusicBean createFromParcel(Parcel in) {
                        return new MusicBean(in);
                    }

                    @Override
                    public MusicBean[] newArray(int size) {
                        return new MusicBean[size];
                    }
                };
    }

    /**
     * Holds the subtitle ids; the outer bean keeps it in caption, but it appears in JSON under
     * "subtitle".
     */
    @Keep
    public static class CaptionBean implements Parcelable, Serializable {

        @JSONField(name = "id")
        private List<Long> id;

        public CaptionBean() {
        }

        protected CaptionBean(Parcel in) {
            // Same rule as MusicBean: readList fills this empty list, so a null list is restored
            // as empty.
            id = new ArrayList<>();
            in.readList(id,Integer.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "CaptionBean{" +
                    "id=" + id +
                    '}';
        }

        public static final Parcelable.Creator<CaptionBean> CREATOR = new Parcelable.Creator<CaptionBean>() {
            @Override
            public CaptionBean createFromParcel(Parcel in) {
                return new CaptionBean(in);
            }

            @Override
            public CaptionBean[] newArray(int size) {
                return new CaptionBean[size];
            }
        };

        public List<Long> getId() {
            return id;
        }

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
           dest.writeList(id);
        }
    }

    /**
     * Holds the font ids, with the same single-list layout as MusicBean.
     */
    @Keep
    public static class FontBean implements Parcelable, Serializable {

        @JSONField(name = "id")
        private List<Long> id;

        public FontBean() {
        }

        protected FontBean(Parcel in) {
            id = new ArrayList<>();
            in.readList(id,Integer.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FontBean> CREATOR = new Creator<FontBean>() {
            @Override
            public FontBean createFromParcel(Parcel in) {
                return new FontBean(in);
            }

            @Override
            public FontBean[] newArray(int size) {
                return new FontBean[size];
            }
        };

        @Override
        public String toString() {
            return "FontBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
           dest.writeList(id);
        }
    }

    /**
     * Holds the filter ids, with the same single-list layout as MusicBean.
     */
    @Keep
    public static class FilterBean implements Parcelable, Serializable {

        @JSONField(name = "id")
        private List<Long> id;

        public FilterBean() {
        }

        protected FilterBean(Parcel in) {
            id = new ArrayList<>();
            in.readList(id,Integer.class.getClassLoader());
        }

        public static final Creator<FilterBean> CREATOR = new Creator<FilterBean>() {
            @Override
            public FilterBean createFromParcel(Parcel in) {
                return new FilterBean(in);
            }

            @Override
            public FilterBean[] newArray(int size) {
                return new FilterBean[size];
            }
        };

        @Override
        public String toString() {
            return "FilterBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
         dest.writeList(id);
        }
    }

    /**
     * Holds the themes ids, with the same single-list layout as MusicBean.
     */
    @Keep
    public static class ThemesBean implements Parcelable, Serializable {

        @JSONField(name = "id")
        private List<Long> id;

        public ThemesBean() {
        }

        protected ThemesBean(Parcel in) {
            id = new ArrayList<>();
            in.readList(id,Integer.class.getClassLoader());
        }

        public static final Creator<ThemesBean> CREATOR = new Creator<ThemesBean>() {
            @Override
            public ThemesBean createFromParcel(Parcel in) {
                return new ThemesBean(in);
            }

            @Override
            public ThemesBean[] newArray(int size) {
                return new ThemesBean[size];
            }
        };

        @Override
        public String toString() {
            return "ThemesBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(id);
        }
    }

    /**
     * Holds the transitions ids, with the same single-list layout as MusicBean.
     */
    @Keep
    public static class TransitionsBean implements Parcelable, Serializable {

        @JSONField(name = "id")
        private List<Long> id;

        public TransitionsBean() {
        }

        protected TransitionsBean(Parcel in) {
            id = new ArrayList<>();
            in.readList(id,Integer.class.getClassLoader());
        }

        public static final Creator<TransitionsBean> CREATOR = new Creator<TransitionsBean>() {
            @Override
            public TransitionsBean createFromParcel(Parcel in) {
                return new TransitionsBean(in);
            }

            @Override
            public TransitionsBean[] newArray(int size) {
                return new TransitionsBean[size];
            }
        };

        @Override
        public String toString() {
            return "TransitionsBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(id);
        }
    }

    /**
     * Holds the sticker ids, with the same single-list layout as MusicBean.
     */
    @Keep
    public static class StickerBean implements Parcelable, Serializable {

        @JSONField(name = "id")
        private List<Long> id;

        public StickerBean() {
        }

        protected StickerBean(Parcel in) {
            id = new ArrayList<>();
            in.readList(id,Integer.class.getClassLoader());
        }

        public static final Creator<StickerBean> CREATOR = new Creator<StickerBean>() {
            @Override
            public StickerBean createFromParcel(Parcel in) {
                return new StickerBean(in);
            }

            @Override
            public StickerBean[] newArray(int size) {
                return new StickerBean[size];
            }
        };

        @Override
        public String toString() {
            return "StickerBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This list is the last data written for a MaterialsInfoBean, since sticker is the
            // final nested bean in the outer writeToParcel.
            dest.writeList(id);
        }
    }
}
