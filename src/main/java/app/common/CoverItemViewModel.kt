/*
 * Row model for one archive header. The secondary constructor copies the archive's fields, and
 * observable fields expose count text and selection flags to data binding. checkClick is the
 * header's click handler: it either toggles the view's own selected state or delegates to
 * itemClickListener, and then it always notifies actionListener. children caches the pages that
 * the owning section loads for this header.
 */
package app.common

import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import java.util.regex.Matcher
import java.util.regex.Pattern

class CoverItemViewModel() : BaseItemViewModel() {
    /**
     * hasVideos starts true only when videoCount is above 0; videos holds the same count as text.
     */
    constructor(bean: ArcListBean.Arc) : this() {
        title = bean.title
        playCount = bean.duration
        index = bean.avid
        pic = bean.cover
        videos.set(bean.videoCount.toString())
        typeId  = bean.stat.likes
        hasVideos.set(bean.videoCount>0)
    }
    var title: String? = null
        private set
    var playCount : Int = 0
        private set
    var index = 0
        private set
    var pic : String = ""
        private set
    var typeId  = 0
        private set
    var itemClickListener: ItemClickListener? = null
    var actionListener: ActionListener? = null

    val videos = ObservableField<String>()
    val hasVideos = ObservableBoolean()
    val selected = ObservableBoolean()
    val checked = ObservableBoolean()
    val children  = ObservableArrayList<BaseItemViewModel>()

    private val toggleClick: ValueConverter<View, Void?> = object : ValueConverter<View, Void?>() {
        override fun convert(view: View): Void? {
            hasVideos.set(!hasVideos.get())
            itemClickListener?.onClick()
            return null
        }

    }
    /**
     * With no itemClickListener, only actionListener runs. Otherwise, all-digit text of at most 0,
     * such as "0", flips the view's selected flag and mirrors it into selected. Other text, such
     * as "5" or a non-digit page name written by BgmViewModel, goes to itemClickListener.
     */
    val checkClick : ValueConverter<View, Void?> =object :ValueConverter<View,Void?>(){
        override fun convert(view: View): Void? {
            if (itemClickListener!=null){
                val text = videos.get()
                if (text!=null && isNumeric(text) && text.toInt() <= 0){
                    view.isSelected  = !view.isSelected
                    selected.set(view.isSelected)
                }else{
                    itemClickListener?.onClick()
                }
            }
            actionListener?.onAction()
            return null
        }

    }

    /**
     * True when the whole string is ASCII digits; the pattern is compiled again on every call.
     */
    fun isNumeric(strNum: String): Boolean {
        val pattern: Pattern = Pattern.compile("[0-9]*")
        val matcher: Matcher = pattern.matcher(strNum)
        return matcher.matches()
    }

    interface ItemClickListener{
        fun onClick()

    }

    interface ActionListener {
        fun onAction()
    }
}
