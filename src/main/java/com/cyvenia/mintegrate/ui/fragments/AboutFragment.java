/*
 * Shows the card reader's battery level, model and serial number with the app's version line, and
 * lets a logged-in user check for and install a reader update. After the activity is created it
 * asks the SDK for reader details. Results come back through this object's Callback and
 * ReaderUpdateCallback methods. Each session is registered in SessionHolder under this fragment
 * and closed on completion, on error or when the view is destroyed. Two flags, isCheckForUpdate
 * and isDeviceUpdateNeeded, carry state from the request through the update callbacks to
 * onCompletion and onError, where they choose the toast, dialog and auto-logout step that follows.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.mintegrate.core.Callback;
import com.cyvenia.mintegrate.core.ReaderUpdateCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.ReaderDetailRequest;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.core.responses.ReaderDetailsResponse;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.AboutViewCustomization;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.model.SessionHolder;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.DialogCallBackListener;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;
import com.cyvenia.mintegrate.ui.utils.ProgressDialogUtil;
import com.cyvenia.mintegrate.ui.utils.UILogger;
import com.cyvenia.mintegrate.ui.widget.BackPressListener;
import com.cyvenia.mintegrate.ui.widget.BaseEventListener;
import com.cyvenia.mintegrate.ui.widget.ProgressDialogFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

/**
 * AboutFragment responsible to show card reader information.
 *
 * App information includes card reader Battery. Card reader serial number
 * card reader model and also contains app version name and code. <br>
 * This fragment support Reader updates also
 *
 */
public class AboutFragment extends MintParentBaseFragment<AboutFragment.AboutReaderFragmentEventListener> implements Callback , ReaderUpdateCallback, ICustomizable<AboutViewCustomization>,
        BackPressListener, ToolbarTitleListener {
    private static final String TAG = AboutFragment.class.getName();
    /**
     * Title shown in the centre of the toolbar
     */

    private TextView tv_central_toolbar_title;

    /**
     * About ReaderInfo View Container
     */
    private View readerInfoView;

    /**
     * It indicate Reader serial number and shown in readerInfoView Container
     */

    private TextView mTextViewReaderSerialNo;

    /**
     * It indicate device model name and shown in readerInfoView Container
     */

    private TextView mTextViewDeviceModel;

    /**
     * It indicate card reader battery status and shown in readerInfoView Container
     */

    private TextView mTextViewBattery;

    /**
     * It indicate app information and shown in readerInfoView Container
     */

    private TextView mTextViewAppInfo;

    /**
     * It indicate button CheckForUpdate and shown in readerInfoView Container
     */

    private Button mBtnCheckForUpdate;


    /**
     * Set by onReaderUpdateRequired and cleared when the update completes or fails; onCompletion
     * uses it to choose between "Device update has been completed" and "No updates were found",
     * and onError uses it to restart the auto logout that the update stopped.
     */
    private boolean isDeviceUpdateNeeded = false;

    /**
     * True from the start of onCheckForDeviceUpdate until onCompletion or onError; onError offers
     * the retry dialog for code 20000 only while it is set, so a details request failing with that
     * code gets neither a dialog nor a listener call.
     */
    private boolean isCheckForUpdate = false;


    /**
     * ProgressDialogFragment responsible to show TMS process
     */

    private  ProgressDialogFragment loadingProgress;

    /**
     * Supplied by setUICustomization or defaulted in onCreate; onCreateView and initLayout read it
     * for the toolbar color and button background, so it must be set before the view is created.
     */
    private AboutViewCustomization mAboutViewCustomization;


    /**
     * this method request to Mintegrate.getReaderDetails(...)
     */

    private void getReaderInfo() {
        try {

            // The update button stays disabled until details arrive; only displayReaderInfo turns
            // it back on, and only for a logged-in user.
            resetCardReaderFragment();
            ReaderDetailRequest request = new ReaderDetailRequest();
            request.setAuthToken( SessionHolder.getInstance().getAuthToken() );
            Session session = Mintegrate.getReaderDetails( request, this, getActivity() );

            // A null session means nothing is registered or started. Otherwise registering under
            // this fragment lets closeSession, onCompletion, onError and onDestroyView close it
            // later, and next() starts the flow that ends in onCompletion or onError.
            if ( session != null ) {
                SessionHolder.getInstance().addSession( this ,session );
                session.next();
            }
        } catch ( MintegrateException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Looks views up inside the reader-info container, not the root view, and fills the app line
     * once; for example versionName "2.1" and versionCode 14 give "<app name>, v2.1 (14)". If the
     * package lookup fails, the line keeps its layout text.
     */
    private void initLayout( View fragmentView ) {

        readerInfoView = fragmentView.findViewById( R.id.view_reader_info );
        mTextViewReaderSerialNo = (TextView) readerInfoView.findViewById( R.id.textViewReaderSerialNo );
        mTextViewDeviceModel = (TextView) readerInfoView.findViewById( R.id.textViewDeviceModel );
        mTextViewBattery =(TextView) readerInfoView.findViewById( R.id.textViewBattery );
        mTextViewAppInfo = (TextView) readerInfoView.findViewById( R.id.textViewAppInfo );
        mBtnCheckForUpdate = (Button) readerInfoView.findViewById( R.id.fragment_reader_info_button_update );

        mBtnCheckForUpdate.setBackgroundResource(mAboutViewCustomization.getCommonButtonBackground());
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            final String version = "v" + pInfo.versionName + " (" + pInfo.versionCode + ")";
            mTextViewAppInfo.setText( getResources().getString(R.string.app_name) + ", " + version );
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }

        // Exceptions thrown while starting the update check are only logged, so a failed click
        // leaves the screen as it was.
        mBtnCheckForUpdate.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                try {
					onCheckForDeviceUpdate();
				} catch (Exception e) {
					UILogger.logWarn(TAG, e.getMessage());
				}
            }
        } );

    }

    /**
     * The bundle is only stored as the fragment's arguments; this class reads none of them.
     */
    public static AboutFragment newInstance(Bundle params) {
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(params);
        return fragment;
    }

    private void resetCardReaderFragment() {
        mBtnCheckForUpdate.setEnabled( false );
    }

    /**
     * Shows the progress dialog of the reader update (TMS) process,
     * unless it is already showing.
     */

    private void showTMSDownLoadFragment() {
        // Auto logout is paused for the whole update. It is restarted in onCompletion's
        // non-reader-details branch, or in onError when the update fails.
        AutoLogoutService.getService().stop();
        // Hides the "Checking for update" spinner so it does not sit over the update dialog; the
        // isShowing check keeps a repeated call from showing the dialog twice.
        ProgressDialogUtil.hideProgress();
        if(!loadingProgress.isShowing()){
            loadingProgress.show(getChildFragmentManager(),null);
        }
    }

    /**
     * Update TMS progress status and set it in showTMSDownLoadFragment
     * @param msg shown own TMS process status
     * @param percentage shown TMS process status percentage
     */

    private void updateTMSProgress(String msg, int percentage) {
        // Called for every onUpdatingReader event; loadingProgress is created in onCreateView, so
        // progress can only be shown once the view exists.
        loadingProgress.showMessage();
        loadingProgress.setMessage(msg);
        loadingProgress.setProgress(percentage);
    }

    /**
     * Closes whatever session SessionHolder keeps under this fragment.
     */
    @Override
    protected void closeSession() {
        SessionHolder.getInstance().closeSession( this );
    }

    /**
     * The battery value gets a percent sign appended, so 85 shows as "85%". The update button is
     * enabled only when logged in, so a logged-out user can read the details but cannot start an
     * update.
     */
    public void displayReaderInfo( ReaderDetailsResponse readerDetails ) {
        mTextViewBattery.setText( readerDetails.getBatteryStatus() + "%" );
        mTextViewDeviceModel.setText( readerDetails.getReaderModel() );
        mTextViewReaderSerialNo.setText( readerDetails.getSerialNumber() );

        if ( LoginStatusUtil.isLogin( getActivity() ) ) {
            mBtnCheckForUpdate.setEnabled( true );
        }
    }

    public void onActionMenuClicked( int resId ) {

    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        getReaderInfo();
    }

    @Override
    public boolean onBackPress() {
        // Always reports the back press as handled.
        return true;
    }

    /**
     *  Process Check for DeviceUpdate
     */
    public void onCheckForDeviceUpdate() {
    	// The flag is set before the request so an error reported during the call already sees it.
    	// On any exception the flag and spinner are reset and a toast is shown.
    	try {
            // Update Device
            isCheckForUpdate = true;
            ProgressDialogUtil.showProgress( getActivity(), "Checking for update" );
            RequestBase request = new RequestBase();
			Session session = Mintegrate.checkForReaderUpdate(request, this, getActivity());
			SessionHolder.getInstance().addSession( this ,session );
			session.next();
		} catch (Exception e) {
			UILogger.logWarn(TAG, e.getMessage());
			isCheckForUpdate = false;
			ProgressDialogUtil.hideProgress();
			Toast.makeText(getActivity(), "Unable to check for update", Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * Serves both the details request and the update check, told apart by the reply type. A
     * details reply fills the views. Any other reply restarts auto logout, then either dismisses
     * the update dialog and reports completion if an update ran, or reports that no updates were
     * found.
     */
    @Override
    public void onCompletion( Session session, BaseResponse reply ) {
        UILogger.logWarn(TAG, "on Completion");
        SessionHolder.getInstance().closeSession( this );
        ProgressDialogUtil.hideProgress();
        isCheckForUpdate = false;

        if ( reply instanceof ReaderDetailsResponse ) {
            displayReaderInfo((ReaderDetailsResponse) reply)
            ;
        }else{
            AutoLogoutService.getService().startOrRestart();
            if(isDeviceUpdateNeeded){
                Toast.makeText(getActivity(), "Device update has been completed", Toast.LENGTH_SHORT).show();
                loadingProgress.dismiss();
                isDeviceUpdateNeeded = false;

            }else {
                Toast.makeText(getActivity(), "No updates were found", Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Auto logout runs only for a logged-in user; the update path stops it, and onCompletion
        // or onError restarts it.
        if ( LoginStatusUtil.isLogin( getActivity() ) ) {
            AutoLogoutService.getService().startOrRestart();
        }

        // Keeps a customization already set through setUICustomization; otherwise the defaults are
        // used.
        if (mAboutViewCustomization == null){
            mAboutViewCustomization = new AboutViewCustomization();
        }

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );
        View fragmentView = inflater.inflate( R.layout.fragment_about, container, false );
        tv_central_toolbar_title = (TextView) fragmentView.findViewById(R.id.fragment_tool_bar_title );

        Toolbar toolbar_about = (Toolbar) fragmentView.findViewById( R.id.fragment_about_toolbar );

        // A new dialog is created on each view creation and shared by showTMSDownLoadFragment,
        // updateTMSProgress, onCompletion and onError.
        loadingProgress = new ProgressDialogFragment();

        toolbar_about.setBackgroundColor(getResources().getColor( mAboutViewCustomization.getActionBarUICustomization().getActionBarBackgroundColor()));
        toolbar_about.setNavigationIcon(R.drawable.icon_navigation);

        setActionBar(toolbar_about);
        initLayout( fragmentView );

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // close the running session
        SessionHolder.getInstance().closeSession( this );
        super.onDestroyView();
    }

    @Override
    public void onError( Session session, MintegrateError.Error error ) {
        UILogger.logWarn(TAG, "onError: => code: => " + error.getCode());
        UILogger.logWarn(TAG, "onError: => message: => " + error.getMessage());
        UILogger.logWarn(TAG, "onError: => details: => " + error.getDebugDetails().getCode());

        // Both progress views are closed on every error. If an update was running, its flag is
        // cleared and auto logout restarts.
        ProgressDialogUtil.hideProgress();
        loadingProgress.dismiss();
        if ( isDeviceUpdateNeeded ) {
            isDeviceUpdateNeeded = false;
            AutoLogoutService.getService().startOrRestart();
        }
        // Code 20000 during an update check shows a dialog whose positive button runs
        // onCheckForDeviceUpdate again; every other code closes the session and passes the error
        // to the listener, if one is attached.
        if(error.getCode() == 20000){
            if ( isCheckForUpdate ) {
                isCheckForUpdate = false;
                SessionHolder.getInstance().closeSession( this );
                DialogUtil.showYESNODialog( getActivity(), getString( R.string.app_name ), getString( R.string.error_message_update_deivce_not_conntected ), getString( R.string.alert_btn_ok ),getString( R.string.alert_btn_cancel ),new DialogCallBackListener()
                {
                    @Override
                    public void run()
                    {
                        onCheckForDeviceUpdate();
                    }
                }, null,false);
            }
        }else{
            SessionHolder.getInstance().closeSession( this );
            if ( mCallback != null ) {
                mCallback.onReaderInfoError( error );
            }
        }


    }

    /**
     * The home item goes to the listener only when one is attached; otherwise it falls through to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean handled = false;

        //This is the same as Android.R.id.home
        if ( item.getItemId() == android.R.id.home && mCallback != null ) {
            mCallback.onHomeButtonClicked();
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected( item );
        }
        return handled;
    }

    @Override
    public void onReaderConnected( Session session ) {
        UILogger.logWarn(TAG, "onReaderConnected");
    }

    @Override
    public void onReaderUpdateRequired( Session session ) {
        // Marks that an update is running, pauses auto logout and opens the progress dialog, then
        // next() lets the session continue. Progress arrives through onUpdatingReader and the
        // outcome through onCompletion or onError.
        UILogger.logWarn(TAG, "deviceUpdate is required");
    	isDeviceUpdateNeeded = true;
        AutoLogoutService.getService().stop();
        // start TMS
        showTMSDownLoadFragment();
        // do next
        session.next();
    }

    @Override
    public void onUpdatingReader( String status, int percentage ) {
        // show progress status
        updateTMSProgress(status, percentage);
    }

    @Override
    public void onWaitForReaderConnection( Session session ) {
        UILogger.logWarn(TAG, "onWaitForReaderConnection");
    }

    /**
     * Writes to the centered toolbar text view, which exists only after onCreateView has run.
     */
    @Override
    public void setTitle(String title){
        tv_central_toolbar_title.setText(title);
    }

    @Override
    public void setTitleColor(int color){
        tv_central_toolbar_title.setTextColor(color);
    }


    /**
     * Affects the toolbar and button only if called before onCreateView.
     */
    @Override
    public void setUICustomization(AboutViewCustomization customization) {
        mAboutViewCustomization = customization;
    }

    /**
     * Optional callback event listeners. This listener interface is custom Event callback listener of {@link AboutFragment}<br>
     * Send the event of AboutFragment life cycle. {@link #onReaderInfoError} event call when UI SDK error occur at the time of {@link AboutFragment} calling<br>
     */

    public interface AboutReaderFragmentEventListener extends BaseEventListener{

        /**
         * Called from onError for every error code except 20000, after the session is closed.
         */
        void onReaderInfoError(MintegrateError.Error error);
    }

}
