/*
 * Wraps an IjkMediaPlayer as a Codec. create resolves the MediaResolver into a MediaSource, then
 * builds and configures the native player and hands it to the adapter through setPlayer. open
 * resolves the source again and feeds the URL in, either as a generated ffconcat playlist of
 * segments or as a plain or rewritten URI. Disk caching is set up per player, and its paths are
 * written back into PlaybackOptions. reset moves the current cache file into a video_bak folder,
 * and a posted task then deletes that folder's contents. The cache root, the one-time sweep flag
 * and its lock are static, so every instance in the process shares them.
 */
package app.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evsavo.player.core.codec.base.Codec;
import com.evsavo.player.core.exception.CreateException;
import com.evsavo.player.core.exception.InitException;
import com.evsavo.player.core.exception.LException;
import com.evsavo.player.core.utils.HandlerUtils;

import java.io.File;
import java.io.IOException;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Codec backed by IjkMediaPlayer. It builds the player with decoder, protocol and disk-cache
 * options, and on stop or reset it moves the cache file into a video_bak folder that is then
 * emptied.
 */
public class IjkPlayerWrap extends IjkPlayerAdapter implements Codec {

    /**
     * Starts at 1 and is set to 0 by the first cleanCacheDir call, under LOCK. The stale-file
     * sweep of the cache directory therefore runs once per process, not once per player.
     */
    private static int cleanedUp = 1;
    /**
     * Shared by all instances. It stays null while the ijkvideo directory cannot be created, so
     * getCacheRoot tries again for the next player.
     */
    private static String ijkCacheRoot = null;
    private String cacheFilePath;
    private String cacheMapPath;
    private File backupDir;
    /**
     * Bytes handed to the player as cache_max_capacity. hasEnoughSpace sets it just before
     * setCacheFile passes it, and it stays 0 when space is short.
     */
    private long cacheMaxCapacity = 0;
    private static final Object LOCK = new Object();
    PlaybackOptions options;
    MediaResolver source;
    MediaSource mediaInfo;
    String dataSource;
    Context context;

    public IjkPlayerWrap() {
        super(null);
    }

    /**
     * Every failure here becomes CreateException 1100, including a first argument that is not
     * MediaResolver.
     */
    public Codec create(Context context, PlaybackOptions options, Object... source) throws CreateException {
        try {
            if ((source.length > 0) && (source[0] instanceof MediaResolver)) {
                this.options = options;
                this.context = context;
                this.source = (MediaResolver) source[0];
                mediaInfo = (MediaSource) this.source.resolve(this.options);
                // createIjkPlayer resolves the source a second time and writes the cache paths
                // back into options, so create changes options as a side effect.
                setPlayer(createIjkPlayer(context, options, source));
                return this;
            }
            throw new NullPointerException("creating ijk player , args is null");
        } catch (Exception e) {
            throw new CreateException(1100, "create ijk error");
        }
    }

    @Override
    public void open(MediaResolver source, PlaybackOptions options) throws LException {
        try {
            this.source = source;
            // Resolves again with the options passed here, which need not be the ones given to
            // create. When this yields null, nothing is set or prepared and no error is raised.
            mediaInfo = (MediaSource) this.source.resolve(options);
            if (mediaInfo != null) {
                dataSource = mediaInfo.getUrl();
                // Only URLs starting with "http" go through the overriding setDataSource(Context,
                // Uri), where the concat playlist and URL rewriting happen. That path uses the
                // context saved by create, so open must follow create. Any failure here becomes
                // InitException 2000.
                if (dataSource.startsWith("http")) {
                    Uri uri = Uri.parse(dataSource);
                    setDataSource(context, uri);
                    prepareAsync();
                } else {
                    setDataSource(dataSource);
                    prepareAsync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new InitException(2000, "setDataSource or prepareAsync error");
        }
    }

    @Override
    public String getCodecName() {
        // Returns the URL from the last open, not a decoder name. It is null until open has
        // resolved a source.
        return dataSource;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        String urlString = uri.toString();
        BLog.i("IjkPlayer", "setDataSourceBase64 urlString:" + urlString);
        if (isConcatSource(urlString, mediaInfo)) {
            // build an ffconcat playlist out of the segments
            StringBuilder sb = new StringBuilder("ffconcat version 1.0\n");
            int index = 0;
            // Each segment becomes a "file ijksegment:N" entry, with N counting from 0 in list
            // order. The ijksegment protocol is on the whitelist set in createIjkPlayer.
            for (Segment segment : mediaInfo.segments) {
                sb.append("file ijksegment:").append(index).append("\n");
                // Decimals are printed only when the remainder is non-zero. size / 1000 gives the
                // integer part, and adding 1000 to the remainder and then dropping the first digit
                // zero-pads it to three places. So 12345 gives "duration 12.345", 5007 gives
                // "5.007" and 3000 gives "3".
                sb.append("duration ").append(segment.size / 1000L).append(segment.size % 1000L == 0 ? "" : "." + String.valueOf(1000L + segment.size % 1000L).substring(1)).append("\n");
                index++;
            }
            setDataSourceBase64(sb.toString());
        } else {
            // A non-concat URI may be replaced by the source's own rewriteUrl result before it
            // reaches the base player.
            if (source instanceof UrlRewriter) {
                uri = Uri.parse(((UrlRewriter) source).rewriteUrl(urlString));
            }
            super.setDataSource(context, uri);
        }
    }

    @Override
    public void stop() {
        // Stopping releases like reset, so the cache file is also moved aside.
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        // The cache file is moved only after super.reset has returned.
        backupCacheFile();
        BLog.i("IjkPlayer", "release ijk player");
    }

    private void backupCacheFile() {

        if (TextUtils.isEmpty(cacheFilePath)) {
            return;
        }

        if (!TextUtils.isEmpty(cacheMapPath)) {
            File cacheMap = new File(cacheMapPath);
            if (cacheMap.exists()) {
                cacheMap.delete();
            }
        }

        File cacheFile = new File(cacheFilePath);
        if (cacheFile.exists() && cacheFile.isFile()) {
            // The backup folder sits next to the cache file. backupDir keeps the most recent
            // folder, which is the one cleanBackupTask empties.
            String bckPath = cacheFile.getParent() + "/video_bak";
            backupDir = new File(bckPath);
            if (!backupDir.exists()) {
                backupDir.mkdir();
            }
            if (backupDir.exists()) {
                String backupName = bckPath +
                        "/video_bak." +
                        SystemClock.elapsedRealtime();
                File bakFile = new File(backupName);
                cacheFile.renameTo(bakFile);
                // Deletion happens when the handler runs the task, not inside reset. The cache
                // path is vacated at once by the rename, but the data is removed later. The task
                // is posted whether or not the rename succeeded.
                HandlerUtils.getHandler(3).post(cleanBackupTask);
            }
        }
    }

    /**
     * Deletes every entry in backupDir as it stands when the task runs, including backups from
     * earlier resets. run is synchronized on this Runnable, so overlapping posts from one wrapper
     * run one at a time.
     */
    private Runnable cleanBackupTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (backupDir != null && backupDir.exists() && backupDir.isDirectory()) {
                String array[] = backupDir.list();
                if (array == null) {
                    return;
                }
                for (int i = 0; i < array.length; i++) {
                    new File(backupDir + "/" + array[i]).delete();
                }
            }
        }
    };

    /**
     * An empty URL counts as concat whenever the resolved source has segments. A non-empty URL
     * counts only when it contains one of the three scheme markers, anywhere in the string.
     */
    private boolean isConcatSource(String dataSource, MediaSource source) {

        if (TextUtils.isEmpty(dataSource)) {
            return source != null && source.segments != null && !source.segments.isEmpty();
        } else {
            return dataSource.contains("vsl://") || dataSource.contains("down://") || dataSource.contains("vsindex://");
        }

    }

    /**
     * Returns null when the first argument is not MediaResolver. create checks this before calling.
     */
    private IjkMediaPlayer createIjkPlayer(Context context, PlaybackOptions options, Object... source) {
        BLog.i("IjkPlayer", "Create IjkPlayer");
        if (source.length > 0 && source[0] instanceof MediaResolver) {
            MediaResolver videoSource = (MediaResolver) source[0];
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer(AppLibLoader.getInstance(context), context);
            CodecSelector codecSelector = new CodecSelector(context);
            // With start-on-prepared set to 0, playback does not begin by itself when preparation
            // finishes.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "use-extradata", 0L);
            MediaSource mediaSource = (MediaSource) videoSource.resolve(options);
            boolean isHevc = mediaSource.priority == 12;
            if (isHevc) {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1L);
            }
            // global options
            PlayerOptions.configure(ijkMediaPlayer, videoSource, options);
            String videoMime = null;
            // The default case falls through to case 7, so every priority other than 12 is treated
            // as AVC, and videoMime is never empty here.
            switch (mediaSource.priority) {
                case 12:
                    videoMime = "video/hevc";
                    break;
                default:
                case 7:
                    videoMime = "video/avc";
                    break;
            }
            if (!TextUtils.isEmpty(videoMime)) {
                // A decoder is pinned, with async init, only when CodecSelector returns a name for
                // the MIME type. Otherwise these three options stay unset.
                String decoder = codecSelector.findDecoderName(videoMime);
                if (!TextUtils.isEmpty(decoder)) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "async-init-decoder", 1L);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-mime-type", videoMime);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-default-name", decoder);
                }
            }

            ijkMediaPlayer.setOnMediaCodecSelectListener(codecSelector);

            // ijksegment must stay on this list, or the entries of the ffconcat playlist built in
            // setDataSource cannot be opened.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "" +
                    "ijkio,async,cache,crypto,file,http,https,ijkhttphook,ijkfilehook, ijkinject,ijklivehook,ijklongurl," +
                    "ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-tcp-hook", "ijktcphook");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", "0");
            ijkMediaPlayer.setLogEnabled(true);
            configureCache(ijkMediaPlayer, context, options);
            return ijkMediaPlayer;
        } else {
            BLog.e("IjkPlayer", "Null video params");
        }

        return null;
    }

    private void configureCache(IjkMediaPlayer mediaPlayer, Context context, PlaybackOptions options) {
        // One elapsedRealtime value names both the cache file and its map, so the pair shares a
        // suffix, for example video_cache.12345 and video_cache_map.12345.
        long id = SystemClock.elapsedRealtime();
        String cacheRoot = getCacheRoot(context);
        if (options.loop) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "parse_cache_map", 1L);
        }
        // options.headers and options.cookie serve here as the cache file path and the cache map
        // path. Empty headers means a fresh cache file under the cache root, or caching switched
        // off when no root could be made. Non-empty headers are reused as the cache file path
        // exactly as given.
        if (TextUtils.isEmpty(options.headers)) {
            if (!TextUtils.isEmpty(cacheRoot)) {
                setCacheFile(mediaPlayer, cacheRoot + "/video_cache." + id);
                if (!TextUtils.isEmpty(options.cookie)) {
                    cacheMapPath = options.cookie;
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", cacheMapPath);
                } else {
                    if (!TextUtils.isEmpty(cacheRoot)) {
                        cacheMapPath = cacheRoot + "/video_cache_map." + id;
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", cacheMapPath);
                    }
                }
            } else {
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_close", 1L);
            }
        } else {
            setCacheFile(mediaPlayer, options.headers);
            if (!TextUtils.isEmpty(options.cookie)) {
                cacheMapPath = options.cookie;
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", cacheMapPath);
            } else {
                if (!TextUtils.isEmpty(cacheRoot)) {
                    cacheMapPath = cacheRoot + "/video_cache_map." + id;
                }
            }
        }
        // Written back, so a second player built from the same PlaybackOptions takes the
        // explicit-path branch with these paths.
        options.cookie = cacheMapPath;
        options.headers = cacheFilePath;
    }

    private String getCacheRoot(Context context) {
        // Only calls made while no root is cached touch the filesystem; later calls return the
        // static path. A plain file sitting at the path is deleted and replaced by a directory. If
        // mkdir fails, null is returned and the next call tries again.
        if (TextUtils.isEmpty(ijkCacheRoot)) {
            String cacheRoot = context.getCacheDir().getAbsolutePath() + "/ijkvideo";
            File dir = new File(cacheRoot);
            if (!dir.exists()) {
                if (dir.mkdir()) {
                    ijkCacheRoot = cacheRoot;
                }
            } else {
                if (dir.isFile()) {
                    dir.delete();
                    if (dir.mkdir()) {
                        ijkCacheRoot = cacheRoot;
                    }
                } else {
                    ijkCacheRoot = cacheRoot;
                }
            }
        }
        return ijkCacheRoot;
    }

    private void setCacheFile(IjkMediaPlayer mediaPlayer, String cacheFile) {
        this.cacheFilePath = cacheFile;
        if (!TextUtils.isEmpty(cacheFilePath)) {
            String cacheDir = new File(cacheFilePath).getParent();
            if (!TextUtils.isEmpty(cacheDir)) {
                cleanCacheDir(cacheDir);
                if (hasEnoughSpace(cacheDir)) {
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_close", 0L);
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", cacheFilePath);
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_max_capacity", cacheMaxCapacity);
                    return;
                }
            }
        }
        // Reached when the path or its parent is empty, or when space is short. Caching is then
        // switched off for this player, although cacheFilePath stays recorded.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_close", 1L);
    }

    private boolean hasEnoughSpace(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            StatFs sf;
            try {
                sf = new StatFs(dir);
            } catch (RuntimeException e) {
                return false;
            }
            long blockSize, availableBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = sf.getBlockSizeLong();
                availableBlocks = sf.getAvailableBlocksLong();
            } else {
                blockSize = sf.getBlockSize();
                availableBlocks = sf.getAvailableBlocks();
            }
            // use at most half of the free space, capped at 512 MB, and only if more than 100 MB
            long capacity = blockSize * availableBlocks / 2;
            if (capacity > 100 * 1024 * 1024) {
                if (capacity > 512 * 1024 * 1024) {
                    cacheMaxCapacity = 512 * 1024 * 1024;
                } else {
                    cacheMaxCapacity = capacity;
                }
                return true;
            }
        }
        return false;
    }

    private void cleanCacheDir(String dir) {
        synchronized (LOCK) {
            // The flag is checked and cleared under the static LOCK, so two players cannot both
            // sweep. Every later call finds 0 and does nothing.
            if (cleanedUp > 0) {
                File file = new File(dir);
                if (file.exists() && file.isDirectory()) {
                    String array[] = file.list();
                    for (int i = 0; i < array.length; i++) {
                        String path = dir + "/" + array[i];
                        if (path.equals(cacheFilePath)) {
                            continue;
                        }
                        File bakFile = new File(path);
                        if (bakFile.isFile()) {
                            bakFile.delete();
                        }
                    }
                }
                cleanedUp = 0;
            }
        }
    }
}
