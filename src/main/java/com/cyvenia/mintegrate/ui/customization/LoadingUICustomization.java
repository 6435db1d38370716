package com.cyvenia.mintegrate.ui.customization;

/**
 * 
 * <code><pre>
 * CLASS: LoadingUICustomization
 * 
 * DESCRIPTION:
 *   
 * Customization  class for  LoadingFragment view
 * 
 * </pre></code>
 */
public class LoadingUICustomization extends BaseUICustomization{
}
