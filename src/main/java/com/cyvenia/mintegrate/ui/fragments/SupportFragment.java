/*
 * Shows the online support address and the contact number passed as arguments, both underlined and
 * clickable. Each click opens a yes/no dialog whose message comes from SupportViewCustomization.
 * Yes opens the address in a browser or starts a phone call, first asking for CALL_PHONE and
 * retrying the call once it is granted. The fragment installs its own toolbar as the action bar,
 * tinted from the customization, and exposes the toolbar's title view through setTitle and
 * setTitleColor. When the user is logged in, creating the fragment starts or restarts the
 * auto-logout service, and each resume that finds a session notifies Mintegrate of going to the
 * foreground.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.SupportViewCustomization;
import com.cyvenia.mintegrate.ui.model.SessionHolder;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.ui.utils.DialogCallBackListener;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;
import com.cyvenia.mintegrate.ui.widget.BackPressListener;
import com.cyvenia.mintegrate.ui.widget.BaseEventListener;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class SupportFragment extends MintParentBaseFragment<SupportFragment.SupportEventListener> implements ICustomizable<SupportViewCustomization>, BackPressListener, ToolbarTitleListener {

    /**
     * Argument keys for the support address, the number that is dialled, and an optional formatted
     * number that is shown instead.
     */
    public static final String ONLINE_SUPPORT_URL = "ONLINE_SUPPORT";
    public static final String CONTACT_NUMBER = "CONTACT";
    public static final String DISPLAY_CONTACT_NUMBER = "DISPLAY_CONTACT_NUMBER";

    private String onlineSupportUrl;
    private String contactNumber;
    private String displayContactNumber;

    private TextView mTextViewOnlineSupport;
    private TextView mTextViewContactNo;
    private TextView tv_toolbar_title;

    /**
     * Compared in onRequestPermissionsResult to recognise the answer to this fragment's own
     * CALL_PHONE request.
     */
    private int PERMISSION_REQUEST_CODE = 100;

    // UI Customization
    private SupportViewCustomization mSupportViewCustomization;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Needed so that onOptionsItemSelected receives the toolbar's home item.
        setHasOptionsMenu( true );

        if ( getArguments( ) != null ) {
            onlineSupportUrl = getArguments( ).getString( ONLINE_SUPPORT_URL );
            contactNumber = getArguments().getString( CONTACT_NUMBER );
            // Defaults to "" so the isEmpty check in onCreateView cannot fail when the key is
            // absent; with no arguments at all, it stays null and that check treats it as empty.
            displayContactNumber = getArguments().getString(DISPLAY_CONTACT_NUMBER, "");
        }

        // initialize to base customization if null
        if ( mSupportViewCustomization == null ) {
            mSupportViewCustomization = new SupportViewCustomization( );
        }

        // make sure to start auto logout service upon showing support view if user is logged in
        if ( LoginStatusUtil.isLogin( getActivity( ) ) ) {
            AutoLogoutService.getService( ).startOrRestart( );
        }
    }

    @Override
    public View onCreateView( final LayoutInflater inflater,
                              final ViewGroup container,
                              final Bundle savedInstanceState ) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View viewToReturn = inflater.inflate( R.layout.fragment_support, container, false );

        tv_toolbar_title = ( TextView )viewToReturn.findViewById( R.id.fragment_tool_bar_title );

        mTextViewOnlineSupport = ( TextView ) viewToReturn.findViewById( R.id.tv_support_online );
        mTextViewContactNo = ( TextView ) viewToReturn.findViewById( R.id.tv_support_contact_number );

        mTextViewOnlineSupport.setText( onlineSupportUrl );

        // Shows the display number when it is set, and otherwise the raw contactNumber. With
        // CONTACT "0123456789" and DISPLAY "012 345 6789", the spaced text is shown but
        // makePhoneCall dials the raw digits.
        if(displayContactNumber == null || displayContactNumber.isEmpty())
            mTextViewContactNo.setText( contactNumber );
        else
            mTextViewContactNo.setText(displayContactNumber);

        // OR-ing in the underline bit keeps the paint flags the view already has.
        mTextViewOnlineSupport.setPaintFlags( mTextViewOnlineSupport.getPaintFlags( ) | Paint.UNDERLINE_TEXT_FLAG );
        mTextViewContactNo.setPaintFlags( mTextViewContactNo.getPaintFlags( ) | Paint.UNDERLINE_TEXT_FLAG );

        mTextViewOnlineSupport.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                // Yes runs goToWebLink; the null listener means Cancel only dismisses the dialog.
                DialogUtil.showYESNODialog( getActivity( ),
                                            getString( R.string.app_name ),
                                            getResources( ).getString( mSupportViewCustomization.getWebLinkDialogMessage( ) ),
                                            getString( R.string.alert_btn_yes ),
                                            getString( R.string.alert_btn_cancel ),
                                            new DialogCallBackListener( ) {
                                                @Override
                                                public void run( ) {
                                                    goToWebLink( );
                                                }
                                            }, null, false );
            }
        } );

        mTextViewContactNo.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                // Same confirmation pattern as the support link, with Yes leading to
                // makePhoneCall.
                DialogUtil.showYESNODialog( getActivity( ),
                                            getString( R.string.app_name ),
                                            getResources( ).getString( mSupportViewCustomization.getContactDialogMessage( ) ),
                                            getString( R.string.alert_btn_yes ),
                                            getString( R.string.alert_btn_cancel ),
                                            new DialogCallBackListener( ) {
                                                @Override
                                                public void run( ) {
                                                    makePhoneCall( );
                                                }
                                            }, null, false );
            }
        } );

        final Toolbar toolbar = ( Toolbar ) viewToReturn.findViewById( R.id.fragment_support_toolbar );
        // The customization is read here, so setUICustomization must be called before the view is
        // created for it to affect the toolbar colour.
        setActionBar( toolbar );
        toolbar.setNavigationIcon( R.drawable.icon_navigation );
        toolbar.setBackgroundColor(getResources( ).getColor(mSupportViewCustomization.getActionBarUICustomization().getActionBarBackgroundColor()));

        return viewToReturn;
    }

    @Override
    public void onResume( ){
        super.onResume();

        //make sure login session is valid
        SessionHolder holder = SessionHolder.getInstance();

        // Calls into the SDK's foreground handling only when the session holder returns a session
        // for this fragment.
        if(holder.getSession( this ) != null){
            Mintegrate.handleGoingToForeground();
        }
    }

    protected void makePhoneCall( ) {
        // Without permission the call is deferred: the result comes back to
        // onRequestPermissionsResult, which calls this method again, and the check now passes.
        if ( !checkCallPhonePermission( ) ) {
            requestPermissions( new String[]{ Manifest.permission.CALL_PHONE }, PERMISSION_REQUEST_CODE );
        } else {
            String uri = "tel:" + mTextViewContactNo.getText( ).toString( );

            // A non-empty contactNumber overrides the displayed text. A null contactNumber keeps
            // the displayed text.
            if( contactNumber != null && !contactNumber.isEmpty())
               uri = "tel:" + contactNumber;

            final Intent intent = new Intent( Intent.ACTION_CALL );
            intent.setData( Uri.parse( uri ) );
            startActivity( intent );
        }
    }

    /**
     * Returns true for every back press, whatever the state.
     */
    @Override
    public boolean onBackPress( ) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult( final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        // An interrupted request delivers empty result arrays, so the length check guards the read
        // of grantResults[0]; a denial does nothing.
        if ( requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
            makePhoneCall( );
        }
    }

    private boolean checkCallPhonePermission( )
    {
        return ContextCompat.checkSelfPermission( getActivity( ), Manifest.permission.CALL_PHONE ) == PackageManager.PERMISSION_GRANTED;
    }

    private void goToWebLink() {
        String url = mTextViewOnlineSupport.getText().toString();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData( url.startsWith( "http://" ) || url.startsWith( "https://" ) ? Uri.parse( url ) : Uri.parse( "http://" + url ) );
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item ) {
        boolean consumed;

        // The home item is reported as consumed even when no callback is set; any other item goes
        // to the base class.
        switch( item.getItemId( ) ) {
            case android.R.id.home:
                consumed = true;
                if ( mCallback != null ) {
                    mCallback.onHomeButtonClicked( );
                }
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void setUICustomization( SupportViewCustomization supportViewUICustomization ) {
        mSupportViewCustomization = supportViewUICustomization;
    }

    /**
     * tv_toolbar_title is assigned in onCreateView, so these setters need the view to exist first.
     */
    @Override
    public void setTitle(final String title){
        tv_toolbar_title.setText(title);
    }

    @Override
    public void setTitleColor(final int color){
        tv_toolbar_title.setTextColor(color);
    }

    public interface SupportEventListener extends BaseEventListener {
    }
}
