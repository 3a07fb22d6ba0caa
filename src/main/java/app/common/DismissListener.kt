/*
 * Callback interface with one no-argument method called on dismissal.
 */
package app.common

interface DismissListener {
    fun onDismiss()
}
