package org.chromium.caster_receiver_resource;

public final class R {

	public static final class attr {
        /**  Drawable shown in the select dialog for "multi choice" items.
         */
        public static final int select_dialog_multichoice = 0x7f010002;

        /**  Drawable shown in the select dialog for "single choice" items.
         */
        public static final int select_dialog_singlechoice = 0x7f010003;

        /**  Drawable shown in the action mode contextual view for a share.
         */
        public static final int action_mode_share_drawable = 0x7f010000;

        /**  Drawable shown in the action mode contextual view for a web search.
         */
        public static final int action_mode_web_search_drawable = 0x7f010001;
    }
    
    public static final class style {
        public static final int SelectPopupDialog=0x7f060008;
        public static final int AutofillPopupWindow=0x7f060006;
        public static final int ContentActionBar=0x7f060007;
    }
	
	public static final class color {
		public static final int red=0x7f050009;
		public static final int green=0x7f05000a;
		public static final int blue=0x7f05000b;
		public static final int white=0x7f050008;
		public static final int grey=0x7f050007;
		
		public static final int color_picker_border_color=0x7f050006;
		

		public static final int black=0x7f05000c;

		public static final int dark_blue=0x7f05000d;
		public static final int dark_grey=0x7f05000e;
	}

	public static final class dimen {
		public static final int color_picker_gradient_margin=0x7f080001;
		public static final int infobar_text_size=0x7f080002;
		public static final int infobar_button_text_size=0x7f080003;
		public static final int infobar_min_size=0x7f080004;
		public static final int infobar_margin=0x7f080005;
		public static final int infobar_button_horizontal_padding=0x7f080006;
		public static final int infobar_touch_target_height=0x7f080007;
		public static final int infobar_icon_size=0x7f080008;
		public static final int link_preview_overlay_radius=0x7f080009;
	}

	public static final class drawable {
		public static final int qiyi_logo=0x7f020099;
		public static final int v56_logo=0x7f0200c9;
		public static final int tengxun_logo=0x7f0200a0;
		public static final int youku_logo=0x7f0200d7;
		public static final int sohu_logo=0x7f02009c;
		public static final int ku6_logo=0x7f02006e;
		public static final int letv_logo=0x7f02008a;
		public static final int tudou_logo=0x7f0200b1;
		public static final int pptv_logo=0x7f020096;

		public static final int icon_download=0x7f020068;
		public static final int qrcode=0x7f02009a;
		public static final int ime_input_on_phone=0x7f02006b;

		public static final int before_connected=0x7f02000e;
		public static final int loading_anim=0x7f02008b;
		public static final int bbm1=0x7f020005;
		public static final int bbm2=0x7f020006;
		public static final int bbm3=0x7f020007;
		public static final int bbm4=0x7f020008;
		public static final int bbm5=0x7f020009;
		public static final int bbm6=0x7f02000a;
		public static final int bbm7=0x7f02000b;
		public static final int bbm8=0x7f02000c;
		public static final int bbm9=0x7f02000d;
		public static final int click_wave=0x7f02004e;
		public static final int dialog_background=0x7f020057;
		public static final int dialog_top=0x7f020058;
		public static final int bg_ime_input_hint=0x7f020012;
		public static final int ic_menu_share_holo_light=0x7f020066;
		public static final int ic_menu_search_holo_light=0x7f020065;
		public static final int pause=0x7f020093;
		public static final int icon=0x7f020067;
		public static final int progress_bar=0x7f020098;
		public static final int clip_loading=0x7f020050;
		public static final int clip=0x7f02004f;

		public static final int gradient_blue=0x7f02005e;
		public static final int gradient_blue_top=0x7f02005f;
		public static final int gradient_gray=0x7f020060;

		public static final int color_picker_advanced_select_handle=0x7f020051;
		public static final int color_picker_border=0x7f020052;

		public static final int progress=0x7f020097;
		public static final int startup_image=0x7f02009d;
		public static final int startup_image_education=0x7f02009e;
		public static final int startup_image_game=0x7f02009f;
		public static final int rounded_edittext=0x7f02009b;
		public static final int autofill_popup_background_up=0x7f020004;
		public static final int autofill_popup_background_down=0x7f020003;
		public static final int autofill_popup_background=0x7f020002;
		public static final int black_dialog_button_shape_release=0x7f020020;
		public static final int black_dialog_button_shape_press=0x7f02001f;
		public static final int black_dialog_button_selector=0x7f02001e;
		public static final int home_normal_icon=0x7f020061;
		public static final int home_press_icon=0x7f020062;
		public static final int home_selector=0x7f020063;
		public static final int tips_game_quit=0x7f0200a2;
		public static final int l1001=0x7f02006f;
		public static final int l1002=0x7f020070;
		public static final int l1003=0x7f020071;
		public static final int l1004=0x7f020072;
		public static final int l1005=0x7f020073;
		public static final int l1006=0x7f020074;
		public static final int l1007=0x7f020075;
		public static final int l1008=0x7f020076;
		public static final int l1009=0x7f020077;
		public static final int l1010=0x7f020078;
		public static final int l1011=0x7f020079;
		public static final int l1012=0x7f02007a;
		public static final int l1013=0x7f02007b;
		public static final int l1014=0x7f02007c;
		public static final int l1015=0x7f02007d;
		public static final int l1016=0x7f02007e;
		public static final int l1017=0x7f02007f;
		public static final int l1018=0x7f020080;
		public static final int l1019=0x7f020081;
		public static final int l1020=0x7f020082;
		public static final int l1021=0x7f020083;
		public static final int l1022=0x7f020084;
		public static final int l1023=0x7f020085;
		public static final int l1024=0x7f020086;
		public static final int l1025=0x7f020087;
		public static final int l1026=0x7f020088;
		public static final int l1027=0x7f020089;
		public static final int pointer_38=0x7f020095;
		public static final int pointer=0x7f020094;
		public static final int toast_smileface_icon=0x7f0200a4;
		public static final int bg_top_bar_720=0x7f02001c;
		public static final int bg_top=0x7f02001a;
		public static final int tv_webview_bg_right=0x7f0200b9;
		public static final int tv_webview_bg_right_down=0x7f0200ba;
		public static final int tv_webview_bg_right_top=0x7f0200bb;
		public static final int tv_webview_bg_left=0x7f0200b6;
		public static final int tv_webview_bg_left_down=0x7f0200b7;
		public static final int tv_webview_bg_left_top=0x7f0200b8;
		public static final int tv_webview_bg_center=0x7f0200b5;

		public static final int go_normal=0x7f02005c;
		public static final int go_press=0x7f02005d;

		public static final int top_back_selector=0x7f0200a5;
		public static final int top_home_selector=0x7f0200ac;
		public static final int top_refresh_selector=0x7f0200ae;
		public static final int top_forward_selector=0x7f0200a9;
		public static final int top_help_selector=0x7f0200ab;
		public static final int top_menu_selector=0x7f0200ad;
		public static final int top_favorite_selector=0x7f0200a8;
		public static final int top_go_selector=0x7f0200aa;
		
		public static final int top_zoomin_selector=0x7f0200af;
		public static final int top_zoomout_selector=0x7f0200b0;

		public static final int navigator_button_selector=0x7f020091;

		public static final int btn_back_normal=0x7f020024;

		public static final int btn_forward_normal=0x7f020030;
		public static final int btn_go_normal=0x7f020032;
		public static final int btn_help_normal=0x7f020034;
		public static final int btn_home_normal=0x7f020039;
		public static final int btn_menu_normal=0x7f02003b;

		public static final int btn_zoomin_normal=0x7f02004b;
		public static final int btn_zoomout_normal=0x7f02004d;

		public static final int btn_back_focus=0x7f020023;

		public static final int btn_forward_focus=0x7f02002f;
		public static final int btn_go_focus=0x7f020031;
		public static final int btn_help_focus=0x7f020033;
		public static final int btn_home_focus=0x7f020038;
		public static final int btn_menu_focus=0x7f02003a;

		public static final int btn_zoomin_focus=0x7f02004a;
		public static final int btn_zoomout_focus=0x7f02004c;

		public static final int btn_favorite_focus=0x7f02002d;
		public static final int btn_favorite_normal=0x7f02002e;
		
		public static final int bg_top_bar_960=0x7f02001d;
		public static final int bg_search_bar_top_focus=0x7f020017;
		public static final int bg_search_bar_top_normal=0x7f020018;
		
		public static final int btn_browser_back_disable =0x7F020025;
		public static final int btn_browser_back_focus=0x7F020026;
		public static final int btn_browser_back_normal =0x7F020027;
		public static final int btn_browser_forward_disable =0x7F020028;
		public static final int btn_browser_forward_focus =0x7F020029;
		public static final int btn_browser_forward_normal =0x7F02002A;
		
		public static final int browser_back_normal=0x7F020021;
		public static final int browser_forward_normal =0x7F020022;
		
		public static final int btn_reflesh_normal =0x7f020042;
		public static final int btn_reflesh_focus =0x7F020041;
		
		public static final int btn_refresh_normal =0x7F020043;
		
		public static final int btn_stop_focus =0x7F020048;
		public static final int btn_stop_normal =0x7F020049;
		
		 public static final int bg_top_bar_1920=0x7f02001b;
		 
		 public static final int ondemand_overlay =0x7f020092;
		 
		 public static final int video_progress=0x7f0200ca;
		 public static final int video_progress_border=0x7f0200cb;
		 public static final int video_progress_clip=0x7f0200cc;

		////////////////////////////////Edit view///////////////////////////
		 
		 public static final int tv_webview_input_default =0x7F0200C1;
		 public static final int tv_webview_input_focus =0x7F0200C2;
		 
		 public static final int tv_webview_return_default=0x7F0200C7;
		 public static final int tv_webview_return_focus =0x7F0200C8;
		 public static final int tv_webview_reload_default=0x7F0200C5;
		 public static final int tv_webview_reload_focus  =0x7F0200C6;
		 

		 public static final int tv_webview_back_default = 0x7F0200B2;
		 public static final int tv_webview_back_focus = 0x7F0200B4;
		 public static final int tv_webview_back_disable = 0x7F0200B3;
		 
		 public static final int tv_webview_forward_default = 0x7F0200BC;
		 public static final int tv_webview_forward_focus = 0x7F0200BE;
		 public static final int tv_webview_forward_disable = 0x7F0200BD;
		 
		 public static final int  tv_webview_gohome_default =0x7F0200BF;
		 public static final int tv_webview_gohome_focus = 0x7F0200C0;

		 public static final int tv_webview_nocollect_default =0x7F0200C3;
		 public static final int tv_webview_nocollect_focus = 0x7F0200C4;

		 public static final int top_bar_bg=0x7f0200a6;
		 public static final int top_bar_bg_55=0x7f0200a7;
	   }
	
	
	public static final class id {
		public static final int gradient = 0x7F09000d;
		public static final int seek_bar = 0x7F09000e;
		public static final int gradient_border = 0x7F09000c;
		public static final int text = 0x7F09000b;
		public static final int autofill_menu_text = 0x7F090008;
		public static final int autofill_label = 0x7F090009;
		public static final int autofill_popup_window = 0x7F090000;
		public static final int autofill_sublabel = 0x7F09000a;
		public static final int more_colors_button_border = 0x7F090012;
		public static final int more_colors_button = 0x7F090013;
		public static final int title = 0x7F090014;
		public static final int color_picker_advanced = 0x7F09000f;
		public static final int color_picker_simple_border = 0x7F090010;
		public static final int color_picker_simple = 0x7F090011;
		public static final int selected_color_view_border = 0x7F090015;
		public static final int selected_color_view = 0x7F090016;
		public static final int content_view_container = 0x7F090018;
		public static final int introduce_screen = 0x7F090019;
		public static final int introduce_qrcode = 0x7F09001a;
		public static final int contentview_video_layer = 0x7F090017;
		public static final int menu_layout_container = 0x7F09001b;
		public static final int over_layer = 0x7F09001c;
		public static final int gradient_blue_top = 0x7F09001e;
		public static final int gradient_blue_bottom = 0x7F09001d;
		public static final int float_ui_layer = 0x7F09001f;
		public static final int common_loading_anim_view = 0x7F090020;
		public static final int BBM_loading_anim = 0x7F090021;
		public static final int loading_circle_anim_view = 0x7F090022;
		public static final int loading_circle_large = 0x7F090023;
		public static final int loading_circle_small = 0x7F090024;
		public static final int loading_circle_percent = 0x7F090025;
		public static final int startup_screen = 0x7F090026;
		public static final int startup_screen_image_container = 0x7F090027;
		public static final int startup_screen_ver_name = 0x7F090028;
		public static final int url_search_id = 0x7F090029;
		public static final int url_search_background_id = 0x7F09002a;
		public static final int help_id = 0x7F09002c;
		public static final int help_image_id = 0x7F090030;
		public static final int slogan_id = 0x7F09002e;
		public static final int ime_input_hint = 0x7F09005d;
		public static final int ime_input_hint_image = 0x7F09005e;
		public static final int confirm_id = 0x7F09002b;
		public static final int confirm_image_id = 0x7F09002d;
		public static final int menu_id = 0x7F09002f;
		public static final int menu_image_id = 0x7F090031;
		public static final int text_phone_id = 0x7F090032;
		public static final int text_net_speed = 0x7F090033;
		public static final int text_date_time = 0x7F090034;
		public static final int back_id = 0x7F090035;
		public static final int back_image_id = 0x7F090037;
		public static final int forward_id = 0x7F090036;
		public static final int forward_image_id = 0x7F090039;
		public static final int refresh_id = 0x7F090038;
		public static final int refresh_image_id = 0x7F09003b;
		public static final int home_id = 0x7F09003a;
		public static final int home_image_id = 0x7F09003c;
		public static final int zoom_id = 0x7F09003e;
		public static final int zoom_image_id = 0x7F090040;
		public static final int favorite_id = 0x7F09003d;
		public static final int favorite_image_id = 0x7F09003f;
		public static final int title_bar_container = 0x7F090042;
		public static final int shell_container_parent = 0x7F090041;
		public static final int shell_container = 0x7F090043;
		public static final int shell_manager = 0x7F090044;
		public static final int contentview_holder  = 0x7F09009f;
		public static final int toolbar = 0x7F09009b;
		public static final int url = 0x7F09009c;
		public static final int prev = 0x7F09009d;
		public static final int next = 0x7F09009e;
		public static final int progress_bar_clip = 0x7F090072;
		public static final int address_input = 0x7F090087;
		public static final int input_container = 0x7F090086;


		public static final int icon_back = 0x7f09007b;
		public static final int btn_icon_back    = 0x7f090077;
		public static final int btn_icon_exit    = 0x7f090078;
		public static final int btn_icon_home    = 0x7f09007a;
		public static final int btn_icon_refresh = 0x7f09007c;
		public static final int btn_icon_forward = 0x7f09007d;
		public static final int btn_icon_collect = 0x7f09007f;
		public static final int btn_icon_address = 0x7f090079;

		public static final int icon_home    = 0x7f09007e;
		public static final int icon_forward = 0x7f090080;
		public static final int icon_address = 0x7f090081;
		public static final int icon_collect = 0x7f090082;
		public static final int icon_exit    = 0x7f090083;
		public static final int icon_refresh = 0x7f090084;

		public static final int icon_qrcode_1       = 0x7f090085;
		public static final int input_ok            = 0x7f090088;
		public static final int icon_qrcode_2       = 0x7f090089;

		public static final int btn_selection_positive    = 0x7f090068;
		public static final int btn_selection_negative    = 0x7f090069;
		public static final int btn_close_confirm = 0x7f090063;

		public static final int detail_scroll_view= 0x7f090064;
		public static final int detail_text_view= 0x7f090065;
		public static final int js_scrollview_container=0x7f090062;

		public static final int btn_start_download=0x7f090056;

		public static final int device_info_dialog            = 0x7f09005f;
		public static final int js_confirm_title              = 0x7f090060;
		public static final int js_confirm_context            = 0x7f090061;
		public static final int js_selection_title            = 0x7f090066;
		public static final int js_selection_context         = 0x7f090067;

		public static final int download_dialog = 0x7f090052;
		public static final int download_file_name = 0x7f090053;
		public static final int download_save_path = 0x7f090054;
		public static final int download_total_size = 0x7f090055;
		public static final int btn_cancel_download= 0x7f090057;
		
		public static final int date_picker = 0x7f09004b;
		public static final int time_picker = 0x7f09004c;
		public static final int hour = 0x7f090093;
		public static final int minute = 0x7f090094;
		public static final int second = 0x7f090096;
		public static final int second_colon = 0x7f090095;
		public static final int second_dot = 0x7f090097;
		public static final int milli = 0x7f090098;
		public static final int ampm = 0x7f090099;
		public static final int menu_layout_content = 0x7f090075;
		public static final int menu_layout_content_background = 0x7f090076;

		public static final int year = 0x7f0900a3;
		public static final int position_in_year = 0x7f0900a2;
		public static final int container = 0x7f09009a;
		public static final int pickers = 0x7f0900a1;
		public static final int loading_progress = 0x7f0900a0;

		public static final int seek_big_text_container= 0x7f0900a9;
		public static final int seek_text_from_time= 0x7f0900aa;
		public static final int seek_text_to_time= 0x7f0900ab;

		public static final int new_version_detail= 0x7f0900a6;
		public static final int version_detail_scroll= 0x7f0900a5;
		public static final int version_from_to= 0x7f0900a4;
		public static final int video_view_container= 0x7f0900a7;
		public static final int video_view_mask= 0x7f0900a8;
		public static final int video_logo_image= 0x7f0900ad;
		public static final int video_title_bar= 0x7f0900ac;
		public static final int video_title_text= 0x7f0900ae;
		public static final int vertical_progress= 0x7f0900af;
		public static final int vp_image= 0x7f0900b0;
		public static final int vp_text= 0x7f0900b1;

		public static final int seek_pointer_time= 0x7f0900b3;
		public static final int video_progress_view= 0x7f0900b2;
		public static final int video_progress_bar= 0x7f0900b4;
		public static final int total_time_view= 0x7f0900b5;
		public static final int current_time_view= 0x7f0900b6;
		public static final int pause_status_icon= 0x7f0900b8;
		public static final int seek_pointer= 0x7f0900b7;
		
	}
	
	
	public static final class mipmap {
		public static final int app_icon = 0x7f030000;
		public static final int icon = 0x7f030001;
	}
	
	public static final class layout {
		public static final int autofill_text = 0x7f040001;
		public static final int color_picker_advanced_component = 0x7f040002;
		public static final int color_picker_dialog_content = 0x7f040003;
		public static final int color_picker_dialog_title = 0x7f040004;
		public static final int date_time_picker_dialog = 0x7f04000e;
		public static final int download_dialog = 0x7f040010;
		public static final int ime_input_hint = 0x7f040013;
		public static final int js_dialog_confirm = 0x7f040014;
		public static final int js_dialog_scrollview = 0x7f040015;
		public static final int js_dialog_selection = 0x7f040016;
		public static final int menu_hdpi_layout = 0x7f040018;
		public static final int content_shell_activity = 0x7f040005;
		public static final int shell_view = 0x7f04001f;
		public static final int menu_layout = 0x7f040019;
		
		public static final int content_view = 0x7f04000a;
		
		public static final int two_field_date_picker = 0x7F040020;
		public static final int content_title_bar=0x7f040006;
		public static final int content_title_bar_960=0x7f040008;
		public static final int content_title_bar_1080p=0x7f040007;
		public static final int content_title_bar_lenovo_1080p= 0x7f040009;
		
		public static final int multi_field_time_picker_dialog= 0x7f04001c;
		public static final int update_version_info= 0x7f040021;
		public static final int video_custom_cover= 0x7f040022;
	}

	public static final class string {

		public static final int color_picker_button_more = 0x7F07001F;

		public static final int Client_Restartapp = 0x7F070001;

		public static final int color_picker_hue = 0x7F070020;
		public static final int color_picker_saturation = 0x7F070021;
		public static final int color_picker_value = 0x7F070022;
		public static final int color_picker_button_set = 0x7F070023;
		public static final int color_picker_button_cancel = 0x7F070024;
		public static final int color_picker_dialog_title = 0x7F070025;

		public static final int actionbar_share = 0x7F070026;
		public static final int actionbar_web_search = 0x7F070027;

		public static final int accessibility_content_view = 0x7f070028;
		public static final int date_picker_dialog_set = 0x7F070029;
		public static final int date_picker_dialog_clear = 0x7F07002A;
		public static final int date_picker_dialog_title = 0x7F07002B;
		public static final int date_time_picker_dialog_title = 0x7F07002C;
		public static final int time_picker_dialog_title = 0x7F07002D;
		public static final int time_picker_dialog_am = 0x7F07002E;
		public static final int time_picker_dialog_pm = 0x7F07002F;
		public static final int time_picker_dialog_hour_minute_separator = 0x7F070030;
		public static final int time_picker_dialog_minute_second_separator = 0x7F070031;
		public static final int time_picker_dialog_second_subsecond_separator = 0x7F070032;

		public static final int month_picker_dialog_title = 0x7F070033;
		public static final int week_picker_dialog_title = 0x7F070034;

		public static final int accessibility_datetime_picker_date = 0x7F070035;
		public static final int accessibility_datetime_picker_time = 0x7F070036;
		public static final int accessibility_date_picker_month = 0x7F070037;
		public static final int accessibility_date_picker_week = 0x7F070038;
		public static final int accessibility_date_picker_year = 0x7F070039;
		public static final int accessibility_time_picker_hour = 0x7F07003A;
		public static final int accessibility_time_picker_minute = 0x7F07003B;
		public static final int accessibility_time_picker_second = 0x7F07003C;
		public static final int accessibility_time_picker_milli = 0x7F07003D;
		public static final int accessibility_time_picker_ampm = 0x7F07003E;

		public static final int media_player_error_title = 0x7F07003F;
		public static final int media_player_error_text_invalid_progressive_playback = 0x7F070040;
		public static final int media_player_error_text_unknown = 0x7F070041;
		public static final int media_player_error_button = 0x7F070042;
		public static final int media_player_loading_video = 0x7F070043;
		public static final int media_player_volume = 0x7F070044;

		public static final int low_memory_error = 0x7f07001d;
		public static final int opening_file_error = 0x7f07001e;

		public static final int url_hint = 0x7F070054;

		public static final int AutoUpdate_NewVersion = 0x7F070056;
		public static final int AutoUpdate_NeedUpdate = 0x7F070057;
		public static final int AutoUpdate_SoftwareUpdate = 0x7F070058;
		public static final int AutoUpdate_UpdateNow = 0x7F070059;
		public static final int AutoUpdate_UpdateLater = 0x7F07005A;
		public static final int AutoUpdate_Dowdloading = 0x7F07005B;
		public static final int AutoUpdate_Wait = 0x7F07005C;
		public static final int AutoUpdate_DownloadDone = 0x7F07005D;
		public static final int AutoUpdate_InstallNewApp = 0x7F07005E;
		public static final int AutoUpdate_Ok = 0x7F07005F;
		public static final int AutoUpdate_DownloadFailed = 0x7F070061;
		public static final int AutoUpdate_MD5CheckFailed = 0x7F070062;
		public static final int AutoUpdate_NetIssue = 0x7F070063;
		public static final int AutoUpdate_FileIssue = 0x7F070064;
		public static final int AutoUpdate_IfCancelDownload = 0x7F070065;
		public static final int AutoUpdate_Download = 0x7F070066;
		public static final int AutoUpdate_Cancel = 0x7F070060;
		public static final int AutoUpdate_Yes = 0x7F070067;
		public static final int AutoUpdate_No = 0x7F070068;
		public static final int AutoUpdate_NoNeedUpdate = 0x7F070069;
		public static final int AutoUpdate_StartingUpdate = 0x7F07006A;

		public static final int LOADING_ERR_FAILED = 0x7F07000A;
		public static final int LOADING_ERR_FAILED_EXIT = 0x7F07000B;
		public static final int LOADING_ERR_ZIP = 0x7F07000C;
		public static final int LOADING_ERR_NET_ISSUE = 0x7F07000D;
		public static final int LOADING_ERR_CONNECT_LOST = 0x7f07000e;
		public static final int LOADING_ERR_FILE_IO = 0x7F07000F;
		public static final int LOADING_ERR_NO_ENOUGH_SPACE = 0x7F070010;
		public static final int LOADING_ERR_INTERNAL_ABORT = 0x7F070011;
		public static final int LOADING_ERR_USER_CANCEL = 0x7F070081;

		public static final int BACKGROUND_DOWNLOAD_TITLE = 0x7F070091;
		public static final int BACKGROUND_DOWNLOAD_MESSAGE = 0x7F070092;
		public static final int BACKGROUND_DOWNLOAD_LIVE_PLUGIN_MESSAGE = 0x7f070093;
		public static final int BACKGROUND_DOWNLOAD_OK = 0x7F070094;

		public static final int CANCEL_LOADING_TITLE = 0x7F070016;
		public static final int CANCEL_LOADING_MESSAGE = 0x7F070017;
		public static final int CANCEL_LOADING_YES = 0x7F070018;
		public static final int CANCEL_LOADING_NO = 0x7F070019;

		public static final int NEED_CONFIG_WIFI_TITLE = 0x7F070082;
		public static final int NEED_CONFIG_WIFI_MESSAGE = 0x7F070083;
		public static final int NEED_CONFIG_WIFI_YES= 0x7F070084;
		public static final int NEED_CONFIG_WIFI_NO = 0x7F070085;


		public static final int Loading_Hint = 0x7F070077;
		public static final int Get_More_From_Menu= 0x7F070078;
		public static final int Start_Silent_Install = 0x7F070079;

		public static final int JsDialog_Confirm = 0x7F070073;
		public static final int JsDialog_Cancel = 0x7F070074;
		public static final int JsDialog_Yes = 0x7F070075;
		public static final int JsDialog_No= 0x7F070076;

		public static final int ModeSwitch_to_app = 0x7f07006D;
		public static final int ModeSwitch_to_page_cast = 0x7f07006C;
		public static final int ModeSwitch_to_photo= 0x7f07006B;
		public static final int ModeSwitch_frome_video= 0x7f07006E;
		public static final int ModeSwitch_can_continue= 0x7f07006F;
		public static final int ModeSwitch_go= 0x7f070070;
		public static final int ModeSwitch_cancel= 0x7f070071;
		public static final int OK= 0x7f07007E;

		public static final int browser_process_initialization_failed = 0x7F07007A;
		public static final int recommend_phone_app = 0x7F07007C;
		public static final int phone_app_desc= 0x7F07007D;
		public static final int hint_operator_name= 0x7F07007B;

		public static final int slogan = 0x7F070080;
		public static final int BBM_Loading_Hint= 0x7F07007F;
		public static final int LoadingInProgress= 0x7F070086;

		public static final int download_foundSameUrlTitle=0x7F070087;
		public static final int download_foundSameUrl=0x7F070088;
		public static final int download_override=0x7F070089;
		public static final int download_continue=0x7F07008A;

		public static final int download_install_now=0x7F07008B;
		public static final int download_starting=0x7F07008C;
		public static final int download_finished=0x7F07008D;
		public static final int download_start_install=0x7F07008E;
		public static final int download_app_download_done=0x7F07008F;
		public static final int download_install_app=0x7F070090;
		public static final int DownloadFile_InSystemCache=0x7f070072;

		public static final int EXIT_TV_BACKGROUND_DOWNLOAD_NEGATIVE_BUTTON= 0x7f070097;
		public static final int   EXIT_TV_BACKGROUND_DOWNLOAD_MESSAGE=0x7F070095;





		public static final int       AutoUpdate_currentVersion=0x7F070055;
		public static final int       Checknetwork=0x7F07009F;

		public static final int       networkinfo=0x7F0700A3;


		public static final int       networkrecinnect=0x7F0700A4;


		public static final int       TVappdownload=0x7F07009B;


		public static final int       TVappdownloadcancel=0x7F07009E;

		public static final int         TVappdownloadconfirm=0x7F07009D;


		public static final int         TVappdownloadsure=0x7F07009C;



		public static final int        TVnetworkanomalies=0x7F07009A;

		public static final int        START_SILENT_INSTALL=0x7f070098;
		public static final int        SILENT_INSTALL_FINISHED=0x7f070099;

		public static final int       configureTVnetwork=0x7F0700A0;
		public static final int       configureURLnetwork=0x7F0700A1;
		public static final int       WebsiteCollect=0x7F0700A2;
		public static final int       EXIT_TV_BACKGROUND_DOWNLOAD_POSITIVE_BUTTON=0x7f070096;
  }
	
	
}
