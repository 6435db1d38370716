package com.cyvenia.mintegrate.ui.fragments;

import com.cyvenia.mintegrate.ui.customization.BaseUICustomization;
import com.cyvenia.mintegrate.ui.customization.ICustomizable;

/**
 * Applies UI customizations to fragments.
 */
public class FragmentFactory {

    /**
     * Method for setting the fragment UI customization
     *
     * @param fragment               representation of SDK fragment
     * @param uiCustomization        representation of UI Customization
     * @return                       representation of SDK fragment along with UI Customization
     */
    public static <S extends BaseUICustomization, T extends ICustomizable<S>> T setFragmentWithCustomization(T fragment, S uiCustomization)
    {
        // Changes the fragment passed in and hands back that same instance, which lets creation
        // and customization sit in one expression.
        fragment.setUICustomization(uiCustomization);
        return fragment;
    }
}
