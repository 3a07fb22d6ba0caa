/*
 * Holds the settings of one effect, such as its ids, resource paths, license, intensity, name,
 * colour and in and out points, and can produce a field-by-field duplicate of them.
 */
package com.bilibili.bbq.editor.videoeditor.filter.bean

import java.io.Serializable

class EffectInfo : Serializable, Cloneable {

    private var inPoint: Long = 0
    private var outPoint: Long = 0
    var type: Int = 0
    var effectId: String = ""
    var buildId: String = ""
    var lut_path: String = ""
    var path: String = ""
    var lic: String = ""
    var intensity: Float? = 0f
    var name: String = ""
    /**
     * Every new instance starts with the companion's default colour.
     */
    var color: String = getDefaultColor()   //默认绿色

    /**
     * Builds a new instance and assigns every field, including the private in and out points, so
     * it never actually returns null.
     */
    fun copy(): EffectInfo? {
        val temp = EffectInfo()
        temp.effectId = this.effectId
        temp.buildId = this.buildId
        temp.lut_path = this.lut_path
        temp.path = this.path
        temp.lic = this.lic
        temp.intensity = this.intensity
        temp.inPoint = this.inPoint
        temp.outPoint = this.outPoint
        temp.name = this.name
        temp.type = this.type
        temp.color = this.color
        return temp
    }

    companion object{
        private var DETALUT_COLOR : String = "#FF00FF00"

        fun getDefaultColor(): String{
            return DETALUT_COLOR
        }

        private val EFFECT_ID_LUT = "Lut"
    }

}
