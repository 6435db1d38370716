package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cyvenia.mintegrate.sdk.utils.CipherProvider;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.utils.ProgressDialogUtil;

/**
 * Keypad screen that collects a four-digit PIN, shows each digit in its own field and saves it
 * once the last field is filled.
 */
public class ChangePinFragment extends BaseFragment<ChangePinFragment.PinChangeListener> implements View.OnClickListener {

    /**
     * The arrays hold PIN_LENGTH + 1 entries, so the PIN that gets saved is four digits long, not
     * three.
     */
    private static final int PIN_LENGTH = 3;
    private static final String CLEAR_TAG = "clear";
    private EditText[] pinEditTexts;
    private String[] pinDigits = new String[PIN_LENGTH + 1];
    private int pinIndex = 0;
    private FrameLayout frameLayout;
    /**
     * Created on the fragment's construction thread, so the delayed save below runs on that
     * thread.
     */
    private Handler handler = new Handler();
    private boolean savePending = false;
    private final Runnable saveRunnable = new Runnable() {

        public void run() {
            savePending = false;
            ProgressDialogUtil.hideProgress();
            savePin();
        }
    };

    /**
     * Pin changed callback.
     */
    public interface PinChangeListener
    {
        public void onPinChanged();

    }

    private void registerButton(int resourceId){
        getView().findViewById(resourceId).setOnClickListener(this);
    }

    /**
     * Buttons are told apart by their view tag: "clear" in any case removes the last digit, and
     * any other tag is stored as the digit text.
     */
    private void handleKeyPress(View view) {
        boolean isLastEntry;
        if (savePending)
        {
            return;
        }
        String keyPressed = view.getTag().toString();
        boolean keyIsClear = keyPressed.equalsIgnoreCase(CLEAR_TAG);

        // Clear on an empty PIN does nothing, so pinIndex never goes below zero.
        if (keyIsClear && pinIndex == 0 )
        {
            return;
        }
        else if (keyIsClear)
        {
            pinIndex--;
            pinDigits[pinIndex] = null;
        }
        else
        {
            if (pinIndex >= pinDigits.length)
            {
                //Prevent index out of range of array when more digits are entered than the pin holds.
                return;
            }
            pinDigits[pinIndex] = keyPressed;
            pinIndex++;
        }

        // True only when the press that came in filled the fourth slot. Clear can never make it
        // true.
        isLastEntry = (pinIndex >= pinDigits.length);
        updatePinDisplay();

        // check that all the pin digits are present after this key press or not.if yes then save the pin
        if (isLastEntry)
        {
            ProgressDialogUtil.showProgress(this.getActivity(),"Saving...");

            // The save runs 3000 ms later. Presses during that wait are ignored, so getPin reads
            // the digits as they were entered.
            savePending = true;
            handler.postDelayed(saveRunnable, 3000);
        }
    }

    /**
     * Writes every slot, including nulls, so a cleared slot shows up empty again.
     */
    private void updatePinDisplay() {

        int i = 0;
        for (String pinDigit : pinDigits)
        {
            getPinFields()[i++].setText(pinDigit);
        }
    }

    /**
     * Looks the fields up once and caches them, so it must not run before the view exists.
     */
    private EditText[] getPinFields() {
        if (pinEditTexts == null)
        {
            // store the edit text component in the array to set the current pin value
            pinEditTexts = new EditText[PIN_LENGTH+1];
            pinEditTexts[0] = (EditText)getView().findViewById(R.id.editText1);
            pinEditTexts[1] = (EditText) getView().findViewById(R.id.editText2);
            pinEditTexts[2] = (EditText) getView().findViewById(R.id.editText3);
            pinEditTexts[3] = (EditText) getView().findViewById(R.id.editText4);
        }
        return pinEditTexts;
    }

    /**
     * Returns the Current Pin calculated from array
     */
    protected String getPin()
    {
        // A null slot is added as the text "null". Only savePin calls this, and that happens after
        // all four slots are filled.
        String pin = "";
        for (String pinDigit : pinDigits)
        {
            pin += pinDigit;
        }
        return pin;
    }

    /**
     * Saves pin.
     */
    protected void savePin(){
        // Save the pin, encrypted as the SDK keeps it and checks it at signature verification.
        SharedPreferencesUtil.savePin(CipherProvider.getInstance().encrypt(getPin()),getActivity().getApplicationContext());

        //Call the callback method to navigate to next request.
        mCallback.onPinChanged();
    }

    /**
     * layoutId comes from the base class. The inflated layout must contain frameLayoutChangePin,
     * or the next line throws.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(layoutId,container,false);
        frameLayout = (FrameLayout)view.findViewById(R.id.frameLayoutChangePin);
        frameLayout.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Buttons are wired here and not in initView because registerButton goes through getView().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerButton(R.id.buttonNumber0);
        registerButton(R.id.buttonNumber1);
        registerButton(R.id.buttonNumber2);
        registerButton(R.id.buttonNumber3);
        registerButton(R.id.buttonNumber4);
        registerButton(R.id.buttonNumber5);
        registerButton(R.id.buttonNumber6);
        registerButton(R.id.buttonNumber7);
        registerButton(R.id.buttonNumber8);
        registerButton(R.id.buttonNumber9);
        registerButton(R.id.buttonNumberClear);
    }

    @Override
    public void onClick(View view) {
        handleKeyPress(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        handler.removeCallbacks(saveRunnable);
        if (savePending)
        {
            savePending = false;
            ProgressDialogUtil.hideProgress();
        }
        super.onDetach();
    }

}
