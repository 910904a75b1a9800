package com.seldato.ble;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int about = 2131755035;
        public static int add_to_favorites_hint = 2131755036;
        public static int advertising_data = 2131755037;
        public static int app_name = 2131755039;
        public static int app_version = 2131755040;
        public static int auto_reconnect = 2131755042;
        public static int back = 2131755043;
        public static int bluetooth_disabled = 2131755044;
        public static int bluetooth_disabled_message = 2131755045;
        public static int cancel = 2131755058;
        public static int clear = 2131755062;
        public static int clear_all_data = 2131755063;
        public static int clear_data = 2131755064;
        public static int confirm = 2131755066;
        public static int connect = 2131755067;
        public static int connected = 2131755068;
        public static int connection_settings = 2131755069;
        public static int connection_status = 2131755070;
        public static int contact_email = 2131755071;
        public static int contact_info = 2131755072;
        public static int data_log_limit = 2131755073;
        public static int data_logs = 2131755074;
        public static int data_monitor = 2131755075;
        public static int data_settings = 2131755076;
        public static int default_data_format = 2131755077;
        public static int developer = 2131755078;
        public static int developer_name = 2131755079;
        public static int device_detail = 2131755080;
        public static int devices_found = 2131755081;
        public static int disconnect = 2131755082;
        public static int disconnected = 2131755083;
        public static int favorites = 2131755089;
        public static int ffe1_send = 2131755090;
        public static int go_to_settings = 2131755091;
        public static int history = 2131755093;
        public static int input_data_hint = 2131755095;
        public static int is_debug_mode = 2131755096;
        public static int items = 2131755098;
        public static int no_devices_found = 2131755208;
        public static int no_favorites = 2131755209;
        public static int no_history = 2131755210;
        public static int notify_uuid = 2131755211;
        public static int privacy_policy = 2131755217;
        public static int quick_send_zero = 2131755218;
        public static int received_send_data_placeholder = 2131755219;
        public static int reset_default = 2131755220;
        public static int rssi_threshold = 2131755221;
        public static int save = 2131755222;
        public static int scan = 2131755223;
        public static int scan_all_ble_devices = 2131755224;
        public static int scan_settings = 2131755225;
        public static int scan_timeout = 2131755226;
        public static int scanning = 2131755227;
        public static int search_hint = 2131755228;
        public static int seconds = 2131755233;
        public static int send_custom = 2131755234;
        public static int send_data = 2131755235;
        public static int service_uuid = 2131755236;
        public static int services_count = 2131755237;
        public static int settings = 2131755238;
        public static int show_rssi_filter = 2131755239;
        public static int start_polling = 2131755253;
        public static int stop_polling = 2131755255;
        public static int stop_scan = 2131755256;
        public static int test_read = 2131755260;
        public static int unknown_device = 2131755264;
        public static int uuid = 2131755265;
        public static int uuid_config = 2131755266;
        public static int version_number = 2131755267;
        public static int write_uuid = 2131755268;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class drawable {
        private drawable() {}
        public static int ba8409ca4da6aa1fac0d4f04fffbb12d = 2131165310;
        public static int bg_ad_skip_button = 2131165311;
        public static int btn_agree_bg = 2131165313;
        public static int btn_disagree_bg = 2131165318;
        public static int ic_launcher_background = 2131165348;
        public static int ic_launcher_foreground = 2131165349;
        public static int icon_back_normal_white = 2131165359;
        public static int icon_back_selected_white = 2131165360;
        public static int item_device_selector = 2131165362;
        public static int logo = 2131165368;
        public static int selector_back_button = 2131165446;
    }

    public static final class color {
        private color() {}
        public static int black = 2131034145;
        public static int bottom_sheet_background = 2131034146;
        public static int button_back_background = 2131034153;
        public static int button_back_text = 2131034154;
        public static int button_settings_background = 2131034157;
        public static int button_settings_text = 2131034158;
        public static int button_uuid_background = 2131034159;
        public static int button_uuid_text = 2131034160;
        public static int card_background = 2131034163;
        public static int dialog_background = 2131034206;
        public static int divider_color = 2131034211;
        public static int error_color = 2131034213;
        public static int error_light = 2131034216;
        public static int input_background = 2131034221;
        public static int item_focused_color = 2131034222;
        public static int item_pressed_color = 2131034223;
        public static int log_background = 2131034224;
        public static int log_receive_background = 2131034225;
        public static int log_send_background = 2131034226;
        public static int page_background = 2131035054;
        public static int primary_color = 2131035055;
        public static int primary_dark = 2131035056;
        public static int primary_light = 2131035059;
        public static int purple_200 = 2131035066;
        public static int purple_500 = 2131035067;
        public static int purple_700 = 2131035068;
        public static int rssi_medium_color = 2131035071;
        public static int rssi_strong_color = 2131035072;
        public static int rssi_weak_color = 2131035073;
        public static int scan_button_color = 2131035074;
        public static int scroll_background = 2131035075;
        public static int success_color = 2131035080;
        public static int success_light = 2131035081;
        public static int tab_inactive_background = 2131035088;
        public static int tab_inactive_text = 2131035089;
        public static int teal_200 = 2131035090;
        public static int teal_700 = 2131035091;
        public static int text_hint = 2131035092;
        public static int text_primary = 2131035093;
        public static int text_secondary = 2131035094;
        public static int text_tertiary = 2131035095;
        public static int title_bar_background = 2131035096;
        public static int warning_color = 2131035107;
        public static int warning_light = 2131035108;
        public static int white = 2131035109;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;
        public static int network_config = 2131951624;
    }

    public static final class id {
        private id() {}
        public static int ad_container = 2131230790;
        public static int banner_container = 2131230838;
        public static int btn_ad = 2131230856;
        public static int btn_agree = 2131230857;
        public static int btn_back = 2131230858;
        public static int btn_clear_data = 2131230859;
        public static int btn_clear_search = 2131230860;
        public static int btn_close = 2131230861;
        public static int btn_connect = 2131230862;
        public static int btn_disagree = 2131230863;
        public static int btn_hex = 2131230864;
        public static int btn_load_ad = 2131230868;
        public static int btn_save = 2131230869;
        public static int btn_scan = 2131230870;
        public static int btn_send_custom = 2131230871;
        public static int btn_send_zero = 2131230872;
        public static int btn_settings = 2131230873;
        public static int btn_string = 2131230874;
        public static int btn_uuid = 2131230875;
        public static int cb_show_unknown = 2131230887;
        public static int et_input_data = 2131230978;
        public static int et_limit = 2131230979;
        public static int et_notify_uuid = 2131230980;
        public static int et_rssi = 2131230981;
        public static int et_search = 2131230982;
        public static int et_service_uuid = 2131230983;
        public static int et_timeout = 2131230984;
        public static int et_write_uuid = 2131230985;
        public static int item_contact_info = 2131231043;
        public static int item_data_format = 2131231045;
        public static int item_log_limit = 2131231046;
        public static int item_privacy_policy = 2131231047;
        public static int item_reward_video = 2131231048;
        public static int item_rssi_threshold = 2131231051;
        public static int item_scan_timeout = 2131231052;
        public static int item_splash_ad_demo = 2131231053;
        public static int iv_favorite = 2131231056;
        public static int layout_send = 2131231072;
        public static int list_view = 2131231081;
        public static int loading_container = 2131231084;
        public static int progress_bar = 2131231221;
        public static int scroll_content = 2131231282;
        public static int search_bar = 2131231286;
        public static int splash_container = 2131231393;
        public static int switch_auto_reconnect = 2131231416;
        public static int switch_rssi_filter = 2131231417;
        public static int title_bar = 2131231452;
        public static int tv_char_uuid = 2131231498;
        public static int tv_connection_status = 2131231499;
        public static int tv_contact_email = 2131231500;
        public static int tv_content = 2131231501;
        public static int tv_data = 2131231502;
        public static int tv_data_format = 2131231503;
        public static int tv_device_name = 2131231504;
        public static int tv_direction = 2131231505;
        public static int tv_log_limit = 2131231509;
        public static int tv_mac = 2131231510;
        public static int tv_name = 2131231511;
        public static int tv_operation = 2131231512;
        public static int tv_received_send_data_monitor = 2131231513;
        public static int tv_rssi = 2131231514;
        public static int tv_rssi_threshold = 2131231515;
        public static int tv_scan_status = 2131231516;
        public static int tv_scan_timeout = 2131231517;
        public static int tv_send_status = 2131231518;
        public static int tv_service_uuid = 2131231519;
        public static int tv_services = 2131231520;
        public static int tv_status = 2131231522;
        public static int tv_time = 2131231523;
        public static int tv_title = 2131231524;
    }

    public static final class layout {
        private layout() {}
        public static int activity_device_detail = 2131427356;
        public static int activity_main = 2131427358;
        public static int activity_privacy_policy = 2131427361;
        public static int activity_settings = 2131427363;
        public static int activity_splash_ad = 2131427364;
        public static int activity_splash_ad_demo = 2131427365;
        public static int dialog_log_limit = 2131427388;
        public static int dialog_rssi_threshold = 2131427389;
        public static int dialog_scan_timeout = 2131427390;
        public static int dialog_splash_ad = 2131427391;
        public static int dialog_uuid_config = 2131427392;
        public static int item_data_log = 2131427397;
        public static int item_device = 2131427398;
    }

    public static final class style {
        private style() {}
        public static int Theme_Ble_android = 2131821184;
        public static int Theme_Splash = 2131821270;
    }

}
