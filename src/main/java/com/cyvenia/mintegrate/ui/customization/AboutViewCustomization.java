package com.cyvenia.mintegrate.ui.customization;

/**
 * 
 * <code><pre>
 * CLASS: AboutViewCustomization
 * 
 * DESCRIPTION:
 *   
 * Customization  class for  AboutFragment view
 * 
 * </pre></code>
 */
public class AboutViewCustomization extends BaseUICustomization{
    
    /**
     * Defaults to an empty string rather than null. The setter accepts null unchanged.
     */
    private String appliationVersion = "";
    
    public String getAppliationVersion() {
        return appliationVersion;
    }
    
    public void setAppliationVersion(String appliationVersion) {
        this.appliationVersion = appliationVersion;
    }
    
}
