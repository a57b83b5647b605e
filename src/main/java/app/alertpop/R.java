package app.alertpop;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int barColor = 0x7f04003d;
        public static final int barSpinCycleTime = 0x7f04003f;
        public static final int barWidth = 0x7f040040;
        public static final int circleRadius = 0x7f040089;
        public static final int fillRadius = 0x7f040104;
        public static final int linearProgress = 0x7f0401a7;
        public static final int progressIndeterminate = 0x7f040201;
        public static final int rimColor = 0x7f04020f;
        public static final int rimWidth = 0x7f040210;
        public static final int spinSpeed = 0x7f040241;
    }

    public static final class color {
        private color() {}

        public static final int colorAccent = 0x7f060036;
        public static final int colorPrimary = 0x7f060037;
        public static final int colorPrimaryDark = 0x7f060038;
        public static final int common_dialog_btn_normal_bg_blue = 0x7f060049;
        public static final int common_dialog_btn_press_bg_color1 = 0x7f06004a;
        public static final int common_dialog_btn_press_bg_color2 = 0x7f06004b;
        public static final int common_dialog_btn_top_divider_color = 0x7f06004c;
        public static final int common_dialog_text_blue = 0x7f06004d;
        public static final int common_dialog_text_danger_red = 0x7f06004e;
        public static final int common_dialog_text_light_black = 0x7f06004f;
        public static final int common_dialog_text_normal_black = 0x7f060050;
        public static final int common_dialog_title_bg_danger_red = 0x7f060051;
        public static final int common_dialog_title_bg_risk_yellow = 0x7f060052;
        public static final int common_dialog_title_bg_safe_blue = 0x7f060053;
        public static final int common_dialog_title_bottom_shadow_divider_color = 0x7f060054;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f07004b;
        public static final int activity_vertical_margin = 0x7f07004c;
        public static final int common_dialog_btn_corners_radius = 0x7f070051;
        public static final int common_dialog_btn_corners_radius10 = 0x7f070052;
        public static final int common_dialog_btn_height = 0x7f070053;
        public static final int common_dialog_btn_textSize = 0x7f070054;
        public static final int common_dialog_btn_top_divider_height = 0x7f070055;
        public static final int common_dialog_content_bottom_space = 0x7f070056;
        public static final int common_dialog_content_textSize = 0x7f070057;
        public static final int common_dialog_left_right_space = 0x7f070058;
        public static final int common_dialog_title_bottom_large_space = 0x7f070059;
        public static final int common_dialog_title_bottom_shadow_divider_height = 0x7f07005a;
        public static final int common_dialog_title_bottom_small_space = 0x7f07005b;
        public static final int common_dialog_title_logo_height = 0x7f07005c;
        public static final int common_dialog_title_logo_right_space = 0x7f07005d;
        public static final int common_dialog_title_logo_width = 0x7f07005e;
        public static final int common_dialog_title_root_height = 0x7f07005f;
        public static final int common_dialog_title_textSize = 0x7f070060;
        public static final int common_dialog_title_top_space = 0x7f070061;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_dialog_alpha_bg_with_rounded_rectangle10 = 0x7f08008b;
        public static final int common_dialog_bg = 0x7f08008c;
        public static final int common_dialog_bg_with_rounded_rectangle = 0x7f08008d;
        public static final int common_dialog_bg_with_rounded_rectangle10 = 0x7f08008e;
        public static final int common_dialog_cancel_large_btn_normal_bg = 0x7f08008f;
        public static final int common_dialog_cancel_large_btn_press_bg = 0x7f080090;
        public static final int common_dialog_cancel_large_btn_selector = 0x7f080091;
        public static final int common_dialog_cancel_small_btn_normal_bg = 0x7f080092;
        public static final int common_dialog_cancel_small_btn_normal_bg10 = 0x7f080093;
        public static final int common_dialog_cancel_small_btn_press_bg = 0x7f080094;
        public static final int common_dialog_cancel_small_btn_press_bg10 = 0x7f080095;
        public static final int common_dialog_cancel_small_btn_selector = 0x7f080096;
        public static final int common_dialog_cancel_small_btn_selector10 = 0x7f080097;
        public static final int common_dialog_content_arrow_bg = 0x7f080098;
        public static final int common_dialog_detail_background = 0x7f080099;
        public static final int common_dialog_detail_up_arrow = 0x7f08009a;
        public static final int common_dialog_guanbi = 0x7f08009b;
        public static final int common_dialog_ok_large_btn_normal_bg = 0x7f08009c;
        public static final int common_dialog_ok_large_btn_press_bg = 0x7f08009d;
        public static final int common_dialog_ok_large_btn_selector = 0x7f08009e;
        public static final int common_dialog_ok_large_btn_white_normal_bg = 0x7f08009f;
        public static final int common_dialog_ok_large_btn_white_press_bg = 0x7f0800a0;
        public static final int common_dialog_ok_large_btn_white_selector = 0x7f0800a1;
        public static final int common_dialog_ok_small_btn_blue_normal_bg = 0x7f0800a2;
        public static final int common_dialog_ok_small_btn_blue_press_bg = 0x7f0800a3;
        public static final int common_dialog_ok_small_btn_blue_selector = 0x7f0800a4;
        public static final int common_dialog_ok_small_btn_white_normal_bg = 0x7f0800a5;
        public static final int common_dialog_ok_small_btn_white_normal_bg10 = 0x7f0800a6;
        public static final int common_dialog_ok_small_btn_white_press_bg = 0x7f0800a7;
        public static final int common_dialog_ok_small_btn_white_press_bg10 = 0x7f0800a8;
        public static final int common_dialog_ok_small_btn_white_selector = 0x7f0800a9;
        public static final int common_dialog_ok_small_btn_white_selector10 = 0x7f0800aa;
        public static final int common_dialog_one_btn_white_normal_bg10 = 0x7f0800ab;
        public static final int common_dialog_one_btn_white_press_bg10 = 0x7f0800ac;
        public static final int common_dialog_one_btn_white_selector10 = 0x7f0800ad;
        public static final int common_dialog_title_danger_red_bg = 0x7f0800ae;
        public static final int common_dialog_title_logo = 0x7f0800af;
        public static final int common_dialog_title_risk_yellow_bg = 0x7f0800b0;
        public static final int common_dialog_title_safe_blue_bg = 0x7f0800b1;
        public static final int dialog_gen_bg = 0x7f0800ba;
        public static final int guanbi_tanchuang = 0x7f0800d7;
    }

    public static final class id {
        private id() {}

        public static final int common_dialog_btn_middle_divider = 0x7f090077;
        public static final int common_dialog_cancel_btn = 0x7f090078;
        public static final int common_dialog_content_appid = 0x7f090079;
        public static final int common_dialog_content_appsecret = 0x7f09007a;
        public static final int common_dialog_content_container = 0x7f09007b;
        public static final int common_dialog_content_text = 0x7f09007c;
        public static final int common_dialog_ok_btn = 0x7f09007d;
        public static final int common_dialog_title_logo = 0x7f09007e;
        public static final int common_dialog_title_progress = 0x7f09007f;
        public static final int common_dialog_title_root = 0x7f090080;
        public static final int common_dialog_title_text = 0x7f090081;
        public static final int ll_close = 0x7f09015a;
    }

    public static final class layout {
        private layout() {}

        public static final int common_dialog_layout_type1 = 0x7f0c0053;
        public static final int common_dialog_layout_type101 = 0x7f0c0054;
        public static final int common_dialog_layout_type102 = 0x7f0c0055;
        public static final int common_dialog_layout_type103 = 0x7f0c0056;
        public static final int common_dialog_layout_type104 = 0x7f0c0057;
        public static final int common_dialog_layout_type105 = 0x7f0c0058;
        public static final int common_dialog_layout_type106 = 0x7f0c0059;
        public static final int common_dialog_layout_type107 = 0x7f0c005a;
        public static final int common_dialog_layout_type108 = 0x7f0c005b;
        public static final int common_dialog_layout_type2 = 0x7f0c005c;
        public static final int common_dialog_layout_type201 = 0x7f0c005d;
        public static final int common_dialog_layout_type202 = 0x7f0c005e;
        public static final int common_dialog_layout_type203 = 0x7f0c005f;
        public static final int common_dialog_layout_type204 = 0x7f0c0060;
        public static final int common_dialog_layout_type205 = 0x7f0c0061;
        public static final int common_dialog_layout_type207 = 0x7f0c0062;
        public static final int common_dialog_layout_type3 = 0x7f0c0063;
        public static final int common_dialog_layout_type301 = 0x7f0c0064;
        public static final int common_dialog_layout_type4 = 0x7f0c0065;
        public static final int common_windowpop_layout_type1 = 0x7f0c0066;
        public static final int common_windowpop_layout_type2 = 0x7f0c0067;
        public static final int custom_layout = 0x7f0c0068;
        public static final int dialog_change_channel = 0x7f0c0078;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f10009d;
    }

    public static final class style {
        private style() {}

        public static final int common_dialog_btn_top_divider_style = 0x7f110218;
        public static final int common_dialog_btn_vertical_divider_style = 0x7f110219;
        public static final int common_dialog_cancel_large_btn_style = 0x7f11021a;
        public static final int common_dialog_cancel_small_btn_style = 0x7f11021b;
        public static final int common_dialog_cancel_small_btn_style10 = 0x7f11021c;
        public static final int common_dialog_content_container_style = 0x7f11021d;
        public static final int common_dialog_content_light_black_style = 0x7f11021e;
        public static final int common_dialog_ok_large_btn_style = 0x7f11021f;
        public static final int common_dialog_ok_large_btn_style_white = 0x7f110220;
        public static final int common_dialog_ok_small_btn_style = 0x7f110221;
        public static final int common_dialog_ok_small_btn_style10 = 0x7f110222;
        public static final int common_dialog_ok_small_btn_style_white_bg = 0x7f110223;
        public static final int common_dialog_one_btn_style10 = 0x7f110224;
        public static final int common_dialog_root_bg_layout_style = 0x7f110225;
        public static final int common_dialog_root_bg_layout_style10 = 0x7f110226;
        public static final int common_dialog_root_layout_style = 0x7f110227;
        public static final int common_dialog_root_layout_style10 = 0x7f110228;
        public static final int common_dialog_root_layout_style11 = 0x7f110229;
        public static final int common_dialog_title_bottom_shadow_divider_style = 0x7f11022a;
        public static final int common_dialog_title_danger_red_style = 0x7f11022b;
        public static final int common_dialog_title_logo_style = 0x7f11022c;
        public static final int common_dialog_title_normal_black_style = 0x7f11022d;
        public static final int common_dialog_title_normal_white_style = 0x7f11022e;
        public static final int dialog = 0x7f110232;
        public static final int touchid_dialog_root_bg_layout_style = 0x7f110236;
        public static final int touchid_dialog_root_layout_style = 0x7f110237;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] ProgressWheel = {
            0x7f04003d, 0x7f04003f, 0x7f040040, 0x7f040089,
            0x7f040104, 0x7f0401a7, 0x7f040201, 0x7f04020f,
            0x7f040210, 0x7f040241
        };
        public static final int ProgressWheel_barColor = 0;
        public static final int ProgressWheel_barSpinCycleTime = 1;
        public static final int ProgressWheel_barWidth = 2;
        public static final int ProgressWheel_circleRadius = 3;
        public static final int ProgressWheel_fillRadius = 4;
        public static final int ProgressWheel_linearProgress = 5;
        public static final int ProgressWheel_progressIndeterminate = 6;
        public static final int ProgressWheel_rimColor = 7;
        public static final int ProgressWheel_rimWidth = 8;
        public static final int ProgressWheel_spinSpeed = 9;
    }
}
