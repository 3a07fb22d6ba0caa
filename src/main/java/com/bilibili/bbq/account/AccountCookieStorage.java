/*
 * Stores one CookieInfo in a file in the app's files directory, named by the constructor argument,
 * as Base64 text of its JSON. Each read, save and clear opens the file, takes an exclusive
 * FileChannel lock for the whole operation, and releases it before closing, so another process
 * taking the same lock waits. Saving and clearing first run a process check that only logs an
 * error when called outside the main process; the write still happens. Reading returns null when
 * the file is missing or empty, and when any I/O, Base64 or JSON error occurs.
 */
package com.bilibili.bbq.account;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.common.JsonParseHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.lib.account.model.CookieInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class AccountCookieStorage {
    /**
     * Cached once per process by checkProcessState; it stays null while the process name cannot be
     * found, so the lookup is retried on the next write.
     */
    private static Boolean isMainProcess;
    private String fileName;

    public AccountCookieStorage(String fileName) {
        this.fileName = fileName;
    }


    public CookieInfo readAccount(Context context) {
        File cookieFile = getCookieFile(context);
        if (cookieFile.exists()) {
            RandomAccessFile raf = null;
            FileLock lock = null;
            try {
                // Opened "rw" even for reading, because FileChannel.lock() takes an exclusive
                // lock, and that needs a channel open for writing.
                raf = new RandomAccessFile(cookieFile, "rw");
                FileChannel channel = raf.getChannel();
                lock = channel.lock();
                // Maps the whole current length, which is read while the lock is held, so a
                // concurrent save cannot change the size between mapping and copying.
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
                byte[] bytes = new byte[(int) raf.length()];
                map.get(bytes);
                // Reverses encodeAccount; the flag must match the one used there. Malformed Base64
                // throws IllegalArgumentException, which the catch below logs.
                byte[] decodeBytes = Base64.decode(bytes, Base64.NO_WRAP);
                String accountJson = new String(decodeBytes, "UTF-8");
                // A file truncated by clearAccount has length 0, so it decodes to "" and lands in
                // the null branch without logging a warning.
                if (!TextUtils.isEmpty(accountJson)) {
                    return JsonParseHelper.parse(accountJson, CookieInfo.class, true);
                } else {
                    return null;
                }
            } catch (IOException | IllegalArgumentException | JSONException e) {
                Log.w("AccountCookieStorage", "error occurred on read account cookie", e);
            } finally {
                // The lock is released before the file is closed; closing the channel would also
                // drop the lock, but this releases it explicitly.
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
        // Reached when the file does not exist or an I/O or decoding error was logged above.
        Log.w("AccountCookieStorage", "can not read account cookie");
        return null;
    }

    /**
     * Truncates the file instead of deleting it, so the path stays in place; if the file is
     * missing, "rw" mode creates it empty.
     */
    public void clearAccount(Context context) {
        checkProcessState(context);

        FileLock lock = null;
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(getCookieFile(context), "rw");
            FileChannel channel = accessFile.getChannel();
            lock = channel.lock();
            channel.truncate(0);
        } catch (IOException e) {
            Log.w("AccountCookieStorage", "error occurred on clear account cookie ", e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public void saveAccount(CookieInfo account, Context context) {
        // A null account leaves the stored file untouched; it does not clear it.
        if (account == null) {
            Log.w("AccountCookieStorage", "store a null account cookie");
            return;
        }
        // Encoding happens before the lock is taken, so the lock is held only for the file work.
        String accountStr = encodeAccount(account);

        checkProcessState(context);

        FileLock lock = null;
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(getCookieFile(context), "rw");
            FileChannel channel = accessFile.getChannel();
            lock = channel.lock();
            // Truncating first matters when the new payload is shorter. For example, writing 40
            // bytes over an old 60-byte file would otherwise leave 20 stale bytes that would break
            // Base64 decoding.
            channel.truncate(0);
            byte[] bytes = accountStr.getBytes("UTF-8");
            // Writes the bytes through a mapping of exactly their length, starting at offset 0.
            channel.map(FileChannel.MapMode.READ_WRITE, 0, bytes.length).put(bytes);
        } catch (IOException e) {
            Log.w("AccountCookieStorage", "error occurred on storing account cookie ", e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private void checkProcessState(Context context) {
        if (isMainProcess == null) {
            String processName = getProcessName(context);
            if (!TextUtils.isEmpty(processName)) {
                // Android names secondary processes with a ":" suffix. For example, "pkg:remote"
                // gives false and plain "pkg" gives true.
                isMainProcess = processName.indexOf(':') == -1;
            }
        }
        if (isMainProcess != null && !isMainProcess) {
            Log.e("AccountCookieStorage", "writing account cookie file in not main process!!!");
        }
    }

    private String encodeAccount(CookieInfo account) {
        String accountStr = null;
        if (account != null) {
            // NO_WRAP keeps the Base64 output on a single line with no newline characters.
            accountStr = Base64.encodeToString(JSON.toJSONBytes(account), Base64.NO_WRAP);
        }
        return accountStr;
    }

    /**
     * Public so callers can locate the same file this class locks and rewrites.
     */
    public File getCookieFile(Context context) {
        return new File(context.getFilesDir(), fileName);
    }

    /**
     * Returns "" when no running process matches this pid, which leaves isMainProcess unset, and
     * null when both lookups fail.
     */
    private String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            String processName = "";
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Any exception in this lookup, including a null process list, falls through to
            // reading /proc/<pid>/cmdline instead.
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                }
            }
            return processName;
        } catch (Exception e) {
            try {
                File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
                BufferedReader reader = new BufferedReader(new FileReader(file));
                // cmdline separates its fields with NUL characters; trim() strips those at both
                // ends because they are below U+0020.
                String processName = reader.readLine().trim();
                reader.close();
                return processName;
            } catch (Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

}
