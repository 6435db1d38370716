/*
 * On every resume, after the superclass, enables the up arrow and sets the parent's toolbar title
 * to "Terms And Conditions".
 */
package com.cyvenia.mintegrate.ui.defaultUI.login;

import com.cyvenia.mintegrate.ui.fragments.TermAndConditionFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class DefaultTermsFragment extends TermAndConditionFragment
{
    @Override
    public void onResume()
    {
        super.onResume();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ((ToolbarTitleListener) getParentFragment()).setTitle("Terms And Conditions");
    }
}
