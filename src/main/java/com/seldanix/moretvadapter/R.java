package com.seldanix.moretvadapter;

public final class R {
	public static final class style {
		public static final int AppBaseTheme = 0x7f060001;
		public static final int AppTheme = 0x7f060002;
		public static final int AutofillPopupWindow = 0x7f060006;
		public static final int ContentActionBar = 0x7f060007;
		public static final int SelectPopupDialog = 0x7f060008;
	}

	public static final class string {
		public static final int Client_Restartapp = 0x7f070001;
		public static final int accessibility_content_view = 0x7f070028;
		public static final int accessibility_date_picker_month = 0x7f070037;
		public static final int accessibility_date_picker_week = 0x7f070038;
		public static final int accessibility_date_picker_year = 0x7f070039;
		public static final int accessibility_datetime_picker_date = 0x7f070035;
		public static final int accessibility_datetime_picker_time = 0x7f070036;
		public static final int accessibility_time_picker_ampm = 0x7f07003e;
		public static final int accessibility_time_picker_hour = 0x7f07003a;
		public static final int accessibility_time_picker_milli = 0x7f07003d;
		public static final int accessibility_time_picker_minute = 0x7f07003b;
		public static final int accessibility_time_picker_second = 0x7f07003c;
		public static final int actionbar_share = 0x7f070026;
		public static final int actionbar_web_search = 0x7f070027;
		public static final int app_name = 0x7f070000;
		public static final int color_picker_button_cancel = 0x7f070024;
		public static final int color_picker_button_more = 0x7f07001f;
		public static final int color_picker_button_set = 0x7f070023;
		public static final int color_picker_dialog_title = 0x7f070025;
		public static final int color_picker_hue = 0x7f070020;
		public static final int color_picker_saturation = 0x7f070021;
		public static final int color_picker_value = 0x7f070022;
		public static final int date_picker_dialog_clear = 0x7f07002a;
		public static final int date_picker_dialog_set = 0x7f070029;
		public static final int date_picker_dialog_title = 0x7f07002b;
		public static final int date_time_picker_dialog_title = 0x7f07002c;
		public static final int low_memory_error = 0x7f07001d;
		public static final int media_player_error_button = 0x7f070042;
		public static final int media_player_error_text_invalid_progressive_playback = 0x7f070040;
		public static final int media_player_error_text_unknown = 0x7f070041;
		public static final int media_player_error_title = 0x7f07003f;
		public static final int media_player_loading_video = 0x7f070043;
		public static final int media_player_volume = 0x7f070044;
		public static final int month_picker_dialog_title = 0x7f070033;
		public static final int opening_file_error = 0x7f07001e;
		public static final int time_picker_dialog_am = 0x7f07002e;
		public static final int time_picker_dialog_hour_minute_separator = 0x7f070030;
		public static final int time_picker_dialog_minute_second_separator = 0x7f070031;
		public static final int time_picker_dialog_pm = 0x7f07002f;
		public static final int time_picker_dialog_second_subsecond_separator = 0x7f070032;
		public static final int time_picker_dialog_title = 0x7f07002d;
		public static final int week_picker_dialog_title = 0x7f070034;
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
		public static final int multi_field_time_picker_dialog = 0x7f04001c;
		public static final int two_field_date_picker = 0x7f040020;
		public static final int video_custom_cover = 0x7f040022;
	}

	public static final class id {
		public static final int ampm = 0x7f090099;
		public static final int autofill_label = 0x7f090009;
		public static final int autofill_menu_text = 0x7f090008;
		public static final int autofill_popup_window = 0x7f090000;
		public static final int autofill_sublabel = 0x7f09000a;
		public static final int color_picker_advanced = 0x7f09000f;
		public static final int color_picker_simple = 0x7f090011;
		public static final int color_picker_simple_border = 0x7f090010;
		public static final int current_time_view = 0x7f0900b6;
		public static final int date_picker = 0x7f09004b;
		public static final int gradient = 0x7f09000d;
		public static final int gradient_border = 0x7f09000c;
		public static final int hour = 0x7f090093;
		public static final int milli = 0x7f090098;
		public static final int minute = 0x7f090094;
		public static final int more_colors_button = 0x7f090013;
		public static final int more_colors_button_border = 0x7f090012;
		public static final int pause_status_icon = 0x7f0900b8;
		public static final int pickers = 0x7f0900a1;
		public static final int position_in_year = 0x7f0900a2;
		public static final int progress_bar_clip = 0x7f090072;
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
		public static final int text = 0x7f09000b;
		public static final int time_picker = 0x7f09004c;
		public static final int title = 0x7f090014;
		public static final int total_time_view = 0x7f0900b5;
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
		public static final int year = 0x7f0900a3;
	}

	public static final class drawable {
		public static final int autofill_popup_background = 0x7f020002;
		public static final int autofill_popup_background_down = 0x7f020003;
		public static final int autofill_popup_background_up = 0x7f020004;
		public static final int clip = 0x7f02004f;
		public static final int color_picker_advanced_select_handle = 0x7f020051;
		public static final int color_picker_border = 0x7f020052;
		public static final int ic_launcher = 0x7f020064;
		public static final int ic_menu_search_holo_light = 0x7f020065;
		public static final int ic_menu_share_holo_light = 0x7f020066;
		public static final int icon = 0x7f020067;
		public static final int ku6_logo = 0x7f02006e;
		public static final int letv_logo = 0x7f02008a;
		public static final int ondemand_overlay = 0x7f020092;
		public static final int pause = 0x7f020093;
		public static final int pptv_logo = 0x7f020096;
		public static final int progress_bar = 0x7f020098;
		public static final int qiyi_logo = 0x7f020099;
		public static final int sohu_logo = 0x7f02009c;
		public static final int tengxun_logo = 0x7f0200a0;
		public static final int tudou_logo = 0x7f0200b1;
		public static final int v56_logo = 0x7f0200c9;
		public static final int video_progress = 0x7f0200ca;
		public static final int video_progress_border = 0x7f0200cb;
		public static final int video_progress_clip = 0x7f0200cc;
		public static final int youku_logo = 0x7f0200d7;
	}

	public static final class dimen {
		public static final int color_picker_gradient_margin = 0x7f080001;
		public static final int infobar_button_horizontal_padding = 0x7f080006;
		public static final int infobar_button_text_size = 0x7f080003;
		public static final int infobar_icon_size = 0x7f080008;
		public static final int infobar_margin = 0x7f080005;
		public static final int infobar_min_size = 0x7f080004;
		public static final int infobar_text_size = 0x7f080002;
		public static final int infobar_touch_target_height = 0x7f080007;
		public static final int link_preview_overlay_radius = 0x7f080009;
	}

	public static final class color {
		public static final int color_picker_border_color = 0x7f050006;
	}

	public static final class attr {
		public static final int action_mode_share_drawable = 0x7f010000;
		public static final int action_mode_web_search_drawable = 0x7f010001;
		public static final int select_dialog_multichoice = 0x7f010002;
		public static final int select_dialog_singlechoice = 0x7f010003;
	}
}
