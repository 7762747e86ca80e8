package com.ixnobex.developer.idcard.model;

/**
 * One row of the navigation drawer: its text and the id handed to the click callback.
 */
public class Menu {
    private String menus;
    private int menuId;

    public Menu(String menus, int menuId) {
        this.menus = menus;
        this.menuId = menuId;
    }

    public String getMenus() {
        return menus;
    }

    public int getMenuId() {
        return menuId;
    }
}
