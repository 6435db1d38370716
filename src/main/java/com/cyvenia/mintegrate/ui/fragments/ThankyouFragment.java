/*
 * Final screen with a Done button whose press is forwarded to the parent fragment, which must
 * implement DoneCallback and ToolbarTitleListener. onAttach takes the parent as the callback and
 * onDetach drops it. setTitle stores a title that onResume pushes to the parent's toolbar. While
 * this screen shows, the options menu is emptied and the action bar's title, home and custom views
 * are hidden.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.BaseUICustomization;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class ThankyouFragment extends BaseFragment implements ICustomizable<BaseUICustomization> {

    private String title;

    // global variables
    private Button doneButton;

    private DoneCallback callback;

    // UI Customization
    private BaseUICustomization uiCustomization;

    public ThankyouFragment() {

    }

    @Override
    public void onAttach( final Activity activity ) {
        super.onAttach( activity );

        // A parent that does not implement DoneCallback throws ClassCastException here; with no
        // parent the callback stays null and Done does nothing.
        callback = ( DoneCallback ) getParentFragment( );
    }

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // initialize to base customization if null
        if ( uiCustomization == null ) {
            uiCustomization = new BaseUICustomization( );
        }

        setHasOptionsMenu( true );
    }

    @Override
    public View onCreateView( final LayoutInflater inflater,
                              final ViewGroup container,
                              final Bundle savedInstanceState ) {
        final View view = inflater.inflate( R.layout.fragment_thankyou, container, false );

        doneButton = ( Button ) view.findViewById( R.id.buttonThankyouDone );
        doneButton.setBackgroundResource(uiCustomization.getCommonButtonBackground());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so doneButton is already assigned when the listener is
        // attached.
        doneButton.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                if ( callback != null ) {
                    callback.onAllDonePressed( );
                }
            }
        } );
    }

    /**
     * Pushes the stored title to the parent on each resume; the title is null if setTitle was
     * never called.
     */
    @Override
    public void onResume( ) {
        super.onResume( );

        ( ( ToolbarTitleListener ) getParentFragment( ) ).setTitle(title);
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater menuInflater) {
        // Removes any items that other fragments added, so this screen shows no menu.
        if ( menu.size( ) > 0 ) {
            menu.clear( );
        }

        getActionBar( ).setTitle( "" );
        getActionBar( ).setDisplayHomeAsUpEnabled( true );
        getActionBar( ).setDisplayHomeAsUpEnabled( false );
        getActionBar( ).setDisplayShowHomeEnabled( false );
        getActionBar( ).setDisplayShowCustomEnabled( false );
    }

    @Override
    public void onDetach() {
        super.onDetach();

            // With the parent reference dropped, a click after detach finds null and is ignored.
            callback = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setUICustomization( BaseUICustomization thankyouUICustomization ) {
        this.uiCustomization = thankyouUICustomization;
    }

    public interface DoneCallback {
        void onAllDonePressed( );
    }
}
