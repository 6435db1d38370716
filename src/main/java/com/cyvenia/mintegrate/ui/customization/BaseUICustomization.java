/*
 * Holds the look shared by every customization: an action bar customization plus Android resource
 * ids for the view background, the common button and the loading image. All of these get defaults
 * in the constructor and can be replaced through setters. Subclasses inherit the defaults through
 * super().
 */
package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

public class BaseUICustomization {
    
    private ActionBarUICustomization	actionBarUICustomization;
    private int						viewBackground;
    private int						commonButton;
    private int						loadingViewImage;
    
    public BaseUICustomization() {
        super();
        // Each instance gets its own ActionBarUICustomization. Changing one customization's action
        // bar does not touch another's, unless the same object is set on both.
        actionBarUICustomization = new ActionBarUICustomization();
        viewBackground = R.color.root_background;
        commonButton = R.drawable.selector_btn_default;
        loadingViewImage = R.drawable.logo_loading;
    }
    
    /**
     * @return the actionBarUICustomization
     */
    public ActionBarUICustomization getActionBarUICustomization() {
        // Returns the stored object itself, so edits to it change this customization directly. It
        // is null only after setActionBarUICustomization(null).
        return actionBarUICustomization;
    }
    
    /**
     * @return the commonButton
     */
    public int getCommonButtonBackground() {
        // Backed by the commonButton field, despite the getter's longer name.
        return commonButton;
    }
    
    /**
     * @return the loadingViewImage
     */
    public int getLoadingViewImage() {
        return loadingViewImage;
    }
    
    /**
     * @return the viewBackground
     */
    public int getViewBackground() {
        return viewBackground;
    }
    
    /**
     * @param actionBarUICustomization
     *        the actionBarUICustomization to set
     */
    public void setActionBarUICustomization(ActionBarUICustomization actionBarUICustomization) {
        this.actionBarUICustomization = actionBarUICustomization;
    }
    
    /**
     * @param resource
     *        the commonButton to set
     */
    public void setCommonButtonBackground(int resource) {
        this.commonButton = resource;
    }
    
    /**
     * @param loadingViewImage
     *        the loadingViewImage to set
     */
    public void setLoadingViewImage(int loadingViewImage) {
        this.loadingViewImage = loadingViewImage;
    }
    
    /**
     * @param viewBackground
     *        the viewBackground to set
     */
    public void setViewBackground(int viewBackground) {
        this.viewBackground = viewBackground;
    }
}
