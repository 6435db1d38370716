/*
 * Drives a card reader update as a small state machine. process moves from INITIAL to ACCESS_MAC
 * and starts a CHECK_UPDATE access validation. A 200 result from ReaderUpdateValidationCallback
 * switches to UPDATING and advances the ReaderSetupManager, whose onComplete switches to COMPLETED
 * and posts an empty response. Every event from the manager and every error is wrapped in a
 * notifier Runnable and run on the main thread, and those notifiers read the callback and session
 * fields when they run. reset lets the screen turn off again, drops the manager and clears the
 * callback, which silences notifiers still queued.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.ReaderUpdateCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.utils.ReaderSetupManager;
import com.cyvenia.mintegrate.sdk.utils.ScreenAwake;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.utils.ThreadUtil;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

public class ReaderUpdateHandler implements RequestOperation, ReaderSetupManager.ReaderSetupListener {
    private String tag = ReaderUpdateState.class.getSimpleName();
    Session session;

    private ReaderSetupManager readerUpdater;
    private Activity activity;
    private ValidationRequest validator;
    /**
     * Package-private and read by the notifiers at run time; null after reset.
     */
    ReaderUpdateCallback callback;
    private RequestBase preRequest;

    public ReaderUpdateHandler(RequestBase request, Callback callback, Session session, Activity activity) throws MintegrateException {
        this.session = session;
        this.preRequest = request;
        // The cast runs before the null check: a callback not implementing ReaderUpdateCallback
        // throws ClassCastException, while null passes through to checkNotNull.
        this.callback = (ReaderUpdateCallback) callback;
        this.activity = activity;
        checkNotNull(activity, request, callback);
        // The screen stays on from here until reset; a failed null check above skips this.
        ScreenAwake.keepScreenOn(this.activity);
        this.state = ReaderUpdateState.READER_UPDATE_STATE_INITIAL;

        // Production or test mode is taken from the environment registered for this device model.
        boolean isProduction = EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel()).isProduction();
        this.readerUpdater = new ReaderSetupManager(this.activity, this, isProduction, false, this.preRequest.getAuthToken());
    }

    void postError(Callback callback, Session session, int internalError, String msg, int externalErrorCode, int position, MintegrateError.DebugDetails.OriginStates origin) {
        ThreadUtil.runOnMainThread(new ErrorNotifier(this,callback,session, internalError, msg, externalErrorCode, position, origin));
    }

    /**
     * Package-private so ReaderUpdateValidationCallback can check it before advancing.
     */
    ReaderUpdateState state;

    public enum ReaderUpdateState {
        READER_UPDATE_STATE_INITIAL,
        READER_UPDATE_STATE_ACCESS_MAC,
        READER_UPDATE_STATE_UPDATING,
        READER_UPDATE_STATE_COMPLETED
    }

    void setState(ReaderUpdateState state) {
        this.state = state;
    }

    private void startValidation(String validationType) {
        validator = new ValidationRequest(activity.getPackageName(), validationType);
        validator.validate(new ReaderUpdateValidationCallback(this));
    }

    private void stopValidation() {
        if(validator != null) {
            validator.cancel();
        }
    }

    @Override
    public void cancel() {
        readerUpdater.reset();
        stopValidation();
    }

    @Override
    public void onProgress2(float completion, String msg) {
        ThreadUtil.runOnMainThread(new ProgressNotifier(this, msg,completion));
    }

    @Override
    public void onFailure(com.cyvenia.mintegrate.sdk.dto.ErrorHolder errorHolder) {
        int internalCode = errorHolder.getInternalError();

        // The manager is reset on failure except for internal codes 10009 and 1008, which leave it
        // in place.
        if(readerUpdater!=null &&  internalCode != 10009 && internalCode != 1008) {
                readerUpdater.reset();
        }

        // TMS is the default origin; only the manager's STATE_RKI switches it to key injection,
        // and other manager states keep TMS.
        MintegrateError.DebugDetails.OriginStates origin = MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_TMS;
        if (readerUpdater != null)
        switch (readerUpdater.getState()) {
            case STATE_TMS: {
                origin = MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_TMS;
            }
            break;
            case STATE_RKI: {
                origin = MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_KEY_INJECTION;
            }
            break;
        }

        // The position is this handler's state ordinal; for example, UPDATING gives 2.
        postError(callback, session, errorHolder.getInternalError(),errorHolder.getInternalErrorMessage(),errorHolder.getExternalError(), state.ordinal(),origin );

    }

    @Override
    public void process(Object payload) {
        switch (state) {
            case READER_UPDATE_STATE_INITIAL: {
                setState(ReaderUpdateState.READER_UPDATE_STATE_ACCESS_MAC);
                // Recursing runs the ACCESS_MAC branch at once, so the first process call starts
                // validation.
                process(payload);
            }
            break;
            case READER_UPDATE_STATE_ACCESS_MAC: {
                startValidation("CHECK_UPDATE");
            }
            break;
            case READER_UPDATE_STATE_COMPLETED: {
                BaseResponse baseResponse = new BaseResponse();
              ThreadUtil.runOnMainThread(new CompletionNotifier(this, baseResponse));

            }
            break;
            case READER_UPDATE_STATE_UPDATING: {
                if (readerUpdater != null)
                    readerUpdater.advanceState(null);
            }
            break;
        }
    }

    @Override
    public void checkNotNull(Object... args) throws MintegrateException {
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            if (obj == null)
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
        }
    }

    @Override
    public void reset() {
        // Undoes the keepScreenOn from the constructor.
        ScreenAwake.allowScreenOff(activity);

        // Nulling the manager after reset makes later onFailure and process calls skip it.
        if(readerUpdater != null) {
            readerUpdater.reset();
            readerUpdater = null;
        }

        stopValidation();
        // Notifiers already queued see null and skip their callback.
        callback = null;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {

        stopValidation();
        // The manager is reset but kept, unlike in reset.
        if(readerUpdater!=null)
            readerUpdater.reset();
        // Unlike reset, this leaves the callback set, so the error reaches the client if nothing
        // cleared the callback before.
        postError(callback, session, 90000, "Application is in background", 45003, 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
   }


    @Override
    public void onComplete() {
        // Completion is routed through process so the COMPLETED branch posts the response.
        setState(ReaderUpdateState.READER_UPDATE_STATE_COMPLETED);
        this.process(null);

    }

    @Override
    public void onTmsWaiting() {
        // A TMS wait is reported to the client as onReaderUpdateRequired.
        ThreadUtil.runOnMainThread(new UpdateRequiredNotifier(this));
    }

    @Override
    public void onTmsSkipped() {
        // A skipped TMS step is reported as onWaitForReaderConnection.
        ThreadUtil.runOnMainThread(new WaitConnectionNotifier(this));
    }

    @Override
    public void onCardReaderConnected() {
        ThreadUtil.runOnMainThread(new ConnectedNotifier(this));
    }
}
