/*
 * Looks up the PIN pad's details and reports them to the client callback as a
 * ReaderDetailsResponse. It scans the paired Bluetooth devices and asks the
 * MIURAGetDeviceInfoService for device info. process drives the ReaderState machine from the
 * initial state into the waiting state, which starts the scan. The service then calls back into
 * onCardReaderConnected, onDeviceInfoCompletion or onError. Three error codes arm a single delayed
 * message on timeoutHandler that re-runs the scan after 8 seconds. onDestroy and onResume share
 * the inBackground flag: while it is set the retry is dropped, and onResume fires it at once
 * instead.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURAGetDeviceInfoService;
import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.models.ReaderConfig;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.core.responses.ReaderDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.utils.DeviceUtil;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.validations.DeviceRegistrationRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

/**
 * Tries to retrieve the information about the PIN pad
 * by iterating the connected device.
 */
public class ChipnPinReaderHandler implements
        MIURAGetDeviceInfoService.MIURADeviceInfoServiceListener, RequestOperation {
    /**
     * The state names are what parse accepts: Enum.valueOf throws IllegalArgumentException for any
     * other string and NullPointerException for null.
     */
    public enum ReaderState{
        ChipnPinReaderHandlerInitial,
        ChipnPinReaderHandlerStateWaitingForConnectPINPad,
        ChipnPinReaderHandlerStateConnectPINPad,
        ChipnPinReaderHandlerStateConnected;

        public static ReaderState parse(String state){
            return Enum.valueOf(ReaderState.class, state);
        }

        public static ReaderState[] all() {
            // Hands out a copy, so callers cannot change an array the enum keeps.
            return values().clone();
        }
    }
    private Callback callback;
    private Session session;
    private Activity activity;
    private String authToken;
    private MIURAGetDeviceInfoService deviceInfoService;
    private BluetoothHandler bluetooth;
    private ReaderState state;
    /**
     * The one message id used for the reconnect timer; cancel, reset and onDestroy remove pending
     * messages by this same id.
     */
    private final int timeoutMessageId = 1;
    private Handler timeoutHandler;
    /**
     * Set by onDestroy and cleared by onResume; the timeout handler reads it to decide whether a
     * retry may run now.
     */
    boolean inBackground = false;

    public ChipnPinReaderHandler(RequestBase request, Callback callback, Session session, Activity activity) throws MintegrateException {
        // The Handler is built without an explicit Looper, so it binds to the constructing
        // thread's Looper and the constructor must run on a thread that has one, such as the main
        // thread.
        this.timeoutHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case timeoutMessageId:
                        //Check if app is running in background before connecting
                        if(!inBackground){
                            LogUtil.logDebug("ReaderDetailsChipnPinHandler", "Bt connection timeout.. Connect now.. ");
                            // The state is forced to the connecting state so process starts a new
                            // Bluetooth scan, whatever the current state is.
                            setState(ReaderState.ChipnPinReaderHandlerStateWaitingForConnectPINPad);
                            process(null);
                        }else{
                            //User putting app in background, delay connect_request
                            LogUtil.logDebug("ReaderDetailsChipnPinHandler", "App in background");
                        }

                        // The message counts as consumed in both branches, so a retry that arrives
                        // in the background is dropped until onResume sends a new one.
                        return true;

                }
                // Any other message id is left to the Handler's default handling.
                return false;
            }
        });
        this.callback = callback;
        this.session = session;
        this.activity = activity;
        this.state = ReaderState.ChipnPinReaderHandlerInitial;
        // The fields are assigned before this check, but a throw still aborts construction;
        // session is not part of the check.
        checkNotNull(activity, request, callback);
        // request is known to be non-null here because checkNotNull passed.
        authToken = request.getAuthToken();
        deviceInfoService = new MIURAGetDeviceInfoService(this, false);

    }

    /**
     * Runs only when the environment config supports void. Any exception from building or starting
     * the validation is logged and swallowed, so the caller still goes on to report completion to
     * the client.
     */
    private void activateDevice(MIURAGetDeviceInfoResponse response){
        try{
            ValidationRequest validationRequest =new ValidationRequest(this.activity.getPackageName(),"DEVICE_ACTIVATION");
            validationRequest.validate(new ChipAndPinDeviceInfoCallback(this,response));
        }catch(Exception e){
            LogUtil.logDebug("ReaderDetailsChipnPinHandler",e.getMessage());
        }
    }

    /**
     * Publishes a registration result to broadcast receivers registered for this action; nothing
     * is sent when there is no activity.
     */
    void broadcastRegisterResult(DeviceRegisterResponse result){
        Intent register = new Intent();
        register.putExtra("com.mintegrate.reader.register.response", result);
        register.setAction("com.mintegrate.reader.action.register.completed");
        if(activity != null){
            activity.sendBroadcast(register);
        }
    }

    private void setState(ReaderState readerState){
        this.state = readerState;
    }

    /**
     * Registers the reader under this handler's auth token using the device's serial number and
     * name; the outcome goes to a DeviceRegisterCallback that holds this handler.
     */
    final void registerDevice(MIURAGetDeviceInfoResponse response){
        DeviceRegistrationRequest registration = new DeviceRegistrationRequest(this.authToken, response.getDeviceSerialNumber(), response.getDeviceName());
        registration.register(new DeviceRegisterCallback(this));
    }

    /**
     * Stops any pending retry and then closes the info service; the state is left as it is.
     */
    @Override
    public void cancel() {
        if(timeoutHandler.hasMessages(timeoutMessageId)){
            timeoutHandler.removeMessages(timeoutMessageId);
        }
        deviceInfoService.closeDeviceInfoService(true);
    }

    /**
     * The object argument is passed along but not read. In the Connected or ConnectPINPad states
     * the switch has no case, so such calls do nothing.
     */
    @Override
    public void process(Object object) {
        switch (state){
            case ChipnPinReaderHandlerInitial:
                // Falls through to the connecting state at once by calling process again.
                setState(ReaderState.ChipnPinReaderHandlerStateWaitingForConnectPINPad);
                process(object);
                break;
            case ChipnPinReaderHandlerStateWaitingForConnectPINPad:
                // If iteratePairedDevice returns false, no info request is made and none of the
                // listener callbacks are triggered from here.
                bluetooth = BluetoothHandler.getBluetoothHandler(activity.getApplicationContext(), this);
                if(bluetooth.iteratePairedDevice()){
                    //Iterate bluetooth devices to get connected PIN Pad
                    deviceInfoService.getDeviceInfo();
                }
                break;
        }
    }

    @Override
    public void checkNotNull(Object... object) throws MintegrateException {
        for (Object o : object){
            if(o == null){
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }
        }
    }

    @Override
    public void reset() {
        if(timeoutHandler.hasMessages(timeoutMessageId)){
            timeoutHandler.removeMessages(timeoutMessageId);
        }
        deviceInfoService.closeDeviceInfoService(true);
    }

    @Override
    public void onResume() {
        // A retry is sent only when coming back from the background while still waiting to
        // connect, that is, after onError or a scan left the state there.
        if(inBackground){
            //App moving out of background
            if(state == ReaderState.ChipnPinReaderHandlerStateWaitingForConnectPINPad){
                //Activity is no longer on background,
                //connect immediately instead of waiting for timeout to occur
                timeoutHandler.sendEmptyMessage(timeoutMessageId);
            }
        }
        inBackground = false;
    }

    @Override
    public void onDestroy() {
        // The pending retry is removed here; onResume is what restarts it.
        inBackground = true;
        if(timeoutHandler.hasMessages(timeoutMessageId)){
            timeoutHandler.removeMessages(timeoutMessageId);
        }
    }

    @Override
    public void onCardReaderConnected() {
        setState(ReaderState.ChipnPinReaderHandlerStateConnected);
    }

    /**
     * Builds the client response from the service result, updates the global SdkConfig (test mode
     * and device type), and may start activation before calling back the client.
     */
    @Override
    public void onDeviceInfoCompletion(MIURAGetDeviceInfoResponse result) {

        ReaderDetailsResponse response = new ReaderDetailsResponse();
        // The battery level is turned into its string form, e.g. 75 becomes "75".
        response.setBatteryStatus(result.getBatteryLevel()+"");
        response.setSerialNumber(DeviceUtil.formatSerial(result.getDeviceSerialNumber()));
        response.setReaderModel(result.getDeviceName());
        // The contactless flag also switches the process-wide test mode in SdkConfig, which other
        // code reads.
        if(result.getDeviceInfo().containsKey("contactless")){
            response.setContactlessSupported(true);
            SdkConfig.setTestMode(true);
        }else{
            response.setContactlessSupported(false);
            SdkConfig.setTestMode(false);
        }


        //Derive the device type from the hardware name
        if (result.getDeviceInfo().containsKey("hardware")) {
            String hardware = result.getDeviceInfo().get("hardware");
            // For example "abc-12" splits to ["abc", "12"], so the device type and reader model
            // become "ABC". A value made only of dashes, such as "-", splits to an empty array and
            // falls back to "M010".
            String[] tokens = hardware.split("-");
            if (tokens.length > 0) {
                SdkConfig.setDeviceType(tokens[0].toUpperCase());
                // This replaces the model taken from the device name above.
                response.setReaderModel(tokens[0].toUpperCase());
            }
            else {
                SdkConfig.setDeviceType("M010");
            }
        }
        else {
            SdkConfig.setDeviceType("M010");
        }

        if (result.getDeviceInfo().containsKey("hardware")) {
            response.setHardwareName(result.getDeviceInfo().get("hardware"));
        }

        // The lookup runs after the device type has been set above.
        ReaderConfig config = EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel());
        if(config != null && config.isSupportsVoid()){
            activateDevice(result);
        }

        callback.onCompletion(session, response);
        // The state is reset so the next process queries the reader again.
        setState(ReaderState.ChipnPinReaderHandlerInitial);

    }

    @Override
    public void onError(MIURAError error) {
        // The error is always posted to the client; the retryable codes additionally schedule a
        // reconnect.
        int errorCode = error.getErrorCode();
        // Only these three error codes schedule a reconnect; every other error is passed to the
        // client.
        if (errorCode == 1002 || errorCode == 10009 || errorCode == 1008) {
            //Clear to recreate connection
            if(!timeoutHandler.hasMessages(timeoutMessageId)){
                // The hasMessages check keeps at most one pending retry, so repeated errors within
                // the 8000 ms window do not push it later.
                timeoutHandler.sendEmptyMessageDelayed(timeoutMessageId, 8000);
            }
            //Stay in connecting state while timer is running
            setState(ReaderState.ChipnPinReaderHandlerStateWaitingForConnectPINPad);
            // Closing the service here means the retry starts from a fresh connection.
            deviceInfoService.closeDeviceInfoService(true);
            MintegrateError.postErrorMessage(callback, session, error.getErrorCode(), error.getErrorMessage(), 20000, 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
        } else {
            MintegrateError.postErrorMessage(callback, session, error.getErrorCode(), error.getErrorMessage(), 20000, 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
        }
    }
}
