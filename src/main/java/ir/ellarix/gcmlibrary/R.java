package ir.ellarix.gcmlibrary;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
        public static final int cameraBearing=0x7f010003;
        public static final int cameraTargetLat=0x7f010004;
        public static final int cameraTargetLng=0x7f010005;
        public static final int cameraTilt=0x7f010006;
        public static final int cameraZoom=0x7f010007;
        public static final int mapType=0x7f010002;
        public static final int uiCompass=0x7f010008;
        public static final int uiRotateGestures=0x7f010009;
        public static final int uiScrollGestures=0x7f01000a;
        public static final int uiTiltGestures=0x7f01000b;
        public static final int uiZoomControls=0x7f01000c;
        public static final int uiZoomGestures=0x7f01000d;
        public static final int useViewLifecycle=0x7f01000e;
        public static final int zOrderOnTop=0x7f01000f;
    };
    public static final class color {
        public static final int common_action_bar_splitter=0x7f080009;
        public static final int common_signin_btn_dark_text_default=0x7f080000;
        public static final int common_signin_btn_dark_text_disabled=0x7f080002;
        public static final int common_signin_btn_dark_text_focused=0x7f080003;
        public static final int common_signin_btn_dark_text_pressed=0x7f080001;
        public static final int common_signin_btn_default_background=0x7f080008;
        public static final int common_signin_btn_light_text_default=0x7f080004;
        public static final int common_signin_btn_light_text_disabled=0x7f080006;
        public static final int common_signin_btn_light_text_focused=0x7f080007;
        public static final int common_signin_btn_light_text_pressed=0x7f080005;
        public static final int common_signin_btn_text_dark=0x7f080031;
        public static final int common_signin_btn_text_light=0x7f080032;
    };
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0000;
        public static final int activity_vertical_margin=0x7f0b0001;
    };
    public static final class drawable {
        public static final int common_signin_btn_icon_dark=0x7f020016;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020017;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020018;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020019;
        public static final int common_signin_btn_icon_disabled_light=0x7f02001a;
        public static final int common_signin_btn_icon_focus_dark=0x7f02001b;
        public static final int common_signin_btn_icon_focus_light=0x7f02001c;
        public static final int common_signin_btn_icon_light=0x7f02001d;
        public static final int common_signin_btn_icon_normal_dark=0x7f02001e;
        public static final int common_signin_btn_icon_normal_light=0x7f02001f;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020020;
        public static final int common_signin_btn_icon_pressed_light=0x7f020021;
        public static final int common_signin_btn_text_dark=0x7f020022;
        public static final int common_signin_btn_text_disabled_dark=0x7f020023;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020024;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020025;
        public static final int common_signin_btn_text_disabled_light=0x7f020026;
        public static final int common_signin_btn_text_focus_dark=0x7f020027;
        public static final int common_signin_btn_text_focus_light=0x7f020028;
        public static final int common_signin_btn_text_light=0x7f020029;
        public static final int common_signin_btn_text_normal_dark=0x7f02002a;
        public static final int common_signin_btn_text_normal_light=0x7f02002b;
        public static final int common_signin_btn_text_pressed_dark=0x7f02002c;
        public static final int common_signin_btn_text_pressed_light=0x7f02002d;
        public static final int ic_launcher=0x7f020043;
        public static final int ic_plusone_medium_off_client=0x7f020053;
        public static final int ic_plusone_small_off_client=0x7f020054;
        public static final int ic_plusone_standard_off_client=0x7f020055;
        public static final int ic_plusone_tall_off_client=0x7f020056;
    };
    public static final class id {
        public static final int action_settings=0x7f0900bc;
        public static final int hybrid=0x7f090004;
        public static final int none=0x7f090000;
        public static final int normal=0x7f090001;
        public static final int satellite=0x7f090002;
        public static final int terrain=0x7f090003;
    };
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0000;
    };
    public static final class layout {
        public static final int activity_main=0x7f030005;
    };
    public static final class menu {
        public static final int main=0x7f0e0000;
    };
    public static final class string {
        public static final int action_settings=0x7f06001c;
        public static final int app_name=0x7f060000;
        public static final int auth_client_needs_enabling_title=0x7f060016;
        public static final int auth_client_needs_installation_title=0x7f060017;
        public static final int auth_client_needs_update_title=0x7f060018;
        public static final int auth_client_play_services_err_notification_msg=0x7f060019;
        public static final int auth_client_requested_by_msg=0x7f06001a;
        public static final int auth_client_using_bad_version_title=0x7f060015;
        public static final int common_google_play_services_enable_button=0x7f060007;
        public static final int common_google_play_services_enable_text=0x7f060006;
        public static final int common_google_play_services_enable_title=0x7f060005;
        public static final int common_google_play_services_install_button=0x7f060004;
        public static final int common_google_play_services_install_text_phone=0x7f060002;
        public static final int common_google_play_services_install_text_tablet=0x7f060003;
        public static final int common_google_play_services_install_title=0x7f060001;
        public static final int common_google_play_services_invalid_account_text=0x7f06000d;
        public static final int common_google_play_services_invalid_account_title=0x7f06000c;
        public static final int common_google_play_services_network_error_text=0x7f06000b;
        public static final int common_google_play_services_network_error_title=0x7f06000a;
        public static final int common_google_play_services_unknown_issue=0x7f06000e;
        public static final int common_google_play_services_unsupported_date_text=0x7f060011;
        public static final int common_google_play_services_unsupported_text=0x7f060010;
        public static final int common_google_play_services_unsupported_title=0x7f06000f;
        public static final int common_google_play_services_update_button=0x7f060012;
        public static final int common_google_play_services_update_text=0x7f060009;
        public static final int common_google_play_services_update_title=0x7f060008;
        public static final int common_signin_button_text=0x7f060013;
        public static final int common_signin_button_text_long=0x7f060014;
        public static final int hello_world=0x7f06001d;
        public static final int other_apps_raw_data=0x7f06001b;
    };
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adUnitId = 1;
        public static final int[] MapAttrs = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_zOrderOnTop = 13;
        /**
          <p>This symbol is the offset where the {@link ir.ellarix.gcmlibrary.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_mapType = 0;
    };
}
