/*
 * Queries the device's external image store through a LoaderManager and groups the results into
 * folders for a picker. The constructor registers this object as the loader's callbacks, so the
 * manager calls onCreateLoader and then onLoadFinished, which runs buildFolders. buildFolders
 * keeps rows whose path ends in a known suffix, turns each into an item, groups items by parent
 * directory, sorts the groups by name and puts a combined folder first. The list held in the
 * folders field then goes to the callback on the main thread.
 */
package app.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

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
public class ImageFolderLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private final Context context;
    private final LoaderManager loaderManager;
    private final int loaderId;
    /**
     * Column order matters: the other methods read columns by index, with index 1 the file path
     * and index 6 the time added used for sorting.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED
    };
    private final ArrayList<ImageFolder> folders = new ArrayList<>();
    private final String[] imageSuffixes = ImageSuffixes.IMAGE;
    private final FolderLoadCallback callback;

    /**
     * A null path loads every image, and a non-null path limits the query to files whose path
     * contains it. The two ids keep the two queries apart in the activity's LoaderManager, and
     * initLoader starts or reuses the loader for that id.
     */
    public ImageFolderLoader(FragmentActivity context, String path, FolderLoadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.loaderManager = LoaderManager.getInstance(context);
        if (path == null) {
            loaderId = 11;
            loaderManager.initLoader(loaderId, null, this);
        } else {
            loaderId = 12;
            Bundle args = new Bundle();
            args.putString("path", path);
            loaderManager.initLoader(loaderId, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both queries sort newest first. For example, a path of Camera becomes the selection
        // argument %Camera%, matching any path that contains Camera; an id other than 11 or 12
        // yields null.
        return id == 11
                ? new CursorLoader(
                context,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                projection[6] + " DESC")
                : id == 12
                ? new CursorLoader(
                context,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                projection[1] + " like ?",
                new String[]{"%" + args.getString("path") + "%"},
                projection[6] + " DESC")
                : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Task.call(() -> {
            if (context == null) {
                return null;
            }
            buildFolders(loader, data);
            return null;
        });
    }

    private void buildFolders(Loader<Cursor> loader, Cursor data) {
        // Cleared first because a CursorLoader delivers fresh data again when the store changes,
        // and the list must be rebuilt rather than added to.
        folders.clear();

        ArrayList<ImageItem> tempItems = new ArrayList<>();

        if (data != null) {
            if (data.moveToFirst()) {
                do {
                    if (context == null) {
                        return;
                    }
                    String path = data.getString(data.getColumnIndexOrThrow(projection[1]));
                    // Rows with no path are skipped, and the lowercase copy makes the suffix match
                    // ignore case, so an upper-case extension still matches.
                    if (!TextUtils.isEmpty(path)) {
                        String pathLowerCase = path.toLowerCase(Locale.getDefault());
                        boolean contain = false;
                        for (String imageSuffix : imageSuffixes) {
                            if (pathLowerCase.endsWith(imageSuffix)) {
                                contain = true;
                                break;
                            }
                        }
                        if (contain) {
                            // Every accepted item goes into tempItems as well as its folder, so
                            // the combined folder holds them all in cursor order, newest first.
                            ImageItem item = cursorToItem(data);
                            tempItems.add(item);

                            File imageFile = new File(path);
                            File imageParentFile = imageFile.getParentFile();
                            ImageFolder imageFolder = new ImageFolder();
                            imageFolder.name = imageParentFile.getName();
                            imageFolder.path = imageParentFile.getAbsolutePath();

                            // Matching relies on ImageFolder's equality; the first item seen for a
                            // new folder becomes its cover, which, given the query order, is its
                            // most recently added image.
                            if (!folders.contains(imageFolder)) {
                                ArrayList<ImageItem> itemList = new ArrayList<>();
                                itemList.add(item);
                                imageFolder.cover = item;
                                imageFolder.images = itemList;
                                folders.add(imageFolder);
                            } else {
                                folders.get(folders.indexOf(imageFolder)).images.add(item);
                            }
                        }
                    }
                } while (data.moveToNext());

            }

            //排序folders
            Collections.sort(folders, (o1, o2) -> o1.name.compareTo(o2.name));
            // The name sort uses String.compareTo, so Zeta comes before alpha. The combined folder
            // is added only when at least one row passed the filters, and it goes in at index 0
            // after the sort so it stays first, with the newest image overall as its cover.
            if (data.getCount() > 0 && tempItems.size() > 0) {
                ImageFolder allImagesFolder = new ImageFolder();
                allImagesFolder.name = "所有图片";
                allImagesFolder.isAllDic = true;
                allImagesFolder.path = "/";
                allImagesFolder.cover = tempItems.get(0);
                allImagesFolder.images = tempItems;
                folders.add(0, allImagesFolder);
            }

        }

        // Delivery is posted to the main thread so the callback can touch views. The callback gets
        // the loader's own list, which the next load clears and refills.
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

    /**
     * Reads the current cursor row into an image item and builds a file URI string from its path;
     * the cursor must already be on a valid row.
     */
    private ImageItem cursorToItem(Cursor data) {
        ImageItem item = new ImageItem();
        item.isVideo = false;
        item.name = data.getString(data.getColumnIndexOrThrow(projection[0]));
        item.path = data.getString(data.getColumnIndexOrThrow(projection[1]));
        item.size = data.getLong(data.getColumnIndexOrThrow(projection[2]));
        item.width = data.getInt(data.getColumnIndexOrThrow(projection[3]));
        item.height = data.getInt(data.getColumnIndexOrThrow(projection[4]));
        item.mimeType = data.getString(data.getColumnIndexOrThrow(projection[5]));
        item.addTime = data.getLong(data.getColumnIndexOrThrow(projection[6]));
        item.uri = Uri.fromFile(new File(item.path)).toString();
        return item;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
