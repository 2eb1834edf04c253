package com.mimefen.dateselector;

public final class R {
    /**
     * Style resources: style definitions for existing views.
     */
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a003e;
        public static final int DialogWindowTitle=0x7f0a0045;
        public static final int FontStyleNormalBlackBig=0x7f0a0046;
        public static final int FontStyleNormalBlackBiger=0x7f0a0047;
        public static final int FontStyleNormalBlackMiddle=0x7f0a0048;
        public static final int FontStyleNormalBlueBig=0x7f0a0049;
        public static final int FontStyleNormalBlueBiger=0x7f0a004a;
        public static final int FontStyleNormalBlueMiddle=0x7f0a004b;
        public static final int FontStyleNormalGrayBig=0x7f0a004c;
        public static final int FontStyleNormalGrayMiddle=0x7f0a004d;
        public static final int FontStyleNormalGraySmall=0x7f0a004e;
        public static final int FontStyleNormalGreenSmall=0x7f0a004f;
        public static final int FontStyleNormalLightBlackMiddle=0x7f0a0050;
        public static final int FontStyleNormalLightBlackSmall=0x7f0a0051;
        public static final int FontStyleNormalLightBlackSmallMiddle=0x7f0a0052;
        public static final int FontStyleNormalRedBiger=0x7f0a0053;
        public static final int FontStyleNormalRedSmall=0x7f0a0054;
        public static final int FontStyleNormalYellowBiger=0x7f0a0055;
        public static final int dialog_btn=0x7f0a0092;
        public static final int dialog_tran=0x7f0a0093;
        public static final int dialog_untran=0x7f0a0094;
        public static final int tip_dialog=0x7f0a00cf;
    }
    /**
     * String resources.
     */
    public static final class string {
        public static final int action_settings=0x7f06001c;
        public static final int app_name=0x7f06001d;
        public static final int hello_world=0x7f06003a;
        public static final int str_forward=0x7f06005f;
        public static final int str_turn_back=0x7f060060;
    }
    /**
     * Menu resources
     */
    public static final class menu {
        public static final int main=0x7f0e0000;
    }
    /**
     * Layout resources: these allow you to specify XML
         *  files that will be loaded and instantiated.
     */
    public static final class layout {
        public static final int activity_main=0x7f030020;
        public static final int date_time_selector_dialog_layout=0x7f03003c;
        public static final int dete_time_layout=0x7f03003d;
        /**
         * 对话框的布局
         */
        public static final int dialog_layout=0x7f03003e;
        public static final int location_selector_dialog_layout=0x7f030055;
        public static final int province_city_selector_layout=0x7f03005b;
    }
    /**
     * ID resources: this allow you to specify XML
         * element id  that will be accessed and modified
     */
    public static final class id {
        public static final int alertTitle=0x7f0d0132;
        public static final int aw_location_selector_wheel=0x7f0d0187;
        public static final int bt=0x7f0d0068;
        public static final int button1=0x7f0d013c;
        public static final int button2=0x7f0d013d;
        public static final int contentPanel=0x7f0d0138;
        public static final int customPanel=0x7f0d013a;
        public static final int dialog_line=0x7f0d013b;
        public static final int fl_custom_next_layout=0x7f0d0136;
        public static final int fl_date_time_custom_layout=0x7f0d0120;
        public static final int fl_dialog_title_next=0x7f0d0133;
        public static final int fl_dialog_title_previous=0x7f0d012f;
        public static final int icon=0x7f0d0130;
        public static final int iv_dialog_title_next_img=0x7f0d0134;
        public static final int line_1=0x7f0d0126;
        public static final int ll_wheel_views=0x7f0d0127;
        public static final int main=0x7f0d012b;
        public static final int message=0x7f0d0139;
        public static final int parentPanel=0x7f0d012c;
        public static final int pdwv_date_time_selector_wheelView=0x7f0d011f;
        public static final int rl_date_time_title=0x7f0d0121;
        public static final int shape_bacground=0x7f0d01af;
        public static final int title_template=0x7f0d012e;
        public static final int titleDivider=0x7f0d0137;
        public static final int topPanel=0x7f0d012d;
        public static final int tv_date_time_day=0x7f0d0125;
        public static final int tv_date_time_month=0x7f0d0124;
        public static final int tv_date_time_subtitle=0x7f0d0122;
        public static final int tv_date_time_year=0x7f0d0123;
        public static final int tv_dialog_title_next_text=0x7f0d0135;
        public static final int tv_dialog_title_previous_text=0x7f0d0131;
        public static final int wv_city=0x7f0d0195;
        public static final int wv_date_of_day=0x7f0d012a;
        public static final int wv_date_of_month=0x7f0d0129;
        public static final int wv_date_of_year=0x7f0d0128;
        public static final int wv_province=0x7f0d0194;
    }
    /**
     * Drawable resources: XML or bitmaps that can be drawn.
     */
    public static final class drawable {
        public static final int background_transparent=0x7f020082;
        public static final int btn_press=0x7f0200a4;
        public static final int btn_selector=0x7f0200a5;
        public static final int btn_unpress=0x7f0200a7;
        public static final int dialog_bg=0x7f0200bb;
        public static final int edit_dialog_coner=0x7f0200c1;
        public static final int ic_launcher=0x7f0200cf;
        public static final int top_left_right_coner=0x7f020159;
        public static final int wheel_bg=0x7f020173;
        public static final int wheel_val=0x7f020174;
    }
    /**
     * Dimension resources: a single dimension value.
     */
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070063;
        public static final int activity_vertical_margin=0x7f07006c;
    }
    /**
     * Color resources: colors are values of a given color as ARGB
     */
    public static final class color {
        public static final int base_bg=0x7f0c001b;
        public static final int black_more_half=0x7f0c0022;
        public static final int btn_press_color=0x7f0c0035;
        public static final int btn_unpress_color=0x7f0c0036;
        public static final int corner_border_color=0x7f0c003f;
        public static final int dialog_bg=0x7f0c004a;
        public static final int dialog_pressed_bg_color=0x7f0c004b;
        public static final int dialog_unpressed_bg_color=0x7f0c004c;
        public static final int divider_color=0x7f0c004d;
        public static final int home_bg_light_gray=0x7f0c0057;
        public static final int home_border_dark_gray=0x7f0c0058;
        public static final int home_round_progress_bar_blue=0x7f0c0059;
        public static final int home_round_progress_bar_default_gray=0x7f0c005a;
        public static final int home_text_light_black=0x7f0c005b;
        public static final int home_text_little_dark_black=0x7f0c005c;
        public static final int layoutRipple_color=0x7f0c0069;
        public static final int left_item_color=0x7f0c006a;
        public static final int light_blue=0x7f0c006b;
        public static final int msg_color=0x7f0c0074;
        public static final int not_surance_yellow=0x7f0c0077;
        public static final int surance_blue=0x7f0c0092;
        public static final int text_color=0x7f0c0095;
        public static final int textcolor_black=0x7f0c0096;
        public static final int textcolor_green=0x7f0c0097;
        public static final int textcolor_light_grey=0x7f0c0098;
        public static final int textcolor_red=0x7f0c0099;
        public static final int tip_dialog_ok_btn_a_color=0x7f0c009b;
        public static final int tip_dialog_ok_btn_ina_color=0x7f0c009c;
    }
    /**
     * Array resources.
     */
    public static final class array {
        public static final int anhui_province_item=0x7f0b0000;
        public static final int aomen_province_item=0x7f0b0001;
        public static final int beijin_province_item=0x7f0b0002;
        public static final int chongqing_province_item=0x7f0b0003;
        public static final int fujian_province_item=0x7f0b0005;
        public static final int gansu_province_item=0x7f0b0006;
        public static final int guangdong_province_item=0x7f0b0007;
        public static final int guangxi_province_item=0x7f0b0008;
        public static final int guizhou_province_item=0x7f0b0009;
        public static final int hainan_province_item=0x7f0b000a;
        public static final int heibei_province_item=0x7f0b000b;
        public static final int heilongjiang_province_item=0x7f0b000c;
        public static final int henan_province_item=0x7f0b000d;
        public static final int hongkong_province_item=0x7f0b000e;
        public static final int hubei_province_item=0x7f0b000f;
        public static final int hunan_province_item=0x7f0b0010;
        public static final int jiangsu_province_item=0x7f0b0011;
        public static final int jiangxi_province_item=0x7f0b0012;
        public static final int jilin_province_item=0x7f0b0013;
        public static final int liaoning_province_item=0x7f0b0014;
        public static final int neimenggu_province_item=0x7f0b0015;
        public static final int ningxia_province_item=0x7f0b0016;
        public static final int province_item=0x7f0b0019;
        public static final int qinghai_province_item=0x7f0b001a;
        public static final int shandong_province_item=0x7f0b001b;
        public static final int shanghai_province_item=0x7f0b001c;
        public static final int shanxi1_province_item=0x7f0b001d;
        public static final int shanxi2_province_item=0x7f0b001e;
        public static final int sichuan_province_item=0x7f0b001f;
        public static final int taiwan_province_item=0x7f0b0020;
        public static final int tianjin_province_item=0x7f0b0021;
        public static final int xinjiang_province_item=0x7f0b0022;
        public static final int xizang_province_item=0x7f0b0023;
        public static final int yunnan_province_item=0x7f0b0024;
        public static final int zhejiang_province_item=0x7f0b0025;
    }
}
