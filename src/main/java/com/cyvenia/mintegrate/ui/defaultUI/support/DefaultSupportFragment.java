package com.cyvenia.mintegrate.ui.defaultUI.support;

import com.cyvenia.mintegrate.ui.fragments.SupportFragment;

/**
 * Support fragment that hides the action bar title and shows "Support" as its title
 */
public class DefaultSupportFragment extends SupportFragment {
    @Override
    public void onResume() {
        super.onResume();

        // Hides the action bar's own title so that only the text passed to setTitle is shown.
        getActionBar().setDisplayShowTitleEnabled(false);
        setTitle("Support");
    }
}
