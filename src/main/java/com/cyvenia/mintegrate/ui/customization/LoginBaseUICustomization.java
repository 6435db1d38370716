package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

public class LoginBaseUICustomization extends BaseUICustomization{
    
    
    /**
     * Not initialized, so the "powered by" element is hidden (false) unless setShowPowerBy(true)
     * is called.
     */
    private boolean isShowPowerBy;
    /**
     * Fields are protected so subclasses can change defaults in their own constructors without
     * going through the setters.
     */
    protected String termAndConditionUrl = "https://docs.google.com/gview?embedded=true&url=http://www.vendor.example/wp-content/uploads/2014/02/TermsConditions.pdf";
    /**
     * An empty default button text. Views may show nothing unless a text is set.
     */
    protected String buttonText = "";
    protected int buttonTextColor = R.color.white;
    /**
     * Matches BaseUICustomization's common button default but is a separate field. Changing one
     * does not change the other.
     */
    protected int buttonBackground = R.drawable.selector_btn_default;
    protected int hintTextColor = R.color.gray_v1;

    
    /**
     * @return the buttonBackground
     */
    public int getButtonBackground() {
        return buttonBackground;
    }

    /**
     * @return the buttonText
     */
    public String getButtonText() {
        return buttonText;
    }

    /**
     * @return the buttonTextColor
     */
    public int getButtonTextColor() {
        return buttonTextColor;
    }

    /**
     * @return the hintTextColor
     */
    public int getHintTextColor() {
        return hintTextColor;
    }

    /**
     * @return the termAndConditionUrl
     */
    public String getTermAndConditionUrl() {
        return termAndConditionUrl;
    }

    /**
     * @return the isShowPowerBy
     */
    public boolean isShowPowerBy() {
        return isShowPowerBy;
    }

    /**
     * @param buttonBackground the buttonBackground to set
     */
    public void setButtonBackground(int buttonBackground) {
        this.buttonBackground = buttonBackground;
    }

    /**
     * @param buttonText the buttonText to set
     */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * @param buttonTextColor the buttonTextColor to set
     */
    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    /**
     * @param hintTextColor the hintTextColor to set
     */
    public void setHintTextColor(int hintTextColor) {
        this.hintTextColor = hintTextColor;
    }

    /**
     * @param isShowPowerBy the isShowPowerBy to set
     */
    public void setShowPowerBy(boolean isShowPowerBy) {
        this.isShowPowerBy = isShowPowerBy;
    }

    /**
     * @param termAndConditionUrl the termAndConditionUrl to set
     */
    public void setTermAndConditionUrl(String termAndConditionUrl) {
        this.termAndConditionUrl = termAndConditionUrl;
    }
    
    

}
