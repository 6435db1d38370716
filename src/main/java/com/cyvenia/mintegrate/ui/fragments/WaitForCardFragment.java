/*
 * Presents the wait-for-card step of a payment: an instruction message, an optional amount
 * breakdown with surcharge and sale lines, and two radio buttons for choosing chip or contactless
 * reading. onCreate reads the instruction, the amounts, the refund and app-switch flags and
 * contactless support from the arguments. initView then builds the view from layoutId and the
 * WaitForCardUICustomization, which must be set through setUICustomization beforehand. Radio
 * changes update mCurrentCardType and notify the parent fragment's PaymentModeListener, while
 * setCardType lets the parent change the mode without that callback. onStart and refresh dispatch
 * to per-card-type animation hooks whose bodies are empty here.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;
import com.cyvenia.mintegrate.ui.customization.WaitForCardUICustomization;

public class WaitForCardFragment extends BaseFragment<WaitForCardFragment.PaymentModeListener> implements RadioButton.OnCheckedChangeListener, ICustomizable<WaitForCardUICustomization> {

    /**
     * Argument key for the instruction text shown first in textInstruction.
     */
    public final static String instructionKey = "instructionString";

    public enum CardType {
        MagStripCard,
        ChipCard,
        Contactless,
        AllMode
    }
    //instruction text view
    private TextView textInstruction;
    //Radio button to change payment mode
    private RadioButton contactlessRadioButton;
    private RadioButton chipRadioButton;
    //Holds payment mode controller
    private LinearLayout paymentModeControllerHolder;
    private RelativeLayout rlAmountDetailsHolder;

    protected ImageView imageViewTapCard;
    protected ImageView imageViewCard;
    protected ImageView imageViewMagStripCard;
    protected ImageView imageViewDevice;
    //Sale amount
    protected String mAmount;
    //Sale surcharge
    protected String mSurchargeAmount = "";
    //Display sale tip
    private TextView tvSaleTip;
    //Display surcharge amount
    private TextView tvSaleSurcharge;
    //Display sale amount
    private TextView tvSaleAmount;
    //Store current payment card type
    protected CardType mCurrentCardType = CardType.ChipCard;
    /**
     * Amount arguments arrive as strings in minor units, and initView divides them by 100 for
     * display; for example, "1250" becomes 12.5 before formatting.
     */
    protected String mSaleAmount = "";
    //Instruction message
    protected String instruction = "";
    protected WaitForCardUICustomization mWaitForCardUICustomization;
    protected boolean mIsRefund = false;

    //Whether contactless is supported
    private boolean contactlessSupported = false;
    //Is triggered from an app switch
    protected boolean mFromAppSwitch = false;
    //Payment mode switching
    private boolean forForward = false;
    /**
     * Set by setCardType together with forForward and read back through isContactlessFallForward.
     */
    private boolean isContactlessFallback = false;

    //Callback to the parent fragment when the payment mode changes.
    public interface PaymentModeListener {
        public void onPaymentModeChanged(RequestBase.CARD_DETECTION_MODE mode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mCallback is the parent fragment cast to PaymentModeListener; a parent that does not
        // implement it raises ClassCastException.
        mCallback = (PaymentModeListener) (getParentFragment());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Unchecked events are ignored, so a mode switch notifies the parent once, for the button
        // that became checked.
        if (compoundButton.getId() == R.id.RadioContactless) {
            if (isChecked) {
                mCurrentCardType = CardType.Contactless;
                mCallback.onPaymentModeChanged(RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CONTACTLESS);
            }
        } else if (compoundButton.getId() == R.id.RadioChip) {
            if (isChecked) {
                mCurrentCardType = CardType.ChipCard;
                mCallback.onPaymentModeChanged(RequestBase.CARD_DETECTION_MODE.CARD_DETECTION_MODE_CHIP);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a non-null arguments bundle. The three amount keys are read as strings, and
        // boolean keys that are missing read as false.
        instruction = getArguments().getString(instructionKey);
        mAmount = getArguments().getString("amount");
        mSurchargeAmount = getArguments().getString("sale_surcharge");
        mSaleAmount = getArguments().getString("sale_amount");
        mIsRefund = getArguments().getBoolean("isRefund");
        mFromAppSwitch = getArguments().getBoolean("com.cyvenia.mintegrate.request_from_app_switch", false);
        contactlessSupported = getArguments().getBoolean("contactless_supported");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restarts the animation for the current card type each time the fragment becomes visible,
        // so a mode set while the fragment was stopped is shown on return.
        StartCardTypeAnimation(mCurrentCardType);
    }

    /**
     * AllMode and each single mode map to their own hook, and every hook has an empty body in this
     * class.
     */
    private void StartCardTypeAnimation(CardType cardtype) {
        switch (cardtype) {
            case ChipCard:
                startChipCardAnimation();
                break;
            case MagStripCard:
                startSwipeCardAnimation();
                break;
            case Contactless:
                startTapAnimation();
                break;
            case AllMode:
                startAllModeAnimation();
                break;
        }
    }

    /**
     * Lets the parent replay the animation after changing the card type, for example right after
     * setCardType.
     */
    public void refresh() {
        StartCardTypeAnimation(mCurrentCardType);
    }

    /**
     * Updates the current card type and checks the matching payment mode radio button
     * without notifying the change listener.
     */
    public void setCardType(CardType cardType, boolean fallForward, boolean contactless) {

        setForForward(fallForward);
        setContactlessFallback(contactless);

        // Either fallback hides the mode radios so the user cannot switch away from the parent's
        // choice; the holder is null until initView has run, hence the check.
        if (fallForward || contactless) {
            if (paymentModeControllerHolder != null)
                paymentModeControllerHolder.setVisibility(View.INVISIBLE);
        }
        if (mCurrentCardType != cardType)
            mCurrentCardType = cardType;

        // MagStripCard has no radio of its own and selects the chip button, while AllMode changes
        // neither button.
        if (cardType == CardType.ChipCard || cardType == CardType.MagStripCard) {
            if (chipRadioButton != null) {
                // The listener is detached while checking so that setChecked does not call
                // onCheckedChanged and report a change the parent made itself; it is restored
                // afterwards.
                chipRadioButton.setOnCheckedChangeListener(null);
                chipRadioButton.setChecked(true);
                // The contactless button keeps its listener, but unchecking fires with isChecked
                // false, which onCheckedChanged ignores.
                contactlessRadioButton.setChecked(false);
                chipRadioButton.setOnCheckedChangeListener(this);
            }
        } else if (cardType == CardType.Contactless) {
            if (contactlessRadioButton != null) {
                contactlessRadioButton.setOnCheckedChangeListener(null);
                contactlessRadioButton.setChecked(true);
                chipRadioButton.setChecked(false);

                contactlessRadioButton.setOnCheckedChangeListener(this);
            }
        }
    }

    protected void startChipCardAnimation() {
    }

    public void startAllModeAnimation() {
    }

    protected void startSwipeCardAnimation() {
    }

    public void startTapAnimation() {
    }

    protected void clearChipCardAnimation() {

    }

    protected void clearTapCardAnimation() {

    }

    protected void clearSwipeAnimation() {

    }

    protected void clearAllModeAnimation() {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                layoutId, container, false);
        // Reads mWaitForCardUICustomization without a null check, so setUICustomization must run
        // before the view is built; getColor resolves the background color resource.
        rootView.setBackgroundColor(getResources().getColor(mWaitForCardUICustomization.getViewBackground()));

        textInstruction = (TextView) rootView.findViewById(R.id.textViewMessage);
        // Setting instruction message the first time
        textInstruction.setText(instruction);

        // Payment Mode Radio Buttons
        paymentModeControllerHolder = (LinearLayout) rootView.findViewById(R.id.paymentModeControllerHolder);
        rlAmountDetailsHolder = (RelativeLayout) rootView.findViewById(R.id.rl_amount_details_holder);
        // Show amount breakdown if customization allows and it's not a refund
        if (mWaitForCardUICustomization.isAmountBreakdownShown() && !mIsRefund) {
            rlAmountDetailsHolder.setVisibility(View.VISIBLE);
        } else {
            rlAmountDetailsHolder.setVisibility(View.INVISIBLE);
        }

        // Display tip
        tvSaleTip = (TextView) rootView.findViewById(R.id.tv_sale_tip);
        // Display amount line
        tvSaleAmount = (TextView) rootView.findViewById(R.id.tv_sale_amount);
        // Display surcharge amount
        tvSaleSurcharge = (TextView) rootView.findViewById(R.id.tv_sale_surcharge);
        tvSaleSurcharge.setVisibility(View.GONE);

        tvSaleAmount.setVisibility(View.GONE);

        // displayAmount becomes true only when a positive surcharge is shown, and the sale line
        // appears only in that case. For example, sale_surcharge "150" with sale_amount "2000"
        // shows 1.5 and 20.0, while an empty or "0" surcharge hides both lines.
        boolean displayAmount = false;

        if (mSurchargeAmount != null && !mSurchargeAmount.isEmpty()) {
            // Double.valueOf throws NumberFormatException for a non-numeric string.
            double surchargeValue = Double.valueOf(mSurchargeAmount) / 100.0;
            if (surchargeValue > 0) {
                tvSaleSurcharge.setText(String.format(getString(R.string.sale_surcharge), surchargeValue));
                tvSaleSurcharge.setVisibility(View.VISIBLE);
                displayAmount = true;
            }
        }

        if (mSaleAmount != null && !mSaleAmount.isEmpty()) {
            double saleAmountValue = Double.valueOf(mSaleAmount) / 100.0;
            if (saleAmountValue > 0 && displayAmount) {
                tvSaleAmount.setText(String.format(getString(R.string.sale_amount), saleAmountValue));
                tvSaleAmount.setVisibility(View.VISIBLE);
            }
        }

        // Only the tip line's visibility is handled here; its text is not set in this class.
        if (!mWaitForCardUICustomization.IsTippingSupported()) {
            tvSaleTip.setVisibility(View.INVISIBLE);
        }

        contactlessRadioButton = (RadioButton) rootView.findViewById(R.id.RadioContactless);
        chipRadioButton = (RadioButton) rootView.findViewById(R.id.RadioChip);

        if (paymentModeControllerHolder != null) {
            // The radios show only when the customization enables them, the arguments say
            // contactless is supported and the mode is not AllMode.
            if (mWaitForCardUICustomization.isPaymentModeControllerEnabled() && contactlessSupported == true && mCurrentCardType != CardType.AllMode) {
                paymentModeControllerHolder.setVisibility(View.VISIBLE);
            } else {
                paymentModeControllerHolder.setVisibility(View.INVISIBLE);
            }
        }

        // The initial check is made before the listeners are attached, so building the view does
        // not notify the parent.
        if (mCurrentCardType == CardType.ChipCard || mCurrentCardType == CardType.MagStripCard)
            chipRadioButton.setChecked(true);
        else if (mCurrentCardType == CardType.Contactless)
            contactlessRadioButton.setChecked(true);

        contactlessRadioButton.setOnCheckedChangeListener(this);
        chipRadioButton.setOnCheckedChangeListener(this);

        return rootView;
    }

    /**
     * GONE removes both radios from the layout, while their holder's visibility is left unchanged.
     */
    protected void disableCardTypeOption() {
        contactlessRadioButton.setVisibility(View.GONE);
        chipRadioButton.setVisibility(View.GONE);
    }

    public boolean isFallForward() {
        return forForward;
    }

    public void setForForward(boolean forForward) {
        this.forForward = forForward;
    }

    public boolean isContactlessFallForward() {
        return isContactlessFallback;
    }

    public void setContactlessFallback(boolean isContactless) {
        this.isContactlessFallback = isContactless;
    }

    /**
     * textInstruction exists only after initView, so calling this earlier throws
     * NullPointerException.
     */
    public void setInstructionMessage(CharSequence label) {
        this.textInstruction.setText(label);
    }

    /**
     * No default customization is created in this class, so this call must come before initView.
     */
    @Override
    public void setUICustomization(WaitForCardUICustomization customization) {
        this.mWaitForCardUICustomization = customization;
    }
}
