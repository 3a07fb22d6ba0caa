/*
 * Keeps one shared PickerConfig and reads images from the external media store in two ways:
 * loadImages returns one page of an album's images plus the album's full image count, and
 * loadAlbums groups every image by its bucket. Both do the cursor work on a Bolts background
 * thread and hand the result to the listener on the UI executor. The config must be set before a
 * load for its gif choice to apply; without it only JPEG and PNG are read.
 */
package app.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bolts.Task;

/**
 * The media picker's config, and its reading of the images and albums of the media store: on a
 * background thread, answered on the main thread, newest first, PAGE_SIZE images a page.
 */
public final class BoxingManager {
    /**
     * Rows per page: page 0 covers cursor rows 0 to 999, page 1 rows 1000 to 1999.
     */
    public static final int PAGE_SIZE = 1000;
    private static final BoxingManager INSTANCE = new BoxingManager();
    /**
     * Column order is relied on by index: readImage reads 0 to 3, 6 and 7, and loadAlbums reads
     * the bucket id at 4 and its display name at 5.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};

    private PickerConfig config;

    public static BoxingManager getInstance() {
        return INSTANCE;
    }

    public PickerConfig getConfig() {
        return config;
    }

    public void setConfig(PickerConfig config) {
        this.config = config;
    }

    /** One page of the images of an album (all images when albumId is empty). */
    public void loadImages(final ContentResolver resolver, final int page, final String albumId,
                           final PageLoadListener<ImageMedia> listener) {
        // A one-element array lets the background lambda hand the cursor's row count to the UI
        // callback; it counts every matching row, skipped ones included.
        final int[] total = new int[1];
        Task.callInBackground(() -> {
            List<ImageMedia> images = new ArrayList<>();
            Cursor cursor = query(resolver, albumId);
            if (cursor != null) {
                total[0] = cursor.getCount();
                // A page past the last row fails this move and yields an empty list; the do-while
                // stops once the position reaches the next page's first row, so skipped paths
                // still use up page slots.
                if (cursor.moveToPosition(page * PAGE_SIZE)) {
                    do {
                        ImageMedia image = readImage(cursor);
                        if (!listener.shouldSkip(image.getPath())) {
                            images.add(image);
                        }
                    } while (cursor.moveToNext() && cursor.getPosition() < (page + 1) * PAGE_SIZE);
                }
                cursor.close();
            }
            return images;
        }).continueWith(task -> {
            listener.onPageLoaded(task.getResult(), total[0]);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** The albums that hold images, after a first one of all images named allName. */
    public void loadAlbums(final ContentResolver resolver, final String allName,
                           final PageLoadListener<AlbumEntity> listener) {
        Task.callInBackground(() -> {
            Map<String, AlbumEntity> albums = new LinkedHashMap<>();
            AlbumEntity all = new AlbumEntity("", allName);
            all.isSelected = true;
            albums.put("", all);
            Cursor cursor = query(resolver, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageMedia image = readImage(cursor);
                    String bucket = cursor.getString(4);
                    AlbumEntity album = albums.get(bucket);
                    if (album == null) {
                        album = new AlbumEntity(bucket, cursor.getString(5));
                        albums.put(bucket, album);
                    }
                    // Every image counts towards both the all-images entry and its own bucket;
                    // since rows come newest first, the first image seen becomes each album's
                    // single cover.
                    for (AlbumEntity each : new AlbumEntity[]{all, album}) {
                        each.count++;
                        if (each.imageMedias.isEmpty()) {
                            each.imageMedias.add(image);
                        }
                    }
                }
                cursor.close();
            }
            // With no images the list is empty rather than holding a lone all-images entry;
            // otherwise insertion order keeps that entry first.
            return all.count == 0 ? new ArrayList<AlbumEntity>() : new ArrayList<>(albums.values());
        }).continueWith(task -> {
            listener.onPageLoaded(task.getResult(), task.getResult().size());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Cursor query(ContentResolver resolver, String albumId) {
        boolean gif = config != null && config.isNeedGif();
        // Two placeholders for JPEG and PNG, a third when GIFs are wanted, matching the args added
        // below.
        StringBuilder selection = new StringBuilder(MediaStore.Images.Media.MIME_TYPE + " in (?, ?" + (gif ? ", ?)" : ")"));
        List<String> args = new ArrayList<>();
        args.add("image/jpeg");
        args.add("image/png");
        if (gif) {
            args.add("image/gif");
        }
        // A null or empty album id drops the bucket filter, so every matching image is read.
        if (!TextUtils.isEmpty(albumId)) {
            selection.append(" and ").append(MediaStore.Images.Media.BUCKET_ID).append(" = ?");
            args.add(albumId);
        }
        return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, selection.toString(),
                args.toArray(new String[0]), MediaStore.Images.Media.DATE_MODIFIED + " desc");
    }

    private static ImageMedia readImage(Cursor cursor) {
        ImageMedia image = new ImageMedia(cursor.getString(0), cursor.getString(1));
        image.setSize(cursor.getLong(2));
        image.setMimeType(cursor.getString(3));
        image.setSize(cursor.getInt(6), cursor.getInt(7));
        return image;
    }
}
