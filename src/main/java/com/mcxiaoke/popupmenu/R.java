package com.mcxiaoke.popupmenu;

public final class R {
    /**
     * Style resources: style definitions for existing views.
     */
    public static final class style {
        public static final int PopupMenuCompatStyle=0x7f0a0057;
        public static final int PopupMenuCompatStyle_DropDownListView=0x7f0a0058;
        public static final int PopupMenuCompatStyle_DropDownListView_Dark=0x7f0a0003;
        public static final int PopupMenuCompatStyle_DropDownListView_Light=0x7f0a0004;
        public static final int PopupMenuCompatStyle_ListPopupWindow=0x7f0a0059;
        public static final int PopupMenuCompatStyle_ListPopupWindow_Dark=0x7f0a0005;
        public static final int PopupMenuCompatStyle_ListPopupWindow_Light=0x7f0a0006;
    }
    /**
     * Layout resources: these allow you to specify XML
         *  files that will be loaded and instantiated.
     */
    public static final class layout {
        /**
         * for showing the menu items in popup menu
         */
        public static final int list_item_popup_menu=0x7f030054;
    }
    /**
     * Drawable resources: XML or bitmaps that can be drawn.
     */
    public static final class drawable {
        public static final int list_divider_holo_dark=0x7f020104;
        public static final int list_divider_holo_light=0x7f020105;
        public static final int menu_dropdown_panel_holo_dark=0x7f020110;
        public static final int menu_dropdown_panel_holo_light=0x7f020111;
        public static final int menu_panel_holo_dark=0x7f020115;
        public static final int menu_panel_holo_light=0x7f020116;
        public static final int menu_popup_panel_holo_dark=0x7f020117;
        public static final int menu_popup_panel_holo_light=0x7f020118;
    }
    /**
     * Dimension resources: a single dimension value.
     */
    public static final class dimen {
        public static final int popup_window_width=0x7f070082;
    }
    /**
     * Attribute resources: use this to lookup attributes applied to
     *
     *      an XML tag in a layout resources.
     */
    public static final class attr {
        public static final int pmDropDownListViewStyle=0x7f010005;
        public static final int pmPopupWindowStyle=0x7f010006;
    }
}
