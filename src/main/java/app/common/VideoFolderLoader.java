/*
 * Queries the device's external video store through a LoaderManager and groups the usable videos
 * into folders for a picker. The constructor registers this object as the loader's callbacks;
 * onCreateLoader builds the query and onLoadFinished passes the cursor to buildFolders.
 * buildFolders drops rows that fail a series of file, duration, extension and size checks, makes a
 * video item for each remaining row and groups it by parent directory. The folders are sorted by
 * name, a combined folder goes first, and the list goes to the callback on the main thread.
 */
package app.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bilibili.bbq.editor.mediapicker.bean.ImageFolder;
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import bolts.Task;

@TargetApi(16)
public class VideoFolderLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Column order matters: buildFolders reads by index, with 1 the path, 6 the time added used
     * for sorting and 7 the duration in milliseconds.
     */
    private final String[] projection = new String[]{
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION
    };
    private final ArrayList<ImageFolder> folders = new ArrayList<>();
    private Context context;
    final LoaderManager loaderManager;
    final int loaderId;
    /**
     * Matched against the end of the lowercased path, so /DCIM/a.MP4 passes through mp4.
     */
    final String[] videoSuffixes = new String[]{"mp4", "flv", "avi", "wmv", "mov", "webm", "mpeg4", "ts", "mpg", "rm", "rmvb", "mkv"};
    private final FolderLoadCallback callback;
    final MediaMetadataRetriever retriever;

    /**
     * A null path loads every video and a non-null path limits the query to paths containing it;
     * ids 0 and 1 tell the two queries apart in the LoaderManager.
     */
    public VideoFolderLoader(FragmentActivity context, String path, FolderLoadCallback callback) {
        this.context = context;
        this.callback = callback;
        loaderManager = LoaderManager.getInstance(context);
        if (path == null) {
            loaderId = 0;
            loaderManager.initLoader(loaderId, null, this);
        } else {
            loaderId = 1;
            Bundle args = new Bundle();
            args.putString("path", path);
            loaderManager.initLoader(loaderId, args, this);
        }
        retriever = new MediaMetadataRetriever();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 builds the unfiltered query here, id 1 builds the path-filtered one in the return,
        // and any other id leaves the result null.
        Loader loader = null;
        if (id == 0) {
            loader = new CursorLoader(
                    context,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    projection[6] + " DESC");
        }
        return id == 1
                ? new CursorLoader(
                context,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                projection[1] + " like ?",
                new String[]{"%" + args.getString("path") + "%"},
                projection[6] + " DESC")
                : loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (context == null) {
            return;
        }
        buildFolders(loader, data);
    }

    private void buildFolders(Loader<Cursor> loader, Cursor data) {
        // Cleared first because a CursorLoader delivers new data again when the store changes, and
        // the list must be rebuilt rather than added to.
        folders.clear();

        ArrayList<ImageItem> items = new ArrayList<>();
        if (data != null) {
            if (data.moveToFirst()) {
                do {
                    if (context == null) {
                        return;
                    }
                    String displayName = data.getString(data.getColumnIndexOrThrow(projection[0]));
                    String path = data.getString(data.getColumnIndexOrThrow(projection[1]));
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    File file = new File(path);
                    // A row is skipped when its file is missing or empty on disk, or when it has a
                    // gif extension in all lower or all upper case.
                    if (!file.exists() || file.length() == 0 || path.endsWith(".gif") || path.endsWith(".GIF")) {
                        continue;
                    }
                    long size = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                    int width = data.getInt(data.getColumnIndexOrThrow(projection[3]));
                    int height = data.getInt(data.getColumnIndexOrThrow(projection[4]));
                    String mimeType = data.getString(data.getColumnIndexOrThrow(projection[5]));
                    long addTime = data.getLong(data.getColumnIndexOrThrow(projection[6]));
                    long duration = data.getLong(data.getColumnIndexOrThrow(projection[7]));
                    // Clips under one second are dropped; for example a 900 ms clip is skipped,
                    // while a 1000 ms clip goes on to the extension check.
                    if (duration < 1000) {
                        continue;
                    }
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    String pathLowerCase = path.toLowerCase(Locale.getDefault());
                    boolean contain = false;
                    for (String videoSuffix : videoSuffixes) {
                        if (pathLowerCase.endsWith(videoSuffix)) {
                            contain = true;
                            break;
                        }
                    }
                    // After the extension check, size is compared with 4294967296 bytes: a
                    // 5000000000-byte file is skipped, while one of exactly 4294967296 bytes is
                    // kept.
                    if (!contain) {
                        continue;
                    }
                    //文件大小超过4G的视频不支持
                    if (size > 4294967296L) {
                        continue;
                    }
                    // Each item built here is a video with haveProblem cleared and no uri set,
                    // unlike image items; it joins both the combined list and its folder.
                    ImageItem item = new ImageItem();
                    item.isVideo = true;
                    item.name = displayName;
                    item.path = path;
                    item.size = size;
                    item.width = width;
                    item.height = height;
                    item.mimeType = mimeType;
                    item.addTime = addTime;
                    item.duration = duration;
                    item.haveProblem = false;
                    items.add(item);

                    File imageFile = new File(path);
                    File imageParentFile = imageFile.getParentFile();
                    ImageFolder imageFolder = new ImageFolder();
                    imageFolder.name = imageParentFile.getName();
                    imageFolder.path = imageParentFile.getAbsolutePath();

                    // Folder matching relies on ImageFolder's equality, and the first video seen
                    // for a folder becomes its cover, which, given the query order, is its most
                    // recently added one.
                    if (!folders.contains(imageFolder)) {
                        ArrayList<ImageItem> itemList = new ArrayList<>();
                        itemList.add(item);
                        imageFolder.cover = item;
                        imageFolder.images = itemList;
                        folders.add(imageFolder);
                    } else {
                        folders.get(folders.indexOf(imageFolder)).images.add(item);
                    }

                } while (data.moveToNext());
            }

            //排序folders
            Collections.sort(folders, (o1, o2) -> o1.name.compareTo(o2.name));
            // Added only when at least one row passed every filter; inserting at index 0 after the
            // name sort keeps it first, and its cover is the newest video overall.
            if (data.getCount() > 0 && items.size() > 0) {
                ImageFolder allImagesFolder = new ImageFolder();
                allImagesFolder.name = "所有图片";
                allImagesFolder.isAllDic = true;
                allImagesFolder.path = "/";
                allImagesFolder.cover = items.get(0);
                allImagesFolder.images = items;
                folders.add(0, allImagesFolder);
            }
        }

        // Posted to the main thread, where the callback gets this loader's own list, which the
        // next load clears and refills.
        if (callback != null) {
            Task.call(this::deliverFolders, Task.UI_THREAD_EXECUTOR);
        }
    }

    private Object deliverFolders() throws Exception {
        if (context == null) {
            return null;
        }
        callback.onFoldersLoaded(folders);
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only logs the reset; the built folders and items keep no reference to the cursor.
        Log.d("VideoDataLoader", "reset");
    }
}
