package com.example.custom_dialog;

public final class R {
    public static final class color {
        public static final int dialog_bg_color=0x7f050000;
    }
    public static final class drawable {
        public static final int bg_1080p_selector=0x7f02000f;
        public static final int bg_720p_selector=0x7f020010;
        public static final int bg_960_selector=0x7f020011;
        public static final int btn_hit_bg_1080p=0x7f020035;
        public static final int btn_hit_bg_720p=0x7f020036;
        public static final int btn_hit_bg_960=0x7f020037;
        public static final int btn_normal_bg_1080p=0x7f02003c;
        public static final int btn_normal_bg_720p=0x7f02003d;
        public static final int btn_normal_bg_960=0x7f02003e;
        public static final int custom_dialog_bg_1080p=0x7f020053;
        public static final int custom_dialog_bg_720p=0x7f020054;
        public static final int custom_dialog_bg_960=0x7f020055;
        public static final int exit_sender_bg_selector=0x7f020059;
        public static final int exit_sender_dialog_bg_720p=0x7f02005a;
        public static final int exit_sender_pos_bg_selector=0x7f02005b;
        public static final int ic_launcher=0x7f020064;
    }
    public static final class id {
        public static final int button_middle=0x7f090049;
        public static final int content=0x7f090046;
        public static final int dialog_negativeButton=0x7f09004a;
        public static final int dialog_positiveButton=0x7f090048;
        public static final int exit_sender_dialog_negativeButton=0x7f09005a;
        public static final int exit_sender_dialog_positiveButton=0x7f090059;
        public static final int exit_sender_message=0x7f090058;
        public static final int exit_sender_select_button=0x7f09005b;
        public static final int message=0x7f090047;
        public static final int title=0x7f090014;
        public static final int title_layout=0x7f090045;
    }
    public static final class layout {
        public static final int custom_dialog=0x7f04000b;
        public static final int custom_dialog_1080p=0x7f04000c;
        public static final int custom_dialog_960=0x7f04000d;
        public static final int exit_sender_dialog=0x7f040011;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060001;
        public static final int AppTheme=0x7f060002;
        public static final int Dialog=0x7f060000;
    }
}
