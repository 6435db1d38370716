/*
 * Opens the HTTP connections for non-mock ApiRequests. It first makes a TLSv1.2 context the HTTPS
 * default, then records each connection on the owning request so that disconnect can close it.
 */
package com.cyvenia.mintegrate.sdk.validations;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

@SuppressWarnings("ALL")
class TlsUrlConnectionClient extends UrlConnectionClient {
    final ApiRequest owner;
    TlsUrlConnectionClient(ApiRequest owner) {
        this.owner = owner;
    }

    /**
     * Calling HttpUrl Connection with TLS procedure and HTTPS connection
     */
    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        try {
            SSLContext sc;
            sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, null, null);
            // setDefaultSSLSocketFactory is process-wide, so it affects every HttpsURLConnection
            // created afterwards, not only this client's. If setup throws, the trace is printed
            // and the connection opens with the existing default.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sc.getSocketFactory()));
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        } catch (KeyManagementException kme) {
            kme.printStackTrace();
        }

        owner.connection = super.openConnection(request);
        // Both timeouts are 60000 ms, that is 60 seconds.
        owner.connection.setReadTimeout(60000);
        owner.connection.setConnectTimeout(60000);
        return owner.connection;
    }
}
