/*
 * Exposes an OkHttpURLConnection through an HTTPS-style connection API. The wrapped connection is
 * passed to the superclass and also kept here, so TLS settings and handshake details are read
 * from, and written to, that same connection's client.
 */
package com.bilibili.lib.okhttp.huc;

import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.r;

/**
 * Implementation of {@code HttpsURLConnection} that delegates all behavior to an
 * {@link OkHttpURLConnection}.
 */
public final class OkHttpsUrlConnection extends AppSession {
  private final OkHttpURLConnection connection;

  public OkHttpsUrlConnection(URL url, OkHttpClient client) {
    this(new OkHttpURLConnection(url, client));
  }

  public OkHttpsUrlConnection(OkHttpURLConnection connection) {
    super(connection);
    this.connection = connection;
  }

  @Override
  protected r handshake() {
    // Throws until the wrapped connection's call has been set, then returns whatever handshake
    // that connection recorded.
    if (connection.call == null) throw new IllegalStateException("Connection has not yet been established");
    return connection.handshake;
  }

  @Override public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
    // OkHttpClient is not changed in place. A copy with the new verifier replaces the connection's
    // client, so the client given to the constructor keeps its old settings.
    connection.client = connection.client.newBuilder()
        .hostnameVerifier(hostnameVerifier)
        .build();
  }

  @Override public HostnameVerifier getHostnameVerifier() {
    return connection.client.hostnameVerifier();
  }

  @Override public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
    connection.client = connection.client.newBuilder()
        .sslSocketFactory(sslSocketFactory)
        .build();
  }

  @Override public SSLSocketFactory getSSLSocketFactory() {
    return connection.client.sslSocketFactory();
  }
}
