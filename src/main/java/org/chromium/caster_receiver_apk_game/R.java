package org.chromium.caster_receiver_apk_game;

public final class R {
    public static final class attr {
        public static final int action_mode_share_drawable = 0x7f010000;
        public static final int action_mode_web_search_drawable = 0x7f010001;
        public static final int buttonBarButtonStyle = 0x7f010005;
        public static final int buttonBarStyle = 0x7f010004;
        /**
         * Image for a multiple choice item in SELECT popup dialog.
         */
        public static final int select_dialog_multichoice = 0x7f010002;
        /**
         * Image for a single choice item in SELECT popup dialog.
         */
        public static final int select_dialog_singlechoice = 0x7f010003;
    }
    public static final class color {
        public static final int black = 0x7f05000c;
        public static final int black_overlay = 0x7f050005;
        public static final int blue = 0x7f05000b;
        public static final int BgColor = 0x7f050014;
        public static final int color_picker_border_color = 0x7f050006;
        public static final int dark_blue = 0x7f05000d;
        public static final int dark_grey = 0x7f05000e;
        public static final int dialog_bg_color = 0x7f050000;
        public static final int green = 0x7f05000a;
        public static final int grey = 0x7f050007;
        public static final int mobilesdk_background = 0x7f050004;
        public static final int mobilesdk_translucent = 0x7f050002;
        public static final int mobilesdk_transparent = 0x7f050003;
        public static final int mobilesdk_white = 0x7f050001;
        public static final int red = 0x7f050009;
        public static final int TextColorBlack = 0x7f05000f;
        public static final int TextColorBlue = 0x7f050011;
        public static final int TextColorGray = 0x7f050012;
        public static final int TextColorRed = 0x7f050013;
        public static final int TextColorWhite = 0x7f050010;
        public static final int white = 0x7f050008;
    }
    public static final class drawable {
        public static final int alipay_cancel_button = 0x7f020000;
        public static final int alipay_ok_button = 0x7f020001;
        /**
         * Drawable of the background used for Autofill popup windows.
         */
        public static final int autofill_popup_background = 0x7f020002;
        public static final int autofill_popup_background_down = 0x7f020003;
        public static final int autofill_popup_background_up = 0x7f020004;
        public static final int bbm1 = 0x7f020005;
        public static final int bbm2 = 0x7f020006;
        public static final int bbm3 = 0x7f020007;
        public static final int bbm4 = 0x7f020008;
        public static final int bbm5 = 0x7f020009;
        public static final int bbm6 = 0x7f02000a;
        public static final int bbm7 = 0x7f02000b;
        public static final int bbm8 = 0x7f02000c;
        public static final int bbm9 = 0x7f02000d;
        public static final int before_connected = 0x7f02000e;
        public static final int bg_1080p_selector = 0x7f02000f;
        public static final int bg_720p_selector = 0x7f020010;
        public static final int bg_960_selector = 0x7f020011;
        public static final int bg_ime_input_hint = 0x7f020012;
        public static final int bg_price = 0x7f020013;
        public static final int bg_qrcode = 0x7f020014;
        public static final int bg_qrcode_direct = 0x7f020015;
        public static final int bg_qrcode_only = 0x7f020016;
        public static final int bg_search_bar_top_focus = 0x7f020017;
        public static final int bg_search_bar_top_normal = 0x7f020018;
        public static final int bg_sms = 0x7f020019;
        public static final int bg_top = 0x7f02001a;
        public static final int bg_top_bar_1920 = 0x7f02001b;
        public static final int bg_top_bar_720 = 0x7f02001c;
        public static final int bg_top_bar_960 = 0x7f02001d;
        public static final int black_dialog_button_selector = 0x7f02001e;
        public static final int black_dialog_button_shape_press = 0x7f02001f;
        public static final int black_dialog_button_shape_release = 0x7f020020;
        public static final int browser_back_normal = 0x7f020021;
        public static final int browser_forward_normal = 0x7f020022;
        public static final int btn_back_focus = 0x7f020023;
        public static final int btn_back_normal = 0x7f020024;
        public static final int btn_browser_back_disable = 0x7f020025;
        public static final int btn_browser_back_focus = 0x7f020026;
        public static final int btn_browser_back_normal = 0x7f020027;
        public static final int btn_browser_forward_disable = 0x7f020028;
        public static final int btn_browser_forward_focus = 0x7f020029;
        public static final int btn_browser_forward_normal = 0x7f02002a;
        public static final int btn_cancel_01 = 0x7f02002b;
        public static final int btn_cancel_02 = 0x7f02002c;
        public static final int btn_favorite_focus = 0x7f02002d;
        public static final int btn_favorite_normal = 0x7f02002e;
        public static final int btn_forward_focus = 0x7f02002f;
        public static final int btn_forward_normal = 0x7f020030;
        public static final int btn_go_focus = 0x7f020031;
        public static final int btn_go_normal = 0x7f020032;
        public static final int btn_help_focus = 0x7f020033;
        public static final int btn_help_normal = 0x7f020034;
        public static final int btn_hit_bg_1080p = 0x7f020035;
        public static final int btn_hit_bg_720p = 0x7f020036;
        public static final int btn_hit_bg_960 = 0x7f020037;
        public static final int btn_home_focus = 0x7f020038;
        public static final int btn_home_normal = 0x7f020039;
        public static final int btn_menu_focus = 0x7f02003a;
        public static final int btn_menu_normal = 0x7f02003b;
        public static final int btn_normal_bg_1080p = 0x7f02003c;
        public static final int btn_normal_bg_720p = 0x7f02003d;
        public static final int btn_normal_bg_960 = 0x7f02003e;
        public static final int btn_ok_01 = 0x7f02003f;
        public static final int btn_ok_02 = 0x7f020040;
        public static final int btn_reflesh_focus = 0x7f020041;
        public static final int btn_reflesh_normal = 0x7f020042;
        public static final int btn_refresh_normal = 0x7f020043;
        public static final int btn_sendsms = 0x7f020044;
        public static final int btn_sendsms_click = 0x7f020045;
        public static final int btn_sendsms_disabled = 0x7f020046;
        public static final int btn_sendsms_focused = 0x7f020047;
        public static final int btn_stop_focus = 0x7f020048;
        public static final int btn_stop_normal = 0x7f020049;
        public static final int btn_zoomin_focus = 0x7f02004a;
        public static final int btn_zoomin_normal = 0x7f02004b;
        public static final int btn_zoomout_focus = 0x7f02004c;
        public static final int btn_zoomout_normal = 0x7f02004d;
        public static final int click_wave = 0x7f02004e;
        public static final int clip = 0x7f02004f;
        public static final int clip_loading = 0x7f020050;
        public static final int color_picker_advanced_select_handle = 0x7f020051;
        public static final int color_picker_border = 0x7f020052;
        public static final int custom_dialog_bg_1080p = 0x7f020053;
        public static final int custom_dialog_bg_720p = 0x7f020054;
        public static final int custom_dialog_bg_960 = 0x7f020055;
        public static final int dialog = 0x7f020056;
        public static final int dialog_background = 0x7f020057;
        public static final int dialog_top = 0x7f020058;
        public static final int exit_sender_bg_selector = 0x7f020059;
        public static final int exit_sender_dialog_bg_720p = 0x7f02005a;
        public static final int exit_sender_pos_bg_selector = 0x7f02005b;
        public static final int go_normal = 0x7f02005c;
        public static final int go_press = 0x7f02005d;
        public static final int gradient_blue = 0x7f02005e;
        public static final int gradient_blue_top = 0x7f02005f;
        public static final int gradient_gray = 0x7f020060;
        public static final int home_normal_icon = 0x7f020061;
        public static final int home_press_icon = 0x7f020062;
        public static final int home_selector = 0x7f020063;
        public static final int ic_launcher = 0x7f020064;
        public static final int ic_menu_search_holo_light = 0x7f020065;
        public static final int ic_menu_share_holo_light = 0x7f020066;
        public static final int icon = 0x7f020067;
        public static final int icon_download = 0x7f020068;
        public static final int iconeducation = 0x7f020069;
        public static final int iconnew = 0x7f02006a;
        public static final int ime_input_on_phone = 0x7f02006b;
        public static final int info = 0x7f02006c;
        public static final int infoicon = 0x7f02006d;
        /**
         * Image for Ku6 video open icon of application
         */
        public static final int ku6_logo = 0x7f02006e;
        public static final int l1001 = 0x7f02006f;
        public static final int l1002 = 0x7f020070;
        public static final int l1003 = 0x7f020071;
        public static final int l1004 = 0x7f020072;
        public static final int l1005 = 0x7f020073;
        public static final int l1006 = 0x7f020074;
        public static final int l1007 = 0x7f020075;
        public static final int l1008 = 0x7f020076;
        public static final int l1009 = 0x7f020077;
        public static final int l1010 = 0x7f020078;
        public static final int l1011 = 0x7f020079;
        public static final int l1012 = 0x7f02007a;
        public static final int l1013 = 0x7f02007b;
        public static final int l1014 = 0x7f02007c;
        public static final int l1015 = 0x7f02007d;
        public static final int l1016 = 0x7f02007e;
        public static final int l1017 = 0x7f02007f;
        public static final int l1018 = 0x7f020080;
        public static final int l1019 = 0x7f020081;
        public static final int l1020 = 0x7f020082;
        public static final int l1021 = 0x7f020083;
        public static final int l1022 = 0x7f020084;
        public static final int l1023 = 0x7f020085;
        public static final int l1024 = 0x7f020086;
        public static final int l1025 = 0x7f020087;
        public static final int l1026 = 0x7f020088;
        public static final int l1027 = 0x7f020089;
        /**
         * Image for LeTV video open icon of application
         */
        public static final int letv_logo = 0x7f02008a;
        public static final int loading_anim = 0x7f02008b;
        public static final int loading_paper = 0x7f02008c;
        public static final int loading_progress = 0x7f02008d;
        public static final int loading_progress_border = 0x7f02008e;
        public static final int loading_progress_clip = 0x7f02008f;
        public static final int mobilesdk_progress_hud_bg = 0x7f020090;
        public static final int navigator_button_selector = 0x7f020091;
        public static final int ondemand_overlay = 0x7f020092;
        public static final int pause = 0x7f020093;
        public static final int pointer = 0x7f020094;
        public static final int pointer_38 = 0x7f020095;
        public static final int pptv_logo = 0x7f020096;
        public static final int progress = 0x7f020097;
        public static final int progress_bar = 0x7f020098;
        public static final int qiyi_logo = 0x7f020099;
        public static final int qrcode = 0x7f02009a;
        public static final int rounded_edittext = 0x7f02009b;
        public static final int sohu_logo = 0x7f02009c;
        public static final int startup_image = 0x7f02009d;
        public static final int startup_image_education = 0x7f02009e;
        public static final int startup_image_game = 0x7f02009f;
        public static final int tengxun_logo = 0x7f0200a0;
        public static final int tips_alipay = 0x7f0200a1;
        public static final int tips_game_quit = 0x7f0200a2;
        public static final int tips_ndpay = 0x7f0200a3;
        public static final int toast_smileface_icon = 0x7f0200a4;
        public static final int top_back_selector = 0x7f0200a5;
        public static final int top_bar_bg = 0x7f0200a6;
        public static final int top_bar_bg_55 = 0x7f0200a7;
        public static final int top_favorite_selector = 0x7f0200a8;
        public static final int top_forward_selector = 0x7f0200a9;
        public static final int top_go_selector = 0x7f0200aa;
        public static final int top_help_selector = 0x7f0200ab;
        public static final int top_home_selector = 0x7f0200ac;
        public static final int top_menu_selector = 0x7f0200ad;
        public static final int top_refresh_selector = 0x7f0200ae;
        public static final int top_zoomin_selector = 0x7f0200af;
        public static final int top_zoomout_selector = 0x7f0200b0;
        public static final int tudou_logo = 0x7f0200b1;
        public static final int tv_webview_back_default = 0x7f0200b2;
        public static final int tv_webview_back_disable = 0x7f0200b3;
        public static final int tv_webview_back_focus = 0x7f0200b4;
        public static final int tv_webview_bg_center = 0x7f0200b5;
        public static final int tv_webview_bg_left = 0x7f0200b6;
        public static final int tv_webview_bg_left_down = 0x7f0200b7;
        public static final int tv_webview_bg_left_top = 0x7f0200b8;
        public static final int tv_webview_bg_right = 0x7f0200b9;
        public static final int tv_webview_bg_right_down = 0x7f0200ba;
        public static final int tv_webview_bg_right_top = 0x7f0200bb;
        public static final int tv_webview_forward_default = 0x7f0200bc;
        public static final int tv_webview_forward_disable = 0x7f0200bd;
        public static final int tv_webview_forward_focus = 0x7f0200be;
        public static final int tv_webview_gohome_default = 0x7f0200bf;
        public static final int tv_webview_gohome_focus = 0x7f0200c0;
        public static final int tv_webview_input_default = 0x7f0200c1;
        public static final int tv_webview_input_focus = 0x7f0200c2;
        public static final int tv_webview_nocollect_default = 0x7f0200c3;
        public static final int tv_webview_nocollect_focus = 0x7f0200c4;
        public static final int tv_webview_reload_default = 0x7f0200c5;
        public static final int tv_webview_reload_focus = 0x7f0200c6;
        public static final int tv_webview_return_default = 0x7f0200c7;
        public static final int tv_webview_return_focus = 0x7f0200c8;
        /**
         * Image for 56 video open icon of application
         */
        public static final int v56_logo = 0x7f0200c9;
        public static final int video_progress = 0x7f0200ca;
        public static final int video_progress_border = 0x7f0200cb;
        public static final int video_progress_clip = 0x7f0200cc;
        public static final int webview_advance = 0x7f0200cd;
        public static final int webview_advance_disabled = 0x7f0200ce;
        public static final int webview_advance_selector = 0x7f0200cf;
        public static final int webview_back = 0x7f0200d0;
        public static final int webview_back_disabled = 0x7f0200d1;
        public static final int webview_back_selector = 0x7f0200d2;
        public static final int webview_close = 0x7f0200d3;
        public static final int webview_refresh = 0x7f0200d4;
        public static final int webview_title_bar_bg = 0x7f0200d5;
        public static final int welcome = 0x7f0200d6;
        public static final int youku_logo = 0x7f0200d7;
    }
    public static final class dimen {
        public static final int color_picker_gradient_margin = 0x7f080001;
        /**
         * Padding for the main infobars.
         */
        public static final int infobar_button_horizontal_padding = 0x7f080006;
        public static final int infobar_button_text_size = 0x7f080003;
        /**
         * Size of the left icon used in Infobars.
         */
        public static final int infobar_icon_size = 0x7f080008;
        /**
         * Margin between the Infobar elements.
         */
        public static final int infobar_margin = 0x7f080005;
        /**
         * Default minimum size of the Infobar components.
         */
        public static final int infobar_min_size = 0x7f080004;
        /**
         * Text size for Infobars.
         */
        public static final int infobar_text_size = 0x7f080002;
        public static final int infobar_touch_target_height = 0x7f080007;
        public static final int link_preview_overlay_radius = 0x7f080009;
        public static final int mobile_webview_progress = 0x7f080000;
    }
    public static final class id {
        public static final int AlipayGameIcon = 0x7f090002;
        public static final int AlipayTip = 0x7f090005;
        public static final int AlipayTopbar = 0x7f090001;
        public static final int alipayGamePrice = 0x7f090004;
        public static final int alipayTextGameName = 0x7f090003;
        public static final int ampm = 0x7f090099;
        public static final int BBM_loading_anim = 0x7f090021;
        public static final int ad_background = 0x7f09006d;
        public static final int ad_background_image = 0x7f09006c;
        public static final int ad_phone_img_view = 0x7f09006f;
        public static final int ad_tv_img_view = 0x7f09006e;
        public static final int address_input = 0x7f090087;
        public static final int autofill_popup_window = 0x7f090000;
        /**
         * Label corresponding to an Autofill entry.
         */
        public static final int autofill_label = 0x7f090009;
        /**
         * Entry present in an Autofill suggestions popup window that, when clicked, launches the Autofill preferences page.
         */
        public static final int autofill_menu_text = 0x7f090008;
        /**
         * Sub label corresponding to an Autofill entry.
         */
        public static final int autofill_sublabel = 0x7f09000a;
        public static final int back_id = 0x7f090035;
        public static final int back_image_id = 0x7f090037;
        public static final int btn_cancel_download = 0x7f090057;
        public static final int btn_close_confirm = 0x7f090063;
        public static final int btn_icon_address = 0x7f090079;
        public static final int btn_icon_back = 0x7f090077;
        public static final int btn_icon_collect = 0x7f09007f;
        public static final int btn_icon_exit = 0x7f090078;
        public static final int btn_icon_forward = 0x7f09007d;
        public static final int btn_icon_home = 0x7f09007a;
        public static final int btn_icon_refresh = 0x7f09007c;
        public static final int btn_selection_negative = 0x7f090069;
        public static final int btn_selection_positive = 0x7f090068;
        public static final int btn_start_download = 0x7f090056;
        public static final int button_Pay = 0x7f090006;
        public static final int button_NotPay = 0x7f090007;
        public static final int button_middle = 0x7f090049;
        public static final int color_picker_advanced = 0x7f09000f;
        public static final int color_picker_simple = 0x7f090011;
        public static final int color_picker_simple_border = 0x7f090010;
        public static final int common_loading_anim_view = 0x7f090020;
        public static final int confirm_id = 0x7f09002b;
        public static final int confirm_image_id = 0x7f09002d;
        public static final int container = 0x7f09009a;
        public static final int content = 0x7f090046;
        public static final int content_view_container = 0x7f090018;
        public static final int contentview_holder = 0x7f09009f;
        public static final int contentview_video_layer = 0x7f090017;
        public static final int current_time_view = 0x7f0900b6;
        public static final int date_picker = 0x7f09004b;
        public static final int detail_scroll_view = 0x7f090064;
        public static final int detail_text_view = 0x7f090065;
        public static final int device_info_dialog = 0x7f09005f;
        public static final int dialog_hint = 0x7f090051;
        public static final int dialog_msg = 0x7f09004f;
        public static final int dialog_negativeButton = 0x7f09004a;
        public static final int dialog_positiveButton = 0x7f090048;
        public static final int dialog_second = 0x7f090050;
        public static final int dialog_title = 0x7f09004e;
        public static final int download_dialog = 0x7f090052;
        public static final int download_file_name = 0x7f090053;
        public static final int download_save_path = 0x7f090054;
        public static final int download_total_size = 0x7f090055;
        public static final int exit_sender_dialog_negativeButton = 0x7f09005a;
        public static final int exit_sender_dialog_positiveButton = 0x7f090059;
        public static final int exit_sender_message = 0x7f090058;
        public static final int exit_sender_select_button = 0x7f09005b;
        public static final int favorite_id = 0x7f09003d;
        public static final int favorite_image_id = 0x7f09003f;
        public static final int float_ui_layer = 0x7f09001f;
        public static final int forward_id = 0x7f090036;
        public static final int forward_image_id = 0x7f090039;
        public static final int game_name = 0x7f090071;
        public static final int gradient = 0x7f09000d;
        public static final int gradient_blue_bottom = 0x7f09001d;
        public static final int gradient_blue_top = 0x7f09001e;
        public static final int gradient_border = 0x7f09000c;
        public static final int help_id = 0x7f09002c;
        public static final int help_image_id = 0x7f090030;
        public static final int home_id = 0x7f09003a;
        public static final int home_image_id = 0x7f09003c;
        public static final int hour = 0x7f090093;
        public static final int icon_address = 0x7f090081;
        public static final int icon_back = 0x7f09007b;
        public static final int icon_collect = 0x7f090082;
        public static final int icon_exit = 0x7f090083;
        public static final int icon_forward = 0x7f090080;
        public static final int icon_home = 0x7f09007e;
        public static final int icon_qrcode_1 = 0x7f090085;
        public static final int icon_qrcode_2 = 0x7f090089;
        public static final int icon_refresh = 0x7f090084;
        public static final int imageView1 = 0x7f09005c;
        public static final int ime_input_hint = 0x7f09005d;
        public static final int ime_input_hint_image = 0x7f09005e;
        public static final int input_container = 0x7f090086;
        public static final int input_ok = 0x7f090088;
        public static final int introduce_qrcode = 0x7f09001a;
        public static final int introduce_qrcode_game = 0x7f090070;
        public static final int introduce_screen = 0x7f090019;
        public static final int js_confirm_context = 0x7f090061;
        public static final int js_confirm_title = 0x7f090060;
        public static final int js_scrollview_container = 0x7f090062;
        public static final int js_selection_context = 0x7f090067;
        public static final int js_selection_title = 0x7f090066;
        public static final int loading_circle_anim_view = 0x7f090022;
        public static final int loading_circle_large = 0x7f090023;
        public static final int loading_circle_percent = 0x7f090025;
        public static final int loading_circle_small = 0x7f090024;
        public static final int loading_progress = 0x7f0900a0;
        public static final int loading_step = 0x7f090074;
        public static final int loading_screen = 0x7f09006b;
        public static final int main_screen = 0x7f09006a;
        public static final int menu_id = 0x7f09002f;
        public static final int menu_image_id = 0x7f090031;
        public static final int menu_layout_container = 0x7f09001b;
        public static final int menu_layout_content = 0x7f090075;
        public static final int menu_layout_content_background = 0x7f090076;
        public static final int message = 0x7f090047;
        public static final int milli = 0x7f090098;
        public static final int minute = 0x7f090094;
        public static final int more_colors_button = 0x7f090013;
        public static final int more_colors_button_border = 0x7f090012;
        public static final int new_version_detail = 0x7f0900a6;
        public static final int next = 0x7f09009e;
        public static final int over_layer = 0x7f09001c;
        public static final int pause_status_icon = 0x7f0900b8;
        public static final int pickers = 0x7f0900a1;
        public static final int position_in_year = 0x7f0900a2;
        public static final int prev = 0x7f09009d;
        public static final int progress_bar_clip = 0x7f090072;
        public static final int progress_bar_percent = 0x7f090073;
        public static final int progresshud_progressBar = 0x7f09008a;
        public static final int refresh_id = 0x7f090038;
        public static final int refresh_image_id = 0x7f09003b;
        public static final int rl_dialog_content = 0x7f09004d;
        public static final int second = 0x7f090096;
        public static final int second_colon = 0x7f090095;
        public static final int second_dot = 0x7f090097;
        public static final int seek_bar = 0x7f09000e;
        public static final int seek_big_text_container = 0x7f0900a9;
        public static final int seek_pointer = 0x7f0900b7;
        public static final int seek_pointer_time = 0x7f0900b3;
        public static final int seek_text_from_time = 0x7f0900aa;
        public static final int seek_text_to_time = 0x7f0900ab;
        public static final int selected_color_view = 0x7f090016;
        public static final int selected_color_view_border = 0x7f090015;
        public static final int shell_container = 0x7f090043;
        public static final int shell_container_parent = 0x7f090041;
        public static final int shell_manager = 0x7f090044;
        public static final int slogan_id = 0x7f09002e;
        public static final int startup_screen = 0x7f090026;
        public static final int startup_screen_image_container = 0x7f090027;
        public static final int startup_screen_ver_name = 0x7f090028;
        public static final int text = 0x7f09000b;
        public static final int text_date_time = 0x7f090034;
        public static final int text_net_speed = 0x7f090033;
        public static final int text_phone_id = 0x7f090032;
        public static final int time_picker = 0x7f09004c;
        public static final int title = 0x7f090014;
        public static final int title_bar_container = 0x7f090042;
        public static final int title_layout = 0x7f090045;
        public static final int toolbar = 0x7f09009b;
        public static final int total_time_view = 0x7f0900b5;
        public static final int url = 0x7f09009c;
        public static final int url_search_id = 0x7f090029;
        public static final int url_search_background_id = 0x7f09002a;
        public static final int version_detail_scroll = 0x7f0900a5;
        public static final int version_from_to = 0x7f0900a4;
        public static final int vertical_progress = 0x7f0900af;
        public static final int video_logo_image = 0x7f0900ad;
        public static final int video_progress_bar = 0x7f0900b4;
        public static final int video_progress_view = 0x7f0900b2;
        public static final int video_title_bar = 0x7f0900ac;
        public static final int video_title_text = 0x7f0900ae;
        public static final int video_view_container = 0x7f0900a7;
        public static final int video_view_mask = 0x7f0900a8;
        public static final int vp_image = 0x7f0900b0;
        public static final int vp_text = 0x7f0900b1;
        public static final int webview_close = 0x7f090091;
        public static final int webview_title_bar = 0x7f09008b;
        public static final int webview_title_bar_advance = 0x7f09008d;
        public static final int webview_title_bar_back = 0x7f09008c;
        public static final int webview_title_bar_progress = 0x7f09008f;
        public static final int webview_title_bar_refresh = 0x7f09008e;
        public static final int webview_title_bar_title = 0x7f090090;
        public static final int webview_web = 0x7f090092;
        public static final int year = 0x7f0900a3;
        public static final int zoom_id = 0x7f09003e;
        public static final int zoom_image_id = 0x7f090040;
    }
    public static final class layout {
        public static final int alipaylayout = 0x7f040000;
        /**
         * <TextView> with additional styling for Autofill dialogs.
         */
        public static final int autofill_text = 0x7f040001;
        /**
         * Layout of the advanced color picker control.
         */
        public static final int color_picker_advanced_component = 0x7f040002;
        /**
         * Layout for the color picker dialog contents.
         */
        public static final int color_picker_dialog_content = 0x7f040003;
        /**
         * Layout for the color picker dialog title.
         */
        public static final int color_picker_dialog_title = 0x7f040004;
        public static final int content_shell_activity = 0x7f040005;
        public static final int content_title_bar_1080p = 0x7f040007;
        public static final int content_title_bar_960 = 0x7f040008;
        public static final int content_title_bar = 0x7f040006;
        public static final int content_title_bar_lenovo_1080p = 0x7f040009;
        public static final int content_view = 0x7f04000a;
        public static final int custom_dialog_1080p = 0x7f04000c;
        public static final int custom_dialog_960 = 0x7f04000d;
        public static final int custom_dialog = 0x7f04000b;
        public static final int date_time_picker_dialog = 0x7f04000e;
        public static final int dialog = 0x7f04000f;
        public static final int download_dialog = 0x7f040010;
        public static final int exit_sender_dialog = 0x7f040011;
        public static final int fadein_layout = 0x7f040012;
        public static final int ime_input_hint = 0x7f040013;
        public static final int js_dialog_confirm = 0x7f040014;
        public static final int js_dialog_scrollview = 0x7f040015;
        public static final int js_dialog_selection = 0x7f040016;
        public static final int main = 0x7f040017;
        public static final int menu_hdpi_layout = 0x7f040018;
        public static final int menu_layout = 0x7f040019;
        public static final int mobilesdk_progress_hud = 0x7f04001a;
        public static final int mobilesdk_web_view = 0x7f04001b;
        public static final int multi_field_time_picker_dialog = 0x7f04001c;
        public static final int ndpaylayout = 0x7f04001d;
        public static final int payment = 0x7f04001e;
        public static final int shell_view = 0x7f04001f;
        public static final int two_field_date_picker = 0x7f040020;
        public static final int update_version_info = 0x7f040021;
        public static final int video_custom_cover = 0x7f040022;
    }
    public static final class mipmap {
        public static final int app_icon = 0x7f030000;
        public static final int icon = 0x7f030001;
    }
    public static final class string {
        public static final int AutoUpdate_Cancel = 0x7f070060;
        public static final int AutoUpdate_currentVersion = 0x7f070055;
        public static final int AutoUpdate_Dowdloading = 0x7f07005b;
        public static final int AutoUpdate_DownloadDone = 0x7f07005d;
        /**
         * The title of the dialog message displaying when download failed
         */
        public static final int AutoUpdate_DownloadFailed = 0x7f070061;
        /**
         * The title of the dialog message displaying when save file failed
         */
        public static final int AutoUpdate_FileIssue = 0x7f070064;
        public static final int AutoUpdate_IfCancelDownload = 0x7f070065;
        public static final int AutoUpdate_InstallNewApp = 0x7f07005e;
        public static final int AutoUpdate_MD5CheckFailed = 0x7f070062;
        public static final int AutoUpdate_NeedUpdate = 0x7f070057;
        public static final int AutoUpdate_NetIssue = 0x7f070063;
        public static final int AutoUpdate_No = 0x7f070068;
        public static final int AutoUpdate_NoNeedUpdate = 0x7f070069;
        public static final int AutoUpdate_NewVersion = 0x7f070056;
        public static final int AutoUpdate_Ok = 0x7f07005f;
        public static final int AutoUpdate_SoftwareUpdate = 0x7f070058;
        public static final int AutoUpdate_StartingUpdate = 0x7f07006a;
        public static final int AutoUpdate_UpdateLater = 0x7f07005a;
        public static final int AutoUpdate_UpdateNow = 0x7f070059;
        public static final int AutoUpdate_Wait = 0x7f07005c;
        public static final int AutoUpdate_Yes = 0x7f070067;
        public static final int AutoUpdate_Download = 0x7f070066;
        public static final int BACKGROUND_DOWNLOAD_MESSAGE = 0x7f070092;
        public static final int BACKGROUND_DOWNLOAD_LIVE_PLUGIN_MESSAGE = 0x7f070093;
        public static final int BACKGROUND_DOWNLOAD_TITLE = 0x7f070091;
        public static final int BACKGROUND_DOWNLOAD_OK = 0x7f070094;
        public static final int EXIT_TV_BACKGROUND_DOWNLOAD_MESSAGE = 0x7f070095;
        public static final int EXIT_TV_BACKGROUND_DOWNLOAD_POSITIVE_BUTTON = 0x7f070096;
        public static final int EXIT_TV_BACKGROUND_DOWNLOAD_NEGATIVE_BUTTON = 0x7f070097;
        public static final int CANCEL_LOADING_TITLE = 0x7f070016;
        public static final int CANCEL_LOADING_MESSAGE = 0x7f070017;
        public static final int CANCEL_LOADING_YES = 0x7f070018;
        public static final int CANCEL_LOADING_NO = 0x7f070019;
        public static final int NO_PHONE_DIALOG_TITLE = 0x7f070012;
        public static final int NO_PHONE_DIALOG_MESSAGE = 0x7f070013;
        public static final int NO_PHONE_DIALOG_YES = 0x7f070014;
        public static final int NO_PHONE_DIALOG_NO = 0x7f070015;
        /**
         * The title of the button displaying the 'PHONE Replace GamePad' in dialog
         */
        public static final int PHONE_REPLACE_GAMEPAD_TITLE = 0x7f07001a;
        /**
         * The description of button displaying the 'PHONE Replace GamePad' in dialog
         */
        public static final int PHONE_REPLACE_GAMEPAD_CONTENT = 0x7f07001b;
        /**
         * The title of the button displaying the 'PHONE Replace GamePad' in dialog
         */
        public static final int PHONE_REPLACE_GAMEPAD_CONFIRM = 0x7f07001c;
        public static final int low_memory_error = 0x7f07001d;
        public static final int opening_file_error = 0x7f07001e;
        public static final int color_picker_button_more = 0x7f07001f;
        public static final int color_picker_hue = 0x7f070020;
        public static final int color_picker_saturation = 0x7f070021;
        public static final int color_picker_value = 0x7f070022;
        public static final int color_picker_button_set = 0x7f070023;
        public static final int color_picker_button_cancel = 0x7f070024;
        public static final int color_picker_dialog_title = 0x7f070025;
        public static final int actionbar_share = 0x7f070026;
        public static final int actionbar_web_search = 0x7f070027;
        public static final int accessibility_content_view = 0x7f070028;
        public static final int date_picker_dialog_set = 0x7f070029;
        public static final int date_picker_dialog_clear = 0x7f07002a;
        public static final int date_picker_dialog_title = 0x7f07002b;
        public static final int date_time_picker_dialog_title = 0x7f07002c;
        public static final int time_picker_dialog_title = 0x7f07002d;
        public static final int time_picker_dialog_am = 0x7f07002e;
        public static final int time_picker_dialog_pm = 0x7f07002f;
        public static final int time_picker_dialog_hour_minute_separator = 0x7f070030;
        public static final int time_picker_dialog_minute_second_separator = 0x7f070031;
        public static final int time_picker_dialog_second_subsecond_separator = 0x7f070032;
        public static final int month_picker_dialog_title = 0x7f070033;
        public static final int week_picker_dialog_title = 0x7f070034;
        public static final int accessibility_datetime_picker_date = 0x7f070035;
        public static final int accessibility_datetime_picker_time = 0x7f070036;
        public static final int accessibility_date_picker_month = 0x7f070037;
        public static final int accessibility_date_picker_week = 0x7f070038;
        public static final int accessibility_date_picker_year = 0x7f070039;
        public static final int accessibility_time_picker_hour = 0x7f07003a;
        public static final int accessibility_time_picker_minute = 0x7f07003b;
        public static final int accessibility_time_picker_second = 0x7f07003c;
        public static final int accessibility_time_picker_milli = 0x7f07003d;
        public static final int accessibility_time_picker_ampm = 0x7f07003e;
        public static final int media_player_error_title = 0x7f07003f;
        public static final int media_player_error_text_invalid_progressive_playback = 0x7f070040;
        public static final int media_player_error_text_unknown = 0x7f070041;
        public static final int media_player_error_button = 0x7f070042;
        public static final int media_player_loading_video = 0x7f070043;
        public static final int media_player_volume = 0x7f070044;
        public static final int app_name = 0x7f070000;
        public static final int Client_Restartapp = 0x7f070001;
        public static final int mobilesdk_webview_error = 0x7f070002;
        /**
         * Hint when the app is launching in introduce screen
         */
        public static final int LOADING_STEP_INIT = 0x7f070003;
        /**
         * Hint when the app is downloading game configuration in introduce screen
         */
        public static final int LOADING_STEP_AD = 0x7f070004;
        /**
         * Hint when the introduce screen is loaded and download is begin
         */
        public static final int LOADING_STEP_DOWNLOAD = 0x7f070005;
        /**
         * Hint when the logic is finished in introduce screen
         */
        public static final int LOADING_STEP_DONE = 0x7f070006;
        /**
         * Hint when the app is waiting phone to connected
         */
        public static final int LOADING_STEP_WAITING_PHONE = 0x7f070007;
        /**
         * Hint when the app is recharging
         */
        public static final int LOADING_STEP_DO_RECHARGE = 0x7f070008;
        /**
         * The description of game currency that can be used in current host game
         */
        public static final int NO_GAME_CURRENCY_DESCRIBE = 0x7f070009;
        public static final int LOADING_ERR_FAILED = 0x7f07000a;
        public static final int LOADING_ERR_FAILED_EXIT = 0x7f07000b;
        public static final int LOADING_ERR_ZIP = 0x7f07000c;
        public static final int LOADING_ERR_NET_ISSUE = 0x7f07000d;
        public static final int LOADING_ERR_CONNECT_LOST = 0x7f07000e;
        public static final int LOADING_ERR_FILE_IO = 0x7f07000f;
        public static final int LOADING_ERR_NO_ENOUGH_SPACE = 0x7f070010;
        public static final int LOADING_ERR_INTERNAL_ABORT = 0x7f070011;
        public static final int BBM_Loading_Hint = 0x7f07007f;
        public static final int BTVFullOpenPrice = 0x7f070100;
        public static final int BTVFullPrice = 0x7f0700fb;
        public static final int BTVFullPriceGetError = 0x7f0700fc;
        public static final int BTVPaidFailed = 0x7f0700fe;
        public static final int BTVPaidSucess = 0x7f0700fd;
        public static final int BTVPay = 0x7f0700ff;
        public static final int BTVPrice = 0x7f0700f9;
        public static final int BTVPriceUnit = 0x7f0700fa;
        public static final int DownloadFile_InSystemCache = 0x7f070072;
        public static final int Ensure = 0x7f0700d9;
        public static final int Checknetwork = 0x7f07009f;
        public static final int Cancel = 0x7f0700da;
        public static final int HUANWANG_PAYSUCCESS = 0x7f070107;
        public static final int HUANWANG_PAYFAIL = 0x7f070108;
        public static final int HUANWANG_SERVER_ERROR = 0x7f070109;
        public static final int HUANWANG_CONNECT_ERROR = 0x7f07010a;
        public static final int JsDialog_Confirm = 0x7f070073;
        public static final int JsDialog_Cancel = 0x7f070074;
        public static final int JsDialog_Yes = 0x7f070075;
        public static final int JsDialog_No = 0x7f070076;
        public static final int Loading_Hint = 0x7f070077;
        public static final int Get_More_From_Menu = 0x7f070078;
        public static final int Start_Silent_Install = 0x7f070079;
        public static final int ModeSwitch_to_photo = 0x7f07006b;
        public static final int ModeSwitch_to_page_cast = 0x7f07006c;
        public static final int ModeSwitch_to_app = 0x7f07006d;
        public static final int ModeSwitch_frome_video = 0x7f07006e;
        public static final int ModeSwitch_can_continue = 0x7f07006f;
        public static final int ModeSwitch_go = 0x7f070070;
        public static final int ModeSwitch_cancel = 0x7f070071;
        /**
         * Shell activity initialization failed text.
         */
        public static final int browser_process_initialization_failed = 0x7f07007a;
        /**
         * Tell the user to switch to their phone to operate the app.
         */
        public static final int hint_operator_name = 0x7f07007b;
        /**
         * Recommend the user to try out the phone app.
         */
        public static final int recommend_phone_app = 0x7f07007c;
        /**
         * Description of the phone app.
         */
        public static final int phone_app_desc = 0x7f07007d;
        /**
         * Slogan from sender.
         */
        public static final int slogan = 0x7f070080;
        public static final int LOADING_ERR_USER_CANCEL = 0x7f070081;
        /**
         * Title of the dialog to notify user to config the wifi before continue
         */
        public static final int NEED_CONFIG_WIFI_TITLE = 0x7f070082;
        /**
         * Message of the dialog to notify user to config the wifi before continue
         */
        public static final int NEED_CONFIG_WIFI_MESSAGE = 0x7f070083;
        /**
         * button of the dialog to notify user to config the wifi before continue
         */
        public static final int NEED_CONFIG_WIFI_YES = 0x7f070084;
        /**
         * button of the dialog to notify user to config the wifi before continue
         */
        public static final int NEED_CONFIG_WIFI_NO = 0x7f070085;
        /**
         * The title of the dialog message displaying the loading
         */
        public static final int LoadingInProgress = 0x7f070086;
        public static final int OK = 0x7f07007e;
        public static final int download_foundSameUrlTitle = 0x7f070087;
        public static final int download_foundSameUrl = 0x7f070088;
        public static final int download_override = 0x7f070089;
        public static final int download_continue = 0x7f07008a;
        public static final int download_finished = 0x7f07008d;
        public static final int download_starting = 0x7f07008c;
        public static final int download_install_now = 0x7f07008b;
        public static final int download_start_install = 0x7f07008e;
        public static final int download_app_download_done = 0x7f07008f;
        public static final int download_install_app = 0x7f070090;
        public static final int SILENT_INSTALL_FINISHED = 0x7f070099;
        /**
         * The title of the button displaying the 'Start Silent Install' in main menu
         */
        public static final int START_SILENT_INSTALL = 0x7f070098;
        public static final int TVnetworkanomalies = 0x7f07009a;
        public static final int TVappdownload = 0x7f07009b;
        public static final int TVappdownloadsure = 0x7f07009c;
        public static final int TVappdownloadconfirm = 0x7f07009d;
        public static final int TVappdownloadcancel = 0x7f07009e;
        public static final int WebsiteCollect = 0x7f0700a2;
        public static final int configureTVnetwork = 0x7f0700a0;
        public static final int configureURLnetwork = 0x7f0700a1;
        public static final int networkinfo = 0x7f0700a3;
        public static final int networkrecinnect = 0x7f0700a4;
        public static final int errorTittle = 0x7f0700a5;
        public static final int appNotProperlyInstalled = 0x7f0700a6;
        public static final int dataFullMessage = 0x7f0700a7;
        public static final int viewpoint = 0x7f0700a8;
        public static final int openappoffer = 0x7f0700a9;
        public static final int TextUsePoint = 0x7f0700ab;
        public static final int TextYourScore = 0x7f0700ac;
        public static final int TextNeedUse = 0x7f0700ad;
        public static final int TextReturnPoint = 0x7f0700ae;
        public static final int TextFullOpenPoint = 0x7f0700af;
        public static final int TextPayToFullVersion = 0x7f0700aa;
        public static final int TextPaidSuccess = 0x7f0700b1;
        public static final int TextPaidFailed = 0x7f0700b2;
        public static final int TextReturnPointSuccess = 0x7f0700b0;
        public static final int TextOK = 0x7f0700b4;
        public static final int TextCurrentPoint = 0x7f0700b3;
        public static final int TextCancel = 0x7f0700b5;
        public static final int TextMoreGame = 0x7f0700b6;
        public static final int TextHasUpdateTitle = 0x7f0700b7;
        public static final int TextHasUpdateMessage = 0x7f0700b8;
        public static final int TextUpdateProcessTitle = 0x7f0700b9;
        public static final int TextUpdateProcessMsg = 0x7f0700ba;
        public static final int TextUpdateProcessErrorMsg = 0x7f0700bb;
        public static final int TextResHasUpdateTitle = 0x7f0700bc;
        public static final int TextResHasUpdateMessage = 0x7f0700bd;
        public static final int TextResUpdateProcessTitle = 0x7f0700be;
        public static final int TextNoUpdateAvailable = 0x7f0700bf;
        public static final int TextVerifyingUpdate = 0x7f0700c0;
        public static final int TextUpdateNoFileToDownload = 0x7f0700c1;
        public static final int TextUpdateExtractingFiles = 0x7f0700c2;
        public static final int TextUpdateNewVersionAvailable = 0x7f0700c3;
        public static final int TextUpdateDownloading = 0x7f0700c4;
        public static final int TextUpdateRenamingFiles = 0x7f0700c5;
        public static final int TextApplyUpdateFailed = 0x7f0700c6;
        public static final int TextPrepareUpdate = 0x7f0700c7;
        public static final int TextUpdateCleanup = 0x7f0700c8;
        public static final int TextUpdateFinished = 0x7f0700c9;
        public static final int TextVerifyingUpdateFile = 0x7f0700ca;
        public static final int TextApplyingUpdate = 0x7f0700cb;
        public static final int TextUpdateNoFreeSpaceTitle = 0x7f0700cc;
        public static final int TextUpdateNoFreeSpaceMessage = 0x7f0700cd;
        public static final int TextUpdateNetworkErrorTitle = 0x7f0700ce;
        public static final int TextUpdateNetworkErrorMessage = 0x7f0700cf;
        public static final int TextUpdateErrorTitle = 0x7f0700d0;
        public static final int TextUpdateErrorMessage = 0x7f0700d1;
        public static final int TextUpdateDownloadError = 0x7f0700d2;
        public static final int TextUpdateMoveFilesError = 0x7f0700d3;
        public static final int TextQuit = 0x7f0700d4;
        public static final int TextOnlyPayTitle = 0x7f0700d5;
        public static final int TextOnlyPayMsg = 0x7f0700d6;
        public static final int confirm_install_hint = 0x7f0700d7;
        public static final int confirm_install = 0x7f0700d8;
        public static final int check_sign_failed = 0x7f0700db;
        public static final int TextGoToPay = 0x7f0700dc;
        public static final int TextNotGoToPay = 0x7f0700dd;
        public static final int TextAlipayTitle = 0x7f0700df;
        public static final int TextSubject = 0x7f0700de;
        public static final int TextBody = 0x7f0700e0;
        public static final int TextCheckPayVersion = 0x7f0700e1;
        public static final int TextPaying = 0x7f0700e2;
        public static final int TextPayError = 0x7f0700e4;
        public static final int TextPayErrorMsg = 0x7f0700e5;
        public static final int TextTip = 0x7f0700e3;
        public static final int NdTextBody = 0x7f0700e6;
        public static final int NdLoginSucess = 0x7f0700e7;
        public static final int NdLoginFailed = 0x7f0700e8;
        public static final int NdLoginError = 0x7f0700e9;
        public static final int NdPaySucess = 0x7f0700ea;
        public static final int NdPayFailed = 0x7f0700eb;
        public static final int NdPayCancle = 0x7f0700ec;
        public static final int NdPayError = 0x7f0700ed;
        public static final int NdTextNeedUse = 0x7f0700ee;
        public static final int NdTextUsePoint = 0x7f0700ef;
        public static final int NdTextPaidSuccess = 0x7f0700f0;
        public static final int NdTextPaidFailed = 0x7f0700f1;
        public static final int NdLogOut = 0x7f0700f2;
        public static final int NdLogOutSucess = 0x7f0700f3;
        public static final int NdGiftProductName = 0x7f0700f4;
        public static final int NdGetCoin = 0x7f0700f5;
        public static final int NdGetCoinError = 0x7f0700f6;
        public static final int NdCurCoin = 0x7f0700f7;
        public static final int NetworkError = 0x7f0700f8;
        public static final int SKYWORTH_PAYSUCCESS = 0x7f07010b;
        public static final int SKYWORTH_PAYFAIL = 0x7f07010c;
        public static final int SKYWORTH_SERVER_ERROR = 0x7f07010d;
        public static final int SKYWORTH_CONNECT_ERROR = 0x7f07010e;
        public static final int SKYWORTH_VIRTUAL = 0x7f07010f;
        public static final int ALIYUN_PAYSUCCESS = 0x7f070111;
        public static final int ALIYUN_PAYFAIL = 0x7f070110;
        public static final int ALIYUN_CONNECT_ERROR = 0x7f070113;
        public static final int ALIYUN_CALLFAIL = 0x7f070112;
        public static final int ALI_PAYITEMSPriceUnit = 0x7f070101;
        public static final int ALI_PAYITEMSPrice = 0x7f070102;
        public static final int ALI_PAYITEMSButton = 0x7f070103;
        public static final int ND_PAYITEMSPriceUnit = 0x7f070104;
        public static final int ND_PAYITEMSPrice = 0x7f070105;
        public static final int ND_PAYITEMSButton = 0x7f070106;
        public static final int XIAOMI_PAYSUCCESS = 0x7f070121;
        public static final int XIAOMI_PAYCANCEL = 0x7f070122;
        public static final int XIAOMI_PAYFAILED = 0x7f070123;
        public static final int XIAOMI_PAYREPEAT = 0x7f070124;
        public static final int XIAOMI_PAYACTION_EXECUTED = 0x7f070125;
        public static final int XIAOMI_PAY_SERVER_ERROR = 0x7f070126;
        public static final int XIAOMI_LOGIN_SUCCESS = 0x7f070127;
        public static final int XIAOMI_LOGIN_FAILED = 0x7f070128;
        public static final int XIAOMI_CANCEL_LOGIN = 0x7f070129;
        public static final int XIAOMI_IS_LOGIN = 0x7f07012a;
        public static final int XIAOMI_LOGIN_FIRST = 0x7f07012b;
        public static final int payservice_heartbeat_interval = 0x7f07011f;
        public static final int update_heartbeat_interval = 0x7f070120;
        public static final int update_error_unknown = 0x7f07011e;
        public static final int update_error_check_md5_failed = 0x7f07011d;
        public static final int update_error_timeout = 0x7f07011b;
        public static final int update_error_url_not_found = 0x7f07011c;
        public static final int tip_trans_payment_not_installed = 0x7f070116;
        public static final int tip_trans_payment_has_update = 0x7f070115;
        public static final int trans_payment_update_url = 0x7f070114;
        public static final int dialog_title_update = 0x7f070117;
        /**
         * The title of the button displaying the 'dialog_button_update' in dialog
         */
        public static final int dialog_button_update = 0x7f070118;
        /**
         * The title of the button displaying the 'dialog_button_install' in dialog
         */
        public static final int dialog_button_install = 0x7f070119;
        /**
         * The title of the button displaying the 'tip_updating' in dialog
         */
        public static final int tip_updating = 0x7f07011a;
        public static final int title_recharge_succeed = 0x7f070048;
        public static final int title_recharge_failed = 0x7f070049;
        public static final int title_error = 0x7f07004a;
        public static final int message_recharge_errorcode = 0x7f07004c;
        public static final int message_recharge_succeed = 0x7f07004b;
        public static final int fetching_recharge_info = 0x7f07004d;
        public static final int fetch_recharge_info_failed = 0x7f07004e;
        public static final int fetching_recharge_locked = 0x7f07004f;
        public static final int phonenumber_tip = 0x7f070050;
        public static final int sendsms_tip = 0x7f070051;
        public static final int qrcode_tip = 0x7f070052;
        public static final int ok = 0x7f070053;
        public static final int url_hint = 0x7f070054;
        public static final int clientid = 0x7f070046;
        public static final int clientsecret = 0x7f070047;
        public static final int recharge_server = 0x7f070045;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060001;
        public static final int AppTheme = 0x7f060002;
        public static final int AutofillPopupWindow = 0x7f060006;
        public static final int ButtonBar = 0x7f06000a;
        public static final int ButtonBarButton = 0x7f060005;
        public static final int ContentActionBar = 0x7f060007;
        public static final int countdown = 0x7f06000c;
        public static final int Dialog = 0x7f060000;
        public static final int FullscreenActionBarStyle = 0x7f06000d;
        public static final int FullscreenTheme = 0x7f060009;
        public static final int mobilesdk_progress_hud = 0x7f060004;
        public static final int mobilesdk_textview_0 = 0x7f060003;
        public static final int PhoneNumberView = 0x7f06000b;
        public static final int SelectPopupDialog = 0x7f060008;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = { 0x7f010004, 0x7f010005 };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    }
}
