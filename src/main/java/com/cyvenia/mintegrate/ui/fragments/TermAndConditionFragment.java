/*
 * Shows a terms-and-conditions page in a WebView, with an Accept button that reports to the host
 * through mCallback.onAccepted. The page address, the button background and the action bar colour
 * all come from a LoginBaseUICustomization, which is either injected through setUICustomization
 * before onCreate or created there as a default. The WebView runs JavaScript and, through
 * TermsWebViewClient, keeps followed links inside itself.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.LoginBaseUICustomization;

public class TermAndConditionFragment extends BaseFragment<TermAndConditionFragment.AcceptCallback> implements ICustomizable<LoginBaseUICustomization> {

    private WebView termsWebView;
    private Button acceptButton;

    private LoginBaseUICustomization uiCustomization;

    /**
     * Factory that stores the given bundle as the fragment's arguments before the fragment is
     * attached.
     */
    public static TermAndConditionFragment newInstance( Bundle arg ) {
        TermAndConditionFragment fragment = new TermAndConditionFragment( );
        fragment.setArguments( arg );
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // initialize to base customization if null
        if ( uiCustomization == null ) {
            uiCustomization = new LoginBaseUICustomization( );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.fragment_term_and_condition, container, false );

        acceptButton = ( Button ) view.findViewById( R.id.btn_accept_term );
        acceptButton.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                // A null callback makes Accept a no-op.
                if ( mCallback != null ) {
                    mCallback.onAccepted( );
                }
            }
        } );

        termsWebView = ( WebView ) view.findViewById( R.id.term_condition_view );

        termsWebView.getSettings( ).setJavaScriptEnabled( true );
        termsWebView.getSettings( ).setPluginState( WebSettings.PluginState.ON );
        termsWebView.setWebViewClient( new TermsWebViewClient( ) );
        // The page is loaded once per view creation, so a changed customization URL only shows on
        // the next onCreateView.
        termsWebView.loadUrl( uiCustomization.getTermAndConditionUrl() );

        acceptButton.setBackgroundResource( uiCustomization.getButtonBackground() );

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reapplied on every resume, so the action bar takes this screen's colour again each time
        // the screen comes back into view.
        getActionBar( ).setBackgroundDrawable( new ColorDrawable( getResources( ).getColor( uiCustomization.getActionBarUICustomization().getActionBarBackgroundColor() ) ) );
    }

    @Override
    public void setUICustomization( LoginBaseUICustomization termAndConditionUICustomization ) {
        this.uiCustomization = termAndConditionUICustomization;
    }

    public interface AcceptCallback {
        void onAccepted( );
    }

    private class TermsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            // Returning false lets the WebView load each navigated URL itself rather than passing
            // it to another app.
            return false;
        }
    }
}
