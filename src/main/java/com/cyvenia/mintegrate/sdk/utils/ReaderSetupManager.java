/*
 * Sets up a paired card reader as a state machine whose single entry point, advanceState, acts on
 * the current ReaderState. It is re-entered from driver, registration, update and key-injection
 * callbacks. A run reads the reader's device info over Bluetooth and may register the reader. It
 * then runs the terminal-update check and install and injects keys, may read device info again,
 * and records the reader's config hash in shared preferences before reporting completion. The
 * state, the last device info and the finishRequested and tmsNeedsReaderInfo flags are shared by
 * these callbacks, so each callback sets state before calling advanceState. Retries after
 * Bluetooth drops go through message 1 on timeoutHandler.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;
import android.os.Handler;

import com.cyvenia.mintegrate.chipandpin.driver.bluetooth.BluetoothHandler;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURADisplayMessageService;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURAGetDeviceInfoService;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.handlers.KeyInjectionHandler;
import com.cyvenia.mintegrate.sdk.handlers.TerminalUpdateManager;
import com.cyvenia.mintegrate.sdk.validations.DeviceRegistrationRequest;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderSetupManager implements MIURAGetDeviceInfoService.MIURADeviceInfoServiceListener,
        KeyInjectionHandler.KeyInjectionCallback, TerminalUpdateManager.UpdateListener {
    final String logTag = ReaderSetupManager.class.getName();
    /**
     * Current step, read and written also by ReaderSetupMessageHandler and RegistrationCallback.
     * Most callbacks reassign it before re-entering advanceState; it goes back to STATE_INITIAL on
     * completion or on driver error 1007.
     */
    ReaderState state = ReaderState.STATE_INITIAL;
    private final int protocolVersion = 1;
    Context context;
    private boolean activationEnabled = false;
    private boolean tmsCheckEnabled = false;
    /**
     * Set by onAppBackground and cleared by onAppForeground. While true, no retry message is
     * queued, and a message already in flight only logs.
     */
    boolean inBackground = false;
    private String apiKey;
    private ReaderSetupListener listener;

    /* Variables related to individual states */
    private boolean finishRequested = false;
    /**
     * Message 1 on this handler means retry the current connection step. ReaderSetupMessageHandler
     * turns it into advanceState(null), but only in the reader-info, key-injection and
     * post-reader-info states.
     */
    private Handler timeoutHandler = new Handler(new ReaderSetupMessageHandler(this));
    /**
     * Copied from the newKeySession flag of onFinished. When true, the device info already held is
     * saved at once instead of being read again from the reader.
     */
    private boolean tmsNeedsReaderInfo = false;
    private MIURAGetDeviceInfoResponse deviceInfo;
    private BluetoothHandler bluetoothHandler;
    private MIURAGetDeviceInfoService deviceInfoService;
    private TerminalUpdateManager tmsUpdater;
    private KeyInjectionHandler remoteKeyInjector;
    /**
     * Non-null only while a registration is pending. RegistrationCallback ignores any result once
     * this is cleared, so cancelling and nulling it in reset stops a late reply from moving the
     * state.
     */
    DeviceRegistrationRequest registrar;

    public ReaderSetupManager(Context context,
                              ReaderSetupListener listener,
                              boolean enableActivation,
                              boolean enableTms,
                              String apiKey) {
        this.context = context;
        this.listener = listener;
        this.activationEnabled = enableActivation;
        this.tmsCheckEnabled = enableTms;
        this.apiKey = apiKey;
    }

    /**
     * Arguments go external code first and inner code second, while ErrorUtil takes them in the
     * opposite order. Nothing is sent once reset has cleared the listener.
     */
    final void reportError(int externalError, int innerError, String message) {
        if (listener != null) {
            listener.onFailure(ErrorUtil.createErrorHolder(message, innerError, externalError));
        }
    }

    /**
     * Receives whether the reader is already connected, and sends onTmsSkipped only when it is
     * not.
     */
    private void handleTmsResult(boolean errorState) {
        if (!errorState) {
            if (listener != null) {
                listener.onTmsSkipped();
            }
        }
    }


    /**
     * Appends an entry for the current reader, carrying the hash of its config file list, to the
     * stored device info array and writes the array back. The state is set to STATE_COMPLETED
     * before the write, so the caller's following advanceState(null) finishes the run. On a
     * JSONException the failure goes through onFailed with external code 45003 and false is
     * returned, but state stays STATE_COMPLETED.
     */
    private boolean saveDeviceInfo(MIURAGetDeviceInfoResponse deviceInfo) {
        ArrayList<MIURAGetDeviceInfoResponse.ConfigFileEntry> configBytes = deviceInfo.getConfigFileArray();
        int configHashCode = DeviceInfoHasher.computeHash(configBytes);

        try {
            state = ReaderState.STATE_COMPLETED;
            SharedPreferencesUtil.putDeviceInfo(
                    DeviceUtil.appendSerialEntry(
                            SharedPreferencesUtil.getDeviceInfo(context.getApplicationContext()),
                            configHashCode,
                            SdkConfig.getBaseUrl()),
                    context.getApplicationContext());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorHolder holder = new ErrorHolder();
            holder.setExternalError(45003);
            if (e != null && e.getMessage() != null) {
                holder.setInternalErrorMessage(e.getMessage());
            }
            onFailed(holder);
            return false;
        }
    }

    /**
     * Finds the stored entry whose serialnumber equals SdkConfig.getBaseUrl(), which
     * storeReaderSettings sets from the reader serial, and takes its signature and date. The
     * update runs when no settings file version is stored, no signature is found, the signature
     * differs from the current config hash, or at least the environment's check interval has
     * passed since the stored date. Any JSON error also yields true.
     */
    private boolean isTmsUpdateNeeded(MIURAGetDeviceInfoResponse deviceInfoResponse) {
        if (!tmsCheckEnabled) {
            return true;
        }
        ArrayList<MIURAGetDeviceInfoResponse.ConfigFileEntry> configBytes = deviceInfoResponse.getConfigFileArray();

        int configHashCode = DeviceInfoHasher.computeHash(configBytes);
        String date = "";
        // Defaults to now, so an entry without a date gives a gap of about zero minutes and only
        // the hash decides.
        Date dt = new Date(System.currentTimeMillis());

        JSONArray deviceInfos = SharedPreferencesUtil.getDeviceInfo(context.getApplicationContext());
        for (int i = 0; i < deviceInfos.length(); i++) {
            try {
                JSONObject deviceInfo = deviceInfos.getJSONObject(i);
                String serialnumber = deviceInfo.getString("serialnumber");
                if (serialnumber != null && serialnumber.compareTo(SdkConfig.getBaseUrl()) == 0) {
                    if (!deviceInfo.isNull("signature"))
                        date = deviceInfo.getString("signature");
                    if (!deviceInfo.isNull("date")) {
                        // The date is stored as epoch milliseconds in string form.
                        Long dateLong = Long.valueOf(deviceInfo.getString("date"));
                        dt = new Date(dateLong);
                    }
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
        }

        // With no terminal settings file version stored, the update runs whatever the hash or age.
        if (SharedPreferencesUtil.getTerminalSettingsFileVersion(context).isEmpty()) {
            return true;
        }
        Date now = new Date(System.currentTimeMillis());
        long diff = now.getTime() - dt.getTime();
        // Whole minutes, rounded down: 119 seconds counts as 1. With a matching hash stored 30
        // minutes ago and a 60-minute interval the result is false; at 60 minutes it becomes true.
        long diffMinutes = diff / (60 * 1000);
        return date.isEmpty() || !date.equalsIgnoreCase(String.valueOf(configHashCode)) || diffMinutes >= EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel()).getTmsCheckIntervalMinutes();
    }

    /**
     * The result arrives in RegistrationCallback, which either moves on to STATE_TMS or
     * STATE_COMPLETED or reports a mapped error.
     */
    private void registerDevice(MIURAGetDeviceInfoResponse deviceInfo) {
        String serial = deviceInfo.getDeviceSerialNumber();
        registrar = new DeviceRegistrationRequest(apiKey,
                serial,
                "");

        registrar.register(new RegistrationCallback(this, deviceInfo));
    }

    /**
     * For these internal codes (1002, 10009, 1008), onInjectionError closes Bluetooth and
     * schedules a retry instead of reporting a failure.
     */
    private boolean isRecoverableError(ErrorHolder error) {
        return error.getInternalError() == 1002 ||
                error.getInternalError() == 10009 ||
                error.getInternalError() == 1008;
    }

    /**
     * Records the reader in SdkConfig: the formatted serial through setBaseUrl, and test mode when
     * the device info map has a contactless key. The device type is the upper-cased text before
     * the first hyphen of the hardware value, so m020-01 gives M020; it falls back to M010 when
     * the map is empty, has no hardware key, or the value splits to nothing.
     */
    private void storeReaderSettings(MIURAGetDeviceInfoResponse readerInfo) {
        SdkConfig.setBaseUrl(DeviceUtil.formatSerial(readerInfo.getDeviceSerialNumber()));

        if (readerInfo.getDeviceInfo().size() > 0) {
            if (readerInfo.getDeviceInfo().containsKey("contactless")) {
                SdkConfig.setTestMode(true);
            } else {
                SdkConfig.setTestMode(false);
            }
            if (readerInfo.getDeviceInfo().containsKey("hardware")) {
                String hardwareValue = readerInfo.getDeviceInfo().get("hardware");
                String[] firstTemp = hardwareValue.split("-");
                if (firstTemp.length > 0) {
                    SdkConfig.setDeviceType(firstTemp[0].toUpperCase());
                } else {
                    SdkConfig.setDeviceType("M010");
                }
            } else {
                SdkConfig.setDeviceType("M010");
            }
        } else {
            SdkConfig.setTestMode(false);
            SdkConfig.setDeviceType("M010");
        }
    }

    /**
     * Once this method is called, a Bluetooth connection is established with
     * the currently paired device. The response data will be received via
     * #{@link MIURAGetDeviceInfoService.MIURADeviceInfoServiceListener}.
     */
    private void connectToPairedReader() {
        bluetoothHandler = BluetoothHandler.getBluetoothHandler(context, this);
        // Runs before any connection attempt in this method, so onTmsSkipped is sent whenever no
        // reader is connected yet.
        handleTmsResult(bluetoothHandler.isMuiraDeviceConnected());

        // When this returns false no request is made and the state stays STATE_INIT_READER_INFO,
        // so a later message 1 or onAppForeground can try again.
        if (bluetoothHandler.iteratePairedDevice()) {
            deviceInfoService = new MIURAGetDeviceInfoService(this, false);
            deviceInfoService.getDeviceInfo();
        }
    }

    /**
     * Without a new key session, reader info is read again through STATE_POST_READER_INFO; that
     * read ends in the update check once more, now with finishRequested true. With a new key
     * session, the held device info is saved and the run completes.
     */
    @Override
    public void onInjectionComplete() {
        if (remoteKeyInjector != null) {
            remoteKeyInjector.stop(false);
            remoteKeyInjector = null;
        }
        finishRequested = true;
        if (!tmsNeedsReaderInfo) {
            state = ReaderState.STATE_POST_READER_INFO;
            advanceState(null);
        } else {
            if (saveDeviceInfo(deviceInfo)) {
                advanceState(null);
            }
        }
    }

    @Override
    public void onInjectionProgress(float percentComplete) {
        if (listener != null) {
            listener.onProgress2(percentComplete, "Updating Security Settings");
        }
    }

    @Override
    public void onProgress3(int progress, String message) {
        if (listener != null) {
            listener.onProgress2(progress, message);
        }
    }

    @Override
    public void onInjectionError(ErrorHolder error) {
        // An external code of 0 becomes 45006. Recoverable codes close Bluetooth and queue a retry
        // in 15 s, unless one is already queued or the app is in the background, and are not
        // reported. Code 1007 stops the injector with true. All other errors are copied into a
        // fresh holder for the listener.
        boolean reportFailure = true;

        if (error.getExternalError() == 0) {
            error.setExternalError(45006);
        }

        if (isRecoverableError(error)) {
            reportFailure = false;
            bluetoothHandler.closeBluetoothConnection();
            if (!timeoutHandler.hasMessages(1) && !inBackground) {
                timeoutHandler.sendEmptyMessageDelayed(1, 15000);
            }
        }
        if (error.getInternalError() == 1007) {
            remoteKeyInjector.stop(true);
            remoteKeyInjector = null;
        }
        if (reportFailure) {
            ErrorHolder holder = new ErrorHolder();
            holder.setExternalError(error.getExternalError());
            holder.setInternalError(error.getInternalError());
            holder.setInternalErrorMessage(error.getInternalErrorMessage());
            if (listener != null) {
                listener.onFailure(holder);
            }
        }
    }

    /**
     * Each state performs one step and returns; the next call comes from a callback or from the
     * retry handler. STATE_INITIAL moves straight on to reading reader info. STATE_COMPLETED
     * resets to STATE_INITIAL before onComplete, so a later call starts a new run.
     */
    public void advanceState(Object callbackObject) {
        switch (state) {
            case STATE_INITIAL:
                state = ReaderState.STATE_INIT_READER_INFO;
                advanceState(callbackObject);
                break;
            case STATE_INIT_READER_INFO:
                connectToPairedReader();
                break;
            case STATE_READER_ACTIVATION:
                registerDevice(deviceInfo);
                break;
            case STATE_TMS:
                // Both callers that enter STATE_TMS, onDeviceInfoCompletion and
                // RegistrationCallback, pass the device info response here.
                MIURAGetDeviceInfoResponse dir = (MIURAGetDeviceInfoResponse) callbackObject;
                if (isTmsUpdateNeeded(dir)) {
                    MIURADisplayMessageService dms = new MIURADisplayMessageService();
                    dms.showMessage("Checking-Updates");

                    tmsUpdater = new TerminalUpdateManager(this, context, dir);

                    // Validation runs with false after key injection and with true before it.
                    if (finishRequested) {
                        tmsUpdater.startValidation(false);
                    } else {
                        tmsUpdater.startValidation(true);
                    }
                } else {
                    state = ReaderState.STATE_COMPLETED;
                    advanceState(null);
                }
                break;
            // Entered from onValidationRejected after the listener has been told an update is
            // waiting; the caller's next advanceState call starts the install.
            case STATE_WAITING_FOR_TMS_CONFIRMATION:
                if (tmsUpdater != null) {
                    tmsUpdater.startInstall();
                }
                break;
            case STATE_RKI:
                // Same guard as the first connect: if no paired reader is found, the step waits
                // for a retry message.
                if (bluetoothHandler.iteratePairedDevice()) {
                    remoteKeyInjector = new KeyInjectionHandler(this);
                    remoteKeyInjector.start();
                }
                break;
            case STATE_POST_READER_INFO:
                if (bluetoothHandler.iteratePairedDevice()) {
                    deviceInfoService = new MIURAGetDeviceInfoService(this, false);
                    deviceInfoService.getDeviceInfo();
                }
                break;
            case STATE_COMPLETED:
                state = ReaderState.STATE_INITIAL;
                listener.onComplete();
                break;
        }
    }

    /**
     * Before key injection this moves to STATE_RKI, waiting 8 s through message 1 when wasUpdated
     * is true and continuing at once otherwise. After injection, sandbox mode completes at once.
     * Otherwise a new key session saves the held info and completes, and without one reader info
     * is read again after 2 s.
     */
    @Override
    public void onFinished(boolean wasUpdated, boolean newKeySession) {
        LogUtil.logInfo(logTag, "TMS complete");
        if (tmsUpdater != null) {
            tmsUpdater.cancel(wasUpdated);
            tmsUpdater = null;
        }
        tmsNeedsReaderInfo = newKeySession;

        if (!finishRequested) {
            state = ReaderState.STATE_RKI;
            if (wasUpdated) {
                timeoutHandler.sendEmptyMessageDelayed(1, 8000);
            } else {
                advanceState(null);
            }
        } else {
            if (SdkConfig.isSandboxMode()) {
                state = ReaderState.STATE_COMPLETED;
                advanceState(null);
            } else {
                if (!newKeySession) {
                    state = ReaderState.STATE_POST_READER_INFO;
                    timeoutHandler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    if (saveDeviceInfo(deviceInfo)) {
                        advanceState(null);
                    }
                }
            }
        }
    }

    @Override
    public void onInjectionStart() {
        if (listener != null) {
            listener.onProgress2(0, "Checking Security Updates");
        }
    }

    /**
     * Failure path shared by the updater and saveDeviceInfo. Code 1007 cancels the updater,
     * Bluetooth is closed, and the codes are passed on through reportError.
     */
    @Override
    public void onFailed(ErrorHolder error) {
        if (error.getInternalError() == 1007) {
            tmsUpdater.cancel(false);
            tmsUpdater = null;
        }
        bluetoothHandler.closeBluetoothConnection();
        reportError(error.getExternalError(), error.getInternalError(), error.getInternalErrorMessage());
    }

    @Override
    public void onValidationStarted() {
        if (listener != null) {
            // The message depends on whether the updater reports it has already validated.
            if (!tmsUpdater.isTmsValidated()) {
                listener.onProgress2(0, "Checking for Updates");
            } else {
                listener.onProgress2(0, "Verifying Configurations");
            }
        }
    }

    @Override
    public void onValidationRejected() {
        // The state changes only while a listener is attached.
        if (listener != null) {
            state = ReaderState.STATE_WAITING_FOR_TMS_CONFIRMATION;
            listener.onTmsWaiting();
        }
    }

    /**
     * Returning to the foreground during the first reader-info step, with a reader not connected,
     * triggers an immediate retry. Nothing happens before connectToPairedReader has run, because
     * bluetoothHandler is still null then.
     */
    public void onAppForeground()
    {
        inBackground = false;
        if (state == ReaderSetupManager.ReaderState.STATE_INIT_READER_INFO) {
            if (bluetoothHandler != null && !bluetoothHandler.isMuiraDeviceConnected()) {
                timeoutHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Any pending retry is dropped. In every state except STATE_INIT_READER_INFO, the run is
     * reported as failed with inner code 0: 45006 during key injection and 45003 otherwise. The
     * state itself is not changed.
     */
    public void onAppBackground()
    {
        inBackground = true;
        if (timeoutHandler.hasMessages(1)) {
            timeoutHandler.removeMessages(1);
        }
        if (state == ReaderState.STATE_INIT_READER_INFO) {
        }
        else {
            reportError(state == ReaderState.STATE_RKI ? 45006 : 45003, 0, "");
        }
    }

    public ReaderState getState() {
        return state;
    }

    /**
     * Declaration order is not run order. A run goes initial, reader info, optional activation,
     * update check with an optional wait for confirmation, key injection, post reader info,
     * completed.
     */
    public static enum ReaderState {
        STATE_INITIAL,
        STATE_INIT_READER_INFO,
        STATE_READER_ACTIVATION,
        STATE_WAITING_FOR_TMS_CONFIRMATION,
        STATE_TMS,
        STATE_RKI,
        STATE_POST_READER_INFO,
        STATE_COMPLETED
    }

    public interface ReaderSetupListener {
        void onProgress2(float percentage, String message);

        void onFailure(ErrorHolder error);

        void onComplete();

        void onTmsWaiting();

        void onTmsSkipped();

        void onCardReaderConnected();
    }

    /**
     * The listener is cleared first, so reports made while the helpers stop are dropped by the
     * null checks. Each helper held is then stopped or cancelled with true. The state and the
     * activation and update settings are left unchanged.
     */
    public void reset() {
        listener = null;
        timeoutHandler.removeMessages(1);
        tmsNeedsReaderInfo = false;
        finishRequested = false;
        if (bluetoothHandler != null && bluetoothHandler.isMuiraDeviceConnected()) {
            bluetoothHandler.closeBluetoothConnection();
        }
        // The registrar is cancelled only when activation is enabled.
        if (activationEnabled) {
            if (registrar != null) {
                registrar.cancel();
                registrar = null;
            }
        }
        if (deviceInfoService != null) {
            deviceInfoService.closeDeviceInfoService(true);
            deviceInfoService = null;
        }
        if (tmsUpdater != null) {
            tmsUpdater.cancel(true);
            tmsUpdater = null;
        }
        if (remoteKeyInjector != null) {
            remoteKeyInjector.stop(true);
            remoteKeyInjector = null;
        }
    }

    @Override
    public void onCardReaderConnected() {
        if (listener != null) {
            listener.onCardReaderConnected();
        }
    }

    /**
     * Both the first read and the post-injection read end here. A reader that fails the test-mode
     * match is reported with 20002 and the run stops. Otherwise the reader is recorded; only the
     * first read with activation enabled goes to registration, and every other read goes to the
     * update check with the response passed on.
     */
    @Override
    public void onDeviceInfoCompletion(MIURAGetDeviceInfoResponse deviceInfoResponse) {
        if (deviceInfoService != null) {
            deviceInfoService.closeDeviceInfoService(false);
            deviceInfoService = null;
        }
        LogUtil.logInfo(logTag, "onDeviceInfoComplete");
        deviceInfo = deviceInfoResponse;

        if (!DeviceUtil.matchesTestMode(deviceInfo, true)) {
            reportError(20002, 20002, "The connected card reader is incompatible with this app.");
            return;
        }

        // Recording the reader in the config module
        if (deviceInfoResponse != null) {
            storeReaderSettings(deviceInfoResponse);
        }

        if (state == ReaderState.STATE_INIT_READER_INFO && activationEnabled) {
            state = ReaderState.STATE_READER_ACTIVATION;
        } else {
            state = ReaderState.STATE_TMS;
        }
        advanceState(deviceInfo);
    }

    /**
     * The default label sits between cases, so 1005 and 1006 close the info service and then fall
     * into it. They, and any unlisted code, report 45010. 1007 resets to STATE_INITIAL, while 1008
     * and 10009 close Bluetooth and queue an 8 s retry; these three keep the external code 20000.
     * Every code is reported, including the ones being retried.
     */
    @Override
    public void onError(MIURAError error) {
        int externalException = 20000;
        switch (error.getErrorCode()) {
            case 1005:
            case 1006:
                deviceInfoService.closeDeviceInfoService(true);
                deviceInfoService = null;
                // falls through
            default:
                externalException = 45010;
                break;
            case 1007:
                state = ReaderSetupManager.ReaderState.STATE_INITIAL;
                deviceInfoService.closeDeviceInfoService(true);
                deviceInfoService = null;
                break;
            case 1008:
            case 10009:
                bluetoothHandler.closeBluetoothConnection();
                if (!timeoutHandler.hasMessages(1) && !inBackground) {
                    timeoutHandler.sendEmptyMessageDelayed(1, 8000);
                }
                break;
        }
        reportError(externalException, error.getErrorCode(), error.getErrorMessage());
    }
}
