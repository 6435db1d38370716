/*
 * Base for the SDK's fragments that ties each one to the inactivity logout. onCreateView registers
 * a local receiver for the auto-logout action and starts or restarts AutoLogoutService, and
 * onDestroyView unregisters it and stops the service. Each touch reported through onTouch restarts
 * the timer while the user is logged in. Pause and resume tell Mintegrate that the app is going to
 * the background or the foreground. When the broadcast arrives, the logout runs through the
 * closeSession and getResponse hooks, which subclasses can override.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.model.SessionHolder;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutListener;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.InteractionListener;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;
import com.cyvenia.mintegrate.ui.utils.UILogger;

/**
 * Parent class for the SDK's fragment classes.
 * <p/>
 * It will startOrRestart the AutoLogoutService for any fragment that uses this class.
 *
 * @param <T> type of the callback, taken from the host activity
 */
public class MintParentBaseFragment<T> extends Fragment implements InteractionListener {
    private final String TAG = MintParentBaseFragment.class.getName();

    protected T mCallback;

    protected SessionHolder mSessionHolder;

    /**
     * Acts only if the host implements AutoLogoutListener. It stops the timer, runs the
     * closeSession hook, and, if still logged in, returns to portrait and passes getResponse() to
     * doAutoLogout, which receives null unless a subclass overrides getResponse.
     */
    protected BroadcastReceiver autoLogoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.cyvenia.mintegrate.action.auto_logout")) {

                UILogger.logWarn(TAG, "received auto logout notification");

                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity instanceof AutoLogoutListener) {

                    AutoLogoutService.getService().stop();
                    closeSession();

                    if (LoginStatusUtil.isLogin(getActivity())) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ((AutoLogoutListener) fragmentActivity).doAutoLogout(getResponse());
                    }
                }
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //noinspection unchecked
        mCallback = (T) this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionHolder = SessionHolder.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvenia.mintegrate.action.auto_logout");
        UILogger.logWarn(TAG, "register auto logout receiver");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(autoLogoutReceiver, filter);

        AutoLogoutService.getService().startOrRestart();

        // Returns no view of its own; this method only registers the receiver and starts the
        // timer.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UILogger.logWarn(TAG, "unregister auto logout receiver");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(autoLogoutReceiver);

        // Stopping here pairs with the start in onCreateView, so the timer does not run while this
        // fragment has no view.
        AutoLogoutService.getService().stop();
    }

    /*
     * Unregisters the receiver as well, in case onDestroyView was not reached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback drops the reference to the detached activity.
        mCallback = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(autoLogoutReceiver);
    }

    protected BaseResponse getResponse() {
        return null;
    }

    protected void closeSession() {

    }

    /**
     * Requires an AppCompatActivity host; the result is null when that activity has no support
     * action bar set.
     */
    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void setActionBar(Toolbar toolbar) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    public void onPause() {
        super.onPause();
        Mintegrate.handleGoingToBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        Mintegrate.handleGoingToForeground();
    }

    @Override
    public void onTouch() {
        // Only a logged-in session restarts the timer, so touches on screens before login do not
        // start it.
        if (LoginStatusUtil.isLogin(getActivity())) {
            AutoLogoutService.getService().startOrRestart();
        }
    }
}
