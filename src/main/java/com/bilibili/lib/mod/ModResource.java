/*
 * Parcelable result of a module lookup, holding a key built from pool and resource name, the two
 * names, and an optional file or directory. It is built either without a file, which represents a
 * miss, or with one. It crosses process boundaries by writing the file's path as a string.
 */
package com.bilibili.lib.mod;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.QueryRequest;
import app.common.ModUtils;

import java.io.File;

public final class ModResource implements Parcelable{
    private String key;
    private File file;
    private String poolName;
    private String resName;

    /**
     * Leaves file null, so isAvailable is false; resolveResource uses this as its fallback when no
     * lookup produced anything.
     */
    ModResource(QueryRequest request) {
        this.key = ModUtils.buildUri(request.getPoolName(), request.getModName());
        this.poolName = request.getPoolName();
        this.resName = request.getModName();
    }

    ModResource(File file, String resPoolName, String resourceName) {
        this.file = file;
        this.key = ModUtils.buildUri(resPoolName, resourceName);
        this.poolName = resPoolName;
        this.resName = resourceName;
    }

    public String getFile() {
        return file == null ? null : file.getPath();
    }

    String getKey() {
        return key;
    }

    public String getPoolName() {
        return poolName;
    }

    public String getResName() {
        return resName;
    }

    /**
     * Checks the disk when called, so a resource returned as available reports false later if its
     * path is deleted.
     */
    public boolean isAvailable() {
        return file != null && fileExists(file);
    }

    private boolean fileExists(File file) {
        return file != null && file.exists();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        // The path string is written instead of the File; a null file is written as a null string
        // and read back as a null file.
        dest.writeString(this.getFile());
        dest.writeString(this.poolName);
        dest.writeString(this.resName);
    }

    /**
     * Reading order must match writeToParcel exactly: key, path, pool name, then resource name.
     */
    protected ModResource(Parcel in) {
        this.key = in.readString();
        String path = in.readString();
        if (path != null) {
            this.file = new File(path);
        }
        this.poolName = in.readString();
        this.resName = in.readString();
    }

    public static final Creator<ModResource> CREATOR = new Creator<ModResource>() {
        @Override
        public ModResource createFromParcel(Parcel source) {
            return new ModResource(source);
        }

        @Override
        public ModResource[] newArray(int size) {
            return new ModResource[size];
        }
    };
}
