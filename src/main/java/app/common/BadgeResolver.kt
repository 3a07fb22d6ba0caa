/*
 * Turns a badge type and level into a drawable resource id, and returns 0 when either value is not
 * recognised. getBadgeRes picks one of three per-type tables by type, and each table knows only
 * levels 12, 14, 18 and 22.
 */
package app.common

object BadgeResolver {
    /**
     * Example: type 2 with level 18 gives the organization 18 drawable, while type 3, or type 1
     * with level 16, gives 0.
     */
    fun getBadgeRes(type: Int, level: Int): Int {
        return when (type) {
            1 -> getIndividualBadgeRes(level)
            2 -> getOrganizationBadgeRes(level)
            50 -> getBbqBadgeRes(level)
            else -> 0
        }
    }

    fun getIndividualBadgeRes(level: Int): Int {
        return when (level) {
            12 -> R.drawable.bbq_badge_bili_individual_12
            14 -> R.drawable.bbq_badge_bili_individual_14
            18 -> R.drawable.bbq_badge_bili_individual_18
            22 -> R.drawable.bbq_badge_bili_individual_22
            else -> 0
        }
    }

    fun getOrganizationBadgeRes(level: Int): Int {
        return when (level) {
            12 -> R.drawable.bbq_badge_bili_organization_12
            14 -> R.drawable.bbq_badge_bili_organization_14
            18 -> R.drawable.bbq_badge_bili_organization_18
            22 -> R.drawable.bbq_badge_bili_organization_22
            else -> 0
        }
    }

    /**
     * Type 50 uses the bbq individual drawables, which are separate from the set used for type 1.
     */
    fun getBbqBadgeRes(level: Int): Int {
        return when (level) {
            12 -> R.drawable.bbq_badge_bbq_individual_12
            14 -> R.drawable.bbq_badge_bbq_individual_14
            18 -> R.drawable.bbq_badge_bbq_individual_18
            22 -> R.drawable.bbq_badge_bbq_individual_22
            else -> 0
        }
    }
}
