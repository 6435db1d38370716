package com.cyvenia.mintegrate.ui.model;

public class SideMenuItem {
  /**
   * toString returns the display label, so an adapter that prints options shows "Transaction
   * History" rather than "History".
   */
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
  private int index;
  private boolean visible;

  /**
   * index and visible are stored as given; no range check is made.
   */
  public SideMenuItem(MenuOption option, int index, boolean visible) {
    this.option = option;
    this.index = index;
    this.visible = visible;
  }

  public MenuOption getOption() {
    return option;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setOption(MenuOption option) {
    this.option = option;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public int getIndex() {
    return index;
  }

  public boolean isVisible() {
    return visible;
  }
}
