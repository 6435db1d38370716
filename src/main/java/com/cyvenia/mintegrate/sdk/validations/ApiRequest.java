/*
 * Holds the plumbing shared by the SDK's HTTP requests: a base URL, a path, a header map and the
 * Retrofit adapter built from them. Subclasses set mockMode or the converter and add headers, then
 * call buildAdapter. buildAdapter picks a mock or TLS client, signs the path, fills the header map
 * and builds the adapter that getRestAdapter returns. HeaderInterceptor copies the header map into
 * each outgoing request, and TlsUrlConnectionClient stores the open connection in the connection
 * field so that disconnect and cancel can close it from another thread.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.handlers.TerminalConfig;
import com.cyvenia.mintegrate.core.models.ReaderConfig;
import com.cyvenia.mintegrate.sdk.utils.RequestSigner;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.GsonConverter;

/**
 * Parent class for all API Request classes
 */
public class ApiRequest {
    private String baseUrl;
    private String path;
    /**
     * Written by TlsUrlConnectionClient when a connection opens and read by DisconnectThread; it
     * stays null until then.
     */
    protected HttpURLConnection connection;
    private RestAdapter restAdapter;
    private Client client;
    private TerminalConfig config;
    protected GsonConverter converter = null;
    /**
     * Read by HeaderInterceptor when each request is made. Entries persist across buildAdapter
     * calls, so headers added through putHeader are kept and the fixed ones are overwritten.
     */
    Map<String, String> headers = new HashMap<>();
    protected boolean mockMode = false;
    private String tag = ApiRequest.class.getSimpleName();

    /**
     * Constructor initializing baseurl and path
     */
    public ApiRequest(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
    }

    public void setConfig(TerminalConfig config) {
        this.config = config;
    }

    protected void configureMock(MockClient client) {
        // Nothing here, children will override and use the MockClient as necessary
    }

    protected void putHeader(String key, String value) {
        this.headers.put(key, value);
    }

    protected String getPath() {
        return this.path;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    public TerminalConfig getConfig() {
        return this.config;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * build adapter with the client, the signed request headers and the endpoint
     */
    protected void buildAdapter() {
        // The mock client receives the terminal config and, through configureMock, whatever
        // request data the subclass supplies.
        if (mockMode) {
            client = new MockClient(getConfig());
            configureMock((MockClient) client);
        } else {
            client = new TlsUrlConnectionClient(this);
        }

        ReaderConfig cfg = EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel());
        RequestSigner signer = new RequestSigner();
        // sign receives only the path and the integrator secret, and it runs again on each
        // buildAdapter call.
        RequestSigner.SignedRequest signed = signer.sign(path, SdkConfig.getIntegratorSecret());
        RestAdapter.Builder builder = new RestAdapter.Builder();

        if (converter != null) {
            builder.setConverter(converter);
        }

        headers.put("X-ApiKey", SdkConfig.getApiKey());
        headers.put("X-Timestamp", signed.getTimestamp());
        headers.put("X-Signature", signed.getSignature());
        headers.put("X-Integrator-Name", cfg.getSerialNumber());
        headers.put("X-ResellerId", cfg.getDisplayName());
        headers.put("Content-type", "application/json");
        headers.put("Accept", "application/json");

        // Default to HTTPS unless a protocol is given or the address is a 192.168. local one (then HTTP is used)
        String url = "";
        if (baseUrl != null && !baseUrl.contains("http://") && !baseUrl.contains("https://")) {
            url = baseUrl.startsWith("192.168.") ? "http://" : "https://";
        }
        url += baseUrl;

        restAdapter = builder
                .setEndpoint(url)
                .setClient(client)
                .setRequestInterceptor(new HeaderInterceptor(this))
                .build();
    }

    protected RestAdapter getRestAdapter() {
        return this.restAdapter;
    }

    /**
     * disconnect thread for HTTP URL connection
     */
    public void disconnect() {
        (new DisconnectThread(this)).start();
    }

    /**
     * Stops the request in flight, as disconnect does.
     */
    public void cancel() {
        // Returns at once; the actual disconnect runs on a new thread.
        disconnect();
    }

    protected String getBaseUrl() {
        return this.baseUrl;
    }



}
