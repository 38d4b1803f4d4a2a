package com.qihoo360.accounts.ui.base;

public final class R {
    public static final class anim {
        public static final int slide_from_left = 2130771992;
        public static final int slide_from_right = 2130771993;
        public static final int slide_to_left = 2130771994;
        public static final int slide_to_right = 2130771995;
    }
    public static final class id {
        public static final int qihoo_accounts_dialog_cancel = 2131231582;
        public static final int qihoo_accounts_dialog_close = 2131231583;
        public static final int qihoo_accounts_dialog_ok = 2131231584;
    }
    public static final class integer {
        public static final int slide_animation_duration = 2131296265;
    }
    public static final class string {
        public static final int app_name = 2131492943;
        public static final int language = 2131493250;
        public static final int quc_lang = 2131493504;

        public static final int qihoo_accounts_auth_loading = 2131493284;
        public static final int qihoo_accounts_auth_phone = 2131493285;
        public static final int qihoo_accounts_auth_phone_pwd = 2131493286;
        public static final int qihoo_accounts_auth_qq = 2131493287;
        public static final int qihoo_accounts_auth_sina = 2131493288;
        public static final int qihoo_accounts_auth_wechat = 2131493289;
        public static final int qihoo_accounts_auth_360 = 2131493283;
        public static final int qihoo_accounts_default_country_name = 2131493298;
        public static final int qihoo_accounts_dialog_doing_login = 2131493302;
        public static final int qihoo_accounts_dialog_doing_loading = 2131493301;
        public static final int qihoo_accounts_dialog_doing_register = 2131493303;
        public static final int qihoo_accounts_dialog_doing_commit = 2131493300;
        public static final int qihoo_accounts_dialog_doing_send = 2131493304;
        public static final int qihoo_accounts_dialog_doing_send_again = 2131493305;
        public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = 2131493306;
        public static final int qihoo_accounts_dialog_error_bad_data = 2131493308;
        public static final int qihoo_accounts_dialog_error_btn_sms_login = 2131493323;
        public static final int qihoo_accounts_dialog_error_bind_auth_title = 2131493309;
        public static final int qihoo_accounts_dialog_error_active_title = 2131493307;
        public static final int qihoo_accounts_dialog_error_btn_cancel = 2131493310;
        public static final int qihoo_accounts_dialog_error_btn_cancel_active = 2131493311;
        public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = 2131493312;
        public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 2131493313;
        public static final int qihoo_accounts_dialog_error_btn_confirm = 2131493314;
        public static final int qihoo_accounts_dialog_error_btn_confirm_active = 2131493315;
        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_bind = 2131493316;
        public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register = 2131493317;
        public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = 2131493318;
        public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 2131493319;
        public static final int qihoo_accounts_dialog_error_btn_find_pwd = 2131493320;
        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd = 2131493321;
        public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat = 2131493322;
        public static final int qihoo_accounts_dialog_error_connect_timeout = 2131493324;
        public static final int qihoo_accounts_dialog_error_email_reg_title = 2131493326;
        public static final int qihoo_accounts_dialog_error_empty_captcha = 2131493327;
        public static final int qihoo_accounts_dialog_error_content_bind_mobile = 2131493325;
        public static final int qihoo_accounts_dialog_error_give_up = 2131493328;
        public static final int qihoo_accounts_dialog_error_http_error = 2131493329;
        public static final int qihoo_accounts_dialog_error_login_title = 2131493330;
        public static final int qihoo_accounts_dialog_error_message_active = 2131493331;
        public static final int qihoo_accounts_dialog_error_message_default = 2131493332;
        public static final int qihoo_accounts_dialog_error_mobile_reg_title = 2131493333;
        public static final int qihoo_accounts_dialog_error_no_captcha = 2131493334;
        public static final int qihoo_accounts_dialog_error_no_network = 2131493335;
        public static final int qihoo_accounts_dialog_error_out_of_valid_time = 2131493336;
        public static final int qihoo_accounts_dialog_error_rebind_content_1 = 2131493340;
        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_1 = 2131493337;
        public static final int qihoo_accounts_dialog_error_rebind_content_2 = 2131493341;
        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_2 = 2131493338;
        public static final int qihoo_accounts_dialog_error_rebind_content_3 = 2131493342;
        public static final int qihoo_accounts_dialog_error_rebind_confirm_content_3 = 2131493339;
        public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 2131493343;
        public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 2131493346;
        public static final int qihoo_accounts_dialog_error_reg_message_default_last = 2131493344;
        public static final int qihoo_accounts_dialog_error_reg_message_prompt_last = 2131493345;
        public static final int qihoo_accounts_dialog_error_ssl_exception = 2131493348;
        public static final int qihoo_accounts_dialog_error_title_bind_mobile = 2131493349;
        public static final int qihoo_accounts_dialog_error_title_forget_pwd = 2131493350;
        public static final int qihoo_accounts_dialog_error_remind = 2131493347;
        public static final int qihoo_accounts_dialog_error_trans_data = 2131493351;
        public static final int qihoo_accounts_dialog_error_trans_timeout = 2131493352;
        public static final int qihoo_accounts_dialog_loading_bind = 2131493354;
        public static final int qihoo_accounts_dialog_loading_refresh = 2131493356;
        public static final int qihoo_accounts_dialog_loading_unbind = 2131493358;
        public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 2131493353;
        public static final int qihoo_accounts_dialog_loading_switch = 2131493357;
        public static final int qihoo_accounts_dialog_loading_logout = 2131493355;
        public static final int qihoo_accounts_dialog_loading_upload = 2131493359;
        public static final int qihoo_accounts_dialog_opt_succ = 2131493360;
        public static final int qihoo_accounts_findpwd_valid_phone = 2131493366;
        public static final int qihoo_accounts_findpwd_by_mobile_hint = 2131493363;
        public static final int qihoo_accounts_later_modify = 2131493373;
        public static final int qihoo_accounts_login_error_active_email = 2131493382;
        public static final int qihoo_accounts_login_pwd_error_first = 2131493386;
        public static final int qihoo_accounts_login_pwd_error_last = 2131493387;
        public static final int qihoo_accounts_login_error_captcha = 2131493383;
        public static final int qihoo_accounts_login_account_hint = 2131493378;
        public static final int qihoo_accounts_login_password_hint = 2131493385;
        public static final int qihoo_accounts_login_account_360_hint = 2131493376;
        public static final int qihoo_accounts_login_btn_text = 2131493379;
        public static final int qihoo_accounts_login_comp = 2131493381;
        public static final int qihoo_accounts_login_top_title = 2131493389;
        public static final int qihoo_accounts_modify_pwd_btn_text = 2131493390;
        public static final int qihoo_accounts_modify_pwd_by_other = 2131493391;
        public static final int qihoo_accounts_register_btn_text = 2131493413;
        public static final int qihoo_accounts_modify_pwd_title = 2131493392;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 2131493415;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 2131493414;
        public static final int qihoo_accounts_register_error_license = 2131493421;
        public static final int qihoo_accounts_register_phone = 2131493425;
        public static final int qihoo_accounts_register_top_title = 2131493426;
        public static final int qihoo_accounts_register_up_sms_tips_last = 2131493429;
        public static final int qihoo_accounts_register_up_sms_tips_first = 2131493428;
        public static final int qihoo_accounts_select_countrys = 2131493440;
        public static final int qihoo_accounts_select_countrys_top_title = 2131493441;
        public static final int qihoo_accounts_select_country_common = 2131493439;
        public static final int qihoo_accounts_sms_code_input_hint_mobile = 2131493444;
        public static final int qihoo_accounts_sms_code_send = 2131493446;
        public static final int qihoo_accounts_sms_verify_login = 2131493452;
        public static final int qihoo_accounts_sms_verify_login_item = 2131493453;
        public static final int qihoo_accounts_sms_verify_phone_hit = 2131493454;
        public static final int qihoo_accounts_tips_last_login_phone = 2131493460;
        public static final int qihoo_accounts_tips_last_login_Phone_Pwd = 2131493459;
        public static final int qihoo_accounts_tips_last_login_360 = 2131493458;
        public static final int qihoo_accounts_tips_last_login_wechat = 2131493463;
        public static final int qihoo_accounts_tips_last_login_qq = 2131493461;
        public static final int qihoo_accounts_tips_last_login_sina = 2131493462;
        public static final int qihoo_accounts_login_captcha_confirm = 2131493380;
        public static final int qihoo_accounts_sms_login_auto_register_tips = 2131493449;
        public static final int qihoo_accounts_other_login_ways = 2131493399;
        public static final int qihoo_accounts_register_up_sms_tips = 2131493427;
        public static final int qihoo_accounts_scan_confirm_login = 2131493430;
        public static final int qihoo_accounts_webview_loginrecords = 2131493500;
        public static final int qihoo_accounts_findpwd_by_mobile_reset = 2131493364;
        public static final int qihoo_accounts_findpwd_by_other = 2131493365;
        public static final int qihoo_accounts_goto_login = 2131493367;
        public static final int qihoo_accounts_quick_login_360 = 2131493406;
        public static final int qihoo_accounts_quick_login_default_title = 2131493407;
        public static final int qihoo_accounts_quick_login_phone = 2131493408;
        public static final int qihoo_accounts_quick_login_phone_pwd = 2131493409;
        public static final int qihoo_accounts_quick_login_qq = 2131493410;
        public static final int qihoo_accounts_quick_login_sina = 2131493411;
        public static final int qihoo_accounts_quick_login_wechat = 2131493412;
        public static final int qihoo_accounts_register_license = 2131493422;
        public static final int qihoo_accounts_login_sms_code_send = 2131493388;
        public static final int qihoo_accounts_toast_sms_send_success = 2131493471;
        public static final int qihoo_accounts_tips_verify_login_email = 2131493465;
        public static final int qihoo_accounts_tips_verify_sec_email = 2131493466;
        public static final int qihoo_accounts_webview_sectools = 2131493502;
        public static final int qihoo_accounts_multi_bind_web_title = 2131493397;
        public static final int qihoo_accounts_multi_bind_protocol = 2131493394;
        public static final int qihoo_accounts_bind_mobile_btn = 2131493290;
        public static final int qihoo_accounts_bind_phone_sms_code_send = 2131493293;
        public static final int qihoo_accounts_bind_phone_title = 2131493294;
        public static final int qihoo_accounts_login_forget_password = 2131493384;
        public static final int qihoo_accounts_email_code_null = 2131493361;
        public static final int qihoo_accounts_valid_email_error_null = 2131493480;
        public static final int qihoo_accounts_email_input_hint = 2131493362;
        public static final int qihoo_accounts_sec_way_verify_fail = 2131493432;
        public static final int qihoo_accounts_sec_way_verify_title = 2131493433;
        public static final int qihoo_accounts_register_email_commit = 2131493418;
        public static final int qihoo_accounts_multi_bind_continue_btn = 2131493393;
        public static final int qihoo_accounts_login_account_help = 2131493377;
        public static final int qihoo_accounts_plant_auth_cancel = 2131493401;
        public static final int qihoo_accounts_register_email_active_tips = 2131493417;
        public static final int qihoo_accounts_register_email_tips = 2131493420;
        public static final int qihoo_accounts_register_email = 2131493416;
        public static final int qihoo_accounts_scan_login = 2131493431;
        public static final int qihoo_accounts_qrcode_re_scan = 2131493405;
        public static final int qihoo_accounts_phone_password_login_top_title = 2131493400;
        public static final int qihoo_accounts_qrcode_expire = 2131493403;
        public static final int qihoo_accounts_not_login = 2131493398;
        public static final int qihoo_accounts_qrcode_lack_user_info = 2131493404;
        public static final int qihoo_accounts_multi_bind_web_link = 2131493396;
        public static final int qihoo_accounts_sms_captcha_verify_login_item = 2131493442;
        public static final int qihoo_accounts_sms_captcha_verify_login_sub_item = 2131493443;
        public static final int qihoo_accounts_umc_ct_login_license = 2131493473;
        public static final int qihoo_accounts_register_link_first = 2131493424;
        public static final int qihoo_accounts_umc_login_cm_tips = 2131493475;
        public static final int qihoo_accounts_umc_cm_login_license = 2131493472;
        public static final int qihoo_accounts_register_link_end = 2131493423;
        public static final int qihoo_accounts_umc_login_ct_tips = 2131493476;
        public static final int qihoo_accounts_umc_login = 2131493474;
        public static final int qihoo_accounts_toast_bind_fail_1 = 2131493467;
        public static final int qihoo_accounts_toast_bind_fail_2 = 2131493468;
        public static final int qihoo_accounts_toast_captcha_prompt = 2131493470;
        public static final int qihoo_accounts_register_email_input_hint = 2131493419;
        public static final int qihoo_accounts_tips_sec_ways = 2131493464;
        public static final int qihoo_accounts_sec_ways_mobile = 2131493435;
        public static final int qihoo_accounts_sec_ways_login_email = 2131493434;
        public static final int qihoo_accounts_sec_ways_sec_email = 2131493437;
        public static final int qihoo_accounts_sec_ways_title = 2131493438;
        public static final int qihoo_accounts_sec_ways_next = 2131493436;
        public static final int qihoo_accounts_default_sub_title = 2131493299;
        public static final int qihoo_accounts_default_country_code = 2131493297;
        public static final int qihoo_accounts_confirm_info_hint = 2131493296;
        public static final int qihoo_accounts_bind_phone_jump = 2131493292;
        public static final int qihoo_accounts_bind_phone_complete = 2131493291;
        public static final int qihoo_accounts_toast_cannot_unbind = 2131493469;
        public static final int qihoo_accounts_leak_pwd_limit = 2131493375;
        public static final int qihoo_accounts_multi_bind_protocol_toast = 2131493395;
        public static final int qihoo_accounts_chang_pwd = 2131493295;
        public static final int qihoo_accounts_image_captcha_hint = 2131493369;
        public static final int qihoo_accounts_valid_password_error_weak = 2131493490;
        public static final int qihoo_accounts_valid_phone_error_blankspace = 2131493491;
        public static final int qihoo_accounts_leak_pwd = 2131493374;
        public static final int qihoo_accounts_valid_login_error_empty_username = 2131493481;
        public static final int qihoo_accounts_valid_password_error_chinese = 2131493484;
        public static final int qihoo_accounts_valid_password_error_length_short = 2131493487;
        public static final int qihoo_accounts_weak_pwd = 2131493494;
        public static final int qihoo_accounts_valid_password_error_length_long = 2131493486;
        public static final int qihoo_accounts_valid_email_error_blankspace = 2131493477;
        public static final int qihoo_accounts_last_login = 2131493371;
        public static final int qihoo_accounts_wx_not_installed = 2131493503;
        public static final int qihoo_accounts_webview_accountguard = 2131493495;
        public static final int qihoo_accounts_sms_login_license = 2131493450;
        public static final int qihoo_accounts_sms_login_to_account_login = 2131493451;
        public static final int qihoo_accounts_valid_email_error_no_browser = 2131493478;
        public static final int qihoo_accounts_sms_input_login_item = 2131493447;
        public static final int qihoo_accounts_sms_code_null = 2131493445;
        public static final int qihoo_accounts_image_captcha_error = 2131493368;
        public static final int qihoo_accounts_later_login = 2131493372;
        public static final int qihoo_accounts_sms_input_login_sub_item = 2131493448;
        public static final int qihoo_accounts_valid_phone_error_no_number = 2131493492;
        public static final int qihoo_accounts_image_captcha_null = 2131493370;
        public static final int qihoo_accounts_webview_bindmobile = 2131493496;
        public static final int qihoo_accounts_webview_chpwd = 2131493497;
        public static final int qihoo_accounts_webview_dskin = 2131493498;
        public static final int qihoo_accounts_webview_findpwd = 2131493499;
        public static final int qihoo_accounts_webview_seccheck = 2131493501;

        public static final int qihoo_accounts_valid_email_error_no_email = 2131493479;
        public static final int qihoo_accounts_valid_password_error_null = 2131493488;
        public static final int qihoo_accounts_valid_password_error_continuous = 2131493485;
        public static final int qihoo_accounts_plant_bind_cancel = 2131493402;
        public static final int qihoo_accounts_valid_password_error_samechars = 2131493489;
        public static final int qihoo_accounts_valid_phone_error_null = 2131493493;
        public static final int qihoo_accounts_valid_password_error_blank = 2131493482;
        public static final int qihoo_accounts_valid_password_error_blankspace = 2131493483;
    }
    public static final class style {
        public static final int qihoo_accounts_dialog_style = 2131558810;
    }
    public static final class styleable {
        public static final int[] QihooAccountCheckBox = {
                0x0101016f
        };
        public static final int QihooAccountCheckBox_android_drawableLeft = 0;
        public static final int[] QihooAccountImageView = {
                0x01010119
        };
        public static final int QihooAccountImageView_android_src = 0;
        public static final int[] QihooAccountListView = {
                0x01010129
        };
        public static final int QihooAccountListView_android_divider = 0;
        public static final int[] QihooAccountProgressBar = {
                0x0101013b
        };
        public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
        public static final int[] QihooAccountTextView = {
                0x01010098, 0x0101009a, 0x0101014f, 0x01010150
        };
        public static final int QihooAccountTextView_android_textColor = 0;
        public static final int QihooAccountTextView_android_textColorHint = 1;
        public static final int QihooAccountTextView_android_text = 2;
        public static final int QihooAccountTextView_android_hint = 3;
        public static final int[] QihooAccountView = {
                0x010100d4
        };
        public static final int QihooAccountView_android_background = 0;
    }
}
