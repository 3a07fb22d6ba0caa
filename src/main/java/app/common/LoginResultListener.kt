/*
 * Callback pair for the outcome of a login prompt: confirmed or dismissed.
 */
package app.common

interface LoginResultListener {

    fun onLoginConfirmed()

    fun onLoginDismissed()
}
