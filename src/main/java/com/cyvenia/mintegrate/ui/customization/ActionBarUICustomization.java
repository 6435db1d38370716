package com.cyvenia.mintegrate.ui.customization;

import com.cyvenia.mintegrate.ui.R;

/**
 * Holds Android resource IDs for the action bar. Every field has a non-null default, so a fresh
 * instance is usable as is.
 */
public class ActionBarUICustomization {
    
    /**
     * Menu and title both default to white. Change each separately if the background color
     * changes.
     */
    private int				menuColor	                = R.color.white;
    private int				titleColor	                = R.color.white;
    private int				homeUpIcon					= R.drawable.ic_ab_back_holo_dark;
    private int				homeUpIconBackground		= R.drawable.selector_action_bar_item_background;
    private int				actionBarBackgroundColor	= R.color.action_bar_background;
    /**
     * Separate title color used on refund screens, red by default, so those screens stand out from
     * normal payment titles.
     */
    private int				refundTitleColor			= R.color.red;
    
    /**
     * @return the actionBarBackgroundColor
     */
    public int getActionBarBackgroundColor() {
        return actionBarBackgroundColor;
    }
    
    /**
     * @return the homeUpIcon
     */
    public int getHomeUpIcon() {
        return homeUpIcon;
    }
    
    /**
     * @return the homeUpIconBackground
     */
    public int getHomeUpIconBackground() {
        return homeUpIconBackground;
    }
    
    /**
     * @return the menuColor
     */
    public int getMenuColor() {
        return menuColor;
    }
    
    /**
     * @return the refundTitleColor
     */
    public int getRefundTitleColor() {
        return refundTitleColor;
    }
    
    /**
     * @return the titleColor
     */
    public int getTitleColor() {
        return titleColor;
    }
    
    /**
     * @param actionBarBackgroundColor
     *        the actionBarBackgroundColor to set
     */
    public void setActionBarBackgroundColor(int actionBarBackgroundColor) {
        this.actionBarBackgroundColor = actionBarBackgroundColor;
    }
    
    /**
     * @param homeUpIcon
     *        the homeUpIcon to set
     */
    public void setHomeUpIcon(int homeUpIcon) {
        this.homeUpIcon = homeUpIcon;
    }
    
    /**
     * @param homeUpIconBackground
     *        the homeUpIconBackground to set
     */
    public void setHomeUpIconBackground(int homeUpIconBackground) {
        this.homeUpIconBackground = homeUpIconBackground;
    }
    
    /**
     * @param menuColor
     *        the menuColor to set
     */
    public void setMenuColor(int menuColor) {
        this.menuColor = menuColor;
    }
    
    /**
     * @param refundTitleColor
     *        the refundTitleColor to set
     */
    public void setRefundTitleColor(int refundTitleColor) {
        this.refundTitleColor = refundTitleColor;
    }
    
    /**
     * @param titleColor
     *        the titleColor to set
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
    
}
