/*
 * Part of the backend stand-in (see BackendServer): the endpoints of the libraries part. The
 * reporting endpoints take the neuron event packages the app posts (HttpPoster): chunks of
 * "RDIO", a flag-and-length int, one check byte and an InfocProto.Event in protobuf wire format;
 * each event is recorded in the list "neuron_events" (event id, business id, type, lane).
 */
package server;

import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.nio.ByteBuffer;

final class LibrariesHandlers {
    private LibrariesHandlers() {
    }

    static void register(BackendServer server) {
        Store store = server.store();
        server.post("/log/pbmobile/realtime", call -> record(store, call, true));
        server.post("/log/pbmobile/unrealtime", call -> record(store, call, false));
    }

    private static Object record(Store store, Call call, boolean realtime) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(call.body);
        int count = 0;
        while (buffer.remaining() >= 9) {
            byte[] magic = new byte[4];
            buffer.get(magic);
            if (!"RDIO".equals(new String(magic, "UTF-8"))) {
                throw new BackendServer.ApiError(-400, "bad package");
            }
            int length = buffer.getInt() & 0x7fffffff;
            buffer.get();
            if (length > buffer.remaining()) {
                throw new BackendServer.ApiError(-400, "bad package length");
            }
            byte[] event = new byte[length];
            buffer.get(event);
            store.add("neuron_events", "id", decode(event, realtime));
            count++;
        }
        JSONObject result = new JSONObject(true);
        result.put("count", count);
        return result;
    }

    private static JSONObject decode(byte[] bytes, boolean realtime) throws IOException {
        JSONObject event = new JSONObject(true);
        event.put("realtime", realtime);
        CodedInputStream in = CodedInputStream.newInstance(bytes);
        int tag;
        while ((tag = in.readTag()) != 0) {
            switch (tag >>> 3) {
                case 1: event.put("event_id", in.readString()); break;
                case 2: event.put("business_id", in.readString()); break;
                case 6: event.put("type", in.readInt32()); break;
                default: in.skipField(tag);
            }
        }
        return event;
    }
}
