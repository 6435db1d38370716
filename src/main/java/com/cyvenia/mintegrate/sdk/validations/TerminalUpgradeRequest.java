/*
 * Builds and posts a terminal upgrade request describing a card reader and its installed files,
 * then hands the reply to TerminalUpgradeCallback. The constructor reads the ReaderConfig
 * registered for the current device model. It uses that config to choose the v1 or v2 endpoint and
 * to decide whether a KSN is sent, and it installs a Gson converter with a TMSResponse
 * deserializer. requestUpgrade rebuilds the adapter and the JSON body on every call, so a resend
 * from the callback carries current device data. retryCount is shared with the callback:
 * requestUpgrade raises it on each send and the callback clears it when a body arrives.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.core.models.ReaderConfig;
import com.cyvenia.mintegrate.core.responses.TMSResponse;
import com.cyvenia.mintegrate.sdk.deserializers.TMSResponseDeserializer;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.DeviceUtil;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

public class TerminalUpgradeRequest extends ApiRequest {
    private static final String TAG = TerminalUpgradeRequest.class.getName();
    private MIURAGetDeviceInfoResponse deviceInfo;
    private boolean v2Upgrade;
    /**
     * Package-visible so TerminalUpgradeCallback can read and clear it.
     */
    int retryCount;
    private boolean ksnEnabled;

    public TerminalUpgradeRequest(MIURAGetDeviceInfoResponse deviceInfo) {
        super(SdkConfig.getLocale(), "/terminal_services/v1/upgrade");
        ReaderConfig config = EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel());
        // A missing config turns off both the v2 path and the KSN field.
        v2Upgrade = (config != null) ? config.isSupportsChip() : false;
        ksnEnabled= (config!=null) ? config.isSupportsSwipe() : false;
        // Replaces the v1 path given to the superclass constructor.
        if (v2Upgrade) {
            setPath("/terminal_services/v2/upgrade");
        }
        this.deviceInfo = deviceInfo;
        retryCount = 0;
        Gson gson = new GsonBuilder().registerTypeAdapter(TMSResponse.class, new TMSResponseDeserializer()).create();
        converter = new GsonConverter(gson);
    }

    public void requestUpgrade(final UpgradeListener listener) {
        // Sandbox mode is applied before buildAdapter runs.
        if (SdkConfig.isSandboxMode()) {
            mockMode = true;
        }
        buildAdapter();
        MintegrateApis.TmsApi api = getRestAdapter().create(MintegrateApis.TmsApi.class);
        JSONObject jsonObject = new JSONObject();
        JSONObject objDeviceDetails = new JSONObject();
        try {
            objDeviceDetails.put("type", "PED");
            objDeviceDetails.put("version", "1.0.0");
            objDeviceDetails.put("vendor", "MIURA");
            objDeviceDetails.put("model", SdkConfig.getDeviceType());
            objDeviceDetails.put("serialNumber", DeviceUtil.formatSerial(deviceInfo.getDeviceSerialNumber()));
            objDeviceDetails.put("battery", deviceInfo.getBatteryLevel());
            // The ksn field is sent when either flag is on; a null or empty KSN is sent as a
            // single space rather than left out.
            if (v2Upgrade || ksnEnabled) {
                String ksn=deviceInfo.getDeviceKSN();
                if (ksn==null || ksn.isEmpty())
                    objDeviceDetails.put("ksn", " ");
                else objDeviceDetails.put("ksn", deviceInfo.getDeviceKSN());
            }

            JSONArray objDataRows = new JSONArray();
            JSONObject rowObjects = null;
            // Each config entry becomes one data row: the entry's value is used as the file name
            // and its name as the version.
            for (MIURAGetDeviceInfoResponse.ConfigFileEntry configEntry : deviceInfo.getConfigFileArray()) {
                rowObjects = new JSONObject();
                String fileName = configEntry.getValue();
                // The type is chosen by case-insensitive substring, and the "os" test comes first.
                // A name containing "os" is OS. Otherwise a name with "mpi" but not ".cfg" is MPI,
                // and anything else is CFG. For example, "mpi-app.bin" is MPI, "MPI-settings.cfg"
                // is CFG, and "cost.cfg" is OS.
                rowObjects.put("fileType", (fileName.toLowerCase().contains("os")) ? "OS" : (fileName.toLowerCase().contains("mpi") && !fileName.toLowerCase().contains(".cfg")) ? "MPI" : "CFG");
                rowObjects.put("fileName", fileName);
                rowObjects.put("fileVersion", configEntry.getName());
                objDataRows.put(rowObjects);
            }
            // A CUST row is added only when both the stored terminal settings file name and
            // version are non-empty.
            if (!SharedPreferencesUtil.getTerminalSettingsFileName(SdkConfig.getAppContext()).isEmpty() &&
                    !SharedPreferencesUtil.getTerminalSettingsFileVersion(SdkConfig.getAppContext()).isEmpty()) {
                rowObjects = new JSONObject();
                rowObjects.put("fileType", "CUST");
                rowObjects.put("fileName", SharedPreferencesUtil.getTerminalSettingsFileName(SdkConfig.getAppContext()));
                rowObjects.put("fileVersion", SharedPreferencesUtil.getTerminalSettingsFileVersion(SdkConfig.getAppContext()));
                objDataRows.put(rowObjects);
            }
            jsonObject.put("deviceDetails", objDeviceDetails);
            jsonObject.put("data", objDataRows);

        } catch (Exception e) {
            // Any failure while building the body, such as a null config array, is reported as
            // 70004 with an empty message; nothing is sent and retryCount is unchanged.
            LogUtil.logDebug(TAG, "Exception caught on fetching TMS files " + e.getMessage());
            if (listener != null) {
                ErrorHolder error = ErrorUtil.createErrorHolder("", 0, 70004);
                listener.onError(error);
            }
            return;
        }
        TypedString requestBody = new TypedString(jsonObject.toString());
        // Counted just before sending, so the first send leaves retryCount at 1.
        retryCount++;
        // Only the first slash is stripped, e.g. "/terminal_services/v2/upgrade" becomes
        // "terminal_services/v2/upgrade".
        api.postTmsRequest(getPath().replaceFirst("/", ""), requestBody, new TerminalUpgradeCallback(this, listener));
    }

    public interface UpgradeListener {
        /**
         * hasNewFiles is true when the server answered with code 201.
         */
        void onSuccess(TMSResponse response, boolean hasNewFiles);

        void onError(ErrorHolder error);
    }
}
