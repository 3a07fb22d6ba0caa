/*
 * Provides static helpers for a video editor. It creates a tree of cache directories under the
 * app's external (or internal) files area and extracts zip packages into them. It then scans those
 * directories to build maps of stickers, themes, effects, transitions, fonts and filters from the
 * files and JSON or XML configs it finds. The directory fields are shared state set by
 * initCacheDirs and read by the load methods through the getters, so initCacheDirs must run first
 * or most scans return an empty result. Theme parsing reads theme.json and resolves each section
 * against sibling folders, while filter loading merges a bundled asset JSON with filter folders
 * found on storage.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.editor.material.bean.ComposedItemBean;
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import com.bilibili.bbq.editor.material.bean.TemplateEffectBean;
import com.bilibili.bbq.editor.material.bean.TemplateFilterBean;
import com.bilibili.bbq.editor.material.bean.TemplateMusicBean;
import com.bilibili.bbq.editor.material.bean.TemplateStickerBean;
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean;
import com.bilibili.bbq.editor.material.bean.TemplateTransitionBean;
import com.bilibili.bbq.editor.utils.FilterListXml;
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionListItem;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterAssetInstaller;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterTypeChecker;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.PreviewItem;
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionSelectItem;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil;
import com.bilibili.bbq.editor.videoeditor.effect.bean.EffectListItem;
import com.bilibili.bbq.editor.videoeditor.filter.bean.EffectInfo;
import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListItem;
import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListTabItem;
import com.meicam.sdk.NvsColor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

/**
 * Holds only static members and static state, so every caller in the process sees the same
 * directory paths once they are set.
 */
public class EditorUtils {

    //美漫，漫画风
    private static int[] filterResIds = {
            R.drawable.filter_meiman,
            R.drawable.filter_manhuafeng
    };
    /**
     * Each directory field stays null until initCacheDirs or a lazy getter assigns it. After that
     * it holds an absolute path ending in "/", or "" where ensureDir or getExternalSubDir could
     * not create the folder.
     */
    private static String defaultDir;
    private static String recordCacheDir;      //录制缓存文件夹cache目录
    private static String recordVideoCacheDir;      //拍摄的视频缓存文件夹cache目录
    private static String transitionCacheDir;  //转场缓存文件夹cache目录
    private static String materDir;            //素材缓存文件夹
    private static String fxCacheDir;          //滤镜文件夹
    private static String effectCacheDir;      //视频特效
    private static String editorStickerCacheDir;      //动态贴纸
    private static String editorThemeCacheDir;        //动态主题
    private static String captureCacheDir;
    private static String sxCacheDir;
    private static String makeupCacheDir;
    private static String surgeryCacheDir;
    private static String lipDir;
    private static String faceDir;
    private static String noseDir;
    private static String browDir;
    private static String eyeDir;
    private static String eyeLinearDir;
    private static String eyeLashDir;
    private static String eyeBallDir;
    private static String effectStickerCacheDir;  //特效贴纸目录
    private static String musicCacheDir;  //配乐目录
    private static String themeTemplateDir; //主题模板目录
    private static String ftMaterialCacheDir;

    /**
     * Builds every cache directory below one base, preferring getExternalFilesDir("video_edit")
     * and falling back to the internal files dir. Each step uses mkdir, which creates only the
     * last path segment, so order matters: surgeryCache must exist before its lip, face, nose,
     * brow and eye subfolders are made. The hand-written blocks store the path even if mkdir
     * fails, while the ensureDir calls store "" on failure.
     */
    public static void initCacheDirs(Context appContext) {      //初始化sdcard目录
        File dataDir = appContext.getExternalFilesDir("video_edit");
        // getExternalFilesDir returns null when shared storage is unavailable; getFilesDir is the
        // internal fallback, so dataDir is non-null below.
        if (dataDir == null) {
            dataDir = appContext.getFilesDir();
        }

        // getAbsolutePath has no trailing separator, so each folder name is written with both
        // slashes, e.g. "/.../video_edit" + "/default/".
        String defaultPath = dataDir.getAbsolutePath() + "/default/";
        File defaultDirFile = new File(defaultPath);
        if (!defaultDirFile.exists()) {
            defaultDirFile.mkdir();
        }
        defaultDir = defaultPath;

        String recordVideoPath = dataDir.getAbsolutePath() + "/recordvideocache/";
        File recordVideoDirFile = new File(recordVideoPath);
        if (!recordVideoDirFile.exists()) {
            recordVideoDirFile.mkdir();
        }
        recordVideoCacheDir = recordVideoPath;

        String capRootPath = dataDir.getAbsolutePath() + "/capCache/";

        File capDirFile = new File(capRootPath);
        if (!capDirFile.exists()) {
            capDirFile.mkdir();
        }
        captureCacheDir = capRootPath;

        String sxRootPath = dataDir.getAbsolutePath() + "/sxCache/";
        File sxDirFile = new File(sxRootPath);

        if (!sxDirFile.exists()) {
            sxDirFile.mkdir();
        }
        sxCacheDir = sxRootPath;

        String makeupRootPath = dataDir.getAbsolutePath() + "/makeupCache/";

        File makeupDirFile = new File(makeupRootPath);
        if (!makeupDirFile.exists()) {
            makeupDirFile.mkdir();
        }
        makeupCacheDir = makeupRootPath;

        String surgeryRootPath = dataDir.getAbsolutePath() + "/surgeryCache/";
        File surgeryDirFile = new File(surgeryRootPath);
        if (!surgeryDirFile.exists()) {
            surgeryDirFile.mkdir();
        }
        surgeryCacheDir = surgeryRootPath;

        // surgeryCacheDir already ends with "/", so these paths join as ".../surgeryCache/lip/"
        // and so on, one level below it.
        String lipRootPath = surgeryCacheDir + "lip/";
        File lipDirFile = new File(lipRootPath);
        if (!lipDirFile.exists()) {
            lipDirFile.mkdir();
        }
        lipDir = lipRootPath;

        String faceRootPath = surgeryCacheDir + "face/";
        File faceDirFile = new File(faceRootPath);
        if (!faceDirFile.exists()) {
            faceDirFile.mkdir();
        }
        faceDir = faceRootPath;

        String noseRootPath = surgeryCacheDir + "nose/";
        File noseDirFile = new File(noseRootPath);
        if (!noseDirFile.exists()) {
            noseDirFile.mkdir();
        }
        noseDir = noseRootPath;

        String browRootPath = surgeryCacheDir + "brow/";
        File browDirFile = new File(browRootPath);
        if (!browDirFile.exists()) {
            browDirFile.mkdir();
        }
        browDir = browRootPath;

        String eyeRootPath = surgeryCacheDir + "eye/";
        File eyeDirFile = new File(eyeRootPath);
        if (!eyeDirFile.exists()) {
            eyeDirFile.mkdir();
        }
        eyeDir = eyeRootPath;

        String eyeLinearRootPath = surgeryCacheDir + "eye_linear/";
        File eyeLinearDirFile = new File(eyeLinearRootPath);
        if (!eyeLinearDirFile.exists()) {
            eyeLinearDirFile.mkdir();
        }
        eyeLinearDir = eyeLinearRootPath;

        String eyeLashRootPath = surgeryCacheDir + "eye_lash/";
        File eyeLashDirFile = new File(eyeLashRootPath);
        if (!eyeLashDirFile.exists()) {
            eyeLashDirFile.mkdir();
        }
        eyeLashDir = eyeLashRootPath;

        String eyeBallRootPath = surgeryCacheDir + "eye_ball/";
        File eyeBallDirFile = new File(eyeBallRootPath);
        if (!eyeBallDirFile.exists()) {
            eyeBallDirFile.mkdir();
        }
        eyeBallDir = eyeBallRootPath;

        String recordRootPath = dataDir.getAbsolutePath() + "/recordCache/";
        File recordDirFile = new File(recordRootPath);
        if (!recordDirFile.exists()) {
            recordDirFile.mkdir();
        }
        recordCacheDir = recordRootPath;

        String transitionRootPath = dataDir.getAbsolutePath() + "/transitionCache/";
        File transitionDirFile = new File(transitionRootPath);
        if (!transitionDirFile.exists()) {
            transitionDirFile.mkdir();
        }
        transitionCacheDir = transitionRootPath;

        String materRootPath = dataDir.getAbsolutePath() + "/mater/";
        File materDirFile = new File(materRootPath);
        if (!materDirFile.exists()) {
            materDirFile.mkdir();
        }
        materDir = materRootPath;

        // ensureDir adds no separator of its own, which is why each name carries both slashes here
        // as well.
        effectCacheDir = ensureDir(dataDir.getAbsolutePath(), "/effectCache/");
        fxCacheDir = ensureDir(dataDir.getAbsolutePath(), "/fxCache/");
        editorStickerCacheDir = ensureDir(dataDir.getAbsolutePath(), "/editorStickerCache/");
        editorThemeCacheDir = ensureDir(dataDir.getAbsolutePath(), "/editorThemeCache/");
        effectStickerCacheDir = ensureDir(dataDir.getAbsolutePath(), "/effectStickerCache/");
        musicCacheDir = ensureDir(dataDir.getAbsolutePath(), "/musicCache/");
        themeTemplateDir = ensureDir(dataDir.getAbsolutePath(), "/themeTemplate/");

        // Stored as written even if mkdir fails, like the other hand-written blocks above.
        String ftMaterialPath = dataDir.getAbsolutePath() + "/ftMaterialCache/";
        File ftMaterialDirFile = new File(ftMaterialPath);
        if (!ftMaterialDirFile.exists()) {
            ftMaterialDirFile.mkdir();
        }
        ftMaterialCacheDir = ftMaterialPath;
    }

    /**
     * Resolves the same base directory as initCacheDirs for the lazy getters and creates one
     * subfolder inside it. Returns "" if the base or the subfolder cannot be created. The caller
     * then caches that "" because it is not null, so no retry happens on later calls.
     */
    private static String getExternalSubDir(Context context, String dirName) {
        File dataDir = context.getExternalFilesDir("video_edit");
        if (dataDir == null) {
            dataDir = context.getFilesDir();
        }
        if (!dataDir.exists()) {
            if (dataDir.mkdir()) {
                return ensureDir(dataDir.getAbsolutePath(), dirName);
            } else {
                BLog.e("VideoUtil", "init parent download dir failed dirName: " + dirName);
            }
        } else {
            return ensureDir(dataDir.getAbsolutePath(), dirName);
        }
        return "";
    }

    /**
     * Joins parentDir and dirName exactly as given, creates only the last segment with mkdir when
     * missing, and returns the joined path, or "" when mkdir fails. An existing entry of that name
     * counts as success even if it is a plain file, since only exists() is checked.
     */
    private static String ensureDir(String parentDir, String dirName) {
        String ensureDirName = "";
        String cacheDir = parentDir + dirName;
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            if (dir.mkdir()) {
                ensureDirName = cacheDir;
            } else {
                BLog.e("VideoUtil", "initDownloadDir failed dirName: " + dirName);
            }
        } else {
            ensureDirName = cacheDir;
        }
        return ensureDirName;
    }

    /**
     * Returns the text after the last "/", e.g. "a/b/clip.mp4" gives "clip.mp4". With no slash,
     * lastIndexOf gives -1 and +1 makes it 0, so the whole string comes back; null or empty gives
     * "".
     */
    public static String getFileName(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static String getRecordVideoCacheDir() {
        return recordVideoCacheDir;
    }

    public static String getDefaultDir() {
        return defaultDir;
    }

    public static String getCaptureCacheDir() {
        return captureCacheDir;
    }

    public static String getFxCacheDir() {
        return fxCacheDir;
    }

    public static String getEffectCacheDir() {
        return effectCacheDir;
    }

    public static String getEffectStickerCacheDir() {
        return effectStickerCacheDir;
    }

    public static String getThemeTemplateDir() {
        return themeTemplateDir;
    }

    //动态贴纸目录
    public static String getEditorStickerDir(Context context) {
        // Fills the field only while it is null, so a value already set by initCacheDirs,
        // including "", is returned unchanged.
        if (editorStickerCacheDir == null) {
            editorStickerCacheDir = getExternalSubDir(context, "/editorStickerCache/");
        }
        return editorStickerCacheDir;
    }

    //特效贴纸目录
    public static String getEffectStickerDir(Context context) {
        // Same lazy rule as getEditorStickerDir: computed once, then reused even when it came back
        // as "".
        if (effectStickerCacheDir == null) {
            effectStickerCacheDir = getExternalSubDir(context, "/effectStickerCache/");
        }
        return effectStickerCacheDir;
    }

    //配乐目录
    public static String getMusicDir(Context context) {
        // Same lazy rule; the music folder is resolved through getExternalSubDir only when
        // initCacheDirs has not set it.
        if (musicCacheDir == null) {
            musicCacheDir = getExternalSubDir(context, "/musicCache/");
        }
        return musicCacheDir;
    }

    public static String getTransitionCacheDir() {
        return transitionCacheDir;
    }

    /**
     * Extracts every entry of zipFilePath under zipDir. zipDir should end with a separator,
     * because destination paths are built by plain concatenation. Entries whose names contain
     * "MACOSX" or have a ".." segment are skipped, and an entry with more than one "/" loses its
     * first directory. Returns true only if the whole archive was written and every stream closed.
     */
    public static boolean unzip(String zipFilePath, String zipDir) {           //解压文件
        InputStream inputStream = null;
        OutputStream fos = null;
        ZipFile zf = null;
        boolean success = false;
        File basefile = new File(zipDir);

        // Creates zipDir with its parents first, so entries at the archive root already have a
        // folder to land in.
        if (!basefile.exists()) {
            basefile.mkdirs();
        }

        try {
            zf = new ZipFile(zipFilePath);
            Enumeration<ZipEntry> entryEnum = (Enumeration<ZipEntry>) zf.entries();
            while (entryEnum.hasMoreElements()) {
                ZipEntry zipEntry = entryEnum.nextElement();
                // The previous entry's streams are closed at the top of each pass, because the
                // continue branches below would skip any close placed at the end of the loop. The
                // finally block closes whatever the last entry left open.
                closeEntryStreams(inputStream, fos);
                inputStream = null;
                fos = null;
                // The stream is opened before the skip checks; a skipped entry's stream is closed
                // on the next pass or in finally.
                inputStream = zf.getInputStream(zipEntry);

                // Any name containing "MACOSX", such as the "__MACOSX" metadata folder some
                // archivers add, is dropped together with all its children.
                if (zipEntry.getName().contains("MACOSX")) {
                    continue;
                }
                String entryName = zipEntry.getName();
                if (hasParentReference(entryName)) {
                    continue;
                }
                // Example: "pack/img/a.png" has two slashes and becomes "/img/a.png", joining as
                // zipDir + "/img/a.png". "pack/a.png" has one slash and is kept whole as zipDir +
                // "pack/a.png".
                String destName = zipDir + stripTopDirectory(entryName);

                File file = new File(destName);

                // Directory entries end in "/" by zip convention; only the folder is created and
                // no data is copied.
                if (zipEntry.getName().endsWith("/")) {
                    file.mkdirs();
                    continue;
                }

                // Parents are made on demand because an archive may list a file before its folder
                // entry, or without one.
                if (!file.exists()) {
                    File parent = file.getParentFile();

                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                }
                // FileOutputStream truncates an existing file, so extracting again overwrites
                // earlier content.
                fos = new FileOutputStream(file);

                int len = 0;
                byte[] buf = new byte[4096];
                // Copies in 4 KB chunks until read signals the end of the entry.
                while ((len = inputStream.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            }
            success = true;
        } catch (ZipException e) {
            if (TextUtils.isEmpty(e.getMessage())) {
                BLog.e("文件解压缩失败", e.getMessage());
            } else {
                e.getMessage();
            }
        } catch (IOException e) {
            if (TextUtils.isEmpty(e.getMessage())) {
                BLog.e("文件解压缩失败", e.getMessage());
            } else {
                e.getMessage();
            }
        } finally {
            // Closes the last entry's streams and the archive; an IOException from any of these
            // turns a completed extraction into a false result.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                // a failed close counts as a failed unzip
                success = false;
                if (TextUtils.isEmpty(e.getMessage())) {
                    BLog.e("VideoUtil", "文件解压缩失败");
                } else {
                    BLog.e("VideoUtil", e.getMessage());
                }
            }
        }
        return success;
    }

    /**
     * The output stream is closed in finally, so it is still closed when closing the input throws.
     * That IOException then propagates out of the extraction loop into the caller's catch.
     */
    private static void closeEntryStreams(InputStream in, OutputStream out) throws IOException {
        try {
            if (in != null) {
                in.close();
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Splits on "/" and reports whether any whole segment equals "..", e.g. "a/../b" is true but
     * "a..b/c" is false.
     */
    private static boolean hasParentReference(String entryName) {
        for (String segment : entryName.split("/")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the name has at least two "/", removes the first segment but keeps the slash after it,
     * e.g. "root/sub/f" gives "/sub/f". Names with zero or one slash are returned unchanged.
     */
    private static String stripTopDirectory(String fullName) {
        if (countMatches(fullName, "/") > 1) {
            int topDirectoryStop = fullName.indexOf("/");
            return fullName.substring(topDirectoryStop);
        }
        return fullName;
    }

    /**
     * pattern is compiled as a regular expression, so characters such as "." or "*" act as
     * operators rather than literals. "/" has no special meaning, so "a/b/c" counts 2.
     */
    public static int countMatches(String text, String pattern) {
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(text);
        int result = 0;
        while (matcher.find()) {
            result++;
        }
        return result;
    }

    /**
     * Extracts the archive flat into zipDir and takes the first extracted file whose name ends in
     * "tf" or "TF". It moves that file to zipDir's parent under newName, then deletes zipDir with
     * everything else in it. Returns null when zipDir is missing or holds no such file; the
     * boolean from unzipWithCharset is not consulted.
     */
    public static String unzipAndRenameTf(String zipFilePath, String zipDir, String newName) { //解压zip包，并重命名tf文件,将附加文件删除
        unzipWithCharset(zipFilePath, zipDir);
        File file = new File(zipDir);
        if (!file.exists()) {
            return null;
        }
        // Only the top level is listed, which is enough because unzipWithCharset writes every
        // entry directly into zipDir. The suffix test has two fixed cases, so "font.ttf" and
        // "FONT.TTF" match but "font.Ttf" does not.
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String fileName = file.getName();
                return fileName.endsWith("tf") || fileName.endsWith("TF");
            }
        });
        if (files == null || files.length <= 0) {
            return null;
        }
        File tfFile = files[0];
        // file.getParent() is the folder holding zipDir, so the renamed file sits outside the tree
        // deleted on the next lines.
        File newFile = new File(file.getParent(), newName);
        tfFile.renameTo(newFile);
        deleteRecursively(new File(zipDir));
        return newFile.getAbsolutePath();
    }

    //解决中文压缩包解压乱码问题
    public static boolean unzipWithCharset(String zipFilePath, String zipDir) {
        // Extracts like unzip, but decodes entry names with the charset
        // EncodeUtil.logAndGetEncoding reports for the archive. It also flattens every entry to
        // its last name segment, so "a/b/c.png" lands at zipDir + "c.png". Files with equal names
        // in different folders overwrite each other in entry order. Any other exception, such as
        // an unknown charset name from Charset.forName, also ends in false.
        InputStream inputStream = null;
        OutputStream fos = null;
        ZipFile zf = null;
        boolean success = false;
        File basefile = new File(zipDir);

        if (!basefile.exists()) {
            basefile.mkdirs();
        }

        try {
            String charSet = EncodeUtil.logAndGetEncoding(zipFilePath, true);

            // The ZipFile constructor taking a Charset is available only from API level 24; older
            // devices use the default constructor, which decodes names as UTF-8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                zf = new ZipFile(zipFilePath, Charset.forName(charSet));
            } else {
                zf = new ZipFile(zipFilePath);
            }

            Enumeration<ZipEntry> entryEnum = (Enumeration<ZipEntry>) zf.entries();
            while (entryEnum.hasMoreElements()) {
                ZipEntry zipEntry = entryEnum.nextElement();
                closeEntryStreams(inputStream, fos);
                inputStream = null;
                fos = null;
                inputStream = zf.getInputStream(zipEntry);

                // Same "MACOSX" filter as in unzip, applied to the full entry name before it is
                // flattened.
                if (zipEntry.getName().contains("MACOSX")) {
                    continue;
                }

                String entryName = zipEntry.getName();
                // Keeps only the text after the last "/". A directory entry such as "dir/" yields
                // "", so destName is zipDir itself and the mkdirs below just confirms it exists.
                if (zipEntry.getName().contains("/")) {
                    entryName = getEntryFileName(zipEntry.getName());
                }
                String destName = zipDir + entryName;

                File file = new File(destName);

                if (zipEntry.getName().endsWith("/")) {
                    file.mkdirs();
                    continue;
                }

                if (!file.exists()) {
                    File parent = file.getParentFile();

                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);

                int len = 0;
                byte[] buf = new byte[4096];
                while ((len = inputStream.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            }
            success = true;
        } catch (ZipException e) {
            if (TextUtils.isEmpty(e.getMessage())) {
                BLog.e("文件解压缩失败", e.getMessage());
            } else {
                e.getMessage();
            }
        } catch (IOException e) {
            if (TextUtils.isEmpty(e.getMessage())) {
                BLog.e("文件解压缩失败", e.getMessage());
            } else {
                e.getMessage();
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(e.getMessage())) {
                BLog.e("文件解压缩失败", e.getMessage());
            } else {
                e.getMessage();
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                // a failed close counts as a failed unzip
                success = false;
                if (TextUtils.isEmpty(e.getMessage())) {
                    BLog.e("VideoUtil", "文件解压缩失败");
                } else {
                    BLog.e("VideoUtil", e.getMessage());
                }
            }
        }
        return success;
    }

    /**
     * Deletes depth first, children before their directory, since File.delete fails on a non-empty
     * directory. Returns false at the first failure and leaves the remaining entries in place; a
     * plain file is deleted directly.
     */
    public static boolean deleteRecursively(File file) {     //递归删除目录里的文件
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return file.delete();
    }

    /**
     * 读取目录里包含特殊后缀名的文件
     */
    public static String findFileWithSuffix(String strPath, String postfixName) {
        // Returns the path of the first regular file at the top level of strPath whose full path
        // ends with postfixName, compared case-sensitively. Order follows File.listFiles, which is
        // not sorted. Returns null if strPath cannot be listed or nothing matches.
        File dir = new File(strPath);
        File[] files = dir.listFiles();

        if (files == null) {
            return null;
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Comparing the tail substring works like endsWith: with ".lic", ".../a.lic" matches
            // but ".../a.LIC" does not.
            if (file.isFile() && file.getPath().substring(file.getPath().length() - postfixName.length()).equals(postfixName)) {
                return file.getPath();
            }
        }
        return null;
    }

    /**
     * 在目录及其一级子目录中查找指定文件名的文件
     */
    public static String findFileNamedInSubdirs(String strPath, String fileName) {
        // Looks for an exact, case-sensitive name among the files of strPath, then inside each
        // direct subdirectory, one level deep only. Returns the first path found in listing order.
        File dir = new File(strPath);
        File[] files = dir.listFiles();

        if (files == null) {
            return null;
        }

        File fileSub;
        File[] filesSub;

        for (int i = 0; i < files.length; i++) {
            fileSub = files[i];
            if (fileSub.isFile()) {
                if (fileSub.getName().equals(fileName)) {
                    return fileSub.getPath();
                }
            } else if (fileSub.isDirectory()) {
                File[] filesSub2 = fileSub.listFiles();
                if (filesSub2 == null) {
                    return null;
                }
                filesSub = filesSub2;
                for (File f : filesSub) {
                    if (f.isFile() && f.getName().equals(fileName)) {
                        return f.getPath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Cuts at the first dot, not the last, so "theme.v2.zip" gives "theme" and ".hidden" gives "".
     * Null or empty input is returned as is. The index < length test always holds once indexOf has
     * found a dot.
     */
    public static String stripExtension(String filename) {      //去掉文件后缀名
        if (filename != null && filename.length() > 0) {
            int index = filename.indexOf('.');
            if (index > -1 && index < filename.length()) {
                filename = filename.substring(0, index);
            }
        }
        return filename;
    }

    /**
     * Keeps the text after the last "/" unless that slash is the final character, so "a/b.mp4"
     * gives "b.mp4" while "a/b/" is returned unchanged.
     */
    public static String stripDirectory(String fullName) {
        if (fullName != null && fullName.length() > 0) {
            int pathStopIndex = fullName.lastIndexOf("/");
            if (pathStopIndex > -1 && pathStopIndex < fullName.length() - 1) {
                String directory = fullName.substring(pathStopIndex + 1);
                fullName = directory;
            }
        }

        return fullName;
    }

    /**
     * Builds a map of sticker packages from the effect-sticker cache. Each subfolder holding a
     * config.json, matched in any case, yields one entry keyed by the folder name up to its first
     * dot, with basePath set to that folder. If the directory field is null, new File throws
     * NullPointerException, which is caught and turns into an empty map.
     */
    public static Map<String, ItemListEntryBean> loadSxItems() {        //加载sd卡上的特效贴纸
        Map<String, ItemListEntryBean> smap = new HashMap<>();
        File root;
        try {
            root = new File(getEffectStickerCacheDir());
        } catch (NullPointerException e) {
            return smap;
        }

        if (!root.exists()) {
            return smap;
        }

        File[] filters = root.listFiles();
        if (filters == null) {
            return smap;
        }

        for (int i = 0; i < filters.length; i++) {
            String id = null;
            String name = null;
            File file = null;
            if (filters[i].isDirectory()) {
                file = filters[i];
                File[] children = filters[i].listFiles();

                if (children == null) {
                    continue;
                }

                name = stripExtension(file.getName());
                id = name;

                // Children are walked from the end; a second file matching config.json in another
                // case would replace the first under the same key.
                for (int j = children.length - 1; j >= 0; j--) {
                    File child = children[j];
                    String path = child.getPath();
                    if (child.getName().toLowerCase(Locale.US).equals("config.json")) {
                        // parseItemListConfig returns a non-null entry here because path is never
                        // null, though its itemBean is null when the JSON cannot be read.
                        ItemListEntryBean item = parseItemListConfig(path);
                        item.basePath = file.getPath();
                        smap.put(id, item);
                    }
                }
            }
        }
        return smap;
    }

    /**
     * Maps each theme folder under the theme template directory, keyed by folder name up to its
     * first dot, to the bean parsed from its theme.json. Folders for which parseThemeDir returns
     * null are left out.
     */
    public static Map<String, TemplateThemeBean> loadThemesFromSdcard() {       //加载本地的主题模板
        Map<String, TemplateThemeBean> smap = new HashMap<>();
        File root;
        try {
            root = new File(getThemeTemplateDir());
        } catch (NullPointerException e) {
            return smap;
        }

        if (!root.exists()) {
            return smap;
        }

        File[] filters = root.listFiles();
        if (filters == null) {
            return smap;
        }

        for (int i = 0; i < filters.length; i++) {
            String id = null;
            String name = null;
            File file = null;
            if (filters[i].isDirectory()) {
                file = filters[i];
                File[] res = file.listFiles();

                if (res == null) {
                    return null;
                }

                name = stripExtension(file.getName());
                id = name;
                // parseThemeDir lists the folder again and picks the theme.json inside it.
                TemplateThemeBean themeBean = parseThemeDir(filters[i].getPath());
                if (themeBean != null) {
                    smap.put(id, themeBean);
                }
            }
        }
        return smap;
    }

    /**
     * Wraps the fastjson result of parseComposedItem in a new ItemListEntryBean. Only a null path
     * yields null; a parse failure gives an entry whose itemBean is null.
     */
    public static ItemListEntryBean parseItemListConfig(String itemListConfigPath) {            //解析json文件获取特效贴纸
        if (itemListConfigPath == null) {
            return null;
        }
        ItemListEntryBean entry = new ItemListEntryBean();
        ComposedItemBean composedItem = parseComposedItem(itemListConfigPath);
        entry.itemBean = composedItem;
        return entry;
    }

    /**
     * Scans only the top level of themeDirPath for a file named theme.json in any case and parses
     * the first one found. Returns null when the folder cannot be listed or holds no such file.
     */
    public static TemplateThemeBean parseThemeDir(String themeDirPath) {            //解析主题模板
        File themeDir = new File(themeDirPath);
        File[] filters = themeDir.listFiles();
        if (filters == null) {
            return null;
        }
        for (int j = 0; j < filters.length; j++) {
            File filter = filters[j];
            String path = filter.getPath();
            if (filter.getName().toLowerCase(Locale.US).equals("theme.json")) {
                TemplateThemeBean templateThemeBean = parseThemeJson(path);
                BLog.e("xxx", templateThemeBean.toString());
                return templateThemeBean;
            }
        }
        return null;
    }

    /**
     * Maps each effect folder in the effect cache, keyed by folder name up to its first dot, to an
     * item whose EffectInfo holds a .videofx path, a .lic path and a .png stored as LUT path. All
     * suffixes are matched ignoring case. A folder is kept only when it has a .videofx file; if
     * several files share a suffix, the last in listing order wins.
     */
    public static Map<String, EffectListItem> loadEffectsFromSdcard() {     //加载视频特效
        Map<String, EffectListItem> smap = new HashMap<>();
        File root;
        try {
            root = new File(getEffectCacheDir());
        } catch (NullPointerException e) {
            return smap;
        }

        if (!root.exists()) {
            return smap;
        }

        File[] filters = root.listFiles();
        if (filters == null) {
            return smap;
        }

        for (int i = 0; i < filters.length; i++) {
            String id = null;
            String name = null;
            File file;
            if (filters[i].isDirectory()) {
                file = filters[i];
                File[] res = filters[i].listFiles();
                if (res == null) {
                    continue;
                }
                EffectListItem item = new EffectListItem();
                EffectInfo effectInfo = item.getEffectInfo();

                name = stripExtension(file.getName());
                id = name;

                for (int j = 0; j < res.length; j++) {
                    File fes = res[j];
                    String path = fes.getPath();
                    if (fes.getName().toLowerCase(Locale.US).endsWith(".videofx")) {
                        effectInfo.setPath(path);
                    } else if (fes.getName().toLowerCase(Locale.US).endsWith(".lic")) {
                        effectInfo.setLic(path);
                    } else if (fes.getName().toLowerCase(Locale.US).endsWith(".png")) {
                        effectInfo.setLut_path(path);
                    }
                }
                if (!TextUtils.isEmpty(effectInfo.getPath())) {
                    smap.put(id, item);
                }
            }
        }
        return smap;
    }

    /**
     * Maps each transition folder to its .videotransition file and license, keeping only folders
     * with a transition file. The File constructor here is not wrapped in a try, so a call before
     * initCacheDirs throws NullPointerException instead of returning an empty map.
     */
    public static Map<String, TransitionSelectItem> loadTransitionsFromSdcard() {   //加载转场特效
        Map<String, TransitionSelectItem> smap = new HashMap<>();
        File root = new File(getTransitionCacheDir());

        if (!root.exists()) {
            return smap;
        }

        File[] filters = root.listFiles();
        if (filters == null) {
            return smap;
        }

        for (int i = 0; i < filters.length; i++) {
            String id = null;
            String name = null;
            File file;
            if (filters[i].isDirectory()) {
                file = filters[i];
                File[] res = filters[i].listFiles();

                if (res == null) {
                    continue;
                }

                name = stripExtension(file.getName());
                id = name;
                TransitionSelectItem item = new TransitionSelectItem();
                for (int j = 0; j < res.length; j++) {
                    File fes = res[j];
                    String path = fes.getPath();
                    if (fes.getName().toLowerCase(Locale.US).endsWith(".videotransition")) {
                        item.transitionFile = path;
                    } else if (fes.getName().toLowerCase(Locale.US).endsWith("lic")) {
                        item.transitionFileLic = path;
                    }
                }
                if (!TextUtils.isEmpty(item.transitionFile)) {
                    smap.put(id, item);
                }
            }
        }
        return smap;
    }

    /**
     * Lists .ttf files from the "font" folder inside the capture cache. getCaptureCacheDir ends in
     * "/", so the folder is ".../capCache/font".
     */
    public static List<CaptionListItem> loadCaptionFonts() {
        List<CaptionListItem> map = new ArrayList<>();

        File root = new File(getCaptureCacheDir() + "font");

        if (!root.exists()) {
            return map;
        }

        File[] filters = root.listFiles();

        if (filters == null) {
            return map;
        }

        for (int i = 0; i < filters.length; i++) {
            String name;

            if (filters[i].isFile()) {
                File file = filters[i];
                String fpath = file.getPath();
                name = file.getName();
                if (name.toLowerCase(Locale.US).endsWith("ttf")) {
                    CaptionListItem fontItem = new CaptionListItem();
                    fontItem.setAssetPath(fpath);
                    // The id comes from the listing index, not a count of fonts: index 0 gives 1,
                    // index 1 gives 0, index 2 gives -1. Non-font entries leave gaps, and only a
                    // font at index 0 is marked selected.
                    fontItem.setId(-(i - 1));
                    if (i == 0) {
                        fontItem.setSelected(true);
                    }
                    map.add(fontItem);
                }
            }
        }
        return map;
    }

    /**
     * Reads theme.json as UTF-8 text, joining lines without newlines, and fills the bean's lists
     * in a fixed order: filter, music, videofx, sticker, transition. Each section requires its
     * key, so a JSONException such as a missing "music" array stops parsing at that point. Earlier
     * lists stay set and later ones keep the bean's defaults, and the bean itself is always
     * returned.
     */
    public static TemplateThemeBean parseThemeJson(String themePath) {      //主题模板、解析
        TemplateThemeBean themeBean = new TemplateThemeBean();
        try {
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(themePath), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            bufReader.close();
            inputReader.close();
            JSONObject jsonObject = new JSONObject(builder.toString());
            themeBean.filterList = parseFilters(themePath, jsonObject);
            themeBean.musicList = parseMusic(themePath, jsonObject);
            themeBean.effectList = parseEffects(themePath, jsonObject);
            themeBean.stickerList = parseStickers(themePath, jsonObject);
            themeBean.transitionList = parseTransitions(themePath, jsonObject);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return themeBean;
    }

    /**
     * Reads the file as UTF-8 and maps it with fastjson onto ComposedItemBean. Any exception,
     * including a missing file or malformed JSON, is printed and yields null.
     */
    public static ComposedItemBean parseComposedItem(String composedItemPath) {
        ComposedItemBean temp = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(composedItemPath), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            bufReader.close();
            inputReader.close();
            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(builder.toString());
            temp = JSON.toJavaObject(json, ComposedItemBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Builds one bean per "transition" element with its int type, then scans the "transition"
     * folder beside the theme file. The last .lic found becomes lic, and the last file whose
     * lowercased name starts with the element's name becomes name. An element is added only when
     * that folder can be listed.
     */
    private static List<TemplateTransitionBean> parseTransitions(String transitionPath, JSONObject rawJson) throws JSONException {        //转场
        JSONArray jsonArray = rawJson.getJSONArray("transition");
        List<TemplateTransitionBean> transitionList = new ArrayList<>();
        int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            TemplateTransitionBean transitionBean = new TemplateTransitionBean();
            transitionBean.type = object.getInt("type");
            File file = new File(transitionPath);
            File transitionDir = new File(file.getParentFile(), "transition");
            File[] filters = transitionDir.listFiles();
            if (filters != null) {
                for (int j = 0; j < filters.length; j++) {
                    File filter = filters[j];
                    String path = filter.getPath();
                    String name = filter.getName();
                    if (name.toLowerCase(Locale.US).endsWith(".lic")) {
                        transitionBean.lic = path;
                    }
                    // The file name is lowercased but the JSON name is used as written, so a match
                    // needs the JSON name in lower case, e.g. "fade" matches
                    // "Fade.videotransition".
                    if (name.toLowerCase(Locale.US).startsWith(object.getString("name"))) {
                        transitionBean.name = path;
                    }
                }
                transitionList.add(transitionBean);
            }
        }
        return transitionList;
    }

    /**
     * Reads placement and timing for each "sticker" element. x, y, x_scale and y_scale go through
     * toString and Float.valueOf, so JSON numbers and numeric strings are both accepted, e.g. 0.5
     * or "0.5". The sticker file must end in .animatedsticker and start with the element's name,
     * both compared in lower case.
     */
    private static List<TemplateStickerBean> parseStickers(String stickerPath, JSONObject rawJson) throws JSONException {       //解析文件获取贴纸
        JSONArray jsonArray = rawJson.getJSONArray("sticker");
        List<TemplateStickerBean> stickerList = new ArrayList<>();
        int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            TemplateStickerBean stickerBean = new TemplateStickerBean();
            stickerBean.sudoku = object.getInt("sudoku");
            stickerBean.timeSide = object.getInt("time_side");
            stickerBean.timePosition = object.getLong("time_position");
            stickerBean.duration = object.getLong("duration");
            stickerBean.transX = Float.valueOf(object.get("x").toString());
            stickerBean.transY = Float.valueOf(object.get("y").toString());
            stickerBean.scaleX = Float.valueOf(object.get("x_scale").toString());
            stickerBean.scaleY = Float.valueOf(object.get("y_scale").toString());
            File file = new File(stickerPath);
            File stickerDir = new File(file.getParentFile(), "sticker");
            File[] filters = stickerDir.listFiles();
            if (filters != null) {
                for (int j = 0; j < filters.length; j++) {
                    File filter = filters[j];
                    String path = filter.getPath();
                    String name = filter.getName();
                    if (name.toLowerCase(Locale.US).endsWith(".lic")) {
                        stickerBean.lic = path;
                    }
                    if (name.toLowerCase(Locale.US).endsWith(".animatedsticker")) {
                        if (name.toLowerCase(Locale.US).startsWith(object.getString("name").toLowerCase(Locale.US))) {
                            stickerBean.name = path;
                        }
                    }
                }
                stickerList.add(stickerBean);
            }
        }
        return stickerList;
    }

    /**
     * Each "videofx" element takes duration, time_position and time_side. From the "videofx"
     * folder beside the theme file it takes the last .lic and the last .videofx whose name starts
     * with the element's name, ignoring case.
     */
    private static List<TemplateEffectBean> parseEffects(String effectPath, JSONObject rawJson) throws JSONException {  //特效
        JSONArray jsonArray = rawJson.getJSONArray("videofx");
        List<TemplateEffectBean> effectList = new ArrayList<>();
        int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            TemplateEffectBean effectBean = new TemplateEffectBean();
            effectBean.duration = object.getLong("duration");
            effectBean.timePosition = object.getLong("time_position");
            effectBean.timeSide = object.getInt("time_side");
            File file = new File(effectPath);
            File effectDir = new File(file.getParentFile(), "videofx");
            File[] filters = effectDir.listFiles();
            if (filters != null) {
                for (int j = 0; j < filters.length; j++) {
                    File filter = filters[j];
                    String path = filter.getPath();
                    String name = filter.getName();
                    if (name.toLowerCase(Locale.US).endsWith(".lic")) {
                        effectBean.lic = path;
                    }
                    if (name.toLowerCase(Locale.US).startsWith(object.getString("name").toLowerCase(Locale.US))) {
                        if (name.toLowerCase(Locale.US).endsWith(".videofx")) {
                            effectBean.name = path;
                        }
                    }
                }
                effectList.add(effectBean);
            }
        }
        return effectList;
    }

    /**
     * Music keeps the JSON name as given and sets path to the last file in the "music" folder
     * whose name starts with it, ignoring case and with any suffix, e.g. "bgm" matches
     * "BGM_01.mp3". loop is read as an int.
     */
    private static List<TemplateMusicBean> parseMusic(String musicPath, JSONObject rawJson) throws JSONException {              //配乐
        JSONArray jsonArray = rawJson.getJSONArray("music");
        List<TemplateMusicBean> musicList = new ArrayList<>();
        int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            TemplateMusicBean musicBean = new TemplateMusicBean();
            musicBean.duration = object.getLong("duration");
            musicBean.timePosition = object.getLong("time_position");
            musicBean.timeSide = object.getInt("time_side");
            musicBean.loop = object.getInt("loop");
            musicBean.name = object.getString("name");
            File file = new File(musicPath);
            File musicDir = new File(file.getParentFile(), "music");
            File[] filters = musicDir.listFiles();
            if (filters != null) {
                for (int j = 0; j < filters.length; j++) {
                    File filter = filters[j];
                    String path = filter.getPath();
                    String name = filter.getName();
                    if (name.toLowerCase(Locale.US).startsWith(object.getString("name").toLowerCase(Locale.US))) {
                        musicBean.path = path;
                    }
                }
                musicList.add(musicBean);
            }
        }
        return musicList;
    }

    /**
     * Filters read duration, filter_type and timing, then take lic and name from the "filter"
     * folder beside the theme file. As in parseTransitions, the JSON name is compared as written
     * against the lowercased file name.
     */
    private static List<TemplateFilterBean> parseFilters(String filterPath, JSONObject rawJson) throws JSONException {           //滤镜
        JSONArray jsonArray = rawJson.getJSONArray("filter");
        List<TemplateFilterBean> filterList = new ArrayList<>();
        int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            TemplateFilterBean filterBean = new TemplateFilterBean();
            filterBean.duration = object.getLong("duration");
            filterBean.filterType = object.getInt("filter_type");
            filterBean.timePosition = object.getLong("time_position");
            filterBean.timeSide = object.getInt("time_side");
            File file = new File(filterPath);
            File filterDir = new File(file.getParentFile(), "filter");
            File[] filters = filterDir.listFiles();
            if (filters != null) {
                for (int j = 0; j < filters.length; j++) {
                    File filter = filters[j];
                    String path = filter.getPath();
                    String name = filter.getName();
                    if (name.toLowerCase(Locale.US).endsWith(".lic")) {
                        filterBean.lic = path;
                    }
                    if (name.toLowerCase(Locale.US).startsWith(object.getString("name"))) {
                        filterBean.name = path;
                    }
                }
                filterList.add(filterBean);
            }
        }
        return filterList;
    }

    /**
     * Splits a packed ARGB int into four floats from 0 to 1. The alpha mask keeps the sign bit, so
     * the unsigned shift >>> is needed; >> would sign-extend and give a negative alpha for any
     * alpha byte of 0x80 or more. Example: 0x80FF0000 gives a = 128/255 ≈ 0.502, r = 1, g = 0, b =
     * 0.
     */
    public static NvsColor intToNvsColor(int color) {
        NvsColor nvsColor = new NvsColor(0, 0, 0, 0);
        int a = (color & 0xff000000) >>> 24;
        int r = (color & 0x00ff0000) >> 16;
        int g = (color & 0x0000ff00) >> 8;
        int b = color & 0x000000ff;
        nvsColor.a = (float) a / 255;
        nvsColor.r = (float) r / 255;
        nvsColor.g = (float) g / 255;
        nvsColor.b = (float) b / 255;
        return nvsColor;
    }

    /**
     * Same rule as getFileName: text after the last "/", or "" for null or empty input; "dir/"
     * gives "".
     */
    public static String getEntryFileName(String fullName) {
        if (fullName == null || fullName.isEmpty()) {
            return "";
        }

        return fullName.substring(fullName.lastIndexOf("/") + 1);
    }

    /**
     * Same lookup as findFileWithSuffix: the first regular file at the top level whose path ends
     * with postfixName, case-sensitive, otherwise null.
     */
    public static String findFileBySuffix(String strPath, String postfixName) {
        File dir = new File(strPath);
        File[] files = dir.listFiles();

        if (files == null) {
            return null;
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile() && file.getPath().substring(file.getPath().length() - postfixName.length()).equals(postfixName)) {
                return file.getPath();
            }
        }
        return null;
    }

    /**
     * Reads the bundled filter JSON, flattens its tabs into one list and sorts that list by item
     * priority, ascending. Collections.sort is stable, so items of equal priority keep the tab
     * order set in flattenFilterTabs.
     */
    public static List<FilterListItem> loadAssetFilters(Context context) {
        String filterRootJson = EditorUtils.readAssetFilterJson(context);
        List<FilterListItem> filterListTabItems = flattenFilterTabs(filterRootJson);
        Collections.sort(filterListTabItems, new FilterItemComparator());
        return filterListTabItems;
    }

    /**
     * Sorts tabs by their rank, ascending, then appends each tab's items in the order they appear
     * in the JSON.
     */
    private static List<FilterListItem> flattenFilterTabs(String filterRootJson) {          //平铺滤镜
        List<FilterListTabItem> filterListTabItems = parseFilterTabJson(filterRootJson);
        Collections.sort(filterListTabItems, new FilterTabComparator());
        ArrayList<FilterListItem> filterListItems = new ArrayList<>();
        for (FilterListTabItem ftab : filterListTabItems) {
            filterListItems.addAll(ftab.getTabItemList());
        }
        return filterListItems;
    }

    /**
     * Parses the root "filter" array. Each element's "category" becomes a tab with id, label and
     * rank, and its "filterList" becomes that tab's items. Item ids are negated, e.g. JSON id 12
     * becomes -12. A JSONException from any required key ends parsing and returns the tabs
     * completed so far, without the one in progress.
     */
    private static List<FilterListTabItem> parseFilterTabJson(String filterRootJson) {       //解析json数据
        List<FilterListTabItem> filterListTabItems = new ArrayList<>();
        try {
            JSONObject rootJson = new JSONObject(filterRootJson);
            JSONArray filterTabJson = rootJson.getJSONArray("filter");
            JSONObject filterJson;
            for (int i = 0; i < filterTabJson.length(); i++) {
                JSONObject jsonObject = filterTabJson.getJSONObject(i);
                JSONObject category = jsonObject.getJSONObject("category");
                FilterListTabItem filterListTabItem = new FilterListTabItem();
                filterListTabItem.setId(category.getInt("categoryId"));
                filterListTabItem.setLabelText(category.getString("categoryName"));
                filterListTabItem.setPriority(category.getInt("rank"));

                JSONArray filters = category.getJSONArray("filterList");
                ArrayList<FilterListItem> tabItemList = new ArrayList<>();
                for (int j = 0; j < filters.length(); j++) {
                    filterJson = filters.getJSONObject(j);
                    FilterListItem filterListItem = new FilterListItem();
                    FilterInfo filterInfo = filterListItem.getFilterInfo();
                    filterInfo.filter_path = filterJson.getString("asset_path");
                    filterInfo.filter_name = filterJson.getString("name");
                    filterInfo.filter_lic = filterJson.getString("asset_lic_path");
                    filterInfo.setId(-filterJson.getInt("id"));
                    // Each item records its tab id as a string category, so items still carry
                    // their tab after flattening.
                    filterInfo.setCategory(String.valueOf(filterListTabItem.getId()));
                    filterListItem.setPriority(filterJson.getInt("rank"));
                    filterListItem.setFilterFileStatus(0);

                    // rtype 1, 2 and 3 are copied to both the item and its FilterInfo; any other
                    // value leaves both at their defaults.
                    if (filterJson.getInt("rtype") == 3) {
                        filterListItem.setFilterType(3);
                        filterInfo.setFilterType(3);
                    } else if (filterJson.getInt("rtype") == 2) {
                        filterListItem.setFilterType(2);
                        filterInfo.setFilterType(2);
                    } else if (filterJson.getInt("rtype") == 1) {
                        filterListItem.setFilterType(1);
                        filterInfo.setFilterType(1);
                    }
                    // Type 1 gets the fixed id "Lut". Every other type installs the package from
                    // asset_path and asset_lic_path through FilterAssetInstaller and stores the id
                    // it returns.
                    if (filterListItem.getFilterType() == 1) {
                        filterInfo.filter_id = "Lut";
                    } else {
                        filterInfo.filter_id = FilterAssetInstaller.installAssetPackage(filterListItem.getFilterInfo().filter_path, filterListItem.getFilterInfo().filter_lic);
                    }
                    PreviewItem previewItem = new PreviewItem();
                    // coverUrl and coverPath are optional. getString throws on a missing key, and
                    // each lookup has its own try, so the item is still added without that preview
                    // field.
                    try {
                        if (!TextUtils.isEmpty(filterJson.getString("coverUrl"))) {
                            previewItem.setCoverUrl(filterJson.getString("coverUrl"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (!TextUtils.isEmpty(filterJson.getString("coverPath"))) {
                            previewItem.setCoverPath(filterJson.getString("coverPath"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    filterListItem.setPreviewItem(previewItem);
                    tabItemList.add(filterListItem);
                }
                filterListTabItem.setTabItemList(tabItemList);
                filterListTabItems.add(filterListTabItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filterListTabItems;
    }

    /**
     * Reads "filter/filter.json" from the app's assets as UTF-8, joining lines without separators.
     * Returns null when the asset cannot be opened; a read error partway through returns the text
     * read so far.
     */
    public static String readAssetFilterJson(Context context) {
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(context.getAssets().open("filter/filter.json"), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (inputReader == null) {
            return null;
        }

        BufferedReader bufReader = new BufferedReader(inputReader);
        String line = "";
        StringBuilder filterRootJson = null;
        try {
            filterRootJson = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                filterRootJson.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufReader.close();
                inputReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filterRootJson != null ? filterRootJson.toString() : null;
    }

    /**
     * Returns text unchanged unless StringUtils2.needsEncoding says it needs encoding; in that
     * case it returns the ImageCacheUtil.md5 value of the text.
     */
    public static String translateName(String text) {
        if (StringUtils2.needsEncoding(text)) {
            return ImageCacheUtil.md5(text);
        }
        return text;
    }

    /**
     * Combines bundled and storage filters in a HashSet, so whether an asset filter and a storage
     * filter count as the same depends on FilterListItem's equals and hashCode. The returned list
     * follows HashSet iteration order, so the priority order from loadAssetFilters is not kept.
     */
    public static List<FilterListItem> loadAllFilters(Context context) {
        List<FilterListItem> json = loadAssetFilters(context);              //本地滤镜
        Map<String, FilterListItem> sdcard = loadSdcardFilters();           //sd卡滤镜
        List<FilterListItem> list = new ArrayList<>();
        for (Map.Entry<String, FilterListItem> entry : sdcard.entrySet()) {
            list.add(entry.getValue());
        }
        BLog.e("videoUtils json", json.size() + "," + "sdcard=" + list.size());
        Set<FilterListItem> set = new HashSet<>();
        for (FilterListItem item : json) {
            set.add(item);
            BLog.e("VideoUtil", "id=" + item.getFilterInfo().getId());
        }
        for (FilterListItem item : list) {
            set.add(item);
            BLog.e("VideoUtil", "hashcode=" + item.hashCode());
        }
        return new ArrayList<>(set);
    }

    /**
     * Scans each folder in the filter cache. A .videofx or .png file sets filter_path, with the
     * later one in listing order winning, and .lic sets the license. An .xml whose name contains
     * the folder id supplies id, name, type, url and preview through FilterListXml. Only folders
     * with such an XML enter the map, keyed by folder name up to its first dot.
     */
    public static Map<String, FilterListItem> loadSdcardFilters() {         //加载sd卡上的滤镜
        Map<String, FilterListItem> smap = new HashMap<>();
        File root;
        try {
            root = new File(getFxCacheDir());
        } catch (NullPointerException e) {
            return smap;
        }

        if (!root.exists()) {
            return smap;
        }

        File[] filters = root.listFiles();
        if (filters == null) {
            return smap;
        }

        for (int i = 0; i < filters.length; i++) {
            String id = null;
            FilterListItem item;
            FilterInfo fin = null;
            if (filters[i].isDirectory()) {
                File file = filters[i];
                File[] res = filters[i].listFiles();
                if (res == null) {
                    continue;
                }
                id = stripExtension(file.getName());
                item = new FilterListItem();
                fin = item.getFilterInfo();
                for (int j = 0; j < res.length; j++) {
                    File fes = res[j];
                    String path = fes.getPath();
                    String name = fes.getName();
                    if (name.toLowerCase(Locale.US).endsWith(".videofx")) {
                        fin.filter_path = path;
                    } else if (name.toLowerCase(Locale.US).endsWith(".lic")) {
                        fin.filter_lic = path;
                    } else if (name.toLowerCase(Locale.US).endsWith(".png")) {
                        fin.filter_path = path;
                    }
                    // The id test is a substring match, e.g. folder "warm" accepts
                    // "warm_filter.xml" and also "prewarm.xml"; each matching XML overwrites the
                    // fields copied before it.
                    if (name.toLowerCase(Locale.US).endsWith(".xml")) {
                        if (name.contains(id)) {
                            FilterListItem parsedItem = FilterListXml.Companion.parseFilterList(path);
                            fin.filter_id = parsedItem.getFilterInfo().filter_id;
                            fin.setId(parsedItem.getFilterInfo().getId());
                            fin.filter_name = parsedItem.getFilterInfo().filter_name;
                            fin.setFilterType(parsedItem.getFilterType());
                            item.setFilterType(parsedItem.getFilterType());
                            item.setFilterUrl(parsedItem.getFilterUrl());
                            item.setPreviewItem(parsedItem.getPreviewItem());
                            smap.put(id, item);
                        }
                    }
                }
                // Runs after the XML copy, on the same FilterInfo already placed in the map, so
                // the filter_id set here replaces the one read from the XML. With a filter_path
                // and a LUT type from FilterTypeChecker it installs the package and stores the
                // returned id; otherwise filter_id becomes "Lut".
                if (fin.filter_path != null && FilterTypeChecker.isLutType(item.getFilterType())) {
                    fin.filter_id = FilterAssetInstaller.installAssetPackage(fin.filter_path, fin.filter_lic);
                } else {
                    fin.filter_id = "Lut";
                }
            }
        }

        return smap;
    }

    /**
     * Raw Comparator over FilterListItem, ascending by priority: 3 against 5 gives -2, so priority
     * 3 sorts first. The casts mean only FilterListItem objects may be passed in.
     */
    public static class FilterItemComparator implements Comparator {
        @Override
        public int compare(Object e1, Object e2) {
            return compareItems((FilterListItem) e1, (FilterListItem) e2);
        }

        public int compareItems(FilterListItem e1, FilterListItem e2) {
            int comparison = e1.getPriority() - e2.getPriority();

            return comparison;
        }
    }

    /**
     * Orders FilterListTabItem by the priority taken from the category "rank", ascending; tabs
     * with ranks 2 and 1 come out as rank 1, then rank 2.
     */
    public static class FilterTabComparator implements Comparator {
        @Override
        public int compare(Object e1, Object e2) {
            return compareTabs((FilterListTabItem) e1, (FilterListTabItem) e2);
        }

        public int compareTabs(FilterListTabItem e1, FilterListTabItem e2) {
            int comparison = e1.getPriority() - e2.getPriority();

            return comparison;
        }
    }
}
