/*
 * Supplies a new map each call with empty values for the gadid and glimit keys.
 */
package app.common

object AdvertisingParams {
    /**
     * 默认参数定义
     */
    fun defaultParams(): Map<String, String> = hashMapOf(
        "gadid" to "",
        "glimit" to ""
    )
}
