/*
 * A search source whose parameters can be updated, refreshed and released.
 */
package app.common

interface SearchDataSource {

    fun updateParams(param: Map<String, Any>)

    fun refresh()

    fun release()
}
