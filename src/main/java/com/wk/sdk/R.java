package com.wk.sdk;

public final class R {
    private R() {}

    public static final class anim {
        public static final int wk_dialog_in_anim = 2130771968;
        public static final int wk_dialog_out_anim = 2130771969;
        public static final int wk_screenshot_in_amin = 2130771970;
        public static final int wk_screenshot_out_amin = 2130771971;
        private anim() {}
    }

    public static final class attr {
        public static final int alpha = 2130837504;
        public static final int font = 2130837513;
        public static final int fontProviderAuthority = 2130837514;
        public static final int fontProviderCerts = 2130837515;
        public static final int fontProviderFetchStrategy = 2130837516;
        public static final int fontProviderFetchTimeout = 2130837517;
        public static final int fontProviderPackage = 2130837518;
        public static final int fontProviderQuery = 2130837519;
        public static final int fontStyle = 2130837520;
        public static final int fontWeight = 2130837522;
        private attr() {}
    }

    public static final class color {
        public static final int background_light_dark = 2130903040;
        public static final int black = 2130903041;
        public static final int colorAccent = 2130903042;
        public static final int colorControlActivated = 2130903043;
        public static final int colorPrimaryDark = 2130903045;
        public static final int colorSplashBackground = 2130903046;
        public static final int colorToolbarText = 2130903047;
        public static final int colorTransparent = 2130903048;
        public static final int defaultDivisionLine = 2130903049;
        public static final int defaultHintText = 2130903050;
        public static final int defaultLinkText = 2130903051;
        public static final int defaultMainText = 2130903052;
        public static final int notification_action_color_filter = 2130903053;
        public static final int notification_icon_bg_color = 2130903054;
        public static final int notification_material_background_media_default_color = 2130903055;
        public static final int primary_text_default_material_dark = 2130903056;
        public static final int ripple_material_light = 2130903057;
        public static final int secondary_text_default_material_dark = 2130903058;
        public static final int secondary_text_default_material_light = 2130903059;
        public static final int switch_blue = 2130903060;
        public static final int w1 = 2130903061;
        public static final int w2 = 2130903062;
        public static final int w3 = 2130903063;
        public static final int w4 = 2130903064;
        public static final int w5 = 2130903065;
        public static final int white = 2130903066;
        public static final int wk_color_00000000 = 2130903067;
        public static final int wk_color_black = 2130903068;
        public static final int wk_color_e9e9e9 = 2130903069;
        public static final int wk_color_ff666666 = 2130903070;
        public static final int wk_color_ff8800 = 2130903071;
        public static final int wk_color_ffe935 = 2130903072;
        public static final int wk_color_white = 2130903073;
        public static final int wk_splash_bg_color = 2130903074;
        public static final int wk_splash_text_color = 2130903075;
        public static final int wk_text_gray = 2130903076;
        public static final int wk_text_lightgrey = 2130903077;
        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130968576;
        public static final int compat_button_inset_vertical_material = 2130968577;
        public static final int compat_button_padding_horizontal_material = 2130968578;
        public static final int compat_button_padding_vertical_material = 2130968579;
        public static final int compat_control_corner_material = 2130968580;
        public static final int mohist_utility_large_pad_min_height = 2130968583;
        public static final int mohist_utility_large_pad_min_width = 2130968584;
        public static final int notification_action_icon_size = 2130968585;
        public static final int notification_action_text_size = 2130968586;
        public static final int notification_big_circle_margin = 2130968587;
        public static final int notification_content_margin_start = 2130968588;
        public static final int notification_large_icon_height = 2130968589;
        public static final int notification_large_icon_width = 2130968590;
        public static final int notification_main_column_padding_top = 2130968591;
        public static final int notification_media_narrow_margin = 2130968592;
        public static final int notification_right_icon_size = 2130968593;
        public static final int notification_right_side_padding_top = 2130968594;
        public static final int notification_small_icon_background_padding = 2130968595;
        public static final int notification_small_icon_size_as_large = 2130968596;
        public static final int notification_subtext_size = 2130968597;
        public static final int notification_top_pad = 2130968598;
        public static final int notification_top_pad_large_text = 2130968599;
        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131034116;
        public static final int notification_bg = 2131034117;
        public static final int notification_bg_low = 2131034118;
        public static final int notification_bg_low_normal = 2131034119;
        public static final int notification_bg_low_pressed = 2131034120;
        public static final int notification_bg_normal = 2131034121;
        public static final int notification_bg_normal_pressed = 2131034122;
        public static final int notification_icon_background = 2131034123;
        public static final int notification_template_icon_bg = 2131034124;
        public static final int notification_template_icon_low_bg = 2131034125;
        public static final int notification_tile_bg = 2131034126;
        public static final int notify_panel_notification_icon_bg = 2131034127;
        public static final int wk_app_icon = 2131034128;
        public static final int wk_custom_btn_close = 2131034129;
        public static final int wk_custom_title_bg = 2131034130;
        public static final int wk_floatmenu_btn = 2131034131;
        public static final int wk_floatmenu_btn_lock = 2131034132;
        public static final int wk_loading = 2131034133;
        public static final int wk_loading_rotate = 2131034134;
        public static final int wk_login_btn_close = 2131034135;
        public static final int wk_login_close_normal = 2131034136;
        public static final int wk_login_close_pressed = 2131034137;
        public static final int wk_network_error = 2131034138;
        public static final int wk_radius_bg = 2131034139;
        public static final int wk_splash_loadbar = 2131034140;
        public static final int wk_splash_loadbar1 = 2131034141;
        public static final int wk_splash_loadbar2 = 2131034142;
        public static final int wk_splash_loadbar3 = 2131034143;
        public static final int wk_splash_loadbar4 = 2131034144;
        public static final int wk_splash_logo_landscape = 2131034145;
        public static final int wk_splash_logo_portrait = 2131034146;
        public static final int wk_update_dialog_btn_cancel_bg = 2131034147;
        public static final int wk_update_dialog_btn_submit_bg = 2131034148;
        public static final int wk_update_dialog_top_bg = 2131034149;
        public static final int wk_update_top_bg = 2131034150;
        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 2131099648;
        public static final int action_container = 2131099649;
        public static final int action_divider = 2131099650;
        public static final int action_image = 2131099651;
        public static final int action_text = 2131099652;
        public static final int actions = 2131099653;
        public static final int async = 2131099655;
        public static final int blocking = 2131099657;
        public static final int btn = 2131099659;
        public static final int btn_cancel = 2131099660;
        public static final int btn_close = 2131099661;
        public static final int btn_submit = 2131099662;
        public static final int cancel_action = 2131099663;
        public static final int chronometer = 2131099668;
        public static final int container = 2131099671;
        public static final int end_padder = 2131099675;
        public static final int error_abnormal = 2131099676;
        public static final int error_image = 2131099677;
        public static final int error_reload = 2131099678;
        public static final int errorview = 2131099679;
        public static final int forever = 2131099683;
        public static final int icon = 2131099686;
        public static final int icon_group = 2131099687;
        public static final int img = 2131099688;
        public static final int info = 2131099689;
        public static final int italic = 2131099691;
        public static final int line1 = 2131099693;
        public static final int line3 = 2131099694;
        public static final int loadbar = 2131099695;
        public static final int loading = 2131099696;
        public static final int logo = 2131099697;
        public static final int media_actions = 2131099698;
        public static final int nav_bar = 2131099699;
        public static final int nav_bar_back_text = 2131099700;
        public static final int nav_bar_btn_close = 2131099701;
        public static final int nav_bar_title_text = 2131099702;
        public static final int nav_line = 2131099703;
        public static final int nav_progressbar = 2131099704;
        public static final int none = 2131099705;
        public static final int normal = 2131099706;
        public static final int notification_background = 2131099707;
        public static final int notification_main_column = 2131099708;
        public static final int notification_main_column_container = 2131099709;
        public static final int progress = 2131099713;
        public static final int right_icon = 2131099715;
        public static final int right_side = 2131099716;
        public static final int status_bar_latest_event_content = 2131099721;
        public static final int text = 2131099725;
        public static final int text2 = 2131099726;
        public static final int text_remark = 2131099727;
        public static final int text_tip = 2131099728;
        public static final int time = 2131099729;
        public static final int tips = 2131099730;
        public static final int title = 2131099731;
        public static final int version = 2131099733;
        public static final int webview = 2131099734;
        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131165184;
        public static final int status_bar_notification_info_maxnum = 2131165185;
        private integer() {}
    }

    public static final class layout {
        public static final int activity_simulate = 2131230720;
        public static final int notification_action = 2131230721;
        public static final int notification_action_tombstone = 2131230722;
        public static final int notification_media_action = 2131230723;
        public static final int notification_media_cancel_action = 2131230724;
        public static final int notification_template_big_media = 2131230725;
        public static final int notification_template_big_media_custom = 2131230726;
        public static final int notification_template_big_media_narrow = 2131230727;
        public static final int notification_template_big_media_narrow_custom = 2131230728;
        public static final int notification_template_custom_big = 2131230729;
        public static final int notification_template_icon_group = 2131230730;
        public static final int notification_template_lines_media = 2131230731;
        public static final int notification_template_media = 2131230732;
        public static final int notification_template_media_custom = 2131230733;
        public static final int notification_template_part_chronometer = 2131230734;
        public static final int notification_template_part_time = 2131230735;
        public static final int wk_custom_view = 2131230736;
        public static final int wk_floatmenu_view = 2131230737;
        public static final int wk_login_view = 2131230738;
        public static final int wk_notice_view = 2131230739;
        public static final int wk_screenshot_view = 2131230740;
        public static final int wk_splash_view = 2131230741;
        public static final int wk_update_view = 2131230742;
        private layout() {}
    }

    public static final class string {
        public static final int hours_ago = 2131296257;
        public static final int just_now = 2131296258;
        public static final int minutes_ago = 2131296259;
        public static final int status_bar_notification_info_overflow = 2131296260;
        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131361793;
        public static final int TextAppearance_Compat_Notification_Info = 2131361794;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361795;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131361796;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131361797;
        public static final int TextAppearance_Compat_Notification_Media = 2131361798;
        public static final int TextAppearance_Compat_Notification_Time = 2131361799;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361800;
        public static final int TextAppearance_Compat_Notification_Title = 2131361801;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361802;
        public static final int Widget_Compat_NotificationActionContainer = 2131361803;
        public static final int Widget_Compat_NotificationActionText = 2131361804;
        public static final int wk_base_dialog = 2131361806;
        public static final int wk_dialog_anim = 2131361807;
        public static final int wk_screenshot_anim = 2131361808;
        public static final int wk_splash_activity = 2131361809;
        private style() {}
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130837504};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = new int[]{2130837514, 2130837515, 2130837516, 2130837517, 2130837518, 2130837519};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837513, 2130837520, 2130837521, 2130837522, 2130837581};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        private styleable() {}
    }

    public static final class xml {
        public static final int wk_file_provider_paths = 2131492864;
        private xml() {}
    }
}
