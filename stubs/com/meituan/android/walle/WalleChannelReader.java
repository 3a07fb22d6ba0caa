/*
 * Stand-in for Walle (the channel reader for signed APKs): reads the channel entry (id 0x71777777,
 * a JSON object with "channel") from the APK Signing Block of the app's own APK. An app run from
 * no APK, or from one without the entry, has no channel: null.
 */
package com.meituan.android.walle;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static ChannelInfo getChannelInfo(Context context) {
        try {
            String apk = context.getApplicationInfo().sourceDir;
            if (apk == null || !new File(apk).isFile()) {
                return null;
            }
            String json = readBlock(new File(apk), CHANNEL_BLOCK_ID);
            if (json == null) {
                return null;
            }
            JSONObject object = JSON.parseObject(json);
            Map<String, String> extra = new HashMap<>();
            for (String key : object.keySet()) {
                if (!"channel".equals(key)) {
                    extra.put(key, object.getString(key));
                }
            }
            return new ChannelInfo(object.getString("channel"), extra);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChannel(Context context) {
        ChannelInfo info = getChannelInfo(context);
        return info == null ? null : info.getChannel();
    }

    /** The value of one id-value pair of the APK Signing Block, or null. */
    static String readBlock(File apk, int id) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // End of central directory: 22 bytes plus a comment of up to 65535 bytes.
            int tail = (int) Math.min(length, 22 + 0xffff);
            ByteBuffer end = read(file, length - tail, tail);
            int eocd = -1;
            for (int i = tail - 22; i >= 0; i--) {
                if (end.getInt(i) == 0x06054b50) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirectory = end.getInt(eocd + 16) & 0xffffffffL;
            if (centralDirectory < 32) {
                return null;
            }
            ByteBuffer footer = read(file, centralDirectory - 24, 24);
            if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) {
                return null;
            }
            long blockSize = footer.getLong(0);
            ByteBuffer block = read(file, centralDirectory - blockSize - 8, (int) (blockSize + 8));
            int at = 8;
            while (at < block.capacity() - 24) {
                long pairLength = block.getLong(at);
                int pairId = block.getInt(at + 8);
                if (pairId == id) {
                    byte[] value = new byte[(int) pairLength - 4];
                    block.position(at + 12);
                    block.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                at += 8 + (int) pairLength;
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
