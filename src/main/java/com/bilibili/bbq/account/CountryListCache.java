/*
 * Stores the country list as JSON in an app-private file and reads it back. Until a copy has been
 * written, reads fall back to the bundled area.txt asset. Both read and write hold an exclusive
 * FileLock on the cache file for the whole operation, so readers and writers in different
 * processes take turns. Write replaces the whole content, and either path returns null or gives up
 * on an IOException.
 */
package com.bilibili.bbq.account;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.account.bean.CountryListBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

class CountryListCache {
    private String fileName;

    public CountryListCache(String fileName) {
        this.fileName = fileName;
    }

    public CountryListBean read(Context context) {
        File cacheFile = getCacheFile(context);
        if(cacheFile.exists()) {
            FileLock lock = null;
            RandomAccessFile file = null;
            try {
                // Opened in rw mode even for reading, because channel.lock() takes an exclusive
                // lock and that needs a writable channel.
                file = new RandomAccessFile(cacheFile, "rw");
                FileChannel channel = file.getChannel();
                lock = channel.lock();
                // The whole file is mapped and copied out while the lock is still held, so the
                // bytes come from one complete write.
                MappedByteBuffer b = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
                byte[] buf = new byte[(int) file.length()];
                b.get(buf);
                // Decoded as UTF-8, the same charset write uses to encode.
                return JSON.parseObject(new String(buf, "UTF-8"), CountryListBean.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if(lock != null) {
                    try {
                        lock.release();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                if(file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        } else {
            // no cached copy yet, fall back to the bundled asset
            BufferedReader reader = null;
            try {
                // The asset is decoded with the platform default charset, not explicitly as UTF-8.
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open("area.txt")));
                char[] buf = new char[1024];
                int len;
                StringBuilder b = new StringBuilder();
                // read returns -1 at end of stream, which ends the loop; each pass appends up to
                // 1024 chars.
                while ((len = reader.read(buf)) > 0) {
                    b.append(buf, 0, len);
                }
                return JSON.parseObject(b.toString(), CountryListBean.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void write(Context context, CountryListBean value) {
        if(value == null) {
            return;
        }
        FileLock lock = null;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(getCacheFile(context), "rw");
            FileChannel channel = file.getChannel();
            lock = channel.lock();
            // Truncated first so that JSON shorter than the previous content leaves no old bytes
            // after it.
            channel.truncate(0);
            String jsonStr = JSON.toJSONString(value);
            byte[] buf = jsonStr.getBytes("UTF-8");
            // Mapping READ_WRITE with length buf.length grows the emptied file to exactly that
            // size, and the put then fills it.
            MappedByteBuffer b = channel.map(FileChannel.MapMode.READ_WRITE, 0, buf.length);
            b.put(buf);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    // ignore
                }
            }
            if(file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private File getCacheFile(Context context) {
        // Lives in the app's private files directory; only the file name differs between
        // instances.
        return new File(context.getFilesDir(), fileName);
    }
}
