package com.cyvenia.mintegrate.ui.defaultUI.login;

import com.cyvenia.mintegrate.ui.fragments.UserActivationFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

/**
 * Default {@link com.cyvenia.mintegrate.ui.fragments.UserActivationFragment} that sets the toolbar title
 * for the new user activation process.
 */
public class NewUserActivationFragment extends UserActivationFragment
{

    /**
     * Sets the title on every resume so it is restored when returning from another screen in the
     * same parent.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ((ToolbarTitleListener) getParentFragment()).setTitle("New User Activation");
    }

}
