/*
 * Part of the backend stand-in (see BackendServer): the endpoints of the libraries part. The
 * reporting endpoints take the neuron event packages the app posts (HttpPoster): chunks of
 * "RDIO", a flag-and-length int, one check byte and an InfocProto.Event in protobuf wire format;
 * each event is recorded in the list "neuron_events" (event id, business id, type, lane).
 * /log/infoeyes takes infoeyes events, one JSON object a line, into the list "infoeyes_events".
 * The remote resource packs (lib/mod): /x/resource/module/list gives the pools and their packs
 * (a pool filter by resource_pool_name), /x/resource/module one pack, newer than "ver" or -304;
 * each pack is a zip served from /mod/<pool>/<name>.zip, built here from PACKS. /x/fingerprint/sync
 * takes the device fingerprint (see fingerprint()) into the list "fingerprints"; /bbq/app-bbq/location/all
 * gives the region tree of the profile page (the data's "regions": country, provinces, cities, districts). /bbq/app-bbq/img/upload takes a multipart image
 * ("file") of a signed-in user into the list "images" and serves its bytes back at /img/<id>.jpg.
 * /x/v2/version/fawkes/hotfix/upgrade names the newest patch of the list "hotfix_patches" (its md5 and
 * url), or -304 when there is none or the app already has it (md5); the patch zip is served at /hotfix/<id>.apk.
 * /misaka/report takes an APM event (JSON: app_key, channel, event_id, extension) into the list "apm_events".
 */
package server;

import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.CodedInputStream;

import com.alibaba.fastjson.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class LibrariesHandlers {
    private LibrariesHandlers() {
    }

    static void register(BackendServer server) {
        Store store = server.store();
        server.post("/log/pbmobile/realtime", call -> record(store, call, true));
        server.post("/log/pbmobile/unrealtime", call -> record(store, call, false));
        server.post("/log/infoeyes", call -> {
            int count = 0;
            for (String line : new String(call.body, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    store.add("infoeyes_events", "id", JSONObject.parseObject(line));
                    count++;
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("count", count);
            return result;
        });
        Map<String, byte[]> packs = new LinkedHashMap<>();
        for (String[] pack : PACKS) {
            packs.put("/mod/" + pack[0] + "/" + pack[1] + ".zip", zip(pack[2], pack[3]));
        }
        server.get("/mod/", call -> {
            byte[] zip = packs.get(call.path);
            if (zip == null) {
                throw new BackendServer.ApiError(-404, "no such pack");
            }
            return new Call.Raw("application/zip", zip);
        });
        server.post("/x/resource/module/list", call -> {
            String only = call.param("resource_pool_name");
            JSONArray pools = new JSONArray();
            for (String[] pack : PACKS) {
                if (only != null && !only.equals(pack[0])) {
                    continue;
                }
                JSONObject pool = null;
                for (Object each : pools) {
                    if (pack[0].equals(((JSONObject) each).getString("name"))) {
                        pool = (JSONObject) each;
                    }
                }
                if (pool == null) {
                    pool = new JSONObject(true);
                    pool.put("name", pack[0]);
                    pool.put("resources", new JSONArray());
                    pools.add(pool);
                }
                pool.getJSONArray("resources").add(pack(call, pack, packs));
            }
            return pools;
        });
        server.post("/x/fingerprint/sync", call -> fingerprint(store, call));
        Map<String, byte[]> images = new java.util.concurrent.ConcurrentHashMap<>();
        server.post("/bbq/app-bbq/img/upload", call -> {
            long mid = call.requireMid();
            String body = new String(call.body, StandardCharsets.ISO_8859_1);
            int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"file\""));
            if (start < 0) {
                throw new BackendServer.ApiError(-400, "no file");
            }
            int end = body.indexOf("\r\n--", start + 4);
            byte[] bytes = body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            JSONObject image = new JSONObject(true);
            image.put("mid", mid);
            image.put("type", call.intParam("type", 0));
            image.put("size", bytes.length);
            store.add("images", "id", image);
            String path = "/img/" + image.getLongValue("id") + ".jpg";
            images.put(path, bytes);
            return call.absolute(path);
        });
        server.get("/img/", call -> {
            byte[] bytes = images.get(call.path);
            if (bytes == null) {
                throw new BackendServer.ApiError(-404, "no such image");
            }
            return new Call.Raw("image/jpeg", bytes);
        });
        server.get("/bbq/app-bbq/location/all", call -> {
            JSONObject result = new JSONObject(true);
            result.put("List", store.list("regions"));
            return result;
        });
        server.get("/x/v2/version/fawkes/hotfix/upgrade", call -> {
            JSONObject patch = hotfixPatch(store);
            if (patch == null || patch.getString("patch_md5").equals(call.param("md5"))) {
                throw new BackendServer.ApiError(-304, "no newer patch");
            }
            JSONObject info = new JSONObject(true);
            info.put("patch_md5", patch.getString("patch_md5"));
            info.put("patch_url", call.absolute("/hotfix/" + patch.getLongValue("id") + ".apk"));
            return info;
        });
        server.get("/hotfix/", call -> {
            JSONObject patch = hotfixPatch(store);
            if (patch == null || !call.path.equals("/hotfix/" + patch.getLongValue("id") + ".apk")) {
                throw new BackendServer.ApiError(-404, "no such patch");
            }
            return new Call.Raw("application/zip", hotfixZip(patch));
        });
        server.post("/misaka/report", call -> {
            store.add("apm_events", "id", JSONObject.parseObject(new String(call.body, StandardCharsets.UTF_8)));
            return null;
        });
        server.post("/x/resource/module", call -> {
            for (String[] pack : PACKS) {
                if (pack[0].equals(call.param("resource_pool_name")) && pack[1].equals(call.param("resource_name"))) {
                    if (call.intParam("ver", 0) >= 1) {
                        throw new BackendServer.ApiError(-304, "not modified");
                    }
                    return pack(call, pack, packs);
                }
            }
            throw new BackendServer.ApiError(-404, "no such module");
        });
    }

    /** The newest of the published patches ("hotfix_patches": id, tinker_version), with its md5; null when none. */
    private static JSONObject hotfixPatch(Store store) throws IOException {
        java.util.List<JSONObject> patches = store.list("hotfix_patches");
        if (patches.isEmpty()) {
            return null;
        }
        JSONObject patch = patches.get(patches.size() - 1).clone();
        patch.put("patch_md5", md5(hotfixZip(patch)));
        return patch;
    }

    /** A patch as Tinker checks it: a zip whose package meta names the Tinker version it was made for. */
    private static byte[] hotfixZip(JSONObject patch) {
        return zip("assets/package_meta.txt", "TINKER_VERSION=" + patch.getString("tinker_version") + "\npatchVersion=" + patch.getLongValue("id") + "\n");
    }

    /** The private half of the app's assets/rsa_public_key.pem (PKCS#8, Base64). */
    private static final String FINGERPRINT_KEY = ""
            + "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMISpDL8VMKZDcdzwkwOVcrtL3GVA/vYCi/S1s32AL"
            + "OGqaqPcM9wq9NmC8vhoyiREYb9dDC6B6rNIdNSn9Y37nRAIqiftx7dB2B0SXgmFSFDqCf8HeHLftta6QrK/PezWwbE"
            + "i/nA82jsykB3I/NtBxsvdLnSFLJZpnNsQ/8S1UfnAgMBAAECgYEAs1+BbjJ0sOu/pZJjieJR/14b1LIzXWk/eRY5PW"
            + "HbIhMb7C3pyYFM/vW5f3aMU+lJNug5pPO8NGymj+g1HUzS0fmObnZSqpSHAUCjVbt47A2GyfDJcd0EebRqMwlWOUbI"
            + "j5mQHYb5LHDlZwLKQ2tpGpByWj0kzp+PzBgzcr0TfiECQQDgc+ChRSPwEi8M5mZzjs2FmInPR30LSfUg2ATLIFLzIt"
            + "nX39UZc0twB+jXGoj5YxYwodASItwzHwMILBULifrxAkEA3Vmnp8Af/mSe1kuh+LiLzFnPBkq8nR5Qq8emDTYxMOKN"
            + "mt1ze6QgM0kV86cv6QqA2E9WO5ObmQN/2/l47AEAVwJBAMxgV0shpN6mABez99gDURrz0ZBfXPoZhs44RO0c6ssfkd"
            + "Liqqz48dj6KscrD0xeMEdqIAdTnMQj2ePoF+Wg51ECQC3p3Obk6T4BbRkSUySeUxEuR80MT5dfpGgdX4o6BXYYaDsJ"
            + "WFz7LFq2/ECwGzYBobw8qKxu78WLfkgItVZu1r0CQDjLTwvt44TDrN0saxMVtfKfkomoqS7JCcrJEgWT9tvcAhz8TS"
            + "Wm47NlRrW/ayEsIPYLF5vSlfC5SVUcRichsHA=";

    /**
     * The device fingerprint sync: "key" is the AES key wrapped with the app's RSA public key,
     * "data" the IV (16 bytes) and the DeviceInfo message (protobuf) under AES/CBC. The device is
     * recorded in "fingerprints" and answered with the server's id for it.
     */
    private static Object fingerprint(Store store, Call call) throws IOException {
        JSONObject device = new JSONObject(true);
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(FINGERPRINT_KEY))));
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(call.param("key")));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] data = Base64.getDecoder().decode(call.param("data"));
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
            CodedInputStream in = CodedInputStream.newInstance(aes.doFinal(data, 16, data.length - 16));
            for (int tag; (tag = in.readTag()) != 0; ) {
                switch (tag >>> 3) {
                    case 2: device.put("app_id", in.readString()); break;
                    case 8: device.put("buvid_local", in.readString()); break;
                    case 15: device.put("brand", in.readString()); break;
                    case 16: device.put("model", in.readString()); break;
                    default: in.skipField(tag);
                }
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new BackendServer.ApiError(-400, "bad fingerprint payload");
        }
        String local = device.getString("buvid_local");
        if (local == null || local.length() != 64) {
            throw new BackendServer.ApiError(-400, "no buvid_local");
        }
        device.put("app_key", call.param("appkey"));
        device.put("buvid", "XS" + md5(local.getBytes(StandardCharsets.UTF_8)));
        store.add("fingerprints", "id", device);
        JSONObject result = new JSONObject(true);
        result.put("buvid", device.getString("buvid"));
        return result;
    }

    /** The name of a region of the tree by its id (null for none): the profile answers it as region_name. */
    static String regionName(Store store, int id) {
        java.util.List<JSONObject> level = new java.util.ArrayList<>(store.list("regions"));
        for (int i = 0; i < level.size(); i++) {
            JSONObject region = level.get(i);
            if (region.getIntValue("id") == id) {
                return region.getString("name");
            }
            if (region.containsKey("child")) {
                level.addAll(region.getJSONArray("child").toJavaList(JSONObject.class));
            }
        }
        return null;
    }

    /** pool, pack name, file in the zip, its text. */
    static final String[][] PACKS = {
            {"qing_effects", "sticker_pack", "sticker.json", "{\"stickers\":[\"heart\",\"star\"]}"},
    };

    private static JSONObject pack(Call call, String[] pack, Map<String, byte[]> packs) throws IOException {
        String path = "/mod/" + pack[0] + "/" + pack[1] + ".zip";
        byte[] zip = packs.get(path);
        JSONObject res = new JSONObject(true);
        res.put("name", pack[1]);
        res.put("url", call.absolute(path));
        res.put("total_md5", md5(zip));
        res.put("ver", 1);
        res.put("increment", 0);
        res.put("size", zip.length);
        res.put("compresstype", 0);
        return res;
    }

    private static byte[] zip(String name, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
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
