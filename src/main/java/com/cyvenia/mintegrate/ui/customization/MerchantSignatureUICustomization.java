package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

/**
 * 
 * <code><pre>
 * CLASS: MerchantSignatureUICustomization
 * 
 * DESCRIPTION:
 *   
 * Customization  class for  MerchantSignatureFragment view
 * 
 * </pre></code>
 */
public class MerchantSignatureUICustomization extends SignatureUICustomization{
    
    /**
     * The field is named backgroundColor but is only reached through the
     * MerchantSignature-prefixed accessors.
     */
    private int	backgroundColor				= R.color.merchant_signature_background_color;
    /**
     * Title color default, kept independent of the inherited signature settings.
     */
    private int	merchantSignatureTitleColor	= R.color.merchant_signature_title_background_color;
    
    /**
     * @return the merchantSignatureBackgroundColor
     */
    public int getMerchantSignatureBackgroundColor() {
        return backgroundColor;
    }
    
    /**
     * @return the merchantSignatureTitleColor
     */
    public int getMerchantSignatureTitleColor() {
        return merchantSignatureTitleColor;
    }
    
    /**
     * @param merchantSignatureBackgroundColor
     *        the merchantSignatureBackgroundColor to set
     */
    public void setMerchantSignatureBackgroundColor(int merchantSignatureBackgroundColor) {
        this.backgroundColor = merchantSignatureBackgroundColor;
    }
    
    /**
     * @param merchantSignatureTitleColor
     *        the merchantSignatureTitleColor to set
     */
    public void setMerchantSignatureTitleColor(int merchantSignatureTitleColor) {
        this.merchantSignatureTitleColor = merchantSignatureTitleColor;
    }
    
}
