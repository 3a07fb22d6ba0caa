package app.common;

import android.os.Parcel;

import java.util.Map;

/** Writes a String map into a Parcel as a count and key/value pairs, and reads it back. */
public final class ParcelMapUtils {
    private ParcelMapUtils() {
    }

    public static void writeMap(Parcel parcel, Map<String, String> map) {
        if (map == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(map.size());
        for (Map.Entry<String, String> e : map.entrySet()) {
            parcel.writeString(e.getKey());
            parcel.writeString(e.getValue());
        }
    }

    public static void readMap(Parcel parcel, Map<String, String> map) {
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            map.put(parcel.readString(), parcel.readString());
        }
    }
}
