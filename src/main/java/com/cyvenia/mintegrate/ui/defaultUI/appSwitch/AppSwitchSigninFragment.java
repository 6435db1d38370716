/*
 * Provides a PIN-pad sign-in screen: a user name field, ten digit keys that append to the
 * password, a clear key and a sign-in key. onResume finds and wires the keys through bind, which
 * also indexes the digit keys by their tag. Sign-in with a name and a password saves the trimmed
 * name and hands both to mCallback.onLogin. Sign-in with no password makes a Handler flash the
 * digit keys red. The user name comes from the arguments, or else from the name saved in shared
 * preferences.
 */
package com.cyvenia.mintegrate.ui.defaultUI.appSwitch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.SignInFragment;
import com.cyvenia.mintegrate.ui.utils.KeyboardUtil;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class AppSwitchSigninFragment extends SignInFragment implements View.OnClickListener
{
    private static final String CLEAR_TAG = "clear";
    private static final String SIGNIN_TAG = "signin";
    protected EditText mUserName;
    protected EditText mPassword;

    /**
     * Indexed by digit and filled by bind; the blink handler recolors every entry, so all ten
     * digit keys must be bound before it runs.
     */
    private Button[] numberButtons = new Button[10];
    /**
     * Counts red phases of the current blink; it is static, so every instance of this fragment
     * shares it.
     */
    private static int errorCount = 0;
    private String userMuid;

    Handler blinkHandler = new Handler()
    {
        // Alternates two messages 200 ms apart: 0 turns the digits red and counts, and 1 turns
        // them white and queues 0 again until the count reaches 4. Starting from a count of 0,
        // this gives red at 0, 400, 800 and 1200 ms, then a final white at 1400 ms, and resets the
        // count.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    for (int i = 0; i < numberButtons.length; i++)
                    {
                        numberButtons[i].setTextColor(getResources().getColor(R.color.red));
                    }
                    errorCount++;
                    blinkHandler.sendEmptyMessageDelayed(1, 200);
                    break;
                case 1:
                    for (int i = 0; i < numberButtons.length; i++)
                    {
                        numberButtons[i].setTextColor(getResources().getColor(R.color.white));
                    }
                    if (errorCount >= 4)
                    {
                        errorCount = 0;
                    } else
                    {
                        blinkHandler.sendEmptyMessageDelayed(0, 200);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userMuid = bundle.getString("appswitch_muid", "");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_appswitch_signin,container,false);
        mUserName = (EditText)view.findViewById(R.id.edittext_username);
        mPassword = (EditText)view.findViewById(R.id.edittext_password);
        return view;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.login_appswitch_menu,menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        bind(R.id.buttonNumber0);
        bind(R.id.buttonNumber1);
        bind(R.id.buttonNumber2);
        bind(R.id.buttonNumber3);
        bind(R.id.buttonNumber4);
        bind(R.id.buttonNumber5);
        bind(R.id.buttonNumber6);
        bind(R.id.buttonNumber7);
        bind(R.id.buttonNumber8);
        bind(R.id.buttonNumber9);
        bind(R.id.buttonClear);
        bind(R.id.buttonSignin);
        ActionBar actionBar = getActionBar();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        ((ToolbarTitleListener) getParentFragment()).setTitle("Log In");
        // An id from the arguments wins and is saved for next time; without one, the last saved
        // name is shown.
        if (userMuid == null || userMuid.length() == 0)
          mUserName.setText(SharedPreferencesUtil.getAppSwitchUserName(getActivity()));
        else {
            mUserName.setText(userMuid);
            SharedPreferencesUtil.saveAppSwitchUserName(userMuid,getActivity());
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Drops any pending blink steps so that no message fires after the fragment leaves the
        // foreground.
        blinkHandler.removeMessages(0);
        blinkHandler.removeMessages(1);
    }

    /**
     * Tags "clear" and "signin" mark the action keys; every other tag must be a digit string from
     * "0" to "9", because it is parsed as the index into numberButtons.
     */
    private void bind(int id)
    {
        Button button = (Button) getView().findViewById(id);
        String tag = (String) button.getTag();
        if (!tag.contentEquals(CLEAR_TAG) && !tag.contentEquals(SIGNIN_TAG))
        {
            numberButtons[Integer.valueOf((String) button.getTag())] = button;
        }
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Button b = (Button) v;
        handleKeyPress(b);

    }

    private void handleKeyPress(Button key)
    {
        String tag = key.getTag().toString();
        boolean isClear = tag.equalsIgnoreCase(CLEAR_TAG);
        boolean isSignin = tag.equalsIgnoreCase(SIGNIN_TAG);
        if (isClear)
        {
            mPassword.setText("");
        } else if (isSignin)
        {
            // An empty user name stops sign-in and clears both the field and the saved name
            // through requestFocus.
            if (mUserName.getText().length() == 0)
            {
                requestFocus();
                return;
            }

            if (mPassword.getText().length() > 0)
            {
                final String userMuid = mUserName.getText().toString().trim();
                SharedPreferencesUtil.saveAppSwitchUserName(userMuid,getActivity());
                mCallback.onLogin(userMuid, mPassword.getText().toString());
            } else
            {
                // A new blink starts only when neither message is queued, so presses during a
                // blink neither restart nor stack it.
                if (!blinkHandler.hasMessages(0) && !blinkHandler.hasMessages(1))
                {
                    errorCount = 0;
                    blinkHandler.sendEmptyMessage(0);
                }
            }
        } else
        {
            mPassword.append(tag);
        }
    }

    /**
     * Clears the name in the field and in shared preferences, then gives the field focus; both the
     * change-user menu item and an empty-name sign-in call it.
     */
    public void requestFocus() {
        mUserName.setText("");
        mUserName.setFocusable(true);
        mUserName.requestFocus();
        SharedPreferencesUtil.saveAppSwitchUserName("", getActivity());
        KeyboardUtil.requestFocus(mUserName);
    }
}
