/*
 * Runs a login in which the caller calls process once per step and the listener classes, sharing
 * this handler's package-private fields, push the flow forward. Each network step stores its
 * request in a validator field. Its listener clears that field and sets state, then starts the
 * next step through startAuthentication, fetchSettings or completeLogin. The auth and activation
 * listeners store the auth token on request, and the activation and PIN change steps read it back.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.dispatch.RequestOperation;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.requests.SubmitLoginRequest;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.cyvenia.mintegrate.sdk.dto.EnvironmentRegistry;
import com.cyvenia.mintegrate.sdk.utils.SdkConfig;
import com.cyvenia.mintegrate.sdk.validations.ActivationRequest;
import com.cyvenia.mintegrate.sdk.validations.AuthTokenRequest;
import com.cyvenia.mintegrate.sdk.validations.ChangePinRequest;
import com.cyvenia.mintegrate.sdk.validations.SettingsRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

/**
 * Drives login as a state machine: app validation, authentication, optional terms and activation,
 * optional PIN change, then optional settings fetch. Each step's listener advances the state, so
 * every process call acts on the state the previous step left.
 */
public class SubmitLoginHandler implements RequestOperation {


	private static final String TAG = "SubmitLoginHandler";
	/**
	 * Ordinals are reported as state codes in error messages (Login 0 through Completed 4), so
	 * reordering these changes the codes. Completed has no case in process, so calls made after
	 * completion do nothing.
	 */
	public enum SubmitLoginHandlerState {

		SubmitLoginHandlerStateLogin,

        SubmitLoginHandlerStateWaitingForTerms,

        SubmitLoginHandlerStateWaitingForUserActivation,

        SubmitLoginHandlerStateWaitingForChangePIN,

        SubmitLoginHandlerStateCompleted;
		
		/**
		 * Enum.valueOf throws IllegalArgumentException for an unknown name and
		 * NullPointerException for null.
		 */
		public static SubmitLoginHandlerState fromName(String s)
		{return valueOf(SubmitLoginHandlerState.class,s);
		}
		
		public static SubmitLoginHandlerState[] copyValues()
		{return values().clone();
		}
		}

	  /**
	   * Supplies the user id and PIN, and carries the auth token that the auth and activation
	   * listeners set and the activation and PIN change requests read.
	   */
	  RequestBase request;
	  SubmitLoginRequest.LoginCallback callback;
	  Session session;
	  private boolean regionConfigured = false;
	  SubmitLoginHandlerState state;
	  /**
	   * Set by the auth or PIN change listener; fetchSettings and completeLogin dereference it, so
	   * it must be set before either runs.
	   */
	  AuthenticationResponse authResponse;
	  /**
	   * Each validator field is non-null only while its request is in flight; its listener clears
	   * it, and releaseValidators disconnects whatever is still set.
	   */
	  ValidationRequest appValidator;
	  SettingsRequest settingsValidator;
	  ChangePinRequest changePinValidator;
	  ActivationRequest activationValidator;
	  AuthTokenRequest loginValidator;
	  /**
	   * Taken from the request in the Login step, replaced by the new PIN in handleChangePin, and
	   * returned in the LoginResponse.
	   */
	  private String pin;
	  private String userId;
	  private Activity activity;
	  private String sessionToken;
	
	public SubmitLoginHandler(RequestBase request, Callback callback, Session session, Activity activity) throws MintegrateException {
		this.session = session;
		this.request = request;
		// The cast throws ClassCastException for any other Callback type, before checkNotNull
		// runs its null check.
		this.callback = (SubmitLoginRequest.LoginCallback)callback;
		this.activity = activity;
		state = SubmitLoginHandlerState.SubmitLoginHandlerStateLogin;
		// Also makes sure an environment exists for the device model, so the next line's
		// isSettingsEnabled call cannot hit a null environment.
		this.checkNotNull(activity,request,callback);
		// decides whether user settings are fetched after authentication
		regionConfigured =  EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel()).isSettingsEnabled();
	}
	/**
	 * State is not reset, so a later process call resumes from the state the flow had reached.
	 */
	@Override
	public void cancel() {
		releaseValidators();
		releaseSettings();
	}

	@Override
	public void process(Object input) {
				// advances the login flow according to the current state
				switch(state)
				{
					// User id and PIN are read here rather than in the constructor, so values set
					// on the request after construction are used.
					case SubmitLoginHandlerStateLogin:
					userId=request.getUserID();
					pin = request.getUserPin();
					validateApp();
					break;
					
					// The input is ignored here: any process call while waiting for terms counts as
					// acceptance and moves the flow on to activation.
					case SubmitLoginHandlerStateWaitingForTerms:
					state = SubmitLoginHandlerState.SubmitLoginHandlerStateWaitingForUserActivation;
					callback.onWaitForUserActivation(session);
					break;
					
					// The input must be the activation code as a String; any other type throws
					// ClassCastException.
					case SubmitLoginHandlerStateWaitingForUserActivation:
					handleActivation(input);
					break;
					
					// The input must be the new PIN as a String.
					case SubmitLoginHandlerStateWaitingForChangePIN:
					handleChangePin(input);
					break;
						
				}
		
	}

	/**
	 * Any null argument gives MintegrateException; a missing environment gives
	 * IllegalArgumentException, which is unchecked and undeclared.
	 */
	@Override
	public void checkNotNull(Object... arg) throws MintegrateException {
		for (Object object : arg) {
            if (object == null) {
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }
        }
		
        if(EnvironmentRegistry.getInstance().getEnvironment(SdkConfig.getDeviceModel()) == null)
        {
            throw new IllegalArgumentException("failed to initialise region configuration");
        }
    }

	@Override
	public void onResume() {
		
	}

	/**
	 * Unlike cancel and reset, this leaves a running settings request connected.
	 */
	@Override
	public void onDestroy() {
		releaseValidators();
		
	}

	@Override
	public void reset() {
		releaseValidators();
		releaseSettings();
	}
	
	/**
	 * Completed is set before onCompletion, so a process call made from inside that callback does
	 * nothing. Settings is null when the region has settings disabled, and then neither the
	 * response nor SdkConfig gets user settings.
	 */
	void completeLogin(SettingsResponse settings)
	{
		LoginResponse response = new LoginResponse();
		response.setPin(pin);
		response.setUserID(userId);
		response.setAuthToken(authResponse.getAuthToken());
		state = SubmitLoginHandlerState.SubmitLoginHandlerStateCompleted;
		if(settings != null) {
			response.setUserSettings(settings.getUserSettings());
			SdkConfig.setUserSettings(settings.getUserSettings());
		}
		callback.onCompletion(session, response);
	}
	
	private void handleChangePin(Object pin)
	{
		this.pin = (String)pin;
		changePinValidator = new ChangePinRequest();
		changePinValidator.setPin(this.pin);
		changePinValidator.setAuthToken(request.getAuthToken());
		changePinValidator.changePin(new SubmitLoginChangePinListener(this));
	}
	
	private void handleActivation(Object code)
	{
		String activationCode = (String)code;
		activationValidator = new ActivationRequest();
		activationValidator.setActivationCode(activationCode);
		activationValidator.setAuthToken(request.getAuthToken());
		activationValidator.activate(new SubmitLoginActivationListener(this));
	}
	
	/**
	 * Called by the app validation listener after a 200 response, using the user id and PIN
	 * captured in the Login step.
	 */
	protected void startAuthentication()
	{
		loginValidator = new AuthTokenRequest();
        loginValidator.setPin(pin);
		loginValidator.setMobileUserId(userId);
		loginValidator.requestAuthToken(new SubmitLoginAuthListener(this));
	}
	private void validateApp()
	{
		appValidator = new ValidationRequest(activity.getPackageName(),"LOGIN");
		appValidator.validate(new SubmitLoginAppValidationListener(this));
	}
	/**
	 * Fields that are already null are skipped, so calling this repeatedly or with nothing in
	 * flight is harmless.
	 */
	private void releaseValidators()
	{
		if(loginValidator != null)
		{
			loginValidator.disconnect();
			loginValidator = null;
		}
		if(activationValidator != null)
		{
			activationValidator.disconnect();
			activationValidator = null;
		}
		if(changePinValidator != null)
		{
			changePinValidator.disconnect();
			changePinValidator = null;
		}
		if(appValidator != null)
		{
			appValidator.disconnect();
			appValidator = null;
		}
	}
	/**
	 * Disconnects the settings request on cancel or reset only; a pause keeps it, so login still
	 * completes when the app comes back.
	 */
	private void releaseSettings()
	{
		if(settingsValidator != null)
		{
			settingsValidator.disconnect();
			settingsValidator = null;
		}
	}
	/**
	 * Reached from the auth listener when no activation is needed, and from the PIN change
	 * listener. With settings disabled, login completes at once with null settings; otherwise the
	 * settings request uses the token from authResponse.
	 */
	final void fetchSettings()
	{
		if(!regionConfigured)
		{
			completeLogin((SettingsResponse)null);
		}
		else
		{
			settingsValidator = new SettingsRequest(authResponse.getAuthToken());
			settingsValidator.fetchSettings(new SubmitLoginSettingsListener(this));
		}
	}
	
}
