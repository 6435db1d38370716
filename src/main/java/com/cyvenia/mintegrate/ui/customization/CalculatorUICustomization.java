/*
 * Configures the calculator screen on top of the payment defaults. It holds resource ids for the
 * number, clear and delete buttons, an OK label and a schemes image, plus a currency string and
 * three visibility flags. Each getter returns its field and each setter overwrites it without
 * checks, so null or an invalid resource id is stored unchanged.
 */
package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

/**
 * 
 * <code><pre>
 * CLASS: CalculatorUICustomization
 * 
 * DESCRIPTION:
 *   
 * Customization  class for  CalculatorFragment view
 * 
 * </pre></code>
 */
public class CalculatorUICustomization extends PaymentBaseUICustomization {
    
    private int					numberButtonBackground	= R.drawable.selector_calculator_number;
    private int					clearButtonBackground	= R.drawable.selector_calculator_cancle;
    /**
     * By default the delete button shares the number-button selector, while the clear button uses
     * its own selector.
     */
    private int					deleteButtonBackground	= R.drawable.selector_calculator_number;
    private String				currency				= "";
    
    /**
     * By default the delete button is hidden and the amount text view is shown. The scheme image
     * is hidden even though schemesImage already has a default drawable.
     */
    private boolean				isShowDeleteButton		= false;
    private boolean				isShowTextViewAmount	= true;
    private int					labelDialogOK			= R.string.alert_btn_ok;
    private int					schemesImage			= R.drawable.visamasterimage;
    private boolean				showSchemeImage			= false;
    
    public int getClearButtonBackground() {
        return clearButtonBackground;
    }
    
    public String getCurrency() {
        return currency;
    }
    
    public int getDeleteButtonBackground() {
        return deleteButtonBackground;
    }
    
    public int getLabelDialogOK() {
        return labelDialogOK;
    }
    
    public int getNumberButtonBackground() {
        return numberButtonBackground;
    }
    
    public int getSchemesImage() {
        return schemesImage;
    }
    
    public boolean isShowDeleteButton() {
        return isShowDeleteButton;
    }
    
    /**
     * Reads showSchemeImage, whose field name lacks the is prefix that the other two flags carry.
     */
    public boolean isShowSchemeImage() {
        return showSchemeImage;
    }
    
    public boolean isShowTextViewAmount() {
        return isShowTextViewAmount;
    }
    
    public void setClearButtonBackground(int clearButtonBackground) {
        this.clearButtonBackground = clearButtonBackground;
    }
    
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    
    public void setDeleteButtonBackground(int deleteButtonBackground) {
        this.deleteButtonBackground = deleteButtonBackground;
    }
    
    public void setLabelDialogOK(int labelDialogOK) {
        this.labelDialogOK = labelDialogOK;
    }
    
    public void setNumberButtonBackground(int numberButtonBackground) {
        this.numberButtonBackground = numberButtonBackground;
    }
    
    /**
     * Stores whatever drawable id is passed as visamasterimage, replacing the default whatever
     * setShowSchemeImage holds.
     */
    public void setSchemesImage(int visamasterimage) {
        this.schemesImage = visamasterimage;
    }
    
    public void setShowDeleteButton(boolean isShowDeleteButton) {
        this.isShowDeleteButton = isShowDeleteButton;
    }
    
    public void setShowSchemeImage(boolean showSchemeImage) {
        this.showSchemeImage = showSchemeImage;
    }
    
    public void setShowTextViewAmount(boolean isShowTextViewAmount) {
        this.isShowTextViewAmount = isShowTextViewAmount;
    }
}
