/*
 * Shows a full-screen, title-less dialog where the user types caption text and picks a color and a
 * font, applying each choice to the EditText at once and recording it in a CaptionInfo. Selections
 * made before any caption exists create a new CaptionInfo flagged as added. Fonts start with one
 * built-in default entry; the presenter then loads more, and fonts that need a download are
 * fetched and applied when the download succeeds. The dialog closes on the Done text, a tap on the
 * outer layout, the back key or the keyboard being hidden. Closing ends in onDestroy, which hands
 * the caption to the parent control panel and shows the panel again.
 */
package app.common

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionListItem
import com.bilibili.bbq.editor.videoeditor.home.fragment.ControlPanelFragment as VideoEditControlPanelFragment

import tv.danmaku.android.log.BLog
import app.common.EventReporter as VideoEditTracker

class VideoCaptionFragment : DialogFragment(), View.OnClickListener, CaptionContract.View2 {

    /**
     * Set in onViewCreated; nothing else in this fragment reads it.
     */
    private var inputMethodManager: InputMethodManager? = null

    private var fontTypeList: RecyclerView? = null
    private var captionText: EditText? = null
    private var fontColorList: RecyclerView? = null


    /**
     * Outer layout of the dialog; a tap on it confirms and closes, just like the Done text.
     */
    private var fatherContentLayout: View? = null
    private var doneText: TextView? = null
    private var colorAdapter: CaptionStyleAdapter? = null
    private var fontAdapter: CaptionStyleAdapter? = null
    /**
     * Caption being edited: read from the "captionInfo" argument, or created lazily by the first
     * color, font or download callback.
     */
    private var captionInfo: CaptionInfo? = null
    private var presenter: EditorMaterialLoader? = null
    /**
     * Set only by onClick. submitCaption, run from onDestroy, reads it to choose between the
     * edited text and the original caption text.
     */
    private var confirmed = false
    private val TAG = "VideoCaptionFragment"
    /**
     * Smallest visible-frame bottom seen so far, in pixels; -1 means no layout has been measured
     * yet.
     */
    private var keyboardBottom = -1f
    /**
     * Keeps watchKeyboard from registering a second global layout listener when onResume runs
     * again.
     */
    private var keyboardWatched = false
    /**
     * Start of the editing session, reset in onCreateView; reportCaptionEvent sends the time
     * elapsed since then.
     */
    private var openTime: Long = System.currentTimeMillis()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        presenter?.setValue(this)

    }

    private fun createPresenter(): EditorMaterialLoader {
        return EditorMaterialLoader()
    }

    companion object{
        /**
         * The CaptionInfo is stored as a Serializable argument, so it travels with the fragment's
         * arguments and bindViews reads it back under the same key.
         */
        fun newInstance(data: CaptionInfo?): VideoCaptionFragment {
            val args = Bundle()
            val fragment = VideoCaptionFragment()
            args.putSerializable("captionInfo", data)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bbq_editor_caption_fragment, container, false)
        openTime = System.currentTimeMillis()
        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // requestFeature has to be called before the dialog gets its content view, which happens
        // in super.onActivityCreated, so this line must stay first.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Asks for the soft keyboard to be shown when the dialog opens; the keyboard watcher
        // relies on it appearing.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes the back key even while the activity is finishing. A
                // back press never sets confirmed, so only the original caption text is
                // resubmitted.
                if (activity != null && !activity!!.isFinishing) {
                    dismiss()
                }
                return@setOnKeyListener true
            }
            false
        }
    }

    override fun onResume() {
        super.onResume()
        watchKeyboard()
    }

    fun watchKeyboard() {
        // Focus on the EditText is needed for the keyboard to open. The listener is registered in
        // a post so that it runs after the current layout pass.
        if (!captionText!!.isFocused) {
            captionText?.requestFocus()
        }
        captionText?.post {
            if (keyboardWatched) {
                return@post
            }
            keyboardWatched = true
            val decorView = dialog!!.window!!.decorView
            decorView.viewTreeObserver.addOnGlobalLayoutListener {
                val rect = Rect()
                dialog!!.window!!.decorView?.getWindowVisibleDisplayFrame(rect)
                BLog.e(TAG, "rect height:" + rect.height() + ",rect top:" + rect.top + ",rect bottom:" + rect.bottom)
                // Example: the first layout reports bottom 1920 and it is stored; the keyboard
                // opens and bottom drops to 1100, which is stored; the keyboard closes and bottom
                // rises to 1920 > 1100, so the dialog is dismissed.
                if (keyboardBottom < 0) {
                    keyboardBottom = rect.bottom.toFloat()
                } else {
                    if (keyboardBottom >= rect.bottom) {
                        keyboardBottom = rect.bottom.toFloat()
                    } else {
                        // a taller visible frame means the keyboard was hidden
                        if (activity != null && !activity!!.isFinishing) {
                            dismiss()
                        }
                    }
                }
            }

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        bindViews(view)
    }

    private fun bindViews(view: View) {
        fontTypeList = view.findViewById(R.id.font_type_rv)
        captionText = view.findViewById(R.id.caption_text)
        fontColorList = view.findViewById(R.id.font_color_rv)
        fatherContentLayout = view.findViewById(R.id.father_content_layout)
        doneText = view.findViewById(R.id.tv_caption_done)
        doneText?.setOnClickListener(this)
        fatherContentLayout?.setOnClickListener(this)

        // A missing or null argument leaves captionInfo null, so the dialog starts empty and a
        // CaptionInfo is only created on the first style selection.
        if (arguments?.get("captionInfo") != null) {
            captionInfo = arguments?.get("captionInfo") as CaptionInfo
        }
        // Both lists read captionInfo to preselect the current color, and font loading later reads
        // it too, so it must be assigned before these calls.
        setupColorList()
        setupFontList()
        captionText?.addTextChangedListener(CaptionTextWatcher())
        if (captionInfo != null) {
            captionText?.setText(captionInfo!!.text)
            captionText?.setTextColor(captionInfo!!.fontColor)
            val assetsPath = captionInfo!!.assetsPath
            // An empty assets path means the default font. A font asset that fails to load is only
            // logged, and the EditText keeps its current typeface.
            if (TextUtils.isEmpty(assetsPath)) {
                captionText?.typeface = null
            } else {
                try {
                    captionText?.typeface = Typeface.createFromAsset(activity?.assets, assetsPath)
                } catch (e: Exception) {
                    BLog.e(TAG, "error:" + e.message)
                }

            }
            val text = captionText?.text
            if (text != null) {
                // Puts the cursor after the existing text.
                captionText?.setSelection(text.length)
            }
        }


    }

    /**
     * Builds the caption from how the EditText has wrapped it on screen, not from the raw text.
     * Each laid-out line is passed through StringUtils.removeNewlines, and lines are joined with
     * "&bk"; three lines give line1&bkline2&bkline3 with no trailing separator. Returns "" when no
     * layout exists yet or when it has zero lines.
     */
    private fun getCoverText(): String {
        val coverTextStr = StringBuffer()
        if (captionText == null || captionText!!.layout == null) {
            return ""
        }
        val textLayout = captionText!!.layout
        val lineCount = textLayout.lineCount
        BLog.e(TAG, "lineCount=$lineCount")
        if (lineCount == 0) {
            return ""
        }
        var index = 0
        val lineCountEnd = lineCount - 1
        while (index <= lineCountEnd) {
            BLog.e(TAG, "index=$index")
            val w = textLayout.getLineWidth(index) // 某一行的宽度
            val lineStart = textLayout.getLineStart(index)
            val lineEnd = textLayout.getLineEnd(index)

            // getLineStart and getLineEnd give character offsets into the same text the layout was
            // built from, so subSequence cuts out exactly one wrapped line.
            val rowStr = captionText?.text?.subSequence(lineStart, lineEnd)?.toString()
            coverTextStr.append(StringUtils.removeNewlines(rowStr))
            if (index < lineCountEnd) {
                coverTextStr.append("&bk")
            }

            BLog.e(TAG, "lineWidth=$w,lineStart=$lineStart,lineEnd=$lineEnd,lineCount=$lineCount,coverTextStr=$coverTextStr")
            if (index == lineCountEnd) {
                break
            }
            index++
        }
        return coverTextStr.toString()
    }

    /**
     * Runs from onDestroy. When confirmed, the wrapped cover text is sent with the current
     * captionInfo, which may be null. Otherwise the original caption text is re-added only if it
     * is non-empty. Either way, playback state is synced before dismissing.
     */
    private fun submitCaption() {
        if (activity != null && !activity!!.isFinishing) {
            if (captionText != null) {
                if (confirmed) {
                    val coverText = getCoverText()

                    (parentFragment as VideoEditControlPanelFragment).addCaption(coverText, captionInfo)

                } else {
                    if (captionInfo != null) {
                        if (!TextUtils.isEmpty(captionInfo?.text)) {
                            (parentFragment as VideoEditControlPanelFragment).addCaption(captionInfo!!.text, captionInfo)
                        }
                    }

                }

            }
            (parentFragment as VideoEditControlPanelFragment).syncPlayState()
            dismiss()
        }
    }

    /**
     * Both targets report the event, then dismiss, then set confirmed; the only difference is the
     * status value sent.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when {
            id == fatherContentLayout?.id -> {
                reportCaptionEvent(1)
                dismiss()
                confirmed = true
            }
            id == doneText?.id -> {
                reportCaptionEvent(0)
                dismiss()
                confirmed = true
            }

        }
    }

    /**
     * Reports only when a caption exists and its idFont is not -1. The word count is the character
     * length of the text. The color is sent as unsigned hex, so fontColor -65536 becomes
     * "ffff0000".
     */
    private fun reportCaptionEvent(status: Int) {
        if (captionInfo != null && captionInfo?.idFont != -1) {
            val wordNum = captionText?.text?.length ?: 0
            val color = Integer.toHexString(captionInfo!!.fontColor)
            val fontId = captionInfo!!.idFont
            VideoEditTracker.trackWordOk(status, wordNum, color, fontId, System.currentTimeMillis() - openTime)
        }
    }

    /**
     * Marks the color that matches the caption's fontColor; items the provider already marked as
     * selected also count. If none is selected, the first color is selected.
     */
    private fun setupColorList() {

        val captionColorList = CaptionColorProvider.getColorItems(activity)
        var hasDefaultColor = false
        for (captionListItem in captionColorList) {
            if (captionInfo != null && captionInfo!!.fontColor == captionListItem.fontColor) {
                captionListItem.isSelected = true
            }
            if (captionListItem.isSelected) {
                hasDefaultColor = true
            }
        }
        if (!hasDefaultColor && CollectionUtils.isNotEmpty(captionColorList)) {
            captionColorList[0].isSelected = true
        }
        colorAdapter = CaptionStyleAdapter(activity, captionColorList, CaptionStyleAdapter.ViewTypeConstants.getTypeColor())
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        fontColorList?.layoutManager = linearLayoutManager
        // Picking a color recolors the text at once and stores it in captionInfo, creating a
        // CaptionInfo first if there is none.
        colorAdapter?.setSelectionListener(object : CaptionStyleAdapter.SelectionListener {
            override fun onItemDownloadRequested(position: Int, captionListItem: CaptionListItem) {}
            override fun onItemSelected(position: Int, captionListItem: CaptionListItem) {
                val color = captionListItem.fontColor
                captionText?.setTextColor(color)
                if (captionInfo == null) {
                    captionInfo = initCaptionInfo()
                }
                if (captionInfo != null) {
                    captionInfo?.fontColor = color
                }
            }
        })
        fontColorList?.adapter = colorAdapter
        fontColorList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemView: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, itemView, parent, state)
                // Only the first item gets extra left spacing, so the row starts indented while
                // the items between keep their own spacing.
                if (parent.getChildAdapterPosition(itemView) == 0) {
                    outRect.left = DensityUtils.dp2px(activity, 10f)
                }
            }
        })
    }

    /**
     * Starts with one local default-font entry with id -1. showCaptionList deselects or selects
     * it, and loadFonts appends the fonts the presenter provides.
     */
    private fun setupFontList() {
        val list = ArrayList<CaptionListItem>()
        val listItem = CaptionListItem()
        listItem.downLoadStatus = 8
        listItem.local = true
        listItem.imageLocalStr = "caption/font/caption_default.png"
        listItem.id = -1
        listItem.isSelected = false
        list.add(0, listItem)
        fontAdapter = CaptionStyleAdapter(context, list, 2)
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        fontTypeList?.layoutManager = linearLayoutManager
        fontAdapter?.setSelectionListener(object : CaptionStyleAdapter.SelectionListener {
            // Entries that are not yet on the device arrive here; without a network connection a
            // toast is shown in place of starting a download.
            override fun onItemDownloadRequested(position: Int, captionListItem: CaptionListItem) {
                //判断网络是否可用
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.cancel()
                    ToastUtils.show(context, "网络状态不可用！")
                    return
                }
                downloadFont(captionListItem)
            }

            override fun onItemSelected(position: Int, captionListItem: CaptionListItem) {
                if (captionInfo == null) {
                    captionInfo = initCaptionInfo()
                }
                // An empty asset path stands for the default font, stored as an empty path with
                // idFont 0. Otherwise the downloaded file's path and the item's id are stored.
                if (TextUtils.isEmpty(captionListItem.assetPath)) {
                    if (captionInfo != null) {
                        captionInfo?.assetsPath = ""
                    }
                    captionText?.typeface = null
                    if (captionInfo != null) {
                        captionInfo?.idFont = 0
                    }
                } else {
                    captionText?.typeface = Typeface.createFromFile(captionListItem.assetPath)

                    if (captionInfo != null) {
                        captionInfo?.assetsPath = captionListItem.assetPath
                    }
                    if (captionInfo != null) {
                        captionInfo?.idFont = captionListItem.id
                    }
                }
            }
        })
        fontTypeList?.adapter = fontAdapter
        fontTypeList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemView: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, itemView, parent, state)
                if (parent.getChildAdapterPosition(itemView) == 0) {
                    outRect.left = DensityUtils.dp2px(activity, 12f)
                }
            }
        })
        loadFonts()
    }

    /**
     * Items without a URL are ignored. On success the item is marked downloaded and given the file
     * path, then the font is applied with the same rules as a manual selection. Errors, cancels
     * and progress are ignored.
     */
    private fun downloadFont(captionListItem: CaptionListItem) {
        if (TextUtils.isEmpty(captionListItem.url)) {
            return
        }
        FontDownloader.downloadFont(captionListItem.url, object : DownloadTypes.DownloadObserver {
            override fun onSuccess(captionFontTypePath: String) {
                BLog.e(TAG, "dir=$captionFontTypePath")
                if (fontAdapter != null) {
                    fontAdapter?.markDownloaded(captionListItem.id)
                    captionListItem.assetPath = captionFontTypePath
                    captionListItem.downLoadStatus = 8
                }
                if (captionInfo == null) {
                    captionInfo = initCaptionInfo()
                }
                if (TextUtils.isEmpty(captionListItem.assetPath)) {
                    if (captionInfo != null) {
                        captionInfo?.assetsPath = ""
                    }
                    captionText?.typeface = null
                    if (captionInfo != null) {
                        captionInfo?.idFont = 0
                    }
                } else {
                    captionText?.typeface = Typeface.createFromFile(captionListItem.assetPath)

                    if (captionInfo != null) {
                        captionInfo?.assetsPath = captionListItem.assetPath
                    }
                    if (captionInfo != null) {
                        captionInfo?.idFont = captionListItem.id
                    }
                }
            }

            override fun onProgress(progress: Int) {}
            override fun onError(errorMessage: String) {}
            override fun onCancel(url: String) {}
        })

    }

    /**
     * Assigns the field as well as returning it, so callers see captionInfo non-null right
     * afterwards.
     */
    private fun initCaptionInfo(): CaptionInfo? {
        captionInfo = CaptionInfo()
        captionInfo?.isAdd = true
        return captionInfo
    }


    private fun loadFonts() {
        presenter?.loadCaption(false, true, 6)
    }

    /**
     * New items are appended after the default entry. Only the newly delivered items are searched
     * for one whose asset path equals the caption's assetsPath, and the first match is marked. The
     * default entry at index 0 is selected only when nothing matched.
     */
    override fun showCaptionList(isRefresh: Boolean, captionDataModels: ArrayList<CaptionListItem>?) {
        if (captionDataModels != null) {
            fontAdapter?.addItems(captionDataModels)
        }
        var selected = false
        val captionList = fontAdapter?.items
        if (CollectionUtils.isNotEmpty(captionList) && captionList!!.size > 0) {
            for (captionListItem in captionDataModels.orEmpty()) {
                if (captionListItem.assetPath != null && captionInfo != null && captionListItem.assetPath == captionInfo!!.assetsPath) {
                    captionListItem.isSelected = true
                    selected = true
                    break
                }
            }
        }
        captionList?.get(0)?.isSelected = !selected
        fontAdapter?.notifyDataSetChanged()
    }

    override fun refresh() {}

    override fun showMessage(isError: Boolean, errorMessage: String) {

    }

    override fun hideCaptionList() {

    }

    /**
     * Activity.isDestroyed exists only from API 17, so older versions check just attachment and
     * finishing.
     */
    override fun isActive(): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isAdded && activity != null && !activity!!.isDestroyed && !activity!!.isFinishing) {
                true
            } else {
                false
            }
        } else {
            isAdded && activity != null && !activity!!.isFinishing()
        }
    }

    /**
     * submitCaption has to run before the panel is shown again, so the caption is handed over
     * before the panel reappears.
     */
    override fun onDestroy() {
        submitCaption()
        (parentFragment as VideoEditControlPanelFragment).setPanelVisible(true)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets a re-created view register a new keyboard listener through watchKeyboard.
        keyboardWatched = false
    }

}
