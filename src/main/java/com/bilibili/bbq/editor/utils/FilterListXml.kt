/*
 * Reads and writes one filter description as a flat XML document: a resourceMessage root holding
 * id, name, cover, downloadUrl, rType, rank and buildId elements, each with plain text. The
 * element names live in the companion object, and both parseFilterList and saveFilterList reach
 * them through the getters, so renaming one changes both writer and reader. saveFilterList writes
 * the elements in a fixed order with the root opened first. parseFilterList needs that order so a
 * PreviewItem exists before the cover arrives.
 */
package com.bilibili.bbq.editor.utils

import android.util.Xml
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.PreviewItem
import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListItem
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import org.xmlpull.v1.XmlSerializer

class FilterListXml {
    companion object {
        private var resourceMessageKey = "resourceMessage"
        fun getResourceMessageKey(): String {
            return resourceMessageKey
        }

        private var idKey = "id"
        fun getIdKey(): String {
            return idKey
        }

        private var nameKey = "name"
        fun getNameKey(): String {
            return nameKey
        }

        private var coverKey = "cover"
        fun getCoverKey(): String {
            return coverKey
        }

        private var downloadUrlKey = "downloadUrl"
        fun getDownloadUrlKey(): String {
            return downloadUrlKey
        }

        private val fileKey = "file"
        private val licKey = "lic"

        private var rTypeKey = "rType"
        fun getRTypeKey(): String {
            return rTypeKey
        }

        private var rankKey = "rank"
        fun getRankKey(): String {
            return rankKey
        }

        private var buildIdKey = "buildId"
        fun getBuildIdKey(): String {
            return buildIdKey
        }
        private val colorKey = "color"

        /**
         * 解析path指向的xml文件为FilterListItem
         */
        fun parseFilterList(path: String): FilterListItem? {
            // Parsing starts from a fresh FilterListItem; filterInfo is read once here, so if it
            // is null the id and name are skipped.
            val filterListItem =  FilterListItem()
            val filterInfo =  filterListItem.filterInfo
            var file: FileInputStream? = null
            try {
                val factory = XmlPullParserFactory.newInstance()
                val xmlPullParser = factory.newPullParser()
                // Opening the file is inside try, so a missing file raises FileNotFoundException,
                // an IOException caught below.
                file = FileInputStream(File(path))
                xmlPullParser.setInput(file, "UTF-8")
                var event = xmlPullParser.eventType
                while (event  != XmlPullParser.END_DOCUMENT) {
                    when (event) {
                        XmlPullParser.START_DOCUMENT ->{

                        }
                        XmlPullParser.START_TAG -> {
                            if (xmlPullParser.name == getResourceMessageKey()) {
                                // The root tag creates the PreviewItem; a cover element reaches it
                                // through ?. only if this ran first.
                                val previewItm = PreviewItem()
                                filterListItem.previewItem = previewItm

                            } else if (xmlPullParser.name == getIdKey()) {
                                // next() moves from the start tag to its text before text is read;
                                // the loop's own next() then moves past that text.
                                event = xmlPullParser.next()
                                // Non-numeric text makes toInt() throw NumberFormatException,
                                // which is not caught here; the same holds for rType and rank.
                                filterInfo?.id = xmlPullParser.text.toInt()

                            } else if (xmlPullParser.name  == getNameKey()) {
                                event = xmlPullParser.next()
                                filterInfo?.filter_name = xmlPullParser.text
                            } else if (xmlPullParser.name == getCoverKey()) {
                                event = xmlPullParser.next()
                                // Only the URL comes from the file; the cover type is set to 1
                                // whenever a cover element is read.
                                filterListItem.previewItem?.setCoverUrl(xmlPullParser.text)
                                filterListItem.previewItem?.setCoverType(1)
                            } else if (xmlPullParser.name == getDownloadUrlKey()) {
                                event = xmlPullParser.next()
                                filterListItem.filterUrl = xmlPullParser.text
                            } else if (xmlPullParser.name == getRTypeKey()) {
                                event = xmlPullParser.next()
                                filterListItem.filterType = xmlPullParser.text.toInt()
                            } else if (xmlPullParser.name == getRankKey()) {
                                event = xmlPullParser.next()
                                filterListItem.priority = xmlPullParser.text.toInt()
                            } else if (xmlPullParser.name == getBuildIdKey()) {
                                event = xmlPullParser.next()
                                filterListItem.filterInfo?.filter_id = xmlPullParser.text
                            }
                        }
                        XmlPullParser.END_TAG -> {
                            if (xmlPullParser.name == getResourceMessageKey()) {
                            }
                        }
                    }
                    event = xmlPullParser.next()
                }
            } catch (e: IOException) {
                // Parse and IO errors are only printed; the partly filled item is still returned,
                // so the method never returns null.
                e.printStackTrace()
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            } finally {
                // The input stream is closed whether parsing succeeded or not.
                file?.close()
            }

            return filterListItem
        }

        /**
         * 将FilterListItem保存到path指向的xml文件中
         */
        @Throws(IOException::class)
        fun saveFilterList(path: String, filterListItem: FilterListItem) {
            val serializer: XmlSerializer = Xml.newSerializer()
            val file = File(path)
            // The stream is opened before try and truncates any existing file; if opening fails,
            // the declared IOException propagates and there is nothing to close.
            val fos = FileOutputStream(file)
            try {
                serializer.setOutput(fos, "utf-8")
                serializer.startDocument("utf-8", true)
                // The root stays open around all child elements until its endTag below.
                serializer.startTag(null, getResourceMessageKey())

                serializer.startTag(null, getIdKey())
                // With a null filterInfo, Kotlin's nullable toString() writes the text "null";
                // buildId below behaves the same way.
                serializer.text(filterListItem.filterInfo?.id.toString())
                serializer.endTag(null, getIdKey())

                serializer.startTag(null, getNameKey())
                serializer.text(filterListItem.filterInfo?.filter_name)
                serializer.endTag(null, getNameKey())

                serializer.startTag(null, getCoverKey())
                // A missing PreviewItem or cover URL is written as empty text.
                serializer.text(filterListItem.previewItem?.getCoverUrl() ?: "")
                serializer.endTag(null, getCoverKey())

                serializer.startTag(null, getDownloadUrlKey())
                serializer.text(filterListItem.filterUrl)
                serializer.endTag(null, getDownloadUrlKey())

                serializer.startTag(null, getRTypeKey())
                // Numbers are written as decimal text, the form parseFilterList reads back with
                // toInt().
                serializer.text(filterListItem.filterType.toString())
                serializer.endTag(null, getRTypeKey())

                serializer.startTag(null, getRankKey())
                serializer.text(filterListItem.priority.toString())
                serializer.endTag(null, getRankKey())

                serializer.startTag(null, getBuildIdKey())
                serializer.text(filterListItem.filterInfo?.filter_id.toString())
                serializer.endTag(null, getBuildIdKey())

                serializer.endTag(null, getResourceMessageKey())
                // endDocument closes any tags still open and flushes the output before the stream
                // is closed.
                serializer.endDocument()
            } finally {
                fos.close()
            }
        }
    }
}
