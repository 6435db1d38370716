/*
 * On every resume, hides the action bar's own title and sets the title "About" instead.
 */
package com.cyvenia.mintegrate.ui.defaultUI.about;

import com.cyvenia.mintegrate.ui.fragments.AboutFragment;

public class DefaultAboutFragment extends AboutFragment {

    @Override
    public void onResume()
    {
        super.onResume();
        getActionBar().setDisplayShowTitleEnabled(false);
        setTitle("About");
    }
}
