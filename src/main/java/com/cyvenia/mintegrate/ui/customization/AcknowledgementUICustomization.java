package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

/**
 * 
 * <code><pre>
 * CLASS: AcknowledgementUICustomization
 * 
 * DESCRIPTION:
 *   
 * Customization  class for  AcknowledgementFragment view
 * 
 * </pre></code>
 */
public class AcknowledgementUICustomization extends PaymentBaseUICustomization{
    
    /**
     * Left null until set, unlike the button backgrounds, which start with the same selector
     * drawable.
     */
    private String		description;
    /**
     * Values are Android resource IDs, not colors or drawables themselves. The send and done
     * buttons share one default but can be changed separately.
     */
    private int			sendButtonBackground    	= R.drawable.selector_send_receipt_button;
    private int			doneButtonBackground    	= R.drawable.selector_send_receipt_button;
    
    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * @return the doneButtonBackground
     */
    public int getDoneButtonBackground() {
        return doneButtonBackground;
    }
    
    /**
     * @return the sendButtonBackground
     */
    public int getSendButtonBackground() {
        return sendButtonBackground;
    }
    
    /**
     * @param description
     *        the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * @param resource
     *        the doneButtonBackground to set
     */
    public void setDoneButtonBackground(int resource) {
        this.doneButtonBackground = resource;
    }
    
    /**
     * @param resource
     *        the sendButtonBackground to set
     */
    public void setSendButtonBackground(int resource) {
        this.sendButtonBackground = resource;
    }
}
