/*
 * Sends a one-off device registration. register builds a JSON body from the auth token, a
 * formatted device serial and the configured device type, posts it as a text body and hands the
 * reply to DeviceRegistrationCallback. Failures while building the body are reported straight to
 * the listener and stop the call before anything is sent.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.DeviceUtil;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;

import org.json.JSONObject;

import retrofit.mime.TypedString;

public class DeviceRegistrationRequest extends ApiRequest {

    private static final String TAG = DeviceRegistrationRequest.class.getName();

    private static final String AUTH_TOKEN_KEY = "auth_token";
    private static final String DEVICE_SERIAL_KEY = "device_serial_no";
    private static final String DEVICE_TYPE_KEY = "device_type";

    private String authToken;
    private String deviceSerial;
    private String deviceType;


    public interface DeviceRegistrationListener {
        void onSuccess(DeviceRegisterResponse deviceResponse);
        void onError(ErrorHolder errorHolder);
    }

    public DeviceRegistrationRequest(String authToken, String deviceSerial, String deviceType) {

        // Reads the device id from SdkConfig at construction, so it must be configured before this
        // object is created.
        super( SdkConfig.getDeviceId(), "/devices/register");

        this.authToken = authToken;
        this.deviceSerial = deviceSerial;
        this.deviceType = deviceType;


    }


    public void register(final DeviceRegistrationListener listener) {

        if(SdkConfig.isSandboxMode()) {
            mockMode = true;
        }

        // The adapter is rebuilt on each call, after sandbox mode has been checked.
        buildAdapter();

        MintegrateApis.DeviceRegisterApi service = getRestAdapter().create(MintegrateApis.DeviceRegisterApi.class);

        JSONObject body = new JSONObject();

        try {
            body.put(AUTH_TOKEN_KEY, authToken);
            // The serial goes through DeviceUtil.formatSerial before sending, and any exception it
            // or put throws is caught below. JSONObject.put with a null value removes the key, so
            // a null token or device type leaves that field out.
            body.put(DEVICE_SERIAL_KEY, DeviceUtil.formatSerial(deviceSerial));
            body.put(DEVICE_TYPE_KEY, SdkConfig.getDeviceType());
        } catch (Exception e) {
            LogUtil.logDebug(TAG, e.getMessage());
            if(listener != null) {
                listener.onError(ErrorUtil.createErrorHolder("", 0, 20001));
            }
            return;
        }

        service.registerDevice(new TypedString(body.toString()), new DeviceRegistrationCallback(this, listener));

    }

}
