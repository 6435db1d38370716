package com.cyvenia.mintegrate.ui.customization;

/**
 * 
 * <code><pre>
 * CLASS: DefaultCalculatorUICustomization
 * 
 * DESCRIPTION:
 *   
 * Customization of Calculator UI
 * 
 * </pre></code>
 */
public class DefaultCalculatorUICustomization extends CalculatorUICustomization{
}
