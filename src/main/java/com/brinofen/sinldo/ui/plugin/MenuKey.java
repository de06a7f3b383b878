/*
 * Integer action keys for the popup menus. MainMenuKey values double as list positions in
 * MainSubMenuHelper. The outer constants 1 to 4 are the entries PlusSubMenuHelper.tryShow creates
 * in a loop.
 */
package com.brinofen.sinldo.ui.plugin;

public class MenuKey {
    public class MainMenuKey {
        public static final int FEEDBACK_PANEL = 1;
        public static final int SHOW_SHARE = 2;
        public static final int SETTING = 3;
        public static final int PERSION_CENTER = 4;
        public static final int MY_GROUPS = 5;
        public static final int ENTERPRISE_DEPT = 6;
    }


    public static final int MENU_CREATE_GROUP = 1;
    public static final int MENU_JOIN_GROUP = 2;
    public static final int MENU_CHATROOM = 3;
    public static final int MENU_TALKROOM = 4;
}
