package com.cyvenia.mintegrate.ui.customization;

/**
 * 
 * <code><pre>
 * CLASS: ICustomizable
 * 
 * DESCRIPTION:
 *   
 * interface to be set customization to view class
 * 
 * </pre></code>
 */
public interface ICustomizable<T extends BaseUICustomization> {
    
    /**
     * Implemented by views whose customization type is BaseUICustomization or a subclass of it.
     */
    public void setUICustomization(T customization);
}
