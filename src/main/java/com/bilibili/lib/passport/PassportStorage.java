/*
 * Persists an AccessToken in a file in the app's files directory, named by the constructor
 * argument. saveToken serializes the token to JSON with fastjson, passes the bytes together with
 * the app signature to LibBili.a, and stores the result as Base64 text. readToken reverses these
 * steps through LibBili.b and JsonParseHelper. Each file access holds an exclusive FileLock on the
 * whole file, so processes using the same file take turns on the read, truncate and write steps.
 * If the file is absent, readToken falls back to a value kept in shared preferences, removes it,
 * and moves a valid token into the file.
 */
package com.bilibili.lib.passport;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.common.DebugUtils;
import app.common.JsonParseHelper;
import app.common.IoUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.bilibili.api.BiliConfig;
import com.bilibili.nativelibrary.LibBili;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.InvalidKeyException;

import tv.danmaku.android.log.BLog;

public class PassportStorage {
    /**
     * Static, so every instance shares it. It is filled on the first write or clear and reused
     * after that.
     */
    private static Boolean isMainProcess;

    private String fileName;

    public PassportStorage(String fileName) {
        this.fileName = fileName;
    }

    public AccessToken readToken(Context context) {
        File file = getTokenFile(context);
        if (file.exists()) {
            RandomAccessFile raf = null;
            FileLock lock = null;
            try {
                raf = new RandomAccessFile(file, "rw");
                FileChannel channel = raf.getChannel();
                // The lock is taken before the length is read, so another process's
                // truncate-and-write cannot change the file between mapping it and copying it.
                lock = channel.lock();
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
                byte[] tokenBytes = new byte[(int) raf.length()];
                map.get(tokenBytes);
                // decodeToken returns null on failure instead of throwing, so a file that cannot
                // be decoded returns null here without the warning below.
                return decodeToken(new String(tokenBytes, "UTF-8"));
            } catch (IOException e) {
                BLog.w("PassportStorage", "error occurred on read token", e);
            } finally {
                try {
                    if (lock != null) {
                        lock.release();
                    }
                } catch (IOException e) {
                }
                IoUtils.closeQuietly(raf);
            }
            // Reached only after an IOException.
            BLog.w("PassportStorage", "can not read access token");
            return null;
        } else {
            AccessToken accessToken = null;
            try {
                BLog.d("PassportStorage", "try read access token from shared preference");
                SharedPreferences sharedPreferences = context.getSharedPreferences("bili.passport.auth", Context.MODE_PRIVATE);
                String encodedToken = sharedPreferences.getString("afb351f0", null);
                if (encodedToken != null) {
                    // The preference entry is removed before decoding, so a value that fails to
                    // decode is discarded rather than tried again on the next read.
                    sharedPreferences.edit().remove("afb351f0").apply();
                    accessToken = decodeToken(encodedToken);
                }
            } catch (Exception e) {
            }
            // Only a valid token is migrated into the file. An invalid one is dropped, because its
            // preference entry is already gone.
            if (accessToken != null && accessToken.isValid()) {
                saveToken(accessToken, context);
                return accessToken;
            }
            BLog.w("PassportStorage", "can not read access token");
            return null;
        }
    }

    public void clearToken(Context context) {
        // The process check only logs an error; clearing goes ahead anyway.
        ensureMainProcess();
        RandomAccessFile raf = null;
        FileLock lock = null;
        try {
            raf = new RandomAccessFile(getTokenFile(context), "rw");
            FileChannel channel = raf.getChannel();
            lock = channel.lock();
            // The file still exists after truncation, so later reads take the file branch and
            // never fall back to shared preferences.
            channel.truncate(0);
        } catch (IOException e) {
            BLog.w("PassportStorage", "error occurred on clear token ", e);
        } finally {
            try {
                if (lock != null) {
                    lock.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            IoUtils.closeQuietly(raf);
        }
    }

    public void saveToken(AccessToken accessToken, Context context) {
        if (accessToken == null) {
            BLog.w("PassportStorage", "persistent a null access token");
            return;
        }
        String encodedToken = encodeToken(accessToken);
        // Null means LibBili.a threw InvalidKeyException. In that case the existing file is left
        // untouched.
        if (encodedToken == null) {
            return;
        }
        ensureMainProcess();
        RandomAccessFile raf = null;
        FileLock lock = null;
        try {
            raf = new RandomAccessFile(getTokenFile(context), "rw");
            FileChannel channel = raf.getChannel();
            lock = channel.lock();
            channel.truncate(0); // ensure the file is empty
            byte[] tokenBytes = encodedToken.getBytes("UTF-8");
            // Mapping a READ_WRITE region past the end of the file grows the file, so after the
            // truncate above it holds exactly the encoded bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, tokenBytes.length);
            map.put(tokenBytes);
        } catch (IOException e) {
            BLog.w("PassportStorage", "error occurred on persist token ", e);
        } finally {
            try {
                if (lock != null) {
                    lock.release();
                }
            } catch (IOException e) {
            }
            IoUtils.closeQuietly(raf);
        }
    }

    private void ensureMainProcess() {
        if (isMainProcess == null) {
            isMainProcess = DebugUtils.isMainProcess();
        }
        if (!isMainProcess) {
            BLog.e("PassportStorage", "writing token file in not main process!!!");
        }
    }

    private AccessToken decodeToken(String tokenStr) {
        AccessToken token = null;
        if (tokenStr != null) {
            try {
                // Reverses encodeToken: NO_WRAP Base64, then LibBili.b with the same signature. A
                // null result leaves token null.
                byte[] bytes = LibBili.b(BiliConfig.getSignature(), Base64.decode(tokenStr, Base64.NO_WRAP));
                if (bytes != null) {
                    token = JsonParseHelper.parse(new String(bytes, "UTF-8"), AccessToken.class, true);
                }
            } catch (Exception e) {
                BLog.w("PassportStorage", "error occurred on decrypt token", e);
            }
        }
        return token;
    }

    private String encodeToken(AccessToken accessToken) {
        String tokenStr = null;
        if (accessToken != null) {
            SerializeConfig config = SerializeConfig.getGlobalInstance();
            // Builds the writer for AccessToken on the shared global config unless it already has one.
            config.getObjectWriter(AccessToken.class);
            byte[] bytes = JSON.toJSONBytes(accessToken, config);
            try {
                byte[] encryptedToken = LibBili.a(BiliConfig.getSignature(), bytes);
                tokenStr = Base64.encodeToString(encryptedToken, Base64.NO_WRAP);
            } catch (InvalidKeyException e) {
                return null;
            }
        }
        return tokenStr;
    }

    File getTokenFile(Context context) {
        // Each instance created with a different name keeps its own token file.
        return new File(context.getFilesDir(), fileName);
    }
}
