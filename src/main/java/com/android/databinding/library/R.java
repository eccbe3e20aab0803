package com.android.databinding.library;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099739;
        public static final int notification_icon_bg_color = 2131099740;
        public static final int ripple_material_light = 2131099756;
        public static final int secondary_text_default_material_light = 2131099758;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165272;
        public static final int compat_button_inset_vertical_material = 2131165273;
        public static final int compat_button_padding_horizontal_material = 2131165274;
        public static final int compat_button_padding_vertical_material = 2131165275;
        public static final int compat_control_corner_material = 2131165276;
        public static final int notification_action_icon_size = 2131165308;
        public static final int notification_action_text_size = 2131165309;
        public static final int notification_big_circle_margin = 2131165310;
        public static final int notification_content_margin_start = 2131165311;
        public static final int notification_large_icon_height = 2131165312;
        public static final int notification_large_icon_width = 2131165313;
        public static final int notification_main_column_padding_top = 2131165314;
        public static final int notification_media_narrow_margin = 2131165315;
        public static final int notification_right_icon_size = 2131165316;
        public static final int notification_right_side_padding_top = 2131165317;
        public static final int notification_small_icon_background_padding = 2131165318;
        public static final int notification_small_icon_size_as_large = 2131165319;
        public static final int notification_subtext_size = 2131165320;
        public static final int notification_top_pad = 2131165321;
        public static final int notification_top_pad_large_text = 2131165322;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230881;
        public static final int notification_bg = 2131230882;
        public static final int notification_bg_low = 2131230883;
        public static final int notification_bg_low_normal = 2131230884;
        public static final int notification_bg_low_pressed = 2131230885;
        public static final int notification_bg_normal = 2131230886;
        public static final int notification_bg_normal_pressed = 2131230887;
        public static final int notification_icon_background = 2131230888;
        public static final int notification_template_icon_bg = 2131230889;
        public static final int notification_template_icon_low_bg = 2131230890;
        public static final int notification_tile_bg = 2131230891;
        public static final int notify_panel_notification_icon_bg = 2131230892;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131361806;
        public static final int action_divider = 2131361808;
        public static final int action_image = 2131361809;
        public static final int action_text = 2131361816;
        public static final int actions = 2131361817;
        public static final int async = 2131361823;
        public static final int blocking = 2131361828;
        public static final int chronometer = 2131361871;
        public static final int dataBinding = 2131361880;
        public static final int forever = 2131361905;
        public static final int icon = 2131361911;
        public static final int icon_group = 2131361912;
        public static final int info = 2131361917;
        public static final int italic = 2131361918;
        public static final int line1 = 2131361946;
        public static final int line3 = 2131361947;
        public static final int normal = 2131361974;
        public static final int notification_background = 2131361975;
        public static final int notification_main_column = 2131361976;
        public static final int notification_main_column_container = 2131361977;
        public static final int right_icon = 2131361989;
        public static final int right_side = 2131361990;
        public static final int text = 2131362045;
        public static final int text2 = 2131362046;
        public static final int time = 2131362050;
        public static final int title = 2131362051;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427333;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492943;
        public static final int notification_action_tombstone = 2131492944;
        public static final int notification_template_custom_big = 2131492951;
        public static final int notification_template_icon_group = 2131492952;
        public static final int notification_template_part_chronometer = 2131492956;
        public static final int notification_template_part_time = 2131492957;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624107;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689729;
        public static final int TextAppearance_Compat_Notification_Info = 2131689730;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689732;
        public static final int TextAppearance_Compat_Notification_Time = 2131689735;
        public static final int TextAppearance_Compat_Notification_Title = 2131689737;
        public static final int Widget_Compat_NotificationActionContainer = 2131689842;
        public static final int Widget_Compat_NotificationActionText = 2131689843;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968700, 2130968708, 2130968709, 2130968710, 2130968875};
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

        private styleable() {
        }
    }

    public static final class attr {
        public static final int font = 2130968700;
        public static final int fontProviderAuthority = 2130968702;
        public static final int fontProviderCerts = 2130968703;
        public static final int fontProviderFetchStrategy = 2130968704;
        public static final int fontProviderFetchTimeout = 2130968705;
        public static final int fontProviderPackage = 2130968706;
        public static final int fontProviderQuery = 2130968707;
        public static final int fontStyle = 2130968708;
        public static final int fontWeight = 2130968710;

        private attr() {
        }
    }
}
