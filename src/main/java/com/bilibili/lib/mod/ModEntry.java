/*
 * Describes one mod resource: pool, resource, download locations, checksums, sizes, version, type,
 * unzip flag and level, keyed by an id built from pool and resource. Type 1 marks an increment
 * entry, which switches size and download lookups to the increment fields. Level orders entries
 * through compareTo and decides isImmediate.
 */
package com.bilibili.lib.mod;

import android.text.TextUtils;

import app.common.ModUtils;

public final class ModEntry implements Cloneable, Comparable {

    private String id;
    private String pool;
    private String resource;
    private String url;
    private String md5;
    private String totalMd5;
    private String incrementUrl;
    private long fullSize;
    private long incrementSize;
    private int version;
    private int unzipFlag;
    private int type;
    /**
     * Defaults to 2, and only the public constructor sets another value. Level 3 makes isImmediate
     * false.
     */
    private int level = 2;

    ModEntry(String pool, String resource, String url, String md5, long size,
             int version, int type, String incrementUrl, long incrementSize,
             int unzipFlag) {
        // The id is derived once from pool and resource and is never updated afterwards.
        this.id = ModUtils.buildUri(pool, resource);
        this.resource = resource;
        this.pool = pool;
        this.url = url;
        this.md5 = md5;
        this.fullSize = size;
        this.version = version;
        this.type = type;
        this.incrementSize = incrementSize;
        this.incrementUrl = incrementUrl;
        this.unzipFlag = unzipFlag;
    }

    ModEntry(String pool, String resource) {
        // Leaves url and md5 null and version 0, so an entry built this way fails isValid.
        this(pool, resource, null, null, 0L, 0, 0, null, 0L, 0);
    }

    ModEntry(String pool, String resource, String url, String md5, long size, int version, int type, int unzipFlag) {
        this(pool, resource, url, md5, size, version, type, null, 0L, unzipFlag);
    }

    /**
     * The single size goes to incrementSize when type is 1 and to fullSize otherwise. For example,
     * type 1 with size 500 gives getSize 500 and getFullSize 0. incrementMd5 fills the
     * incrementUrl slot.
     */
    public ModEntry(String pool, String resource, String url, String totalMd5, int version, int type,
                    String incrementMd5, long size, int unzipFlag, int level) {
        this(pool, resource, url, totalMd5, 0L, version, type, incrementMd5, 0L, unzipFlag);
        this.level = level;
        if (isIncrement()) {
            this.incrementSize = size;
        } else {
            this.fullSize = size;
        }
    }

    /**
     * All four strings must be non-empty and the version must be at least 1.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(resource)
                && !TextUtils.isEmpty(pool)
                && !TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(md5)
                && version > 0;
    }

    public String getId() {
        return id;
    }

    public String getPool() {
        return pool;
    }

    public String getResource() {
        return resource;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return isIncrement() ? incrementUrl : md5;
    }

    /**
     * Type 1 returns incrementSize; every other type returns fullSize.
     */
    public long getSize() {
        return isIncrement() ? incrementSize : fullSize;
    }

    public int getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public boolean isIncrement() {
        return type == 1;
    }

    public long getFullSize() {
        return fullSize;
    }

    public String getMd5() {
        return md5;
    }

    public int getUnzipFlag() {
        return unzipFlag;
    }

    public String getDisplayName() {
        // Falls back to id until setTotalMd5 supplies a non-empty value.
        return TextUtils.isEmpty(totalMd5) ? id : totalMd5;
    }

    public int getLevel() {
        return level;
    }

    public boolean isUnzip() {
        // An unzip flag of 0 means true; any other value means false.
        return unzipFlag == 0;
    }

    public boolean isImmediate() {
        return (getLevel() != 3);
    }

    public void setTotalMd5(String totalMd5) {
        this.totalMd5 = totalMd5;
    }

    public void setFullSize(long size) {
        fullSize = size;
    }

    /**
     * Object.clone makes a field-by-field copy, and every field is a String or a primitive, so the
     * copy shares no mutable state. clone() delegates here.
     */
    public ModEntry copy() {
        try {
            return (ModEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        return "Entry is: " + id
                + ", is increment: " + isIncrement()
                + ", is unzip: " + isUnzip()
                + ", version: " + getVersion()
                + ", level: " + getLevel()
                + ", totalMd5: " + (TextUtils.isEmpty(getMd5()) ? "null" : getMd5())
                + ", url: " + (!TextUtils.isEmpty(getUrl()) ? getUrl() : "null");
    }

    /**
     * Positive when this level is higher, so sorting through compareTo puts lower levels first.
     * compareTo throws ClassCastException for anything that is not a ModEntry.
     */
    public int compareLevel(ModEntry entry) {
        return getLevel() - entry.getLevel();
    }

    @Override
    public int compareTo(Object o) {
        return compareLevel((ModEntry) o);
    }
}
