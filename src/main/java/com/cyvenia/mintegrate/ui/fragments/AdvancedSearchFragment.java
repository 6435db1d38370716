/*
 * Builds a transaction search form with four text fields and a search button. The button stays
 * enabled only while the card number field is empty or holds exactly four characters. Click
 * handling, doSearch and configureActionBar have empty bodies here, and the protected field
 * references let a subclass read the form. SearchListener is the way the collected
 * AdvanceSearchData is handed out.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.BaseUICustomization;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.model.AdvanceSearchData;

/**
 * AdvancedSearchFragment is used to show UI for an advanced transaction search.
 * This fragment has fields for STAN, notes, card holder name and card number
 */
public class AdvancedSearchFragment extends BaseFragment<AdvancedSearchFragment.SearchListener>
        implements View.OnClickListener , ICustomizable<BaseUICustomization> {

    private final String TAG = AdvancedSearchFragment.class.getSimpleName();
    protected EditText editText_stan;
    protected EditText editText_notes;
    protected EditText editText_cardHolder_name;
    protected EditText editText_cardNumber;
    private Button searchButton;

    private BaseUICustomization uiCustomization;

    /**
     * The field is always null at this point, so the default customization is always created;
     * setUICustomization can replace it before onCreateView reads it.
     */
    public AdvancedSearchFragment() {
        if(uiCustomization == null){
            uiCustomization = new BaseUICustomization();
        }
    }

    /**
     * The fields are created in onCreateView, so this may only be called after the view exists.
     */
    public void clear() {
        editText_stan.setText( "" );
        editText_notes.setText( "" );
        editText_cardHolder_name.setText( "" );
        editText_cardNumber.setText( "" );
    }

    protected void configureActionBar() {

    }

    public void doSearch() {

    }

    @Override public void onClick( View view ) {

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // layoutId comes from the base class, so the layout must contain every id looked up below.
        View rootView = inflater.inflate( layoutId, container, false );
        editText_stan = (EditText) rootView.findViewById( R.id.edit_serach_stan );
        editText_notes = (EditText) rootView.findViewById( R.id.edit_search_notes );
        editText_cardHolder_name = (EditText) rootView.findViewById( R.id.edit_search_cardHolder_name );
        editText_cardNumber = (EditText) rootView.findViewById( R.id.edit_search_cardNumber );
        editText_cardNumber.addTextChangedListener( new TextWatcher() {
            @Override public void beforeTextChanged( CharSequence charSequence, int start, int count, int after ) {

            }

            @Override public void onTextChanged( CharSequence charSequence, int start, int before, int count ) {

            }

            @Override public void afterTextChanged( Editable editable ) {
                // Counts characters, not digits: length 0 or 4 enables the button. For example
                // "12" sets the error and disables it, while "1234" enables it.
                int num_length = editText_cardNumber.getText().toString().length();
                if ( num_length > 0 && ( num_length < 4 || num_length > 4 ) ) {
                    editText_cardNumber.setError( "Card number should be 4 digits" );
                    searchButton.setEnabled( false );
                }
                else {
                    searchButton.setEnabled( true );
                }
            }
        } );

        searchButton = (Button) rootView.findViewById( R.id.btn_search );
        searchButton.setOnClickListener( this );
        // The background comes from the customization, so any replacement must be set before the
        // view is created.
        searchButton.setBackgroundResource(uiCustomization.getCommonButtonBackground());

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so toolbar setup is applied again after the fragment comes back to
        // the foreground.
        configureActionBar();
    }

    @Override
    public void setUICustomization(BaseUICustomization customization) {
        uiCustomization = customization;
    }

    /**
     * Optional callback event listeners. This listener interface is custom Event callback listener of {@link AdvancedSearchFragment}<br>
     * Send the event of AdvancedSearchFragment life cycle. {@link #doAdvancedSearch} event call when user enter detail for search transaction<br>
     */

    public interface SearchListener {

        /**
         * Receives the search criteria gathered from the form.
         */
        void doAdvancedSearch( AdvanceSearchData data );

    }
}
