/*
 * Describes one side-menu entry: the option it opens, an icon resource id, and whether the entry
 * needs a logged-in user. The nested enum supplies each option's display text.
 */
package com.cyvenia.mintegrate.ui.model;

public class SideMenuItem {
  public enum MenuOption {
    NewSale("New Sale"),
    Refund("Refund"),
    Void("Void"),
    History("Transaction History"),
    Settings("App Settings"),
    Support("Support"),
    About("About"),
    Login("Log In"),
    LogOut("Log Out");

    private String label;

    MenuOption(String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  private MenuOption option;
  private int iconId;
  private boolean loginRequired;

  /**
   * iconId and loginRequired are stored as given; no range check is made.
   */
  public SideMenuItem(MenuOption option, int iconId, boolean loginRequired) {
    this.option = option;
    this.iconId = iconId;
    this.loginRequired = loginRequired;
  }

  public MenuOption getOption() {
    return option;
  }

  public void setIconId(int iconId) {
    this.iconId = iconId;
  }

  public void setOption(MenuOption option) {
    this.option = option;
  }

  public void setLoginRequired(boolean loginRequired) {
    this.loginRequired = loginRequired;
  }

  public int getIconId() {
    return iconId;
  }

  public boolean isLoginRequired() {
    return loginRequired;
  }
}
