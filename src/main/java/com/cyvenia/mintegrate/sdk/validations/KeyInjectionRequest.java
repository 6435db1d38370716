/*
 * Sends four certificate texts, a fixed device name and the configured model as JSON to the
 * KeyInjectionApi service, and KeyInjectionCallback handles the reply. The constructor installs a
 * Gson converter that has a custom KeyInjectionResponse deserializer. Callers set the
 * certificates, then call injectKeys with a listener. Each call rebuilds the adapter and service,
 * raises requestCount and sends.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvenia.mintegrate.core.responses.KeyInjectionResponse;
import com.cyvenia.mintegrate.sdk.deserializers.KeyInjectionResponseDeserializer;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

public class KeyInjectionRequest extends ApiRequest {
	protected static final String TAG = KeyInjectionRequest.class.getSimpleName();

	private String prodSignCert;
	private String suggestedIksn;
	private String tempKeyloadCert;
	private String terminalCert;

	int requestCount = 0;

	private MintegrateApis.KeyInjectionApi service;

	public KeyInjectionRequest() {
		// Unlike the PIN and logout requests, this one is built with the client id rather than the
		// session token.
		super(SdkConfig.getClientId(), "/injection/injectKeys/v2");


		Gson gson = new GsonBuilder()
				.registerTypeAdapter(KeyInjectionResponse.class, new KeyInjectionResponseDeserializer())
				.create();
		// Replaces the inherited converter field with one whose Gson knows the custom
		// KeyInjectionResponse deserializer.
		this.converter = new GsonConverter(gson);
	}

	private String getTerminalCert() {
		return terminalCert;
	}

	private String getTempKeyloadCert() {
		return tempKeyloadCert;
	}

	private String getSuggestedIksn() {
		return suggestedIksn;
	}

	private String getProdSignCert() {
		return prodSignCert;
	}

	public void injectKeys(KeyInjectionListener listener) {
		if (SdkConfig.isSandboxMode()) {
			// Sandbox mode switches to the mock client, and nothing here switches it back.
			mockMode = true;
		}

		buildAdapter();

		service = getRestAdapter().create(MintegrateApis.KeyInjectionApi.class);

		JSONObject json = new JSONObject();
		try {
			//Default the device variables
			json.put("device", "MIURA");
			json.put("model", SdkConfig.getDeviceType());
			json.put("serialNumber", SdkConfig.getBaseUrl());

			// The four certificates are nested in their own object, one key per file.
			JSONObject files = new JSONObject();
			files.put("prod_sign_crt", getProdSignCert());
			files.put("suggested_iksn_txt", getSuggestedIksn());
			files.put("temp_keyload_crt", getTempKeyloadCert());
			files.put("terminal_crt", getTerminalCert());

			// keyInjectionFiles is not yet in json, so accumulate stores the object as a plain
			// value, as put would.
			json.accumulate("keyInjectionFiles", files);

		} catch (JSONException e) {
			e.printStackTrace();

			// A failed body build is reported with code 45006 and returns before anything is
			// counted or sent.
			listener.onError(ErrorUtil.createErrorHolder(e.getMessage(), 0, 45006));
			return;
		}

		// Raised only after the body is built, so the first send leaves it at 1.
		requestCount++;

		TypedString ts = new TypedString(json.toString());
		service.injectKeys(ts, new KeyInjectionCallback(this, listener));
	}

	public void setCertificates(String prod_sign_cert, String suggested_iksn, String temp_keyload_cert, String terminal_cert) {
		// Each argument is dereferenced, so a null argument throws NullPointerException and may
		// leave the earlier fields already set.
		this.prodSignCert = prod_sign_cert.toString();
		this.suggestedIksn = suggested_iksn.toString();
		this.tempKeyloadCert = temp_keyload_cert.toString();
		this.terminalCert = terminal_cert.toString();
	}

	public interface KeyInjectionListener {
		void onSuccess(final KeyInjectionResponse keyInjectionResponse);
		void onError(ErrorHolder error);
	}
}
