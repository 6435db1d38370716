/*
 * Validates the integrating app with the server. validate signs the endpoint path with the
 * integrator secret and sends the signature, API key and timestamp as headers. It passes the
 * bundle id, SDK version and operation as query parameters. The base URL comes from the
 * environment registered for the configured device model, and retryCount is raised on each call
 * before the request is queued.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.RequestSigner;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ValidationRequest extends ApiRequest {

    private String TAG = ValidationRequest.class.getName();

    private final int operationCode = 1028;
    private String bundleId;
    private String sdkOperation;

    int retryCount;

    public interface ValidationListener {
        void onSuccess(ValidationResponse validationResponse);
        void onError(ErrorHolder errorHolder);
    }

    public ValidationRequest(String bundleId, String sdkOperation) {
        // The device model must be set in SdkConfig before construction, since it picks the
        // environment whose base URL is used.
        super(EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel()).getBaseUrl(), "/mintegrate/validate/v4");
        this.bundleId = bundleId;
        this.sdkOperation = sdkOperation;
        this.retryCount = 0;
    }

    public void validate(ValidationListener listener) {

        if(SdkConfig.isSandboxMode()) {
            mockMode = true;
        }

        String apiKey = SdkConfig.getApiKey();
        String secretKey = SdkConfig.getIntegratorSecret();
        RequestSigner requestSigner = new RequestSigner();
        // The signed path is the same string as the endpoint path passed to the constructor. The
        // header timestamp and signature come from one SignedRequest, so they belong to the same
        // signed message.
        RequestSigner.SignedRequest signedRequest = requestSigner.sign("/mintegrate/validate/v4", secretKey);

        try {
            // The signature is already URL encoded by RequestSigner, so it is not encoded again
            // here. A null API key makes URLEncoder.encode throw, and the catch turns that into
            // code 10001 before anything is sent.
            putHeader("X-IntegratorSignature", signedRequest.getSignature());
            putHeader("X-IntegratorApiKey", URLEncoder.encode(apiKey, "UTF-8"));
            putHeader("X-IntegratorTimestamp", URLEncoder.encode(signedRequest.getTimestamp(), "UTF-8"));
        }catch(Exception e){
            listener.onError(ErrorUtil.createErrorHolder("",0, 10001));
            return;
        }

        buildAdapter();

        MintegrateApis.ValidationApi service = getRestAdapter().create(MintegrateApis.ValidationApi.class);

        Map<String, String> queryParameters = new HashMap<String, String>();

        try {
            queryParameters.put("versionNumber", URLEncoder.encode("2.2.0cp", "UTF-8"));
            queryParameters.put("bundleId", URLEncoder.encode(bundleId, "UTF-8"));
            queryParameters.put("clientType", "ANDROID");
            queryParameters.put("sdkOperation", URLEncoder.encode(sdkOperation, "UTF-8"));
            queryParameters.put("env", "PROD");
            queryParameters.put("requestURL", "");
        }catch(UnsupportedEncodingException e){
            listener.onError(ErrorUtil.createErrorHolder("",0, 10001));
            return;
        }

        retryCount++;

        service.validateMintegrate(queryParameters, new ValidationCallback(this, listener));
    }
}
