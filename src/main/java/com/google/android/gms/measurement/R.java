package com.google.android.gms.measurement;

public final class R {

    public static final class id {
        public static final int adjust_height = 2131689538;
        public static final int adjust_width = 2131689539;
        public static final int auto = 2131689553;
        public static final int dark = 2131689554;
        public static final int hybrid = 2131689540;
        public static final int icon_only = 2131689550;
        public static final int light = 2131689555;
        public static final int none = 2131689498;
        public static final int normal = 2131689494;
        public static final int satellite = 2131689541;
        public static final int standard = 2131689551;
        public static final int terrain = 2131689542;
        public static final int wide = 2131689552;
        public static final int wrap_content = 2131689508;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492871;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131165184;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837611;
        public static final int common_google_signin_btn_icon_dark = 2130837612;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837613;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837614;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837615;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837616;
        public static final int common_google_signin_btn_icon_light = 2130837617;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837618;
        public static final int common_google_signin_btn_icon_light_focused = 2130837619;
        public static final int common_google_signin_btn_icon_light_normal = 2130837620;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837621;
        public static final int common_google_signin_btn_text_dark = 2130837622;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837623;
        public static final int common_google_signin_btn_text_dark_focused = 2130837624;
        public static final int common_google_signin_btn_text_dark_normal = 2130837625;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837626;
        public static final int common_google_signin_btn_text_light = 2130837627;
        public static final int common_google_signin_btn_text_light_disabled = 2130837628;
        public static final int common_google_signin_btn_text_light_focused = 2130837629;
        public static final int common_google_signin_btn_text_light_normal = 2130837630;
        public static final int common_google_signin_btn_text_light_pressed = 2130837631;
        public static final int common_ic_googleplayservices = 2130837632;
        public static final int common_plus_signin_btn_icon_dark = 2130837633;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837634;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837635;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837636;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837637;
        public static final int common_plus_signin_btn_icon_light = 2130837638;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837639;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837640;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837641;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837642;
        public static final int common_plus_signin_btn_text_dark = 2130837643;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837644;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837645;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837646;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837647;
        public static final int common_plus_signin_btn_text_light = 2130837648;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837649;
        public static final int common_plus_signin_btn_text_light_focused = 2130837650;
        public static final int common_plus_signin_btn_text_light_normal = 2130837651;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837652;
        public static final int powered_by_google_dark = 2130837722;
        public static final int powered_by_google_light = 2130837723;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131623976;
        public static final int common_google_signin_btn_text_dark = 2131624098;
        public static final int common_google_signin_btn_text_dark_default = 2131623977;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623978;
        public static final int common_google_signin_btn_text_dark_focused = 2131623979;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623980;
        public static final int common_google_signin_btn_text_light = 2131624099;
        public static final int common_google_signin_btn_text_light_default = 2131623981;
        public static final int common_google_signin_btn_text_light_disabled = 2131623982;
        public static final int common_google_signin_btn_text_light_focused = 2131623983;
        public static final int common_google_signin_btn_text_light_pressed = 2131623984;
        public static final int common_plus_signin_btn_text_dark = 2131624100;
        public static final int common_plus_signin_btn_text_dark_default = 2131623985;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131623986;
        public static final int common_plus_signin_btn_text_dark_focused = 2131623987;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131623988;
        public static final int common_plus_signin_btn_text_light = 2131624101;
        public static final int common_plus_signin_btn_text_light_default = 2131623989;
        public static final int common_plus_signin_btn_text_light_disabled = 2131623990;
        public static final int common_plus_signin_btn_text_light_focused = 2131623991;
        public static final int common_plus_signin_btn_text_light_pressed = 2131623992;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131231028;
        public static final int auth_google_play_services_client_google_display_name = 2131231029;
        public static final int common_android_wear_notification_needs_update_text = 2131230756;
        public static final int common_android_wear_update_text = 2131230757;
        public static final int common_android_wear_update_title = 2131230758;
        public static final int common_google_play_services_api_unavailable_text = 2131230759;
        public static final int common_google_play_services_enable_button = 2131230760;
        public static final int common_google_play_services_enable_text = 2131230761;
        public static final int common_google_play_services_enable_title = 2131230762;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230763;
        public static final int common_google_play_services_install_button = 2131230764;
        public static final int common_google_play_services_install_text_phone = 2131230765;
        public static final int common_google_play_services_install_text_tablet = 2131230766;
        public static final int common_google_play_services_install_title = 2131230767;
        public static final int common_google_play_services_invalid_account_text = 2131230768;
        public static final int common_google_play_services_invalid_account_title = 2131230769;
        public static final int common_google_play_services_needs_enabling_title = 2131230770;
        public static final int common_google_play_services_network_error_text = 2131230771;
        public static final int common_google_play_services_network_error_title = 2131230772;
        public static final int common_google_play_services_notification_needs_update_title = 2131230773;
        public static final int common_google_play_services_notification_ticker = 2131230774;
        public static final int common_google_play_services_sign_in_failed_text = 2131230775;
        public static final int common_google_play_services_sign_in_failed_title = 2131230776;
        public static final int common_google_play_services_unknown_issue = 2131230777;
        public static final int common_google_play_services_unsupported_text = 2131230778;
        public static final int common_google_play_services_unsupported_title = 2131230779;
        public static final int common_google_play_services_update_button = 2131230780;
        public static final int common_google_play_services_update_text = 2131230781;
        public static final int common_google_play_services_update_title = 2131230782;
        public static final int common_google_play_services_updating_text = 2131230783;
        public static final int common_google_play_services_updating_title = 2131230784;
        public static final int common_open_on_phone = 2131230785;
        public static final int common_signin_button_text = 2131230786;
        public static final int common_signin_button_text_long = 2131230787;
    }

    public static final class style {
    }

    public static final class attr {
        public static final int ambientEnabled = 2130772241;
        public static final int buttonSize = 2130772296;
        public static final int cameraBearing = 2130772226;
        public static final int cameraTargetLat = 2130772227;
        public static final int cameraTargetLng = 2130772228;
        public static final int cameraTilt = 2130772229;
        public static final int cameraZoom = 2130772230;
        public static final int circleCrop = 2130772223;
        public static final int colorScheme = 2130772297;
        public static final int imageAspectRatio = 2130772222;
        public static final int imageAspectRatioAdjust = 2130772221;
        public static final int liteMode = 2130772231;
        public static final int mapType = 2130772225;
        public static final int scopeUris = 2130772298;
        public static final int uiCompass = 2130772232;
        public static final int uiMapToolbar = 2130772240;
        public static final int uiRotateGestures = 2130772233;
        public static final int uiScrollGestures = 2130772234;
        public static final int uiTiltGestures = 2130772235;
        public static final int uiZoomControls = 2130772236;
        public static final int uiZoomGestures = 2130772237;
        public static final int useViewLifecycle = 2130772238;
        public static final int zOrderOnTop = 2130772239;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{2130772221, 2130772222, 2130772223};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = new int[]{2130772225, 2130772226, 2130772227, 2130772228, 2130772229, 2130772230, 2130772231, 2130772232, 2130772233, 2130772234, 2130772235, 2130772236, 2130772237, 2130772238, 2130772239, 2130772240, 2130772241};
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] SignInButton = new int[]{2130772296, 2130772297, 2130772298};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
