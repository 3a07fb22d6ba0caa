package com.bilibili.bbq.editor.utils

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializerFeature

/**
 * Keeps edit state (an edit in progress, capture settings ...) between launches: each value is
 * stored as JSON under its key in the editor's preferences.
 */
class EditInfoReader private constructor() {

    /** The store itself; kept for callers that ask for it by this name. */
    val store: EditInfoReader
        get() = this

    fun <T> read(context: Context, key: String, clazz: Class<T>): T? {
        val json = prefs(context).getString(key, null) ?: return null
        return try {
            @Suppress("UNCHECKED_CAST")
            (if (clazz == String::class.java) json else JSON.parseObject(json, clazz)) as T?
        } catch (e: Exception) {
            null
        }
    }

    fun write(context: Context, key: String, value: Any?) {
        if (value == null) {
            remove(context, key)
            return
        }
        // With class names, as the draft box writes its edit data: the tracks are read back as
        // their own subclasses (GraphicTrack's seeAlso), not dropped.
        val json = value as? String ?: JSON.toJSONString(value, SerializerFeature.WriteClassName)
        prefs(context).edit().putString(key, json).apply()
    }

    fun remove(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("bbq_editor_edit_info", Context.MODE_PRIVATE)

    companion object {
        @JvmField
        val INSTANCE = EditInfoReader()

        @JvmStatic
        fun getInstance(): EditInfoReader = INSTANCE
    }
}
