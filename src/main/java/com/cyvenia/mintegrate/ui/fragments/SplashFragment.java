/*
 * Entry screen that shows a splash image and an optional login button, both styled from a
 * SplashUICustomization. setUICustomization can inject one before onCreate; otherwise onCreate
 * creates a default. A click on the login button goes to the host through mCallback.onLoginClick,
 * and a click on a view with the textViewSignUp id opens the sign-up URL from the string resources
 * in whatever app handles it.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.SplashUICustomization;

public class SplashFragment extends BaseFragment<SplashFragment.LoginCallback> implements View.OnClickListener, ICustomizable<SplashUICustomization> {

    protected SplashUICustomization uiCustomization;
    private Button loginButton;
    private ImageView splashImage;

    public SplashFragment( ) {
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // initialize to base customization if null
        if ( uiCustomization == null ) {
            uiCustomization = new SplashUICustomization( );
        }
    }

    @Override
    protected View initView( final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState ) {
        final View view = inflater.inflate( layoutId, container, false );

        loginButton = ( Button ) view.findViewById( R.id.btn_login );
        splashImage = ( ImageView ) view.findViewById( R.id.imageSplash );
        loginButton.setOnClickListener( this );
        // A hidden button skips all styling, but the click listener is still attached.
        if(!uiCustomization.isShowLoginButton()){
            loginButton.setVisibility(View.GONE);
        } else {
            loginButton.setBackgroundResource( uiCustomization.getButtonBackground() );
            loginButton.setText( uiCustomization.getButtonText() );
            loginButton.setTextColor( getResources().getColor( uiCustomization.getButtonTextColor() ) );
        }
        // The splash image is applied whether or not the button is shown.
        splashImage.setImageResource( uiCustomization.getSplashImage() );

        return view;
    }

    @Override
    public void onClick( View view ) {
        // Views are told apart by id, so this one listener serves every view it is registered on;
        // a null callback turns the login click into a no-op.
        if ( view.getId( ) == R.id.btn_login ) {
            if ( mCallback != null ) {
                mCallback.onLoginClick( );
            }
        } else if ( view.getId( ) == R.id.textViewSignUp ) {
            // ACTION_VIEW on a parsed URI lets the system choose the app that opens the address.
            final Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.setData(Uri.parse(getString( R.string.splash_sign_up_url ) ) );
            startActivity( intent );
        }
    }

    @Override
    public void setUICustomization( SplashUICustomization splashUICustomization ) {
        uiCustomization = splashUICustomization;
    }

    public interface LoginCallback {
        void onLoginClick();
    }
}
