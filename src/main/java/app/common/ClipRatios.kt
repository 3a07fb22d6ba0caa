/*
 * Builds the fixed list of crop aspect-ratio choices. Each choice pairs a title, drawables for its
 * unselected and selected states, and a width-to-height value.
 */
package app.common

object ClipRatios {

    fun getRatios():List<ClipRatio>{
        // Each call returns a new list, so callers can flip isSelected without affecting each
        // other. The first entry uses -1 rather than a real ratio and is the only one preselected.
        val ratios = ArrayList<ClipRatio>()
        ratios.add(ClipRatio("原比例", R.drawable.bbq_ic_editor_ratio_original, R.drawable.bbq_ic_editor_ratio_original_selected, -1f, true))
        // Ratio is width over height, so 9:16 gives 0.5625 and 16:9 about 1.78.
        ratios.add(ClipRatio("9:16", R.drawable.bbq_ic_editor_ratio_9_16, R.drawable.bbq_ic_editor_ratio_9_16_selected, 9f / 16))
        ratios.add(ClipRatio("3:4", R.drawable.bbq_ic_editor_ratio_3_4, R.drawable.bbq_ic_editor_ratio_3_4_selected, 3f / 4))
        ratios.add(ClipRatio("1:1", R.drawable.bbq_ic_editor_ratio_1_1, R.drawable.bbq_ic_editor_ratio_1_1_selected, 1f))
        ratios.add(ClipRatio("4:3", R.drawable.bbq_ic_editor_ratio_4_3, R.drawable.bbq_ic_editor_ratio_4_3_selected, 4f / 3))
        ratios.add(ClipRatio("16:9", R.drawable.bbq_ic_editor_ratio_16_9, R.drawable.bbq_ic_editor_ratio_16_9_selected, 16f / 9))
        return ratios
    }

    data class ClipRatio(
        val title: String,
        val unselectedResId: Int,
        val selectedResId: Int,
        val ratio: Float,
        var isSelected: Boolean = false)

}
