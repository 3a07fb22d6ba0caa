/*
 * Lets a fragment claim a back press; returning true means it was handled.
 */
package app.common

interface BackHandleable {
    fun handleBackPressed(): Boolean
}
