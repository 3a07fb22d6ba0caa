/*
 * Holds the editing materials tied to one svid: music, subtitle, font, filter, theme, transition,
 * sticker, prop, clip, creation method, creation sources, template and beauty settings. It can
 * travel in three forms: a fastjson string from toJsonString, an Android Parcel, or Java
 * serialization. Each material is a small nested bean. Most carry only a list of numeric ids;
 * music adds float volumes, creation sources add a from code, and make-up carries a switch plus
 * four integer levels. Every writeToParcel and its matching Parcel constructor must handle fields
 * in the same order, because the reader finds each value only by its position.
 */
package com.bilibili.bbq.commons.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 包含的素材ids
 */
@Keep
public class MaterialsInfoBean implements Parcelable , Serializable {
    /**
     * Written first to the parcel as a long and read back first. It stays 0 until set or filled
     * from the JSON key svid.
     */
    @JSONField(name = "svid") public long svid;
    /**
     * Parcelled as an int directly after svid, and the reading constructor relies on that
     * position.
     */
    @JSONField(name = "rootId") public int rootId; //根模板id
    /**
     * Each sub-bean reference from here on may be null. writeToParcel and the Parcel constructor
     * keep a null as null, and fastjson by default leaves null fields out of its output.
     */
    @JSONField(name = "music") public MusicBean music;
    /**
     * The Java name differs from the wire key, so JSON reads and writes this bean under subtitle,
     * not caption.
     */
    @JSONField(name = "subtitle") public CaptionBean caption;
    @JSONField(name = "font") public FontBean font;
    @JSONField(name = "filter") public FilterBean filter;
    @JSONField(name = "themes") public ThemesBean themes;
    @JSONField(name = "transitions") public TransitionsBean transitions;
    @JSONField(name = "sticker") public StickerBean sticker;
    @JSONField(name = "prop") public PropBean prop;
    @JSONField(name = "clip") public ClipBean clip;
    /**
     * The underscore keys create_method, create_sources and make_up are the JSON names, so a
     * payload using camelCase keys would not fill these fields.
     */
    @JSONField(name = "create_method") public CreateMethodBean createMethod;
    @JSONField(name = "create_sources") public CreateSourcesBean createSources;
    @JSONField(name = "template") public TemplatesBean template;
    @JSONField(name = "make_up") public MakeUpBean makeUpBean;

    public String toJsonString(){
        return JSON.toJSONString(this);
    }

    /**
     * Gives fastjson and other reflective builders a no-argument constructor. Every sub-bean
     * reference starts null, and svid and rootId start at 0.
     */
    public MaterialsInfoBean(){}

    /**
     * The accessors below return the stored references directly. A caller that changes a returned
     * sub-bean or its id list therefore changes this object as well.
     */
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

    public PropBean getProp() {
        return prop;
    }

    public void setProp(PropBean prop) {
        this.prop = prop;
    }

    public ClipBean getClip() {
        return clip;
    }

    public void setClip(ClipBean clip) {
        this.clip = clip;
    }

    public CreateMethodBean getCreateMethod() {
        return createMethod;
    }

    public void setCreateMethod(CreateMethodBean createMethod) {
        this.createMethod = createMethod;
    }

    public CreateSourcesBean getCreateSources() {
        return createSources;
    }

    public void setCreateSources(CreateSourcesBean createSources) {
        this.createSources = createSources;
    }

    public TemplatesBean getTemplate() {
        return template;
    }

    public void setTemplate(TemplatesBean template) {
        this.template = template;
    }

    public MakeUpBean getMakeUpBean() {
        return makeUpBean;
    }

    public void setMakeUpBean(MakeUpBean makeUpBean) {
        this.makeUpBean = makeUpBean;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string, nesting each listed sub-bean's own toString output. A
        // null sub-bean prints as the word null.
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
                ", prop=" + prop +
                ", clip=" + clip +
                ", createMethod=" + createMethod +
                ", createSources=" + createSources +
                ", template=" + template +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special contents such as file descriptors.
        return 0;
    }

    /**
     * Writes the two numbers first, then each sub-bean in declaration order. writeParcelable
     * records the sub-bean's class name before its data, or a null marker when the field is null.
     * The Parcel constructor reads in this same sequence. Adding, removing or reordering a write
     * therefore needs the matching change there; otherwise every later field is decoded from the
     * wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.svid);
        dest.writeInt(this.rootId);
        // flags is passed on unchanged so each nested writeToParcel sees the same write context as
        // the outer one.
        dest.writeParcelable(this.music, flags);
        dest.writeParcelable(this.caption, flags);
        dest.writeParcelable(this.font, flags);
        dest.writeParcelable(this.filter, flags);
        dest.writeParcelable(this.themes, flags);
        dest.writeParcelable(this.transitions, flags);
        dest.writeParcelable(this.sticker, flags);
        dest.writeParcelable(this.prop, flags);
        dest.writeParcelable(this.clip, flags);
        dest.writeParcelable(this.createMethod, flags);
        dest.writeParcelable(this.createSources, flags);
        dest.writeParcelable(this.template, flags);
        dest.writeParcelable(this.makeUpBean, flags);
    }

    /**
     * Rebuilds an instance for CREATOR by reading values in the exact order writeToParcel wrote
     * them: svid, rootId, then the thirteen sub-beans.
     */
    protected MaterialsInfoBean(Parcel in) {
        this.svid = in.readLong();
        this.rootId = in.readInt();
        // readParcelable reads the stored class name and resolves it through the given class
        // loader. It then calls that class's CREATOR and returns null wherever a null marker was
        // written.
        this.music = in.readParcelable(MusicBean.class.getClassLoader());
        this.caption = in.readParcelable(CaptionBean.class.getClassLoader());
        this.font = in.readParcelable(FontBean.class.getClassLoader());
        this.filter = in.readParcelable(FilterBean.class.getClassLoader());
        this.themes = in.readParcelable(ThemesBean.class.getClassLoader());
        this.transitions = in.readParcelable(TransitionsBean.class.getClassLoader());
        this.sticker = in.readParcelable(StickerBean.class.getClassLoader());
        this.prop = in.readParcelable(StickerBean.class.getClassLoader());
        this.clip = in.readParcelable(StickerBean.class.getClassLoader());
        this.createMethod = in.readParcelable(StickerBean.class.getClassLoader());
        this.createSources = in.readParcelable(StickerBean.class.getClassLoader());
        this.template = in.readParcelable(TemplatesBean.class.getClassLoader());
        this.makeUpBean = in.readParcelable(MakeUpBean.class.getClassLoader());
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static, final
     * and named CREATOR. The two helper methods only back createFromParcel and newArray.
     */
    public static final Parcelable.Creator<MaterialsInfoBean> CREATOR = new Parcelable.Creator<MaterialsInfoBean>() {
        public MaterialsInfoBean readMaterialsInfoBean(Parcel source) {
            return new MaterialsInfoBean(source);
        }

        public MaterialsInfoBean[] newMaterialsInfoBeanArray(int size) {
            return new MaterialsInfoBean[size];
        }

        @Override
        public MaterialsInfoBean createFromParcel(Parcel source) {return readMaterialsInfoBean(source);}

        @Override
        public MaterialsInfoBean[] newArray(int size) {return newMaterialsInfoBeanArray(size);}
    };

    /**
     * Music material: a list of Long ids and a list of Float volumes. fastjson fills the private
     * fields through the setters and reads them back through the getters.
     */
    @Keep
    public static class MusicBean implements Parcelable , Serializable {
        @JSONField(name = "id") private List<Long> id;
        @JSONField(name = "volumes") private List<Float> volumes;

        public void setId(List<Long> id) {
            this.id = id;
        }

        public void setVolumes(List<Float> volumes) {
            this.volumes = volumes;
        }

        public List<Float> getVolumes() {
            return volumes;
        }

        @Override
        public String toString() {
            return "MusicBean{" +
                    "id=" + id +
                    ", volumes=" + volumes +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public MusicBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeList stores the list length, then each element with a type tag, so the Long and
            // Float values come back with their boxed types. id must stay ahead of volumes to
            // match the constructor.
            dest.writeList(this.id);
            dest.writeList(this.volumes);
        }

        protected MusicBean(Parcel in) {
            // Both lists are created before reading and readList appends into them. After
            // unparcelling neither field is null, even if the sender's list was null, in which
            // case it arrives empty.
            this.id = new ArrayList<Long>();
            this.volumes = new ArrayList<Float>();
            in.readList(this.id, Long.class.getClassLoader());
            in.readList(this.volumes, Float.class.getClassLoader());
        }

        /**
         * Same CREATOR contract as the outer class; the platform looks this field up by name.
         */
        public static final Parcelable.Creator<MusicBean> CREATOR = new Parcelable.Creator<MusicBean>() {
            public MusicBean readMusicBean(Parcel source) {
                return new MusicBean(source);
            }

            public MusicBean[] newMusicBeanArray(int size) {
                return new MusicBean[size];
            }

            @Override
            public MusicBean createFromParcel(Parcel source) {return readMusicBean(source);}

            @Override
            public MusicBean[] newArray(int size) {return newMusicBeanArray(size);}
        };
    }

    /**
     * Subtitle material, reached through the outer caption field under the JSON key subtitle. It
     * carries only a list of Long ids.
     */
    @Keep
    public static class CaptionBean implements Parcelable,Serializable {
        @JSONField(name = "id") private List<Long> id;

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "CaptionBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public CaptionBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A single list is the whole parcel form of this bean, so the constructor below reads
            // exactly one list back.
            dest.writeList(this.id);
        }

        protected CaptionBean(Parcel in) {
            // The empty list is made first, so a null id on the sending side arrives here as an
            // empty list rather than null.
            this.id = new ArrayList<Long>();
            in.readList(this.id, Long.class.getClassLoader());
        }

        /**
         * Lets the outer readParcelable build this bean from the class name it wrote.
         */
        public static final Parcelable.Creator<CaptionBean> CREATOR = new Parcelable.Creator<CaptionBean>() {
            public CaptionBean readCaptionBean(Parcel source) {
                return new CaptionBean(source);
            }

            public CaptionBean[] newCaptionBeanArray(int size) {
                return new CaptionBean[size];
            }

            @Override
            public CaptionBean createFromParcel(Parcel source) {return readCaptionBean(source);}

            @Override
            public CaptionBean[] newArray(int size) {return newCaptionBeanArray(size);}
        };
    }

    /**
     * Font material ids. The list is kept as given, so order and any duplicates survive JSON and
     * parcel round trips.
     */
    @Keep
    public static class FontBean implements Parcelable , Serializable{
        @JSONField(name = "id") private List<Long> id;

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "FontBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public FontBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the id list only; the matching constructor reads one list back.
            dest.writeList(this.id);
        }

        protected FontBean(Parcel in) {
            // Created empty before reading, so the field is never null after unparcelling.
            this.id = new ArrayList<Long>();
            in.readList(this.id, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<FontBean> CREATOR = new Parcelable.Creator<FontBean>() {
            public FontBean readFontBean(Parcel source) {
                return new FontBean(source);
            }

            public FontBean[] newFontBeanArray(int size) {
                return new FontBean[size];
            }

            @Override
            public FontBean createFromParcel(Parcel source) {return readFontBean(source);}

            @Override
            public FontBean[] newArray(int size) {return newFontBeanArray(size);}
        };
    }

    /**
     * Filter material ids, with the same list-only JSON and parcel layout as the other id beans.
     */
    @Keep
    public static class FilterBean implements Parcelable , Serializable{
        @JSONField(name = "id") private List<Long> id;

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "FilterBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public FilterBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.id);
        }

        protected FilterBean(Parcel in) {
            // An empty list is made before readList fills it; an empty or null list on the write
            // side both come back empty.
            this.id = new ArrayList<Long>();
            in.readList(this.id, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<FilterBean> CREATOR = new Parcelable.Creator<FilterBean>() {
            public FilterBean readFilterBean(Parcel source) {
                return new FilterBean(source);
            }

            public FilterBean[] newFilterBeanArray(int size) {
                return new FilterBean[size];
            }

            @Override
            public FilterBean createFromParcel(Parcel source) {return readFilterBean(source);}

            @Override
            public FilterBean[] newArray(int size) {return newFilterBeanArray(size);}
        };
    }

    /**
     * Theme material ids, read from the JSON key themes on the outer object.
     */
    @Keep
    public static class ThemesBean implements Parcelable,Serializable {
        @JSONField(name = "id") private List<Long> id;

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "ThemesBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public ThemesBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.id);
        }

        protected ThemesBean(Parcel in) {
            // readList appends into this new list, so it must exist before the call.
            this.id = new ArrayList<Long>();
            in.readList(this.id, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<ThemesBean> CREATOR = new Parcelable.Creator<ThemesBean>() {
            public ThemesBean readThemesBean(Parcel source) {
                return new ThemesBean(source);
            }

            public ThemesBean[] newThemesBeanArray(int size) {
                return new ThemesBean[size];
            }

            @Override
            public ThemesBean createFromParcel(Parcel source) {return readThemesBean(source);}

            @Override
            public ThemesBean[] newArray(int size) {return newThemesBeanArray(size);}
        };
    }

    /**
     * Transition material ids, stored under the outer JSON key transitions.
     */
    @Keep
    public static class TransitionsBean implements Parcelable,Serializable {
        @JSONField(name = "id") private List<Long> id;

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "TransitionsBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public TransitionsBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.id);
        }

        protected TransitionsBean(Parcel in) {
            // The list is created first so the field is non-null even if the parcel held no
            // elements.
            this.id = new ArrayList<Long>();
            in.readList(this.id, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<TransitionsBean> CREATOR = new Parcelable.Creator<TransitionsBean>() {
            public TransitionsBean readTransitionsBean(Parcel source) {
                return new TransitionsBean(source);
            }

            public TransitionsBean[] newTransitionsBeanArray(int size) {
                return new TransitionsBean[size];
            }

            @Override
            public TransitionsBean createFromParcel(Parcel source) {return readTransitionsBean(source);}

            @Override
            public TransitionsBean[] newArray(int size) {return newTransitionsBeanArray(size);}
        };
    }

    /**
     * Sticker material ids, with a list-only parcel form like the other id beans.
     */
    @Keep
    public static class StickerBean implements Parcelable,Serializable {
        @JSONField(name = "id") private List<Long> id;

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "StickerBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public StickerBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.id);
        }

        protected StickerBean(Parcel in) {
            // Empty list first, then readList appends each Long in the order it was written.
            this.id = new ArrayList<Long>();
            in.readList(this.id, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<StickerBean> CREATOR = new Parcelable.Creator<StickerBean>() {
            public StickerBean readStickerBean(Parcel source) {
                return new StickerBean(source);
            }

            public StickerBean[] newStickerBeanArray(int size) {
                return new StickerBean[size];
            }

            @Override
            public StickerBean createFromParcel(Parcel source) {return readStickerBean(source);}

            @Override
            public StickerBean[] newArray(int size) {return newStickerBeanArray(size);}
        };
    }

    /**
     * Prop material ids. Besides the plain setter it can take ids as decimal strings through
     * setIdByStr.
     */
    @Keep
    public static class PropBean implements Parcelable,Serializable {
        @JSONField(name = "id") private List<Long> id;

        public void setId(List<Long> id) {
            this.id = id;
        }

        /**
         * Converts decimal strings to Long ids; for example ["12", "7"] becomes [12, 7]. A null or
         * empty input leaves the current id list untouched rather than clearing it. Long.valueOf
         * throws NumberFormatException on a null element, a non-numeric string or a value outside
         * the long range.
         */
        public void setIdByStr(List<String> strIds) {
            if (null != strIds && !strIds.isEmpty()) {
                List<Long> ids = new ArrayList<>();
                for (String aLong: strIds) {
                    ids.add(Long.valueOf(aLong));
                }
                // Assigned only after every string has parsed, so a failed conversion never leaves
                // a half-filled list in id.
                this.id = ids;
            }
        }

        @Override
        public String toString() {
            return "PropBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public PropBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.id);
        }

        protected PropBean(Parcel in) {
            // The list is created before reading, so a prop bean taken from a parcel always has a
            // non-null id list.
            this.id = new ArrayList<Long>();
            in.readList(this.id, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<PropBean> CREATOR = new Parcelable.Creator<PropBean>() {
            public PropBean readPropBean(Parcel source) {
                return new PropBean(source);
            }

            public PropBean[] newPropBeanArray(int size) {
                return new PropBean[size];
            }

            @Override
            public PropBean createFromParcel(Parcel source) {return readPropBean(source);}

            @Override
            public PropBean[] newArray(int size) {return newPropBeanArray(size);}
        };
    }

    /**
     * Clip material ids, list-only like the other id beans.
     */
    @Keep
    public static class ClipBean implements Parcelable,Serializable {
        @JSONField(name = "id") private List<Long> id;

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "ClipBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Long> getId() {
            return id;
        }

        public ClipBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.id);
        }

        protected ClipBean(Parcel in) {
            // Empty list first so the field is non-null after unparcelling.
            this.id = new ArrayList<Long>();
            in.readList(this.id, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<ClipBean> CREATOR = new Parcelable.Creator<ClipBean>() {
            public ClipBean readClipBean(Parcel source) {
                return new ClipBean(source);
            }

            public ClipBean[] newClipBeanArray(int size) {
                return new ClipBean[size];
            }

            @Override
            public ClipBean createFromParcel(Parcel source) {return readClipBean(source);}

            @Override
            public ClipBean[] newArray(int size) {return newClipBeanArray(size);}
        };
    }

    /**
     * Creation-method ids held as Integer values, unlike the Long ids of most other beans.
     */
    @Keep
    public static class CreateMethodBean implements Parcelable , Serializable{
        @JSONField(name = "id") private List<Integer> id;

        public void setId(List<Integer> id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "CreateMethodBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Integer> getId() {
            return id;
        }

        public CreateMethodBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.id);
        }

        protected CreateMethodBean(Parcel in) {
            // The list is created empty before reading. Each value comes back with the boxed type
            // recorded by its parcel tag.
            this.id = new ArrayList<Integer>();
            in.readList(this.id, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<CreateMethodBean> CREATOR = new Parcelable.Creator<CreateMethodBean>() {
            public CreateMethodBean readCreateMethodBean(Parcel source) {
                return new CreateMethodBean(source);
            }

            public CreateMethodBean[] newCreateMethodBeanArray(int size) {
                return new CreateMethodBean[size];
            }

            @Override
            public CreateMethodBean createFromParcel(Parcel source) {return readCreateMethodBean(source);}

            @Override
            public CreateMethodBean[] newArray(int size) {return newCreateMethodBeanArray(size);}
        };
    }

    /**
     * Creation sources: a list of Long source ids plus an int from code. Its parcel form has this
     * second field after the list, unlike the id-only beans.
     */
    @Keep
    public static class CreateSourcesBean implements Parcelable , Serializable{
        @JSONField(name = "id") private List<Long> id;
        /**
         * Stays 0 when the JSON has no from key or the setter is never called.
         */
        @JSONField(name = "from") private int from;

        public void setId(List<Long> id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "CreateSourcesBean{" +
                    "id=" + id +
                    ", from=" + from +
                    '}';
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public List<Long> getId() {
            return id;
        }

        /**
         * Same conversion as PropBean.setIdByStr: ["5"] becomes [5]. Null or empty input keeps the
         * current ids, and a string that cannot be parsed throws before id is changed.
         */
        public void setIdByStr(List<String> strIds) {
            if (null != strIds && !strIds.isEmpty()) {
                List<Long> ids = new ArrayList<>();
                for (String aLong: strIds) {
                    ids.add(Long.valueOf(aLong));
                }
                this.id = ids;
            }
        }

        public CreateSourcesBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The list is written first and from second; the constructor below reads them back in
            // that order.
            dest.writeList(this.id);
            dest.writeInt(this.from);
        }

        protected CreateSourcesBean(Parcel in) {
            this.id = new ArrayList<Long>();
            // The list must be read before readInt, otherwise the int would be taken from inside
            // the list data.
            in.readList(this.id, Long.class.getClassLoader());
            this.from = in.readInt();
        }

        public static final Parcelable.Creator<CreateSourcesBean> CREATOR = new Parcelable.Creator<CreateSourcesBean>() {
            public CreateSourcesBean readCreateSourcesBean(Parcel source) {
                return new CreateSourcesBean(source);
            }

            public CreateSourcesBean[] newCreateSourcesBeanArray(int size) {
                return new CreateSourcesBean[size];
            }

            @Override
            public CreateSourcesBean createFromParcel(Parcel source) {return readCreateSourcesBean(source);}

            @Override
            public CreateSourcesBean[] newArray(int size) {return newCreateSourcesBeanArray(size);}
        };
    }

    /**
     * Template material ids held as Integer values, read from the outer JSON key template.
     */
    @Keep
    public static class TemplatesBean implements Parcelable,Serializable {
        @JSONField(name = "id") private List<Integer> id;

        @Override
        public String toString() {
            return "TemplatesBean{" +
                    "id=" + id +
                    '}';
        }

        public List<Integer> getId() {
            return id;
        }

        public TemplatesBean(){}

        public void setId(List<Integer> id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.id);
        }

        protected TemplatesBean(Parcel in) {
            // Created empty before readList appends the values, so the field is never null after
            // unparcelling.
            this.id = new ArrayList<Integer>();
            in.readList(this.id, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<TemplatesBean> CREATOR = new Parcelable.Creator<TemplatesBean>() {
            public TemplatesBean readTemplatesBean(Parcel source) {
                return new TemplatesBean(source);
            }

            public TemplatesBean[] newTemplatesBeanArray(int size) {
                return new TemplatesBean[size];
            }

            @Override
            public TemplatesBean createFromParcel(Parcel source) {return readTemplatesBean(source);}

            @Override
            public TemplatesBean[] newArray(int size) {return newTemplatesBeanArray(size);}
        };
    }

    /**
     * Beauty settings: an enabled switch plus four integer levels for whitening, buffing, face
     * lift and big eye. The code sets no range on the levels, and every field defaults to false or
     * 0.
     */
    @Keep
    public static class MakeUpBean implements Parcelable,Serializable {
        @JSONField(name = "enabled") private boolean enabled;
        @JSONField(name = "whitening") private int whitening;
        @JSONField(name = "buffing") private int buffing;
        @JSONField(name = "face_lift") private int face_lift;
        @JSONField(name = "big_eye") private int big_eye;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getWhitening() {
            return whitening;
        }

        public void setWhitening(int whitening) {
            this.whitening = whitening;
        }

        public int getBuffing() {
            return buffing;
        }

        public void setBuffing(int buffing) {
            this.buffing = buffing;
        }

        public int getFaceLift() {
            return face_lift;
        }

        public void setFaceLift(int face_lift) {
            this.face_lift = face_lift;
        }

        public int getBigEye() {
            return big_eye;
        }

        public void setBigEye(int big_eye) {
            this.big_eye = big_eye;
        }

        @Override
        public String toString() {
            return "MakeUpBean{" +
                    "enabled=" + enabled +
                    ", whitening=" + whitening +
                    ", buffing=" + buffing +
                    ", face_lift=" + face_lift +
                    ", big_eye=" + big_eye +
                    '}';
        }

        public MakeUpBean() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // enabled is stored as a single byte, 1 for true and 0 for false. The four ints follow
            // in declaration order.
            dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
            dest.writeInt(this.whitening);
            dest.writeInt(this.buffing);
            dest.writeInt(this.face_lift);
            dest.writeInt(this.big_eye);
        }

        protected MakeUpBean(Parcel in) {
            // Reads the byte first and the four ints after it, matching writeToParcel. Any nonzero
            // byte, not only 1, yields true.
            this.enabled = in.readByte() != 0;
            this.whitening = in.readInt();
            this.buffing = in.readInt();
            this.face_lift = in.readInt();
            this.big_eye = in.readInt();
        }

        /**
         * Used by the outer Parcel constructor, through readParcelable, to rebuild the make-up
         * settings.
         */
        public static final Parcelable.Creator<MakeUpBean> CREATOR = new Parcelable.Creator<MakeUpBean>() {
            public MakeUpBean readMakeUpBean(Parcel source) {
                return new MakeUpBean(source);
            }

            public MakeUpBean[] newMakeUpBeanArray(int size) {
                return new MakeUpBean[size];
            }

            @Override
            public MakeUpBean createFromParcel(Parcel source) {return readMakeUpBean(source);}

            @Override
            public MakeUpBean[] newArray(int size) {return newMakeUpBeanArray(size);}
        };
    }
}
