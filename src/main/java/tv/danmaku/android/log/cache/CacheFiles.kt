/*
 * Builds per-process file names inside a directory (an index file plus dated log and pre-log
 * files) and deletes a directory tree while sparing excluded entries.
 */
package tv.danmaku.android.log.cache

import java.io.File
import tv.danmaku.android.log.internal.processName

fun File.getIndexFile() = File(this, processName() + ".cache")
fun File.getLogFile(date: String) = File(this, date + "-" + processName() + ".blog")
fun File.getPreLogFile(date: String) = File(this, date + "-" + processName() + "-pre.blog")
fun File.deleteExcept(excludes: Collection<File>) = deleteRecursively(this, excludes)
/**
 * Matches both the dated log files and the -pre files, but not the index file, which ends in
 * .cache.
 */
fun File.isCacheFile() = isBlogFile()

// Deletes files only; directories themselves are left in place.
private fun deleteRecursively(
    file: File,
    excludes: Collection<File>
) {
    // An excluded directory is skipped whole, so nothing inside it is deleted.
    if (excludes.contains(file)) {
        return
    }
    if (file.isDirectory) {
        file.listFiles()
            ?.forEach { deleteRecursively(it, excludes) }
    } else {
        file.delete()
    }
}

private fun File.isBlogFile(): Boolean {
    return isFile && name.endsWith(".blog")
}
