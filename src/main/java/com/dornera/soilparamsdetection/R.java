package com.dornera.soilparamsdetection;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int select_temp_telltable_option = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int conductivity_color = 2131099695;
        public static final int cornflowerblue = 2131099696;
        public static final int darkorchid = 2131099697;
        public static final int dialog_windowBackground = 2131099736;
        public static final int feili_color = 2131099743;
        public static final int hum_color = 2131099748;
        public static final int k_color = 2131099749;
        public static final int lightred = 2131099750;
        public static final int mediumpurple = 2131100166;
        public static final int mediumslateblue = 2131100167;
        public static final int n_color = 2131100219;
        public static final int p_color = 2131100222;
        public static final int ph_color = 2131100223;
        public static final int purple_200 = 2131100232;
        public static final int purple_500 = 2131100233;
        public static final int purple_700 = 2131100234;
        public static final int teal_200 = 2131100248;
        public static final int teal_700 = 2131100249;
        public static final int temp_color = 2131100250;
        public static final int text_tab_noselected = 2131100254;
        public static final int themeAlYellow = 2131100255;
        public static final int themeBlack = 2131100256;
        public static final int themeBlue = 2131100257;
        public static final int themeGray = 2131100258;
        public static final int themeGreen = 2131100259;
        public static final int themeRightGray = 2131100260;
        public static final int themeSecBlue = 2131100261;
        public static final int themeThrBlue = 2131100262;
        public static final int themeWhite = 2131100263;
        public static final int themeYellow = 2131100264;
        public static final int titlebar_backgroundcolor = 2131100265;
        public static final int white = 2131100268;
        public static final int whitesmoke = 2131100269;

        private color() {
        }
    }

    public static final class drawable {
        public static final int baseline_more_vert_24 = 2131230808;
        public static final int btn_corner = 2131230813;
        public static final int ic_launcher_background = 2131230825;
        public static final int ic_launcher_foreground = 2131230826;
        public static final int success_circle = 2131230875;
        public static final int white_corner_8 = 2131230880;
        public static final int whiteshoce_corner_4 = 2131230881;

        private drawable() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;
        public static final int device_filter = 2131951618;
        public static final int network_config = 2131951619;
        public static final int provider_paths = 2131951620;

        private xml() {
        }
    }

    public static final class id {
        public static final int btn_read = 2131296354;
        public static final int btn_save_data = 2131296355;
        public static final int btn_see_data = 2131296356;
        public static final int btn_send = 2131296357;
        public static final int btn_upgrade = 2131296358;
        public static final int cancel_button = 2131296362;
        public static final int confirm_button = 2131296386;
        public static final int ed_code_value = 2131296433;
        public static final int edit_conductivity_calibration_value = 2131296434;
        public static final int edit_fertility_calibration_value_a = 2131296435;
        public static final int edit_fertility_calibration_value_b = 2131296436;
        public static final int edit_hum_calibration_value = 2131296437;
        public static final int edit_k_calibration_value = 2131296438;
        public static final int edit_memorizer_K = 2131296439;
        public static final int edit_memorizer_N = 2131296440;
        public static final int edit_memorizer_P = 2131296441;
        public static final int edit_n_calibration_value = 2131296442;
        public static final int edit_p_calibration_value = 2131296443;
        public static final int edit_ph_calibration_value = 2131296444;
        public static final int edit_temp_calibration_value = 2131296446;
        public static final int edit_text = 2131296447;
        public static final int edit_water_mass_to_volume_coefficient = 2131296448;
        public static final int img_back = 2131296490;
        public static final int img_element = 2131296491;
        public static final int img_more = 2131296492;
        public static final int img_splash = 2131296493;
        public static final int layout_bottom_bar = 2131296509;
        public static final int layout_item = 2131296510;
        public static final int loading = 2131296519;
        public static final int recyclerView = 2131296619;
        public static final int spinner_temp_telltable = 2131296667;
        public static final int statusbarutil_fake_status_bar_view = 2131296684;
        public static final int statusbarutil_translucent_view = 2131296685;
        public static final int title = 2131296726;
        public static final int title_layout = 2131296728;
        public static final int title_text = 2131296730;
        public static final int tv_1 = 2131296743;
        public static final int tv_2 = 2131296744;
        public static final int tv_current_device_version = 2131296745;
        public static final int tv_element_name = 2131296746;
        public static final int tv_element_value = 2131296747;
        public static final int tv_language = 2131296748;
        public static final int tv_title = 2131296749;
        public static final int tv_upgrade = 2131296750;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492892;
        public static final int activity_set_params = 2131492893;
        public static final int activity_splash = 2131492894;
        public static final int activity_usbdevice_upgrade_firmware = 2131492895;
        public static final int alert_edit_dialog = 2131492896;
        public static final int item_layout_element = 2131492913;
        public static final int toast_has_icon = 2131492985;
        public static final int toast_success_icon = 2131492986;
        public static final int toast_warning_icon = 2131492987;
        public static final int toastciew = 2131492988;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int app_logo = 2131623936;
        public static final int ic_launcher = 2131623937;
        public static final int ic_launcher_round = 2131623938;
        public static final int icon_back = 2131623939;
        public static final int icon_conductivity = 2131623940;
        public static final int icon_feili = 2131623941;
        public static final int icon_hum = 2131623942;
        public static final int icon_k = 2131623943;
        public static final int icon_n = 2131623944;
        public static final int icon_p = 2131623945;
        public static final int icon_ph = 2131623946;
        public static final int icon_splash = 2131623947;
        public static final int icon_success = 2131623948;
        public static final int icon_temp = 2131623949;
        public static final int icon_warning = 2131623950;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755036;
        public static final int being_upgraded_wait = 2131755038;
        public static final int call_param = 2131755041;
        public static final int cancel = 2131755042;
        public static final int click_exit_app_again = 2131755048;
        public static final int conductivity_calibration = 2131755049;
        public static final int conductivity_show_unit = 2131755050;
        public static final int connected = 2131755051;
        public static final int connection_down_data_transmission_interrupted = 2131755052;
        public static final int description = 2131755053;
        public static final int disconnected = 2131755054;
        public static final int download_complete_firmware = 2131755055;
        public static final int downloading = 2131755056;
        public static final int export_excel_succeed = 2131755058;
        public static final int extract_code_error = 2131755060;
        public static final int failed_download_firmware_try_again_hint = 2131755063;
        public static final int fertility_calibration_a = 2131755064;
        public static final int fertility_calibration_b = 2131755065;
        public static final int fertility_show_unit = 2131755066;
        public static final int firmware_downloaded_succeed = 2131755067;
        public static final int firmware_downloaded_succeed_file_transfer = 2131755068;
        public static final int firmware_transferred_can_upgraded = 2131755069;
        public static final int firmware_upgrade = 2131755070;
        public static final int firmware_verification_code_specification = 2131755071;
        public static final int hint = 2131755073;
        public static final int hum_calibration = 2131755074;
        public static final int hum_show_unit = 2131755075;
        public static final int k_calibration = 2131755078;
        public static final int k_show_unit = 2131755079;
        public static final int k_storage = 2131755080;
        public static final int language_switch_hint = 2131755081;
        public static final int n_calibration = 2131755163;
        public static final int n_show_unit = 2131755164;
        public static final int n_storage = 2131755165;
        public static final int no_records_were_found_to_be_added_hint = 2131755166;
        public static final int p_calibration = 2131755167;
        public static final int p_show_unit = 2131755168;
        public static final int p_storage = 2131755169;
        public static final int param_set = 2131755170;
        public static final int parameter_call_succeed = 2131755171;
        public static final int parameter_send_succeed = 2131755172;
        public static final int parameter_values = 2131755173;
        public static final int ph_calibration = 2131755179;
        public static final int ph_show_unit = 2131755180;
        public static final int please_reconnect_device_hint = 2131755181;
        public static final int please_wait = 2131755182;
        public static final int record_addition_completed_hint = 2131755183;
        public static final int save_data = 2131755184;
        public static final int send_param = 2131755186;
        public static final int soil_parameter_report = 2131755187;
        public static final int soil_values = 2131755188;
        public static final int storage_authorization_hint = 2131755190;
        public static final int sure = 2131755191;
        public static final int temp_calibration = 2131755192;
        public static final int temp_show_unit = 2131755193;
        public static final int temp_switchover = 2131755194;
        public static final int time = 2131755195;
        public static final int tip_please_complete_the_parameters = 2131755196;
        public static final int transferring_firmware = 2131755197;
        public static final int upgrade = 2131755198;
        public static final int upgrade_verification_code = 2131755199;
        public static final int usb_connect_authorization_hint = 2131755200;
        public static final int verification_fails_download_or_transfer_again = 2131755201;
        public static final int version_hint = 2131755202;
        public static final int view_data = 2131755203;
        public static final int water_to_volume_coefficient = 2131755204;

        private string() {
        }
    }

    public static final class style {
        public static final int alert_dialog = 2131821562;

        private style() {
        }
    }
}
