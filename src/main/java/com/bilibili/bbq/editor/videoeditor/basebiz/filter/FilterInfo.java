/*
 * Serializable value object for one applied filter: package id, path, license, intensity, name,
 * type, time range, category string and a numeric id. Copying goes through update, which copies
 * all ten fields one by one; clone fills a fresh instance with update. A field added to the class
 * reaches copies only if update also assigns it.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.filter;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FilterInfo implements Serializable {

    public static final float DEFAULT_FILTER_INTENSITY = 0.5f;//滤镜初始半透明度
    public static final String FILTER_ID_LUT = "Lut";
    public static final int ID_NO_FILTER = -1;

    public String filter_id;
    public String filter_path;
    public String filter_lic;
    /**
     * Each new instance starts at DEFAULT_FILTER_INTENSITY until update or a direct assignment
     * changes it.
     */
    public float filter_intensity = DEFAULT_FILTER_INTENSITY;
    public String filter_name;
    public int filter_type;
    public long inPoint;
    public long outPoint;
    private String mCategory = "";
    private int mId;

    public FilterInfo() {
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getFilterType() {
        return filter_type;
    }

    public void setFilterType(int filter_type) {
        this.filter_type = filter_type;
    }

    /**
     * Copies field values from the argument, and every reference field is an immutable String, so
     * the two objects share no mutable state afterwards; a null argument throws
     * NullPointerException.
     */
    public void update(FilterInfo filterInfo) {
        this.filter_id = filterInfo.filter_id;
        this.filter_path = filterInfo.filter_path;
        this.filter_lic = filterInfo.filter_lic;
        this.filter_intensity = filterInfo.filter_intensity;
        this.filter_name = filterInfo.filter_name;
        this.inPoint = filterInfo.inPoint;
        this.outPoint = filterInfo.outPoint;
        this.filter_type = filterInfo.filter_type;
        this.setCategory(filterInfo.getCategory());
        this.setId(filterInfo.getId());
    }

    @Override
    public FilterInfo clone() {
        FilterInfo info = new FilterInfo();
        info.update(this);
        return info;
    }

    @Override
    public String toString() {
        return "FilterInfo{" +
                "filter_id='" + filter_id + '\'' +
                ", filter_path='" + filter_path + '\'' +
                ", filter_lic='" + filter_lic + '\'' +
                ", filter_intensity=" + filter_intensity +
                ", inPoint=" + inPoint +
                ", outPoint=" + outPoint +
                ", filter_name='" + filter_name + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mId=" + mId +
                '}';
    }
}
