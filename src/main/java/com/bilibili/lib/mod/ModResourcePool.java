/*
 * Parcelable snapshot of a named resource pool and its entries, each holding a name and a file.
 * The entry count is written before the entries, with -1 marking a null array. This keeps a null
 * array distinct from an empty one after unparcelling.
 */
package com.bilibili.lib.mod;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public final class ModResourcePool implements Parcelable{
    private String name;
    private Entry[] entries;

    ModResourcePool(String name, Entry[] entries) {
        this.name = name;
        this.entries = entries;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // With -1 versus 0, a null array reads back as null, while an empty array reads back as a
        // zero-length array.
        if (this.entries == null) {
            dest.writeInt(-1);
        } else {
            final int N = entries.length;
            dest.writeInt(N);
            for (int i = 0; i < N; i++) {
                // Entries are written inline without a class name, so the reader must rebuild them
                // directly with the Entry(Parcel) constructor.
                entries[i].writeToParcel(dest, flags);
            }
        }
    }

    private ModResourcePool(Parcel in) {
        this.name = in.readString();
        // This count decides how many Entry records are read next, so it must match the number
        // writeToParcel wrote.
        final int N = in.readInt();
        if (N == -1) {
            this.entries = null;
        } else {
            this.entries = new Entry[N];
            for (int i = 0; i < N; i++) {
                this.entries[i] = new Entry(in);
            }
        }
    }

    public static final Creator<ModResourcePool> CREATOR = new Creator<ModResourcePool>() {
        public ModResourcePool createFromParcel(Parcel source) {
            return new ModResourcePool(source);
        }

        public ModResourcePool[] newArray(int size) {
            return new ModResourcePool[size];
        }
    };

    static final class Entry implements Parcelable{
        public final String name;
        public final File file;

        Entry(String name, File file) {
            this.name = name;
            this.file = file;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            // Each entry is two strings, name then path; Entry(Parcel) reads them in that order
            // and rebuilds the File from the path.
            dest.writeString(this.file.getPath());
        }

        Entry(Parcel in) {
            this.name = in.readString();
            this.file = new File(in.readString());
        }

        public static final Creator<Entry> CREATOR = new Creator<Entry>() {
            public Entry createFromParcel(Parcel source) {
                return new Entry(source);
            }

            public Entry[] newArray(int size) {
                return new Entry[size];
            }
        };
    }
}
