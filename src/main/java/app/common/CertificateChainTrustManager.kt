/*
 * Wraps a base X509 trust manager so that a server chain it rejects can still pass when one of a
 * list of extra trust managers accepts it. Client chains go to the base manager alone, and the
 * accepted issuers are the issuers of all managers combined.
 */
package app.common

import android.util.Log
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

internal class CertificateChainTrustManager(
        private val origin: X509TrustManager,
        private val extras: List<X509TrustManager>
) : X509TrustManager {

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        try {
            origin.checkServerTrusted(chain, authType)
        } catch (originError: CertificateException) {
            // The chain is accepted when any of the extra trust managers accepts it
            if (extras.none { checkTrustedQuietly(it, chain, authType) }) {
                // The base manager's exception is rethrown as is, so the extras' own failures
                // never reach the caller.
                throw originError
            }
        }
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        origin.checkClientTrusted(chain, authType)
    }

    /**
     * Issuers are gathered from the extras first and then from the base manager, and duplicates
     * are kept.
     */
    override fun getAcceptedIssuers(): Array<X509Certificate> {
        val acceptedIssuers = ArrayList<X509Certificate>()
        for (x509TrustManager in (extras + origin)) {
            acceptedIssuers.addAll(x509TrustManager.acceptedIssuers)
        }
        return acceptedIssuers.toTypedArray()
    }

    /**
     * Any exception from the given manager is logged and turned into false, so `none` goes on to
     * the next extra instead of aborting.
     */
    private fun checkTrustedQuietly(trustManager: X509TrustManager, chain: Array<out X509Certificate>?, authType: String?): Boolean {
        try {
            trustManager.checkServerTrusted(chain, authType)
        } catch (quiet: Exception) {
            Log.d("API", "error: $quiet")
            return false
        }
        return true
    }
}
