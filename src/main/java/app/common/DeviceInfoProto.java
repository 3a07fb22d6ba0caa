/*
 * Builds the device info message field by field and serializes it with protobuf's
 * CodedOutputStream, without generated message classes. Builder setters store each scalar under
 * its field number in a TreeMap and gather the two string maps in insertion order. build() copies
 * all three maps into a DeviceInfo, and its toByteArray writes the scalars in ascending
 * field-number order, splicing the map fields in at numbers 18 and 19. Setting a field twice keeps
 * the last value.
 */
package app.common;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The device info message that the fingerprint sync sends, in protobuf wire format. Fields by
 * number, in the order DeviceInfoAdapter sets them: 1 sdkver ... 17 band, 18 prop and 19 sys
 * (string maps), 20 apps ... 59 aaid; strings are length-delimited, ints and longs varints. Unset
 * fields are left out.
 */
public final class DeviceInfoProto {
    /**
     * No instances are made; the class only groups DeviceInfo and Builder.
     */
    private DeviceInfoProto() {
    }

    public static final class DeviceInfo {
        /**
         * Keyed by field number; each value is a String or a boxed Integer or Long, as the
         * Builder's setters pass them.
         */
        private final Map<Integer, Object> fields;
        private final Map<String, String> prop;
        private final Map<String, String> sys;

        private DeviceInfo(Builder builder) {
            // Copying into new maps keeps the built message unchanged when the builder is modified
            // afterwards. TreeMap keeps the field numbers ascending for serialization.
            fields = new TreeMap<>(builder.fields);
            // LinkedHashMap keeps the order in which the entries were put, so map entries are
            // written in that order.
            prop = new LinkedHashMap<>(builder.prop);
            sys = new LinkedHashMap<>(builder.sys);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            try {
                // This flag makes the two map fields get written exactly once, either before the
                // first field numbered above 19 or after the loop.
                boolean mapsWritten = false;
                for (Map.Entry<Integer, Object> field : fields.entrySet()) {
                    // For example, with fields 1 to 17 and 20 set, reaching 20 first writes the
                    // prop entries (18) and the sys entries (19), so the output stays in ascending
                    // field order.
                    if (!mapsWritten && field.getKey() > 19) {
                        writeMap(out, 18, prop);
                        writeMap(out, 19, sys);
                        mapsWritten = true;
                    }
                    Object value = field.getValue();
                    // Strings become length-delimited fields. Every other value came from an int
                    // or long setter, so the Number cast holds.
                    if (value instanceof String) {
                        out.writeString(field.getKey(), (String) value);
                    } else {
                        // Ints and longs alike are written as int64 varints; a negative value
                        // takes 10 bytes on the wire.
                        out.writeInt64(field.getKey(), ((Number) value).longValue());
                    }
                }
                // This covers a message with no field above 19, for example only fields 1 to 17 or
                // none at all; the maps then go at the end. An empty map writes nothing.
                if (!mapsWritten) {
                    writeMap(out, 18, prop);
                    writeMap(out, 19, sys);
                }
                // CodedOutputStream buffers internally; without this flush the byte array could be
                // missing the tail of the message or be empty.
                out.flush();
            } catch (IOException e) {
                // The checked IOException is wrapped in an unchecked exception, so toByteArray
                // declares none.
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        /** Each entry is a nested message: key as field 1, value as field 2. */
        private static void writeMap(CodedOutputStream out, int number, Map<String, String> map) throws IOException {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Wire type 2 marks a length-delimited field, which is how each map entry is
                // framed as a nested message.
                out.writeTag(number, 2);
                // The length prefix is the size of the two inner fields. For key "a" and value
                // "b", each computeStringSize is 3 bytes (tag, length, one character), so the
                // prefix is 6.
                out.writeUInt32NoTag(CodedOutputStream.computeStringSize(1, entry.getKey())
                        + CodedOutputStream.computeStringSize(2, entry.getValue()));
                out.writeString(1, entry.getKey());
                out.writeString(2, entry.getValue());
            }
        }
    }

    public static final class Builder {
        private final Map<Integer, Object> fields = new TreeMap<>();
        private final Map<String, String> prop = new LinkedHashMap<>();
        private final Map<String, String> sys = new LinkedHashMap<>();

        private Builder() {
        }

        private Builder set(int number, Object value) {
            // put replaces any earlier value for the same field number, so the last setter call
            // wins.
            fields.put(number, value);
            return this;
        }

        public Builder setSdkver(String value) {
            return set(1, value);
        }

        public Builder setAppId(String value) {
            return set(2, value);
        }

        public Builder setAppVersion(String value) {
            return set(3, value);
        }

        public Builder setAppVersionCode(String value) {
            return set(4, value);
        }

        public Builder setMid(String value) {
            return set(5, value);
        }

        public Builder setChid(String value) {
            return set(6, value);
        }

        public Builder setFts(long value) {
            return set(7, value);
        }

        public Builder setBuvidLocal(String value) {
            return set(8, value);
        }

        /**
         * The int is boxed as an Integer here and is still serialized through Number.longValue as
         * an int64.
         */
        public Builder setFirst(int value) {
            return set(9, value);
        }

        public Builder setGuid(String value) {
            return set(10, value);
        }

        public Builder setT(long value) {
            return set(11, value);
        }

        public Builder setUid(String value) {
            return set(12, value);
        }

        public Builder setOs(String value) {
            return set(13, value);
        }

        public Builder setOsver(String value) {
            return set(14, value);
        }

        public Builder setBrand(String value) {
            return set(15, value);
        }

        public Builder setModel(String value) {
            return set(16, value);
        }

        public Builder setBand(String value) {
            return set(17, value);
        }

        /**
         * Calling putAllProp again merges the new entries in; a repeated key takes the newer value
         * but keeps its original position.
         */
        public Builder putAllProp(Map<String, String> values) {
            prop.putAll(values);
            return this;
        }

        public Builder putAllSys(Map<String, String> values) {
            sys.putAll(values);
            return this;
        }

        public Builder setApps(String value) {
            return set(20, value);
        }

        public Builder setEmu(String value) {
            return set(21, value);
        }

        public Builder setBoot(long value) {
            return set(22, value);
        }

        public Builder setAdid(String value) {
            return set(23, value);
        }

        public Builder setProc(String value) {
            return set(24, value);
        }

        public Builder setFiles(String value) {
            return set(25, value);
        }

        public Builder setAxposed(String value) {
            return set(26, value);
        }

        public Builder setMaps(String value) {
            return set(27, value);
        }

        public Builder setVirtual(String value) {
            return set(28, value);
        }

        public Builder setVirtualproc(String value) {
            return set(29, value);
        }

        public Builder setRoot(int value) {
            return set(30, value);
        }

        public Builder setBtmac(String value) {
            return set(31, value);
        }

        public Builder setCamcnt(int value) {
            return set(32, value);
        }

        public Builder setCampx(String value) {
            return set(33, value);
        }

        public Builder setCamzoom(String value) {
            return set(34, value);
        }

        public Builder setCamlight(String value) {
            return set(35, value);
        }

        public Builder setCpuModel(String value) {
            return set(36, value);
        }

        public Builder setCpuCount(int value) {
            return set(37, value);
        }

        public Builder setCpuFreq(long value) {
            return set(38, value);
        }

        public Builder setCpuVendor(String value) {
            return set(39, value);
        }

        public Builder setMem(long value) {
            return set(40, value);
        }

        public Builder setTotalSpace(long value) {
            return set(41, value);
        }

        public Builder setNetwork(String value) {
            return set(42, value);
        }

        public Builder setNet(String value) {
            return set(43, value);
        }

        public Builder setOid(String value) {
            return set(44, value);
        }

        public Builder setSim(String value) {
            return set(45, value);
        }

        public Builder setMac(String value) {
            return set(46, value);
        }

        public Builder setImei(String value) {
            return set(47, value);
        }

        public Builder setCell(String value) {
            return set(48, value);
        }

        public Builder setImsi(String value) {
            return set(49, value);
        }

        public Builder setIccid(String value) {
            return set(50, value);
        }

        public Builder setScreen(String value) {
            return set(51, value);
        }

        public Builder setBrightness(int value) {
            return set(52, value);
        }

        public Builder setSensor(String value) {
            return set(53, value);
        }

        public Builder setGadid(String value) {
            return set(54, value);
        }

        public Builder setGlimit(String value) {
            return set(55, value);
        }

        public Builder setOaid(String value) {
            return set(56, value);
        }

        public Builder setUdid(String value) {
            return set(57, value);
        }

        public Builder setVaid(String value) {
            return set(58, value);
        }

        public Builder setAaid(String value) {
            return set(59, value);
        }

        /**
         * Each call takes a fresh copy of the builder's current state, so one builder can produce
         * several messages.
         */
        public DeviceInfo build() {
            return new DeviceInfo(this);
        }
    }
}
