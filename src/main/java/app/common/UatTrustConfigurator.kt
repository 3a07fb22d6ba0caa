/*
 * Installs TLS settings on an HttpClientProvider that trust the system CAs plus, when it can be
 * read, a certificate bundled as the asset network/uat.crt. The bundled certificate goes into a
 * one-entry key store with its own trust manager. CertificateChainTrustManager combines that
 * manager with the system one. The combined manager backs an SSL context from OkHttp's Platform,
 * and the socket factory and manager are handed to the client together.
 */
package app.common

import android.content.Context
import okhttp3.internal.platform.Platform
import tv.danmaku.android.log.BLog
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object UatTrustConfigurator {

    /**
     * The same client instance is returned after its factory and trust manager are set as a pair.
     */
    fun enableUATSupport(client: HttpClientProvider, context: Context): HttpClientProvider {
        val uatTrustManager = loadUatTrustManager(context)
        var x509TrustManager = createSystemTrustManager()
        // Without a readable certificate, the client gets the system trust manager alone rather
        // than a wrapper with no extras.
        if (uatTrustManager != null) {
            x509TrustManager = CertificateChainTrustManager(
                x509TrustManager, listOf(uatTrustManager))
        }
        val sslSocketFactory: SSLSocketFactory = createSslSocketFactory(x509TrustManager)
        client.setSslSocketFactory(sslSocketFactory, x509TrustManager)
        return client
    }

    private fun createSystemTrustManager(): X509TrustManager {
        return try {
            val trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null key store makes the factory use the platform's default CA store.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            selectX509TrustManager(trustManagers)
        } catch (e: GeneralSecurityException) {
            throw AssertionError("No System TLS", e)
        }
    }

    private fun createSslSocketFactory(trustManager: X509TrustManager): SSLSocketFactory {
        return try {
            val platform = Platform.get()
            val sslContext = platform.sslContext
            // No key managers and a null SecureRandom mean no client certificate is offered and
            // the default randomness source is used.
            sslContext.init(null, arrayOf(trustManager), null)
            sslContext.socketFactory
        } catch (e: GeneralSecurityException) {
            throw AssertionError("No System TLS", e)
        }
    }

    private fun loadUatTrustManager(context: Context): X509TrustManager? {
        var uatCert: Certificate? = null
        try {
            val input = context.assets.open("network/uat.crt")
            input.use { `in` ->
                val certificateFactory: CertificateFactory = CertificateFactory
                    .getInstance("X.509")
                uatCert = certificateFactory.generateCertificate(`in`)
            }
        } catch (e: IOException) {
            BLog.w("Open uat.crt failed", e)
        } catch (e: GeneralSecurityException) {
            BLog.w("Decode uat.crt failed", e)
        }
        // Both catches above only log, so uatCert stays null after a read or parse failure, and
        // UAT support is skipped rather than failing the client setup.
        if (uatCert == null) {
            return null
        }
        return try {
            val certificateKeyStore: KeyStore = KeyStore
                .getInstance(KeyStore.getDefaultType())
            // load(null) creates an empty store, which then holds only the bundled certificate
            // under the alias uat.
            certificateKeyStore.load(null)
            certificateKeyStore.setCertificateEntry("uat", uatCert)
            val trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(certificateKeyStore)
            selectX509TrustManager(trustManagerFactory.trustManagers)
        } catch (e: GeneralSecurityException) {
            throw AssertionError("No System TLS", e)
        }
    }

    private fun selectX509TrustManager(trustManagers: Array<TrustManager>): X509TrustManager {
        // Throws IllegalStateException unless the factory produced exactly one manager and that
        // manager is an X509TrustManager; two managers, for example, are rejected.
        check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) {
            "Unexpected trust managers:" + trustManagers.contentToString()
        }
        return trustManagers[0] as X509TrustManager
    }
}
