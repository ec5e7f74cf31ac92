/*
 * Maps each layout name to a fixed integer, one public static final int per name, with no methods
 * or state. Values rise by exactly one from 2130903040 at the first name to 2130903164 at the
 * last, in the same alphabetical order as the names, so the 125 entries fill that range with no
 * gaps or repeats. Each field is a constant variable with a literal initializer, so the Java
 * compiler copies its value into every class that reads it, and a changed value reaches those
 * classes only after they are recompiled.
 */
package net.renrira.secmail;

/**
 * Carries no instance state; callers read each value straight through the class name, and final
 * blocks subclassing.
 */
public final class LayoutResources {
	/**
	 * First and lowest value of the run; every later entry is this value plus its position in the
	 * list, e.g. activity_disclaimer at position 4 is 2130903040 + 4 = 2130903044.
	 */
	public static final int activity_account_setup_help = 2130903040;
	public static final int activity_app_acount = 2130903041;
	/**
	 * A name that is a prefix of another sorts first, so activity_contact_list gets 2130903042 and
	 * activity_contact_list_combined the next value, 2130903043.
	 */
	public static final int activity_contact_list = 2130903042;
	public static final int activity_contact_list_combined = 2130903043;
	public static final int activity_disclaimer = 2130903044;
	public static final int activity_help_improve = 2130903045;
	public static final int activity_lock_setup = 2130903046;
	public static final int activity_mail_verify = 2130903047;
	public static final int activity_mailbox_exchange_setup = 2130903048;
	public static final int activity_mailbox_gesturelock_setup = 2130903049;
	public static final int activity_mailbox_server_setup = 2130903050;
	/**
	 * activity_message_compose is eleven places past the start, so it holds 2130903040 + 11 =
	 * 2130903051.
	 */
	public static final int activity_message_compose = 2130903051;
	public static final int activity_personal_signature_setup = 2130903052;
	public static final int activity_protocol = 2130903053;
	public static final int activity_setup_folders_alarm = 2130903054;
	public static final int attachment_size_warning = 2130903055;
	public static final int change_ibc_password_dialog = 2130903056;
	public static final int compose_attachment_view = 2130903057;
	/**
	 * contact_list_item comes before contact_token because 'l' sorts before 't', giving 2130903058
	 * and then 2130903059.
	 */
	public static final int contact_list_item = 2130903058;
	public static final int contact_token = 2130903059;
	public static final int custom_alert_dialog = 2130903060;
	public static final int custom_confirm_dialog = 2130903061;
	public static final int custom_inputphone_dialog = 2130903062;
	public static final int custom_list_dialog = 2130903063;
	public static final int custom_list_radio_dialog = 2130903064;
	public static final int custom_list_radio_dialog_item = 2130903065;
	public static final int custom_unbound_dialog = 2130903066;
	/**
	 * default_accunt_item is used with the spelling it has; only its position matters for its
	 * value, 2130903040 + 27 = 2130903067.
	 */
	public static final int default_accunt_item = 2130903067;
	public static final int dialog_download_update = 2130903068;
	public static final int dialog_fetch_wosign_certificat = 2130903069;
	public static final int dialog_ibc_reset_password = 2130903070;
	public static final int dialog_login_ibc_server = 2130903071;
	public static final int dialog_password_changed = 2130903072;
	public static final int dialog_start_two_factor = 2130903073;
	public static final int dialog_view_email_address = 2130903074;
	public static final int email_address_list = 2130903075;
	public static final int email_address_list_item = 2130903076;
	/**
	 * file_broswer and the three names that extend it take 2130903077 through 2130903080, with the
	 * bare name first because it is a prefix of the others.
	 */
	public static final int file_broswer = 2130903077;
	public static final int file_broswer_dir_item = 2130903078;
	public static final int file_broswer_file_item = 2130903079;
	public static final int file_broswer_return_item = 2130903080;
	public static final int frament_retry_layout = 2130903081;
	/**
	 * The seven image_broswer_ names occupy 2130903082 through 2130903088 as one block in name
	 * order.
	 */
	public static final int image_broswer_activity = 2130903082;
	public static final int image_broswer_activity_no_oom = 2130903083;
	public static final int image_broswer_dir_name_row = 2130903084;
	public static final int image_broswer_dir_row = 2130903085;
	public static final int image_broswer_image_row = 2130903086;
	public static final int image_broswer_image_row_with_one_imageview = 2130903087;
	public static final int image_broswer_image_row_with_two_imageview = 2130903088;
	public static final int item_list_checkbox = 2130903089;
	public static final int layout_login = 2130903090;
	public static final int layout_main = 2130903091;
	public static final int mail_head_divider = 2130903092;
	public static final int mail_security = 2130903093;
	public static final int mail_security_fastregist = 2130903094;
	public static final int mail_security_main = 2130903095;
	public static final int mail_security_main_header = 2130903096;
	public static final int mail_security_main_item = 2130903097;
	public static final int mail_security_open = 2130903098;
	public static final int mail_security_register_down_sms_captcha = 2130903099;
	public static final int mail_security_setup = 2130903100;
	public static final int mailbox_security_setup = 2130903101;
	public static final int message_list_search_view = 2130903102;
	public static final int network_warning = 2130903103;
	/**
	 * The newui_ names fall between network_warning and nickname_dialog because "net" sorts before
	 * "new" ('t' before 'w') and "ne" sorts before "ni".
	 */
	public static final int newui_activity_conversation_list = 2130903104;
	public static final int newui_conversation_list_item = 2130903105;
	public static final int newui_conversation_list_item_header = 2130903106;
	public static final int newui_drawer_list_item = 2130903107;
	public static final int newui_fragment_conversation_list = 2130903108;
	public static final int nickname_dialog = 2130903109;
	public static final int notify_update_progress = 2130903110;
	public static final int ptr_listview_footer = 2130903111;
	public static final int pull_to_refresh_header_horizontal = 2130903112;
	public static final int pull_to_refresh_header_vertical = 2130903113;
	/**
	 * The eleven qihoo_accounts_ names take the consecutive values 2130903114 through 2130903124.
	 */
	public static final int qihoo_accounts_dialog_do_error = 2130903114;
	public static final int qihoo_accounts_dialog_doing = 2130903115;
	public static final int qihoo_accounts_findpwd_mobile_captcha_view = 2130903116;
	public static final int qihoo_accounts_findpwd_mobile_view = 2130903117;
	public static final int qihoo_accounts_findpwd_save_pwd_view = 2130903118;
	public static final int qihoo_accounts_findpwd_view = 2130903119;
	public static final int qihoo_accounts_qaet_item = 2130903120;
	public static final int qihoo_accounts_qaet_view = 2130903121;
	public static final int qihoo_accounts_top_title = 2130903122;
	public static final int qihoo_accounts_webview_activity = 2130903123;
	public static final int qihoo_accounts_webview_top_title = 2130903124;
	public static final int recipient_dropdown_item = 2130903125;
	/**
	 * The eighteen secmail_ names form the run 2130903126 through 2130903143, each one above the
	 * previous.
	 */
	public static final int secmail_account_setup_account_type = 2130903126;
	public static final int secmail_account_setup_applying_certificate = 2130903127;
	public static final int secmail_account_setup_applying_ibc = 2130903128;
	public static final int secmail_account_setup_buttons = 2130903129;
	public static final int secmail_account_setup_exchange = 2130903130;
	public static final int secmail_account_setup_incoming = 2130903131;
	public static final int secmail_account_setup_login = 2130903132;
	public static final int secmail_account_setup_names = 2130903133;
	public static final int secmail_account_setup_outgoing = 2130903134;
	public static final int secmail_auto_complete_item = 2130903135;
	public static final int secmail_fetch_certificate_dialog = 2130903136;
	public static final int secmail_message_attachment_view = 2130903137;
	public static final int secmail_message_content = 2130903138;
	public static final int secmail_message_header_view = 2130903139;
	public static final int secmail_message_list_by_subject = 2130903140;
	public static final int secmail_message_list_by_subject_footer = 2130903141;
	public static final int secmail_message_list_item = 2130903142;
	public static final int secmail_message_receivertime_view = 2130903143;
	public static final int sender_dropdown_menu = 2130903144;
	public static final int sender_list_item = 2130903145;
	public static final int setting_gesture_item = 2130903146;
	public static final int settings_alarm = 2130903147;
	public static final int settings_default_account = 2130903148;
	public static final int settings_feedback = 2130903149;
	public static final int settings_item = 2130903150;
	public static final int settings_mailbox = 2130903151;
	public static final int settings_main = 2130903152;
	public static final int settings_nickname = 2130903153;
	/**
	 * The bare name start takes 2130903154 because it is a prefix of the entries after it.
	 * start_layout1 to start_layout3 follow in digit order, and start_view_pager comes last
	 * because 'l' sorts before 'v'.
	 */
	public static final int start = 2130903154;
	public static final int start_layout1 = 2130903155;
	public static final int start_layout2 = 2130903156;
	public static final int start_layout3 = 2130903157;
	public static final int start_view_pager = 2130903158;
	public static final int toast = 2130903159;
	public static final int upgrade_databases = 2130903160;
	public static final int view_contact_list = 2130903161;
	public static final int wizard_cancel = 2130903162;
	public static final int xlistview_footer = 2130903163;
	/**
	 * Last and highest entry: 2130903164 = 2130903040 + 124, which gives 125 values in all. The
	 * first value above the run is 2130903165.
	 */
	public static final int xlistview_header = 2130903164;
}
