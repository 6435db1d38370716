package com.cyvenia.mintegrate.ui.defaultUI.login;

import com.cyvenia.mintegrate.ui.fragments.ResetPinFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

/*
reset pin flow, shown under the "Change User PIN" title
*/
public class ChangePinFragment2 extends ResetPinFragment
{
    /**
     * Runs after the base resume so the title set here is the last one applied; the parent
     * fragment must implement ToolbarTitleListener or the cast throws.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ((ToolbarTitleListener) getParentFragment()).setTitle("Change User PIN");
    }
}
