package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

/**
 * 
 * <code><pre>
 * CLASS: PaymentBaseUICustomization
 * 
 * DESCRIPTION:
 *   
 * basic customization class for PaymentFragment view
 * 
 * </pre></code>
 */
public class PaymentBaseUICustomization extends BaseUICustomization{
    
  
    
    
    /**
     * Inherited by every payment-step customization (calculator, instruction, acknowledgement).
     * Changing these defaults changes all of them.
     */
    private int deviceImage = R.drawable.reader;
    /**
     * A shared text color for payment screens. InstructionUICustomization adds its own message
     * color alongside it.
     */
    private int textColor = R.color.gray_v1;
    
    /**
     * @return the deviceImage
     */
    public int getDeviceImage() {
        return deviceImage;
    }
   
    /**
     * @return the textColor
     */
    public int getTextColor() {
        return textColor;
    }
    /**
     * @param deviceImage
     *            the deviceImage to set
     */
    public void setDeviceImage(int deviceImage) {
        this.deviceImage = deviceImage;
    }
    
   /**
     * @param textColor
     *            the textColor to set
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    
    
}
