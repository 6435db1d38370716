package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

/**
 * 
 * <code><pre>
 * CLASS: InstructionUICustomization
 * 
 * DESCRIPTION:
 *   
 * Customization  class for  InstructionFragment view
 * 
 * </pre></code>
 */
public class InstructionUICustomization extends PaymentBaseUICustomization{
    
    /**
     * The message color is separate from the inherited textColor, so each can be set without
     * touching the other.
     */
    private int			messageTextColor    = R.color.black;
    
    
    /**
     * @return the messageTextColor
     */
    public int getMessageTextColor() {
        return messageTextColor;
    }
    /**
     * @param messageTextColor
     *            the messageTextColor to set
     */
    public void setMessageTextColor(int messageTextColor) {
        this.messageTextColor = messageTextColor;
    }
}
