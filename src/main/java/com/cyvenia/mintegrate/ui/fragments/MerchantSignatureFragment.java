/*
 * Shows a landscape signature pad for a refund transaction. The transaction and an amount in cents
 * come from the fragment arguments, and each resume uses them to fill in the card summary,
 * merchant name and agreement text. Strokes drawn on the DrawView can be cleared with a button,
 * and getSignature reads them back as a Base64 PNG. The toolbar's next button state is carried
 * across stop and resume through wasConfirmEnabled. Colours come from a
 * MerchantSignatureUICustomization, which falls back to a default instance when none is set before
 * onCreate.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.MerchantSignatureUICustomization;
import com.cyvenia.mintegrate.ui.utils.CurrencyUtils;
import com.cyvenia.mintegrate.ui.widget.DrawView;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

import java.io.ByteArrayOutputStream;

public class MerchantSignatureFragment extends BaseFragment<MerchantSignatureFragment.MerchantSignatureListener> implements ICustomizable<MerchantSignatureUICustomization>, DrawView.DrawingCallback {

    public final static String TRANSACTION_ARG = "transaction";
    public final static String SIGNATURE_ARG = "signature";

    private final String TAG = MerchantSignatureFragment.class.getSimpleName();

    private DrawView drawView;
    private FrameLayout drawViewHolder;
    private Button clearButton;
    private TextView creditCardInfoView;
    private TextView merchantTradingNameView;
    private TextView termsConditionView;
    private ImageView cardImageView;

    private GetTransactionDetailsResponse transaction;
    private String amount;
    private String signatureData;
    /**
     * Set in onStop from the next button's state and used once in onResume, which re-enables the
     * button and then resets this flag to false.
     */
    private Boolean wasConfirmEnabled = false;

    protected MerchantSignatureUICustomization mCustomization;

    public MerchantSignatureFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps a customization injected through setUICustomization before onCreate; a default
        // instance is created only when none was supplied, so the colour lookups in onResume never
        // read from null.
        if (mCustomization == null) {
            mCustomization = new MerchantSignatureUICustomization();
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up below, because the casts and the later calls
        // assume each view exists.
        View rootView = inflater.inflate(layoutId, container, false);
        drawView = (DrawView) rootView.findViewById(R.id.drawView);
        clearButton = (Button) rootView.findViewById(R.id.buttonClear);
        drawViewHolder = (FrameLayout) rootView.findViewById(R.id.drawViewHolder);
        creditCardInfoView = (TextView) rootView.findViewById(R.id.textViewCreditCardInfo);
        termsConditionView = (TextView) rootView.findViewById(R.id.textViewTermsCondition);
        merchantTradingNameView = (TextView) rootView.findViewById(R.id.textViewMerchantTradingName);
        cardImageView = (ImageView) rootView.findViewById(R.id.imageViewCard);
        drawView.setDrawingCallback(this);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.clear();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the next button only if it was enabled at the last onStop, then clears the flag
        // so later resumes leave the button alone unless onStop records it again.
        if (wasConfirmEnabled) {
            enableConfirmButton();
            wasConfirmEnabled = false;
        }

        // Arguments are read again on every resume, so the transaction and amount always reflect
        // the current argument bundle.
        Bundle extrasBundle = getArguments();
        if (null != extrasBundle) {
            transaction = (GetTransactionDetailsResponse) extrasBundle.getParcelable(TRANSACTION_ARG);
            amount = getArguments().getString("amount");
        }
        // The card and text setup below runs only when a transaction was passed; the amount string
        // must then hold a whole number of cents, so "1050" becomes 10.5 before it is formatted
        // without a currency symbol.
        if (transaction != null) {
            // The amount argument is in cents
            String formattedAmount = CurrencyUtils.formatCurrencyWithoutSymbol(Double.parseDouble(amount)/100);

            String text = getString(R.string.refund);
            String maskpan = getString(R.string.default_maskpan);

            // The card logo stays hidden unless a card type is present; codes 0 to 3 pick the
            // Visa, Mastercard, Amex and EFTPOS images, and Amex also switches to its own mask
            // pattern string.
            cardImageView.setVisibility(View.INVISIBLE);
            if (transaction.getCardType() != null) {
                if (Integer.valueOf(transaction.getCardType()) == 0) {
                    cardImageView.setImageResource(R.drawable.visa);
                } else if (Integer.valueOf(transaction.getCardType()) == 1) {
                    cardImageView.setImageResource(R.drawable.mastercard);
                } else if (Integer.valueOf(transaction.getCardType()) == 2) {
                    cardImageView.setImageResource(R.drawable.amex);
                    maskpan = getString(R.string.amex_maskpan);
                } else if (Integer.valueOf(transaction.getCardType()) == 3) {
                    cardImageView.setImageResource(R.drawable.eftpos);
                }

                cardImageView.setVisibility(View.VISIBLE);
            }
            // The refund template is filled with the amount, application label, mask pattern and
            // the last four characters of the masked PAN, so the PAN needs at least four
            // characters. Without a label or a PAN, a plain refund-with-amount line is shown
            // instead.
            if(transaction.getApplicationLabel() != null && transaction.getMaskedPAN() != null) {
                text = String.format(text, formattedAmount, transaction.getApplicationLabel(), maskpan, transaction.getMaskedPAN().substring(transaction.getMaskedPAN().length() - 4));
                creditCardInfoView.setText(Html.fromHtml(text));
            } else {
                creditCardInfoView.setText(Html.fromHtml(String.format(getString(R.string.transaction_with_amount), getString(R.string.refund_normal), formattedAmount)));
            }

            if (transaction.getMerchantTradingName() != null) {
                merchantTradingNameView.setText(transaction.getMerchantTradingName().toUpperCase());
            }

            String cardHolderName;
            // A null or empty cardholder name falls back to a generic cardholder phrase in the
            // agreement statement.
            if (transaction.getCardHolderName() == null || transaction.getCardHolderName().isEmpty()) {
                cardHolderName = getString(R.string.the_cardholder);
            } else {
                cardHolderName = transaction.getCardHolderName();
            }

            text = String.format(getString(R.string.merchant_signature_pad_agreement_statement), cardHolderName, formattedAmount);
            termsConditionView.setText(text);
        }

        // The customization supplies colour resource ids, which are resolved here through
        // getResources rather than used as raw colour values.
        drawViewHolder.setBackgroundColor(this.getResources().getColor(mCustomization.getMerchantSignatureBackgroundColor()));

        // The action bar and the parent's title are restyled on each resume. The parent fragment
        // must implement ToolbarTitleListener, or these casts throw ClassCastException.
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(mCustomization.getMerchantSignatureTitleColor())));
        ((ToolbarTitleListener) getParentFragment()).setTitle(getString(R.string.action_bar_title_merchant_signature));
        ((ToolbarTitleListener) getParentFragment()).setTitleColor(getResources().getColor(R.color.white));
        getActionBar().setDisplayHomeAsUpEnabled(false);

        // Forces landscape for signing; the auto-logout receiver in MintParentBaseFragment
        // switches the activity back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Captures the button state before the fragment stops so that onResume can restore it, and
        // sets the parent's title colour back to red after onResume had set it to white.
        wasConfirmEnabled = isConfirmButtonEnabled();
        ((ToolbarTitleListener) getParentFragment()).setTitleColor(getResources().getColor(R.color.red));
    }

    private String formatAmount(String amount) {
        if (amount == null || amount.isEmpty()) {
            return null;
        }
        StringBuilder buf = new StringBuilder(amount);
        // Amount is in cents.
        int length = amount.length();
        if (length == 1) { // Fewer than ten cents.
            buf.insert(0, "0.0");
        } else if (length == 2) { // Less than a dollar.
            buf.insert(0, "0.");
        } else {
            buf.insert(length - 2, ".");
        }
        return buf.toString();
    }

    private void showSignatureImage(String imageString) {
        byte[] imageByte = Base64.decode(imageString, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length).copy(Bitmap.Config.ARGB_8888, true);

        drawView.drawBitmap(bitmap);
        enableConfirmButton();
    }

    /**
     * Renders the pad at its current size into an ARGB bitmap and returns it as PNG bytes encoded
     * with Base64.DEFAULT, which inserts line breaks. The view must already be laid out, because
     * Bitmap.createBitmap rejects a zero width or height.
     */
    public String getSignature() {

        int w = drawView.getWidth();
        int h = drawView.getHeight();

        View view = drawView;

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // The view is re-laid out at its current bounds in the parent.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
        return Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public boolean isConfirmButtonEnabled() {
        // Looks the button up in the action bar's custom view on each call, so a missing button
        // reads as disabled.
        Button nextButton = (Button) getActionBar().getCustomView().findViewById(R.id.toolbar_button_next);
        if (nextButton != null) {
            return nextButton.isEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void disableConfirmButton() {
        Button nextButton = (Button) getActionBar().getCustomView().findViewById(R.id.toolbar_button_next);
        if (nextButton != null) {
            // Activated, enabled and text colour all change together, so the button both looks and
            // behaves disabled; enableConfirmButton mirrors this with white text.
            nextButton.setActivated(false);
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void enableConfirmButton() {
        Button nextButton = (Button) getActionBar().getCustomView().findViewById(R.id.toolbar_button_next);
        if (nextButton != null) {
            nextButton.setActivated(true);
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void setUICustomization(MerchantSignatureUICustomization mCustomization) {
        // Setting this before onCreate prevents the default instance from being created; setting
        // it later still takes effect at the next onResume, which reads the colours again.
        this.mCustomization = mCustomization;
    }

    /**
     * Callback that the host activity implements; MintParentBaseFragment.onAttach casts the
     * activity to it.
     */
    public interface MerchantSignatureListener {

        void onMerchantSignatureCancel();

        void onMerchantSignatureNext();
    }
}
