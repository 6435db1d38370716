/*
 * Process-wide holder, reached through getInstance(), for SDK configuration values and the
 * sessions opened by UI fragments. Sessions are kept per fragment in a map, and addSession also
 * records the latest one in a static field so cancelSession can reach it without a fragment.
 * closeSession closes and drops a fragment's entry, and hasLiveSession reports whether any entry
 * remains. The credential and country values are plain setters and getters with no validation.
 */
package com.cyvenia.mintegrate.ui.model;

import android.support.v4.app.Fragment;

import com.cyvenia.mintegrate.core.Session;

import java.util.HashMap;

public class SessionHolder {
  private String TAG = SessionHolder.class.getName();
  /**
   * The most recently added session; this is the one cancelSession cancels.
   */
  private static Session mSession;
  private static SessionHolder _instance;
  private boolean mIsSDKConfigured;
  private String mCountryCode, mClientSecretKey, mApiKey, mAuthToken;
  private HashMap<Fragment, Session> sessions = new HashMap<>();

  public static SessionHolder getInstance() {

    // Created on the first call and reused afterwards.
    if (_instance == null) {
      _instance = new SessionHolder();
    }
    return _instance;
  }

  public void addSession(Fragment fragment, Session session) {
    // A second add for the same fragment replaces its entry, and the earlier session is not
    // closed.
    sessions.put(fragment, session);
    mSession = session;
  }

  public void cancelSession() {
    if (mSession != null) {
      mSession.cancel();
    }
  }

  public void closeSession(Fragment fragment) {
    if (sessions.containsKey(fragment)) {
      Session session = sessions.get(fragment);

      if (session != null) {
        session.close();
      }

      sessions.remove(fragment);
    }
  }

  public String getApiKey() {
    return mApiKey;
  }

  public String getAuthToken() {
    return mAuthToken;
  }

  public String getClientSecretKey() {
    return mClientSecretKey;
  }

  public String getCountryCode() {
    return mCountryCode;
  }

  public Session getSession(Fragment fragment) {
    // Returns null both when the fragment has no entry and when null was stored for it.
    return sessions.containsKey(fragment) ? sessions.get(fragment) : null;
  }

  public boolean hasLiveSession() {
    return sessions.size() > 0;
  }

  public boolean isSDKConfigured() {
    return mIsSDKConfigured;
  }

  public void setApiKey(String apiKey) {
    this.mApiKey = apiKey;
  }

  public void setAuthToken(String authToken) {
    this.mAuthToken = authToken;
  }

  public void setClientSecretKey(String clientSecretKey) {
    this.mClientSecretKey = clientSecretKey;
  }

  public void setCountryCode(String countryCode) {
    this.mCountryCode = countryCode;
  }

  public void setSDKConfigured(boolean isSDKConfigured) {
    this.mIsSDKConfigured = isSDKConfigured;
  }
}
