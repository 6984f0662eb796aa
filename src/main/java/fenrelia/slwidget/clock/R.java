package fenrelia.slwidget.clock;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 2130968879;
        public static final int fontProviderAuthority = 2130968881;
        public static final int fontProviderCerts = 2130968882;
        public static final int fontProviderFetchStrategy = 2130968883;
        public static final int fontProviderFetchTimeout = 2130968884;
        public static final int fontProviderPackage = 2130968885;
        public static final int fontProviderQuery = 2130968886;
        public static final int fontStyle = 2130968887;
        public static final int fontWeight = 2130968889;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int config_hardwareAccelerated = 2131034115;
        public static final int config_largeHeap = 2131034116;
        public static final int is_large_screen = 2131034117;
        public static final int is_xsmall_screen = 2131034118;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2131099847;
        public static final int notification_icon_bg_color = 2131099848;
        public static final int ripple_material_light = 2131099863;
        public static final int secondary_text_default_material_light = 2131099865;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131165270;
        public static final int compat_button_inset_vertical_material = 2131165271;
        public static final int compat_button_padding_horizontal_material = 2131165272;
        public static final int compat_button_padding_vertical_material = 2131165273;
        public static final int compat_control_corner_material = 2131165274;
        public static final int notification_action_icon_size = 2131165508;
        public static final int notification_action_text_size = 2131165509;
        public static final int notification_big_circle_margin = 2131165510;
        public static final int notification_content_margin_start = 2131165511;
        public static final int notification_large_icon_height = 2131165512;
        public static final int notification_large_icon_width = 2131165513;
        public static final int notification_main_column_padding_top = 2131165514;
        public static final int notification_media_narrow_margin = 2131165515;
        public static final int notification_right_icon_size = 2131165516;
        public static final int notification_right_side_padding_top = 2131165517;
        public static final int notification_small_icon_background_padding = 2131165518;
        public static final int notification_small_icon_size_as_large = 2131165519;
        public static final int notification_subtext_size = 2131165520;
        public static final int notification_top_pad = 2131165521;
        public static final int notification_top_pad_large_text = 2131165522;
        public static final int scale = 2131165523;
        public static final int widget_margin = 2131165534;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_weather_clear = 2131233554;
        public static final int ic_weather_clear_night = 2131233555;
        public static final int ic_weather_cloudy = 2131233556;
        public static final int ic_weather_foggy = 2131233557;
        public static final int ic_weather_partly_cloudy = 2131233558;
        public static final int ic_weather_partly_cloudy_night = 2131233559;
        public static final int ic_weather_raining = 2131233560;
        public static final int ic_weather_snow = 2131233561;
        public static final int ic_weather_sunny = 2131233562;
        public static final int ic_weather_sunny_night = 2131233563;
        public static final int ic_weather_windy = 2131233564;
        public static final int notification_action_background = 2131234802;
        public static final int notification_bg = 2131234803;
        public static final int notification_bg_low = 2131234804;
        public static final int notification_bg_low_normal = 2131234805;
        public static final int notification_bg_low_pressed = 2131234806;
        public static final int notification_bg_normal = 2131234807;
        public static final int notification_bg_normal_pressed = 2131234808;
        public static final int notification_icon_background = 2131234809;
        public static final int notification_template_icon_bg = 2131234810;
        public static final int notification_template_icon_low_bg = 2131234811;
        public static final int notification_tile_bg = 2131234812;
        public static final int notify_panel_notification_icon_bg = 2131234817;
        public static final int widget_preview = 2131236928;
    }

    public static final class id {
        private id() {}

        public static final int action_container = 2131296306;
        public static final int action_divider = 2131296308;
        public static final int action_image = 2131296309;
        public static final int action_text = 2131296316;
        public static final int actions = 2131296317;
        public static final int add_button = 2131296320;
        public static final int appwidget_text = 2131296324;
        public static final int async = 2131296325;
        public static final int blocking = 2131296330;
        public static final int chronometer = 2131296347;
        public static final int clockArea = 2131296352;
        public static final int dataArea = 2131296362;
        public static final int date = 2131296364;
        public static final int debug_info = 2131296366;
        public static final int forever = 2131296395;
        public static final int icon = 2131296405;
        public static final int icon_group = 2131296406;
        public static final int info = 2131296410;
        public static final int italic = 2131296412;
        public static final int layout = 2131296416;
        public static final int line1 = 2131296418;
        public static final int line3 = 2131296419;
        public static final int normal = 2131296459;
        public static final int notification_background = 2131296460;
        public static final int notification_main_column = 2131296461;
        public static final int notification_main_column_container = 2131296462;
        public static final int renderArea = 2131296483;
        public static final int right_icon = 2131296486;
        public static final int right_side = 2131296487;
        public static final int tag_transition_group = 2131296541;
        public static final int temperature = 2131296544;
        public static final int text = 2131296549;
        public static final int text2 = 2131296550;
        public static final int time = 2131296564;
        public static final int title = 2131296565;
        public static final int weather = 2131296584;
        public static final int weather_area = 2131296585;
    }

    public static final class integer {
        private integer() {}

        public static final int inches = 2131361811;
        public static final int status_bar_notification_info_maxnum = 2131361829;
    }

    public static final class layout {
        private layout() {}

        public static final int clock = 2131492895;
        public static final int initial_layout = 2131492913;
        public static final int new_app_widget = 2131492942;
        public static final int new_app_widget_configure = 2131492943;
        public static final int notification_action = 2131492944;
        public static final int notification_action_tombstone = 2131492945;
        public static final int notification_template_custom_big = 2131492946;
        public static final int notification_template_icon_group = 2131492947;
        public static final int notification_template_part_chronometer = 2131492948;
        public static final int notification_template_part_time = 2131492949;
        public static final int widget_layout = 2131492968;
    }

    public static final class string {
        private string() {}

        public static final int add_widget = 2131755036;
        public static final int app_name = 2131755037;
        public static final int appwidget_text = 2131755041;
        public static final int configure = 2131755054;
        public static final int no_weather_data = 2131755111;
        public static final int simple_date_format = 2131755127;
        public static final int status_bar_notification_info_overflow = 2131755128;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131820896;
        public static final int TextAppearance_Compat_Notification_Info = 2131820897;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820898;
        public static final int TextAppearance_Compat_Notification_Time = 2131820899;
        public static final int TextAppearance_Compat_Notification_Title = 2131820900;
        public static final int Widget_Compat_NotificationActionContainer = 2131821128;
        public static final int Widget_Compat_NotificationActionText = 2131821129;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = { 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968879, 2130968887, 2130968888, 2130968889, 2130969290 };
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
    }

    public static final class xml {
        private xml() {}

        public static final int new_app_widget_info = 2131951616;
    }
}
