/*
 * Shows a summary of a card transaction beside a drawing pad where the cardholder signs, and
 * exports what was drawn as a Base64 PNG string. initView builds the pad and a Clear button.
 * onResume reads the transaction and any earlier signature from the arguments, fills in the
 * amount, card logo, terms and holder name, redraws a saved signature, and sets the state of the
 * confirm button that lives in the action bar's custom view. pendingEnable carries that button's
 * enabled state from onStop to the next onResume. setUICustomization must be called before
 * initView, which reads mSignatureUICustomization without a null check.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.SignatureUICustomization;
import com.cyvenia.mintegrate.ui.utils.CurrencyUtils;
import com.cyvenia.mintegrate.ui.widget.DrawView;

import java.io.ByteArrayOutputStream;

public class SignatureFragment extends BaseFragment<SignatureFragment.SignatureCallback> implements ICustomizable<SignatureUICustomization> , DrawView.DrawingCallback{
    private final String TAG = SignatureFragment.class.getSimpleName();

    // global variables
    private DrawView drawView;
    private Button clearButton;
    private TextView creditCardInfo;
    private TextView cardHolderName;
    private TextView termsText;
    private ImageView cardImage;

    // arguments
    public static final String TRANSACTION_KEY = "transaction";
    /**
     * Argument key for a Base64 PNG signature in the same format getSignature returns; when
     * present and non-empty it is redrawn on resume.
     */
    public static final String SIGNATURE_KEY = "signature";
    private SubmitPaymentResponse transaction;
    private String signature;
    /**
     * Set in onStop from the confirm button's state and used once by onResume when no saved
     * signature exists, so the button's enabled state survives a stop and resume.
     */
    private boolean pendingEnable;

    // UI Customization
    protected SignatureUICustomization mSignatureUICustomization;

    /**
     * Filled from the "amount" argument in onResume.
     */
    protected String title_amount;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    protected View initView( final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState ) {
        final View view = inflater.inflate( layoutId, container, false );

        // getColor resolves the colour resource id returned by the customization.
        view.setBackgroundColor(getResources().getColor(mSignatureUICustomization.getViewBackground()));


        drawView = ( DrawView ) view.findViewById( R.id.drawView );
        clearButton = ( Button ) view.findViewById( R.id.buttonClear );
        creditCardInfo = ( TextView ) view.findViewById( R.id.textViewCreditCardInfo );
        cardHolderName = ( TextView ) view.findViewById( R.id.textViewCardHolderName );
        termsText = ( TextView ) view.findViewById( R.id.textViewCustomerTermsConditions );
        cardImage = ( ImageView ) view.findViewById( R.id.imageViewCard );
        drawView.setDrawingCallback( this );
        // Clearing the pad and then invalidating the fragment's root view forces a redraw; getView
        // returns null once the view has been destroyed, hence the check.
        clearButton.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                drawView.clear( );

                final View view = getView( );
                if( view != null )
                    view.invalidate( );
            }
        } );

        return view;
    }

    @Override
    public void onResume( ) {
        super.onResume();

        Bundle data = getArguments();

        if(data != null){
            // Re-read on every resume, so changed arguments take effect the next time the fragment
            // resumes.
            transaction = data.getParcelable(TRANSACTION_KEY);
            signature = data.getString( SIGNATURE_KEY );
            title_amount = getArguments( ).getString("amount");
        }

        if(transaction != null){
            // The amount arrives as an integer string in minor units, and formatAmount inserts the
            // decimal point: "1234" becomes "12.34" and parses to 12.34.
            double amount = Double.parseDouble(formatAmount(transaction.getTransactionAmount()));
            String toStringAmount = CurrencyUtils.formatCurrencyWithoutSymbol(amount);
            String chargeStatement = getString(R.string.charge);
            String defaultMaskPAN = getString(R.string.default_maskpan);
            String approveStatement = getString(R.string.charge_normal);
            // Defaults are the charge wording. A refund swaps the agreement text and both
            // statements, while a void swaps only the two statements and keeps the charge
            // agreement text.
            int statements = R.string.signature_pad_agreement_statement;
            if(transaction.isRefund()){
                statements = R.string.signature_pad_agreement_statement_refund;
                chargeStatement = getString(R.string.refund);
                approveStatement = getString(R.string.refund_normal);
            } else if(transaction.isVoidTransaction()) {
                chargeStatement = getString(R.string.transaction_void);
                approveStatement = getString(R.string.void_normal);
            }
            // A scheme other than these three leaves the image as the layout set it; only AMEX
            // changes the mask prefix, to the amex_maskpan string.
            if(transaction.getCardScheme() == SubmitPaymentResponse.CARD_SCHEMES.MASTERCARD){
                cardImage.setImageResource(R.drawable.mastercard);
            } else if(transaction.getCardScheme() == SubmitPaymentResponse.CARD_SCHEMES.VISA){
                cardImage.setImageResource(R.drawable.visa);
            } else if(transaction.getCardScheme() == SubmitPaymentResponse.CARD_SCHEMES.AMEX){
                cardImage.setImageResource(R.drawable.amex);
                defaultMaskPAN = getString(R.string.amex_maskpan);
            }
            if(transaction.getMerchantTradingName() != null){
                // The agreement string is a format that takes the merchant trading name, and the
                // terms view is made visible only when that name exists.
                termsText.setText(String.format(getString(statements), transaction.getMerchantTradingName()));
                termsText.setVisibility(View.VISIBLE);
            }
            String info;
            if(transaction.getApplicationLabel() != null && transaction.getMaskedPAN() != null){
                // The format arguments are, in order: the formatted amount, the application label,
                // the mask prefix and the last four characters of the masked PAN, and the result
                // is parsed as HTML. Without a label or PAN, the plain fallback shows the
                // statement followed by a dollar-prefixed amount.
                info = String.format(chargeStatement, toStringAmount, transaction.getApplicationLabel(), defaultMaskPAN, transaction.getMaskedPAN().substring(transaction.getMaskedPAN().length()-4));
                creditCardInfo.setText(Html.fromHtml(info));
            } else {
                info = approveStatement + " $" + CurrencyUtils.formatCurrencyWithoutSymbol(amount);
                creditCardInfo.setText(info);
            }

            if(transaction.getCardHolderName() != null){
                // The holder name is shown upper-cased, and only when present.
                cardHolderName.setText(transaction.getCardHolderName().toUpperCase());
                cardHolderName.setVisibility(View.VISIBLE);
            }
        }

        // A saved signature wins. Otherwise the state remembered in onStop is restored once, and
        // with neither the button starts disabled.
        if(signature != null && signature.length() != 0){
            drawSignature(signature);
            enableConfirmButton();
        } else {
            if(pendingEnable){
                enableConfirmButton();
                pendingEnable = false;
            } else {
                disableConfirmButton();
            }
        }

        getActionBar().setDisplayHomeAsUpEnabled( false );
        // The signature screen is forced to landscape on every resume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onStop(){
        super.onStop();

        pendingEnable = isConfirmButtonEnabled();
    }

    /**
     * Converts a minor-unit string to decimal text: "5" gives "0.05", "12" gives "0.12" and "1234"
     * gives "12.34". Null or empty input returns null.
     */
    private String formatAmount( final String trx_amount ) {
        String amount = null;
        if( trx_amount != null && !trx_amount.isEmpty( ) ) {
            StringBuilder amountStringBuilder = new StringBuilder( trx_amount );

            if ( amountStringBuilder.length( ) == 1 ) {
                amountStringBuilder.insert( 0, "0.0" );
            } else if ( amountStringBuilder.length( ) == 2 ) {
                amountStringBuilder.insert( 0, "0." );
            } else {
                amountStringBuilder.insert( amountStringBuilder.length( ) - 2, "." );
            }

            amount = amountStringBuilder.toString( );
        }

        return amount;
    }

    private void drawSignature(final String signatureString){
        // Decodes with Base64.DEFAULT, matching the flags getSignature uses, then copies the
        // decoded bitmap into a mutable ARGB_8888 bitmap before handing it to the pad.
        byte[] decodedString = Base64.decode(signatureString, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        Bitmap mutableBitmap = decodedByte.copy(Bitmap.Config.ARGB_8888, true);

        drawView.drawBitmap(mutableBitmap);

        enableConfirmButton();
    }

    @Override
    public void enableConfirmButton(){
        // The button is looked up in the action bar's custom view on each call, so these methods
        // need that custom view to be set; a missing button is skipped. Enabled text is white and
        // disabled text is gray.
        Button verifyButton = ( Button ) getActionBar( ).getCustomView( ).findViewById( R.id.toolbar_button_verify );
        if( verifyButton != null ) {
            verifyButton.setEnabled(true);
            verifyButton.setTextColor( getResources( ).getColor( R.color.white ) );
        }
    }

    @Override
    public void disableConfirmButton(){
        Button verifyButton = ( Button ) getActionBar( ).getCustomView( ).findViewById( R.id.toolbar_button_verify );
        if( verifyButton != null ) {
            verifyButton.setEnabled(false);
            verifyButton.setTextColor( getResources( ).getColor( R.color.gray ) );
        }
    }

    protected boolean isRefund() {
        return transaction != null && transaction.isRefund();
    }

    @Override
    public boolean isConfirmButtonEnabled() {
        boolean enabled = false;
        // Reports false when the button is not found in the custom view.
        Button verifyButton = ( Button ) getActionBar( ).getCustomView( ).findViewById( R.id.toolbar_button_verify );
        if(verifyButton != null){
            enabled = verifyButton.isEnabled();
        }
        return  enabled;
    }

    @Override
    public void setUICustomization( SignatureUICustomization signatureUICustomization ) {
        this.mSignatureUICustomization = signatureUICustomization;
    }

    public interface SignatureCallback {
        void onVerify( );
        void onVoid( );
    }

    public String getSignature( ) {
        final View view = drawView;

        // Snapshots the pad at its current size, and Bitmap.createBitmap rejects a zero width or
        // height, so the pad must already be laid out. PNG is lossless, so the quality value 100
        // has no effect; flag 0 is Base64.DEFAULT, which drawSignature decodes.
        Bitmap bitmap = Bitmap.createBitmap( view.getWidth( ), view.getHeight( ), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( bitmap );
        // The view is re-laid out at its current bounds in the parent.
        view.layout( view.getLeft( ), view.getTop( ), view.getRight( ), view.getBottom( ) );
        view.draw( canvas );
        ByteArrayOutputStream os = new ByteArrayOutputStream( );
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, os );
        return Base64.encodeToString( os.toByteArray( ), 0 );
    }
}
