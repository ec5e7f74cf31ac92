/*
 * Maps each string resource name the mail app uses to its packed int resource ID, so code can pass
 * a name such as StringResources.ok to any Android call that takes a string resource ID. Every
 * constant is a public static final int set from a hex literal, so the Java compiler copies the
 * value into each caller; changing a value here takes effect only in code compiled again
 * afterwards. Every value starts with 0x7f06, so in Android's package, type and entry layout they
 * all sit in one resource type and differ only in the low four hex digits. Because the numbers are
 * written out by hand, a lookup returns the intended text only while the app's compiled resource
 * table gives each name the same number. The class holds no other state and needs no call order.
 */
package net.renrira.secmail;

/**
 * 为所有string.xml中的字符串生成ID静态类
 * 
 */
public final class StringResources 
{
	/**
	 * Declarations are sorted by name in plain character-code order: uppercase letters sort before
	 * '_', and '_' before lowercase. That puts Login and LoginWithServer first, ahead of
	 * _360_account. Their values, 0x7f060002 and 0x7f060003, follow hello at 0x7f060000 and
	 * app_name at 0x7f060001. Numeric order therefore has to be read from the values, not from
	 * where a line sits in the file.
	 */
	public static final int Login = 0x7f060002;
	public static final int LoginWithServer = 0x7f060003;
	/**
	 * A Java identifier cannot begin with a digit, so this name starts with an underscore. Its
	 * value, 0x7f0602d7, falls in the run from 0x7f0602d5 (read_agree) to 0x7f0602d9 (owner_info),
	 * not near the other account names.
	 */
	public static final int _360_account = 0x7f0602d7;
	/**
	 * The four abbrev_ entries take the consecutive values 0x7f060029 to 0x7f06002c in the order
	 * gigabytes, megabytes, kilobytes, bytes. That is the reverse of the alphabetical order used
	 * for the declarations.
	 */
	public static final int abbrev_bytes = 0x7f06002c;
	public static final int abbrev_gigabytes = 0x7f060029;
	public static final int abbrev_kilobytes = 0x7f06002b;
	public static final int abbrev_megabytes = 0x7f06002a;
	/**
	 * The title, 0x7f0601a0, is one below its message, 0x7f0601a1.
	 */
	public static final int account_duplicate_dlg_message_fmt = 0x7f0601a1;
	public static final int account_duplicate_dlg_title = 0x7f0601a0;
	/**
	 * Taken in numeric suffix order, 1, 2, 4 … 2048, 5120, 10240, these names get the consecutive
	 * values 0x7f0600aa to 0x7f0600b7, and _any comes last at 0x7f0600b8. Sorting by name puts
	 * _1024 straight after _1, so a list built in file order would not follow the numeric order.
	 */
	public static final int account_settings_autodownload_message_size_1 = 0x7f0600aa;
	public static final int account_settings_autodownload_message_size_1024 = 0x7f0600b4;
	public static final int account_settings_autodownload_message_size_10240 = 0x7f0600b7;
	public static final int account_settings_autodownload_message_size_128 = 0x7f0600b1;
	public static final int account_settings_autodownload_message_size_16 = 0x7f0600ae;
	public static final int account_settings_autodownload_message_size_2 = 0x7f0600ab;
	public static final int account_settings_autodownload_message_size_2048 = 0x7f0600b5;
	public static final int account_settings_autodownload_message_size_256 = 0x7f0600b2;
	public static final int account_settings_autodownload_message_size_32 = 0x7f0600af;
	public static final int account_settings_autodownload_message_size_4 = 0x7f0600ac;
	public static final int account_settings_autodownload_message_size_512 = 0x7f0600b3;
	public static final int account_settings_autodownload_message_size_5120 = 0x7f0600b6;
	public static final int account_settings_autodownload_message_size_64 = 0x7f0600b0;
	public static final int account_settings_autodownload_message_size_8 = 0x7f0600ad;
	public static final int account_settings_autodownload_message_size_any = 0x7f0600b8;
	/**
	 * This entry, 0x7f0600a9, closes a gap-free run that starts at show_pictures_never
	 * (0x7f0600a1). The run goes through message_format (0x7f0600a4–0x7f0600a6), quote_style
	 * (0x7f0600a7–0x7f0600a8) and this one, and then continues straight into the autodownload
	 * sizes at 0x7f0600aa.
	 */
	public static final int account_settings_crypto_app_none = 0x7f0600a9;
	/**
	 * The account-level folder modes form one gap-free block from 0x7f0600c5 to 0x7f0600d6, in the
	 * order display, sync, push, target. The display and target sets have four options each. The
	 * sync and push sets add a fifth, _none.
	 */
	public static final int account_settings_folder_display_mode_all = 0x7f0600c5;
	public static final int account_settings_folder_display_mode_first_and_second_class = 0x7f0600c7;
	public static final int account_settings_folder_display_mode_first_class = 0x7f0600c6;
	public static final int account_settings_folder_display_mode_not_second_class = 0x7f0600c8;
	/**
	 * Within this set, _all is 0x7f0600ce, first_class is 0x7f0600cf, first_and_second_class is
	 * 0x7f0600d0, not_second_class is 0x7f0600d1 and _none is 0x7f0600d2. So _none is last by
	 * value, although by name it is declared before not_second_class.
	 */
	public static final int account_settings_folder_push_mode_all = 0x7f0600ce;
	public static final int account_settings_folder_push_mode_first_and_second_class = 0x7f0600d0;
	public static final int account_settings_folder_push_mode_first_class = 0x7f0600cf;
	public static final int account_settings_folder_push_mode_none = 0x7f0600d2;
	public static final int account_settings_folder_push_mode_not_second_class = 0x7f0600d1;
	/**
	 * The sync set runs from 0x7f0600c9 to 0x7f0600cd with the same option order as the push set
	 * below it. Each push value is the matching sync value plus 5: for example, sync _none is
	 * 0x7f0600cd and push _none is 0x7f0600d2.
	 */
	public static final int account_settings_folder_sync_mode_all = 0x7f0600c9;
	public static final int account_settings_folder_sync_mode_first_and_second_class = 0x7f0600cb;
	public static final int account_settings_folder_sync_mode_first_class = 0x7f0600ca;
	public static final int account_settings_folder_sync_mode_none = 0x7f0600cd;
	public static final int account_settings_folder_sync_mode_not_second_class = 0x7f0600cc;
	/**
	 * Like the display set, the target set has no _none entry. Its four values, 0x7f0600d3 to
	 * 0x7f0600d6, close the account-level folder-mode block.
	 */
	public static final int account_settings_folder_target_mode_all = 0x7f0600d3;
	public static final int account_settings_folder_target_mode_first_and_second_class = 0x7f0600d5;
	public static final int account_settings_folder_target_mode_first_class = 0x7f0600d4;
	public static final int account_settings_folder_target_mode_not_second_class = 0x7f0600d6;
	/**
	 * There are twelve message_age entries on the consecutive values 0x7f0600b9 to 0x7f0600c4.
	 * _any comes first at 0x7f0600b9, then 0, 1, 2, 7, 14 and 21, then 1_month at 0x7f0600c0
	 * through 1_year at 0x7f0600c4. Alphabetical declaration mixes these up, for example _14 is
	 * declared before _1_month.
	 */
	public static final int account_settings_message_age_0 = 0x7f0600ba;
	public static final int account_settings_message_age_1 = 0x7f0600bb;
	public static final int account_settings_message_age_14 = 0x7f0600be;
	public static final int account_settings_message_age_1_month = 0x7f0600c0;
	public static final int account_settings_message_age_1_year = 0x7f0600c4;
	public static final int account_settings_message_age_2 = 0x7f0600bc;
	public static final int account_settings_message_age_21 = 0x7f0600bf;
	public static final int account_settings_message_age_2_months = 0x7f0600c1;
	public static final int account_settings_message_age_3_months = 0x7f0600c2;
	public static final int account_settings_message_age_6_months = 0x7f0600c3;
	public static final int account_settings_message_age_7 = 0x7f0600bd;
	public static final int account_settings_message_age_any = 0x7f0600b9;
	/**
	 * By value the order is text (0x7f0600a4), html (0x7f0600a5), auto (0x7f0600a6), which is the
	 * reverse of the declaration order here.
	 */
	public static final int account_settings_message_format_auto = 0x7f0600a6;
	public static final int account_settings_message_format_html = 0x7f0600a5;
	public static final int account_settings_message_format_text = 0x7f0600a4;
	/**
	 * prefix takes 0x7f0600a7 and header takes 0x7f0600a8, one above and inverted from how they
	 * are declared.
	 */
	public static final int account_settings_quote_style_header = 0x7f0600a8;
	public static final int account_settings_quote_style_prefix = 0x7f0600a7;
	/**
	 * These result-count names use the same 10 to 1000 suffixes as account_setup_push_limit_ and
	 * account_setup_options_mail_display_count_, but they are separate entries (0x7f0602f8 to
	 * 0x7f0602ff). Editing one list's text leaves the others unchanged. Here _all comes first by
	 * value, while mail_display_count_all comes last, at 0x7f060099.
	 */
	public static final int account_settings_remote_search_num_results_entries_10 = 0x7f0602f9;
	public static final int account_settings_remote_search_num_results_entries_100 = 0x7f0602fc;
	public static final int account_settings_remote_search_num_results_entries_1000 = 0x7f0602ff;
	public static final int account_settings_remote_search_num_results_entries_25 = 0x7f0602fa;
	public static final int account_settings_remote_search_num_results_entries_250 = 0x7f0602fd;
	public static final int account_settings_remote_search_num_results_entries_50 = 0x7f0602fb;
	public static final int account_settings_remote_search_num_results_entries_500 = 0x7f0602fe;
	public static final int account_settings_remote_search_num_results_entries_all = 0x7f0602f8;
	/**
	 * By value the order is all (0x7f06010b), displayable (0x7f06010c), none (0x7f06010d), right
	 * after the integrated_inbox pair.
	 */
	public static final int account_settings_searchable_all = 0x7f06010b;
	public static final int account_settings_searchable_displayable = 0x7f06010c;
	public static final int account_settings_searchable_none = 0x7f06010d;
	/**
	 * By value the order is never (0x7f0600a1), only_from_contacts (0x7f0600a2), always
	 * (0x7f0600a3), while the names are declared always, never, only_from_contacts.
	 */
	public static final int account_settings_show_pictures_always = 0x7f0600a3;
	public static final int account_settings_show_pictures_never = 0x7f0600a1;
	public static final int account_settings_show_pictures_only_from_contacts = 0x7f0600a2;
	/**
	 * Pattern numbers 1 to 5 take 0x7f0600e3 to 0x7f0600e7. _default sits one below them, at
	 * 0x7f0600e2.
	 */
	public static final int account_settings_vibrate_pattern_1 = 0x7f0600e3;
	public static final int account_settings_vibrate_pattern_2 = 0x7f0600e4;
	public static final int account_settings_vibrate_pattern_3 = 0x7f0600e5;
	public static final int account_settings_vibrate_pattern_4 = 0x7f0600e6;
	public static final int account_settings_vibrate_pattern_5 = 0x7f0600e7;
	public static final int account_settings_vibrate_pattern_default = 0x7f0600e2;
	/**
	 * Related names do not always get neighbouring IDs. The base entry is 0x7f060067, but _tint is
	 * 0x7f060261 and _end is 0x7f060262. No offset from one name can be used to reach another.
	 */
	public static final int account_setup_account_type_instructions = 0x7f060067;
	public static final int account_setup_account_type_instructions_end = 0x7f060262;
	public static final int account_setup_account_type_instructions_tint = 0x7f060261;
	/**
	 * The applying_certificate_start entry (0x7f0601d1) comes just before the applied title
	 * (0x7f0601d2) and message (0x7f0601d3). The certificate form labels follow from 0x7f0601d4
	 * on.
	 */
	public static final int account_setup_applied_certificate_message = 0x7f0601d3;
	public static final int account_setup_applied_certificate_title = 0x7f0601d2;
	public static final int account_setup_applying_certificate_start = 0x7f0601d1;
	public static final int account_setup_bad_uri = 0x7f06007b;
	/**
	 * This entry, 0x7f060061, begins a run with the four check_settings progress entries: incoming
	 * 0x7f060062, outgoing 0x7f060063, authenticate 0x7f060064, fetch 0x7f060065. The
	 * check_settings failure entries are far away, at 0x7f0602bb to 0x7f0602be.
	 */
	public static final int account_setup_basics_manual_setup_action = 0x7f060061;
	public static final int account_setup_check_settings_authenticate = 0x7f060064;
	public static final int account_setup_check_settings_check_incoming_msg = 0x7f060062;
	public static final int account_setup_check_settings_check_outgoing_msg = 0x7f060063;
	public static final int account_setup_check_settings_fetch = 0x7f060065;
	/**
	 * Each failure title is followed by its _msg: incoming 0x7f0602bb/0x7f0602bc, then outgoing
	 * 0x7f0602bd/0x7f0602be.
	 */
	public static final int account_setup_check_settings_incoming_fail = 0x7f0602bb;
	public static final int account_setup_check_settings_incoming_fail_msg = 0x7f0602bc;
	public static final int account_setup_check_settings_outgoing_fail = 0x7f0602bd;
	public static final int account_setup_check_settings_outgoing_fail_msg = 0x7f0602be;
	/**
	 * By value the order is immediately (0x7f060074), on_poll (0x7f060075), manual (0x7f060076).
	 * The declarations sort manual ahead of on_poll.
	 */
	public static final int account_setup_expunge_policy_immediately = 0x7f060074;
	public static final int account_setup_expunge_policy_manual = 0x7f060076;
	public static final int account_setup_expunge_policy_on_poll = 0x7f060075;
	/**
	 * The failed-setup dialog entries are spread over four places: 0x7f06009b–0x7f0600a0 (title
	 * and message formats), 0x7f0600f3–0x7f0600f5 (invalid-certificate title, accept, reject),
	 * 0x7f06025b–0x7f06025d (auth, server and network titles), and this autologin entry at
	 * 0x7f060267.
	 */
	public static final int account_setup_failed_autologin = 0x7f060267;
	public static final int account_setup_failed_dlg_auth_message_fmt = 0x7f06009c;
	public static final int account_setup_failed_dlg_auth_title = 0x7f06025b;
	public static final int account_setup_failed_dlg_certificate_message_fmt = 0x7f06009d;
	public static final int account_setup_failed_dlg_invalid_certificate_accept = 0x7f0600f4;
	public static final int account_setup_failed_dlg_invalid_certificate_reject = 0x7f0600f5;
	public static final int account_setup_failed_dlg_invalid_certificate_title = 0x7f0600f3;
	public static final int account_setup_failed_dlg_server_message_fmt_short = 0x7f06009e;
	public static final int account_setup_failed_dlg_server_message_fmt_short_manual = 0x7f06009f;
	public static final int account_setup_failed_dlg_server_network_error_short = 0x7f0600a0;
	public static final int account_setup_failed_dlg_server_network_error_title = 0x7f06025d;
	public static final int account_setup_failed_dlg_server_title = 0x7f06025c;
	public static final int account_setup_failed_dlg_title = 0x7f06009b;
	/**
	 * The incoming-server labels for accepting certificates and the delete policy take 0x7f06006c
	 * to 0x7f060070. The delete-policy options follow their label in the order never, delete,
	 * markread.
	 */
	public static final int account_setup_incoming_accept_cert = 0x7f06006c;
	public static final int account_setup_incoming_delete_policy_delete_label = 0x7f06006f;
	public static final int account_setup_incoming_delete_policy_label = 0x7f06006d;
	public static final int account_setup_incoming_delete_policy_markread_label = 0x7f060070;
	public static final int account_setup_incoming_delete_policy_never_label = 0x7f06006e;
	/**
	 * The hint (0x7f06019f) sits next to the generic incoming_server_label (0x7f06019e). The
	 * path-prefix label itself is 0x7f060077, next to the outgoing SMTP label. The POP and IMAP
	 * server labels are 0x7f060068 and 0x7f060069.
	 */
	public static final int account_setup_incoming_imap_path_prefix_hint = 0x7f06019f;
	public static final int account_setup_incoming_imap_path_prefix_label = 0x7f060077;
	public static final int account_setup_incoming_imap_server_label = 0x7f060069;
	public static final int account_setup_incoming_pop_server_label = 0x7f060068;
	public static final int account_setup_incoming_port_label = 0x7f06006a;
	public static final int account_setup_incoming_security_label = 0x7f06006b;
	public static final int account_setup_incoming_server_label = 0x7f06019e;
	public static final int account_setup_names_user_name_label = 0x7f060066;
	/**
	 * The three account_setup_options_account_type_ entries run 0x7f06019b (pop3), 0x7f06019c
	 * (imap), 0x7f06019d. Declared alphabetically they appear reversed.
	 */
	public static final int account_setup_options_account_type_exchange = 0x7f06019d;
	public static final int account_setup_options_account_type_imap = 0x7f06019c;
	public static final int account_setup_options_account_type_pop3 = 0x7f06019b;
	/**
	 * Twelve check-frequency entries sit on the consecutive values 0x7f06007d to 0x7f060088:
	 * _never first, then 1min, 5min, 10min, 15min, 30min, 1hour, 2hour, 3hour, 6hour, 12hour,
	 * 24hour. Declared by name they interleave, for example 10min, 12hour, 15min.
	 */
	public static final int account_setup_options_mail_check_frequency_10min = 0x7f060080;
	public static final int account_setup_options_mail_check_frequency_12hour = 0x7f060087;
	public static final int account_setup_options_mail_check_frequency_15min = 0x7f060081;
	public static final int account_setup_options_mail_check_frequency_1hour = 0x7f060083;
	public static final int account_setup_options_mail_check_frequency_1min = 0x7f06007e;
	public static final int account_setup_options_mail_check_frequency_24hour = 0x7f060088;
	public static final int account_setup_options_mail_check_frequency_2hour = 0x7f060084;
	public static final int account_setup_options_mail_check_frequency_30min = 0x7f060082;
	public static final int account_setup_options_mail_check_frequency_3hour = 0x7f060085;
	public static final int account_setup_options_mail_check_frequency_5min = 0x7f06007f;
	public static final int account_setup_options_mail_check_frequency_6hour = 0x7f060086;
	public static final int account_setup_options_mail_check_frequency_never = 0x7f06007d;
	/**
	 * Display counts 10 to 1000 take 0x7f060092 to 0x7f060098, and _all is last at 0x7f060099.
	 * Sorting by name places _100 and _1000 before _25.
	 */
	public static final int account_setup_options_mail_display_count_10 = 0x7f060092;
	public static final int account_setup_options_mail_display_count_100 = 0x7f060095;
	public static final int account_setup_options_mail_display_count_1000 = 0x7f060098;
	public static final int account_setup_options_mail_display_count_25 = 0x7f060093;
	public static final int account_setup_options_mail_display_count_250 = 0x7f060096;
	public static final int account_setup_options_mail_display_count_50 = 0x7f060094;
	public static final int account_setup_options_mail_display_count_500 = 0x7f060097;
	public static final int account_setup_options_mail_display_count_all = 0x7f060099;
	/**
	 * The outgoing labels are smtp server (0x7f060078), port (0x7f060079) and require_login
	 * (0x7f06007a). bad_uri (0x7f06007b) and server_success (0x7f06007c) follow right after them.
	 */
	public static final int account_setup_outgoing_port_label = 0x7f060079;
	public static final int account_setup_outgoing_require_login_label = 0x7f06007a;
	public static final int account_setup_outgoing_smtp_server_label = 0x7f060078;
	/**
	 * Push limits 10 to 1000 take 0x7f0600fe to 0x7f060104. Unlike the display-count and
	 * remote-search lists, there is no _all entry.
	 */
	public static final int account_setup_push_limit_10 = 0x7f0600fe;
	public static final int account_setup_push_limit_100 = 0x7f060101;
	public static final int account_setup_push_limit_1000 = 0x7f060104;
	public static final int account_setup_push_limit_25 = 0x7f0600ff;
	public static final int account_setup_push_limit_250 = 0x7f060102;
	public static final int account_setup_push_limit_50 = 0x7f060100;
	public static final int account_setup_push_limit_500 = 0x7f060103;
	public static final int account_setup_server_success = 0x7f06007c;
	/**
	 * The action_ entries are split across two places. compose through remove_star are 0x7f0601c2
	 * to 0x7f0601c8 and moveto_folder is 0x7f0601ca, with feed_back_descrip taking 0x7f0601c9
	 * between them. settings, cancel and done are 0x7f0602e3 to 0x7f0602e5.
	 */
	public static final int action_add_star = 0x7f0601c7;
	/**
	 * action_cancel (0x7f0602e4), cancel (0x7f0602bf), cancel_action (0x7f06001a) and
	 * cancle_action (0x7f060199) are four separate entries. Replacing one with another can show
	 * different text.
	 */
	public static final int action_cancel = 0x7f0602e4;
	public static final int action_compose = 0x7f0601c2;
	public static final int action_delete = 0x7f0601c4;
	public static final int action_done = 0x7f0602e5;
	public static final int action_mark_read = 0x7f0601c5;
	public static final int action_mark_unread = 0x7f0601c6;
	public static final int action_moveto_folder = 0x7f0601ca;
	public static final int action_remove_star = 0x7f0601c8;
	public static final int action_search = 0x7f0601c3;
	public static final int action_settings = 0x7f0602e3;
	public static final int add_account_hint = 0x7f06024d;
	/**
	 * add_star (0x7f0602e8) is a separate entry from action_add_star (0x7f0601c7). The two are not
	 * interchangeable.
	 */
	public static final int add_star = 0x7f0602e8;
	public static final int agree_to_apply_certificate = 0x7f0601d0;
	/**
	 * The app_ names sit in very different places: app_name is 0x7f060001, the two URLs are
	 * 0x7f060009 and 0x7f06000a, the license is 0x7f06000c, app_size is 0x7f06026e and
	 * app_lock_name is 0x7f0602ec.
	 */
	public static final int app_htmlcleaner_license = 0x7f06000c;
	public static final int app_lock_name = 0x7f0602ec;
	public static final int app_name = 0x7f060001;
	public static final int app_revision_url = 0x7f060009;
	public static final int app_size = 0x7f06026e;
	public static final int app_webpage_url = 0x7f06000a;
	/**
	 * The certificate form and decrypt prompts form one run from 0x7f0601d4 to 0x7f0601dc:
	 * password, re_password, set_certificate_password, fetching_certificate, its ok message,
	 * download_att_to_decrypt, apply_certificate_to_decrypt, download_att_to_check_signed and
	 * view_the_encrypted_email_content.
	 */
	public static final int apply_certificate_password = 0x7f0601d4;
	public static final int apply_certificate_re_password = 0x7f0601d5;
	public static final int apply_certificate_to_decrypt = 0x7f0601da;
	/**
	 * The title is 0x7f060125 and the description is 0x7f060126. They come right after
	 * error_unable_to_connect (0x7f060124).
	 */
	public static final int attachment_save_desc = 0x7f060126;
	public static final int attachment_save_title = 0x7f060125;
	/**
	 * This is one of the highest values here, 0x7f060319. It comes just after the
	 * pull_to_refresh_from_bottom labels (0x7f060316–0x7f060318).
	 */
	public static final int background_decrypting_not_stoped = 0x7f060319;
	/**
	 * By value the order is never (0x7f0600fa), always (0x7f0600fb), enabled (0x7f0600fc),
	 * auto_sync (0x7f0600fd). This block ends just before push_limit_10 at 0x7f0600fe.
	 */
	public static final int background_ops_always = 0x7f0600fb;
	public static final int background_ops_auto_sync = 0x7f0600fd;
	public static final int background_ops_enabled = 0x7f0600fc;
	public static final int background_ops_never = 0x7f0600fa;
	/**
	 * The phone-binding and code-sending entries run consecutively: phone 0x7f0602a3,
	 * verification_code 0x7f0602a4, bind_phone 0x7f0602a5, its info 0x7f0602a6, ibc_bind_phone
	 * 0x7f0602a7, send_code 0x7f0602a8, success 0x7f0602a9, fail 0x7f0602aa.
	 */
	public static final int bind_phone = 0x7f0602a5;
	public static final int bind_phone_info = 0x7f0602a6;
	/**
	 * This run, 0x7f0602db to 0x7f0602e2, groups bounded, turn_security_off, deleteBy_mail_360_cn,
	 * password_360account, unbound, please_unbound_360_first, input_local_phonenumber and
	 * unbound_msg.
	 */
	public static final int bounded = 0x7f0602db;
	public static final int btn_protocol = 0x7f0602b9;
	public static final int btn_protocol_user = 0x7f0602ba;
	public static final int cancel = 0x7f0602bf;
	public static final int cancel_action = 0x7f06001a;
	public static final int cancel_download_email = 0x7f060298;
	public static final int cancel_update = 0x7f060272;
	public static final int cancle_action = 0x7f060199;
	public static final int cerificate_apply_intro = 0x7f0601cf;
	/**
	 * The password-change entries take 0x7f06022d to 0x7f060230: ibc_change_password, old, new,
	 * repeat. This success entry follows at 0x7f060231.
	 */
	public static final int change_ibc_passwd_success = 0x7f060231;
	/**
	 * From 0x7f0601a8 to 0x7f0601c1 there is a gap-free run of message-list and message-action
	 * strings. It covers choose_actions, previews, sending status, deletion prompts, download
	 * errors, email_decrypt_failed and the conversation_list_ labels.
	 */
	public static final int choose_actions = 0x7f0601a8;
	public static final int choose_target_folder = 0x7f0601b6;
	/**
	 * The update flow takes 0x7f06026d to 0x7f060279: new_features, app_size, updating,
	 * click_to_update, re_update, cancel_update, update_not_now, update_background, this entry at
	 * 0x7f060275, update_download_finish, new_version, important_hint, update_progress_hint.
	 */
	public static final int click_to_continue_update = 0x7f060275;
	public static final int click_to_update = 0x7f060270;
	public static final int code_need = 0x7f0602ae;
	/**
	 * compose_subject_reply is 0x7f0601ac, far from the compose_title_ group. That group runs from
	 * compose (0x7f060013) through encrypt, reply and reply_all to forward (0x7f060017).
	 */
	public static final int compose_subject_reply = 0x7f0601ac;
	public static final int compose_title_compose = 0x7f060013;
	public static final int compose_title_compose_encrypt = 0x7f060014;
	public static final int compose_title_forward = 0x7f060017;
	public static final int compose_title_reply = 0x7f060015;
	public static final int compose_title_reply_all = 0x7f060016;
	/**
	 * confirm (0x7f0602c0) is a separate entry from confirm_yes (0x7f0601fd), confirm_no
	 * (0x7f0601fe), ok (0x7f060007) and okay_action (0x7f060019).
	 */
	public static final int confirm = 0x7f0602c0;
	public static final int confirm_discard_draft_message = 0x7f06011f;
	public static final int confirm_no = 0x7f0601fe;
	public static final int confirm_yes = 0x7f0601fd;
	/**
	 * The SSL prompts run from may_need_ssl (0x7f06031f) to continue_with_ssl (0x7f060320) and
	 * continue_without_ssl (0x7f060321).
	 */
	public static final int continue_with_ssl = 0x7f060320;
	public static final int continue_without_ssl = 0x7f060321;
	/**
	 * The list labels run 0x7f0601bd to 0x7f0601c1 in the order folder, combined_view,
	 * add_account, starred, unread. The trash, subscribe and advertise folder entries come later,
	 * at 0x7f0601cb to 0x7f0601cd.
	 */
	public static final int conversation_list_add_account_label = 0x7f0601bf;
	public static final int conversation_list_combined_view_label = 0x7f0601be;
	public static final int conversation_list_folder_advertise = 0x7f0601cd;
	public static final int conversation_list_folder_label = 0x7f0601bd;
	public static final int conversation_list_folder_subscribe = 0x7f0601cc;
	public static final int conversation_list_folder_trash = 0x7f0601cb;
	public static final int conversation_list_starred_label = 0x7f0601c0;
	public static final int conversation_list_unread_label = 0x7f0601c1;
	public static final int date = 0x7f06000e;
	public static final int decrypting_encrypted_email = 0x7f060297;
	public static final int default_identity_description = 0x7f0600e8;
	public static final int default_signature = 0x7f06000f;
	/**
	 * Because 'B' sorts before '_', this name is declared before delete_current_email even though
	 * its value, 0x7f0602dd, is above delete_current_email's 0x7f0602e7 minus ten.
	 */
	public static final int deleteBy_mail_360_cn = 0x7f0602dd;
	public static final int delete_current_email = 0x7f0602e7;
	/**
	 * delete_current_message (0x7f0601b0) and delete_current_email (0x7f0602e7) are separate
	 * entries. The toggle front and tail pair follows at 0x7f0601b1 and 0x7f0601b2.
	 */
	public static final int delete_current_message = 0x7f0601b0;
	public static final int delete_message_success = 0x7f0601b5;
	public static final int delete_messages_in_bulk_success = 0x7f0601b4;
	public static final int delete_messages_positive = 0x7f0601b3;
	public static final int delete_toggle_message_front = 0x7f0601b1;
	public static final int delete_toggle_message_tail = 0x7f0601b2;
	public static final int device_info = 0x7f0602d8;
	/**
	 * The title is 0x7f060121, confirm is 0x7f060122 and cancel is 0x7f060123, so the button
	 * entries come after the title they belong to.
	 */
	public static final int dialog_confirm_delete_cancel_button = 0x7f060123;
	public static final int dialog_confirm_delete_confirm_button = 0x7f060122;
	public static final int dialog_confirm_delete_title = 0x7f060121;
	public static final int discard_action = 0x7f06001f;
	/**
	 * The two disclaimer_content_ entries are adjacent, 0x7f060310 and 0x7f060311. They sit just
	 * after upgrade_database_format (0x7f06030f).
	 */
	public static final int disclaimer_content_ibc = 0x7f060310;
	public static final int disclaimer_content_wosign = 0x7f060311;
	public static final int download_all_pop3_email = 0x7f060260;
	public static final int download_att_to_check_signed = 0x7f0601db;
	public static final int download_att_to_decrypt = 0x7f0601d9;
	public static final int downloading_all_pop_email = 0x7f060299;
	public static final int downloading_encrypted_email = 0x7f060296;
	/**
	 * eas_time_limit_label is 0x7f06027d. The filter_ entries follow it directly, from 0x7f06027e
	 * to 0x7f060285.
	 */
	public static final int eas_time_limit_label = 0x7f06027d;
	/**
	 * The address entries near the top of the range run view_email_address 0x7f06031b,
	 * send_to_address 0x7f06031c, email_name 0x7f06031d, this one 0x7f06031e. The validation
	 * errors for an empty or invalid address are much lower, at 0x7f06029b and 0x7f06029c.
	 */
	public static final int email_address = 0x7f06031e;
	public static final int email_address_empty_error = 0x7f06029b;
	public static final int email_address_validate_error = 0x7f06029c;
	public static final int email_decrypt_failed = 0x7f0601bc;
	public static final int email_name = 0x7f06031d;
	public static final int email_password_required = 0x7f06029d;
	public static final int enter_360_account = 0x7f0602c9;
	public static final int enter_360_account_fastregist = 0x7f0602ca;
	public static final int enter_360_phone = 0x7f0602c8;
	public static final int enter_checkcode = 0x7f0602cb;
	public static final int enter_password = 0x7f0602cc;
	public static final int enter_password_fastregist = 0x7f0602cd;
	/**
	 * The error_ names fall into four places: activity_not_found and apg at 0x7f06011b–0x7f06011c,
	 * unable_to_connect at 0x7f060124, unsettled at 0x7f0601a2, and username, password, host at
	 * 0x7f06027a–0x7f06027c.
	 */
	public static final int error_activity_not_found = 0x7f06011b;
	public static final int error_apg_version_not_supported = 0x7f06011c;
	public static final int error_host = 0x7f06027c;
	public static final int error_password = 0x7f06027b;
	public static final int error_unable_to_connect = 0x7f060124;
	public static final int error_unsettled = 0x7f0601a2;
	public static final int error_username = 0x7f06027a;
	/**
	 * This entry is 0x7f060245, in the setup run that starts with server_type_setup (0x7f060242),
	 * server_in_setup and server_out_setup. That run continues through setup_account_certificate,
	 * mail_details and setup_add_account.
	 */
	public static final int exchange_server_setup = 0x7f060245;
	/**
	 * The name with the trailing 1 is a separate entry, 0x7f060264, one above 0x7f060263. A lookup
	 * with either name can return different text.
	 */
	public static final int externalStorageNotAvailable = 0x7f060263;
	public static final int externalStorageNotAvailable1 = 0x7f060264;
	public static final int fast_regist = 0x7f0602d1;
	/**
	 * feed_back_descrip (0x7f0601c9) and feed_back_descripion (0x7f06020e) are two distinct
	 * entries, not aliases.
	 */
	public static final int feed_back_descrip = 0x7f0601c9;
	public static final int feed_back_descripion = 0x7f06020e;
	/**
	 * The attachment-fetch dialog takes 0x7f06030c (send title), 0x7f06030d (save title) and
	 * 0x7f06030e (message). It comes right after loading_attachment at 0x7f06030b.
	 */
	public static final int fetching_attachment_dialog_message = 0x7f06030e;
	public static final int fetching_attachment_dialog_title_save = 0x7f06030d;
	public static final int fetching_attachment_dialog_title_send = 0x7f06030c;
	public static final int fetching_certificate = 0x7f0601d7;
	public static final int fetching_certificate_ok_message = 0x7f0601d8;
	/**
	 * The file download and view messages run 0x7f0601b7 (unacceptable), 0x7f0601b8 (out_of_size),
	 * 0x7f0601b9 (view unacceptable), 0x7f0601ba (stoped), 0x7f0601bb (failed).
	 */
	public static final int file_download_failed = 0x7f0601bb;
	public static final int file_download_out_of_size = 0x7f0601b8;
	public static final int file_download_stoped = 0x7f0601ba;
	public static final int file_download_unacceptable = 0x7f0601b7;
	public static final int file_view_unacceptable = 0x7f0601b9;
	/**
	 * Filters in increasing span take the consecutive values 0x7f06027e (1_day) through 0x7f060284
	 * (6_months), and filter_all is 0x7f060285. Sorting by name puts 1_month before 1_week.
	 */
	public static final int filter_1_day = 0x7f06027e;
	public static final int filter_1_month = 0x7f060282;
	public static final int filter_1_week = 0x7f060280;
	public static final int filter_2_weeks = 0x7f060281;
	public static final int filter_3_days = 0x7f06027f;
	public static final int filter_3_months = 0x7f060283;
	public static final int filter_6_months = 0x7f060284;
	public static final int filter_all = 0x7f060285;
	/**
	 * finish_action is 0x7f060198. It sits after next (0x7f060197) and before cancle_action
	 * (0x7f060199), in the setup run that starts at title_activity_acount_setup (0x7f06018e).
	 */
	public static final int finish_action = 0x7f060198;
	/**
	 * The folder-level display set has three entries, normal 0x7f0600d7, first_class 0x7f0600d8
	 * and second_class 0x7f0600d9, with no _inherited. The sync and push sets below add _inherited
	 * as a fourth.
	 */
	public static final int folder_settings_folder_display_mode_first_class = 0x7f0600d8;
	public static final int folder_settings_folder_display_mode_normal = 0x7f0600d7;
	public static final int folder_settings_folder_display_mode_second_class = 0x7f0600d9;
	/**
	 * For the folder-level push set, normal, first_class, second_class and inherited are
	 * 0x7f0600de to 0x7f0600e1. Each is the matching sync value plus 4.
	 */
	public static final int folder_settings_folder_push_mode_first_class = 0x7f0600df;
	public static final int folder_settings_folder_push_mode_inherited = 0x7f0600e1;
	public static final int folder_settings_folder_push_mode_normal = 0x7f0600de;
	public static final int folder_settings_folder_push_mode_second_class = 0x7f0600e0;
	/**
	 * For the folder-level sync set, normal, first_class, second_class and inherited are
	 * 0x7f0600da to 0x7f0600dd. The block sits between the display set and the push set.
	 */
	public static final int folder_settings_folder_sync_mode_first_class = 0x7f0600db;
	public static final int folder_settings_folder_sync_mode_inherited = 0x7f0600dd;
	public static final int folder_settings_folder_sync_mode_normal = 0x7f0600da;
	public static final int folder_settings_folder_sync_mode_second_class = 0x7f0600dc;
	/**
	 * _default is 0x7f06010e. The sizes then rise in value as they grow: tiniest 0x7f06010f, tiny,
	 * smaller, small, medium, large, up to larger at 0x7f060115.
	 */
	public static final int font_size_default = 0x7f06010e;
	public static final int font_size_large = 0x7f060114;
	public static final int font_size_larger = 0x7f060115;
	public static final int font_size_medium = 0x7f060113;
	public static final int font_size_small = 0x7f060112;
	public static final int font_size_smaller = 0x7f060111;
	public static final int font_size_tiniest = 0x7f06010f;
	public static final int font_size_tiny = 0x7f060110;
	/**
	 * The webview sizes are a separate set of five, smaller 0x7f060116 through larger 0x7f06011a.
	 * There is no webview tiniest, tiny or medium entry.
	 */
	public static final int font_size_webview_large = 0x7f060119;
	public static final int font_size_webview_larger = 0x7f06011a;
	public static final int font_size_webview_normal = 0x7f060118;
	public static final int font_size_webview_small = 0x7f060117;
	public static final int font_size_webview_smaller = 0x7f060116;
	/**
	 * forgetPassword (0x7f060008), forgot_pwd (0x7f0602d2) and lock_pattern_forgot_password
	 * (0x7f0601df) are three unrelated entries.
	 */
	public static final int forgetPassword = 0x7f060008;
	/**
	 * The variant with the _exchange suffix is the next value, 0x7f0602a2. The register_retry pair
	 * just below it is ordered the other way round by value: _exchange is 0x7f06029f and the plain
	 * name is 0x7f0602a0.
	 */
	public static final int forget_passowrd_retry_info = 0x7f0602a1;
	public static final int forget_passowrd_retry_info_exchange = 0x7f0602a2;
	public static final int forget_password_process_info = 0x7f0602b1;
	public static final int forgot_pwd = 0x7f0602d2;
	public static final int forward_action = 0x7f06001d;
	/**
	 * no_subject (0x7f060026) is one below no_sender (0x7f060027). In the declarations they appear
	 * in the opposite order.
	 */
	public static final int general_no_sender = 0x7f060027;
	public static final int general_no_subject = 0x7f060026;
	public static final int get_check_code = 0x7f0602e6;
	/**
	 * Each of the two notification sets runs never, then the middle option, then always:
	 * hide_subject takes 0x7f060300–0x7f060302 and quick_delete takes 0x7f060303–0x7f060305.
	 */
	public static final int global_settings_notification_hide_subject_always = 0x7f060302;
	public static final int global_settings_notification_hide_subject_never = 0x7f060300;
	public static final int global_settings_notification_hide_subject_when_locked = 0x7f060301;
	public static final int global_settings_notification_quick_delete_always = 0x7f060305;
	public static final int global_settings_notification_quick_delete_never = 0x7f060303;
	public static final int global_settings_notification_quick_delete_when_single_msg = 0x7f060304;
	/**
	 * The splitview set does not follow that pattern. always is 0x7f060306, never is 0x7f060307
	 * and when_in_landscape is 0x7f060308.
	 */
	public static final int global_settings_splitview_always = 0x7f060306;
	public static final int global_settings_splitview_never = 0x7f060307;
	public static final int global_settings_splitview_when_in_landscape = 0x7f060308;
	public static final int goback = 0x7f0602c6;
	public static final int has_been_selected = 0x7f0602c3;
	/**
	 * has_been_selected (0x7f0602c3), item (0x7f0602c4) and this zero-item entry (0x7f0602c5) are
	 * three separate strings next to each other.
	 */
	public static final int has_been_selected_zero_item = 0x7f0602c5;
	/**
	 * hello holds 0x7f060000, the lowest entry index here.
	 */
	public static final int hello = 0x7f060000;
	/**
	 * By value the three base help entries come first (0x7f06017b to 0x7f06017d, name/password,
	 * network, server). Their numbered parts follow in that same order up to 0x7f060184. The
	 * declared order sorts email_server to the top.
	 */
	public static final int help_email_server_error = 0x7f06017d;
	public static final int help_email_server_error_1 = 0x7f060182;
	public static final int help_email_server_error_2 = 0x7f060183;
	public static final int help_email_server_error_2_end = 0x7f060184;
	public static final int help_name_or_password_error = 0x7f06017b;
	public static final int help_name_or_password_error_1 = 0x7f06017e;
	public static final int help_name_or_password_error_2 = 0x7f06017f;
	public static final int help_network_connect_error = 0x7f06017c;
	public static final int help_network_connect_error_1 = 0x7f060180;
	public static final int help_network_connect_error_2 = 0x7f060181;
	/**
	 * The hint and description entries run 0x7f060192 (email address), 0x7f060193 (domain and
	 * username), 0x7f060194 (message_content_description), 0x7f060195 (password).
	 */
	public static final int hint_domain_and_username = 0x7f060193;
	public static final int hint_email_address = 0x7f060192;
	public static final int hint_email_passwrod = 0x7f060195;
	/**
	 * The ibc_ entries occupy most of the run 0x7f060217 to 0x7f060236, from ibc_login through the
	 * register, password-rule and password-change strings. They are mixed with
	 * password_empty_error, the applying_ibc title and smime_apply_intro, and this entry ends the
	 * run.
	 */
	public static final int ibc_apply_intro = 0x7f060236;
	public static final int ibc_bind_phone = 0x7f0602a7;
	public static final int ibc_change_password = 0x7f06022d;
	public static final int ibc_download_all_content = 0x7f060232;
	public static final int ibc_download_key = 0x7f06021e;
	public static final int ibc_download_success = 0x7f060220;
	public static final int ibc_engine_error = 0x7f060233;
	public static final int ibc_login = 0x7f060217;
	public static final int ibc_login_btn = 0x7f060225;
	public static final int ibc_new_password = 0x7f06022f;
	public static final int ibc_new_password_repeat = 0x7f060230;
	public static final int ibc_old_password = 0x7f06022e;
	public static final int ibc_password = 0x7f060219;
	public static final int ibc_password_equal_to_account_error = 0x7f06022c;
	public static final int ibc_password_error = 0x7f060221;
	public static final int ibc_password_format_error = 0x7f060229;
	public static final int ibc_password_need = 0x7f0602ac;
	public static final int ibc_password_repeat_error = 0x7f06022b;
	public static final int ibc_password_strict = 0x7f06022a;
	public static final int ibc_re_password = 0x7f06021a;
	public static final int ibc_re_reset_new_password = 0x7f0602b3;
	public static final int ibc_register_btn = 0x7f060226;
	public static final int ibc_register_check_time_out = 0x7f060227;
	public static final int ibc_register_info = 0x7f060223;
	public static final int ibc_register_ok_title = 0x7f06021b;
	public static final int ibc_register_process = 0x7f06029e;
	public static final int ibc_register_status_judge = 0x7f06021f;
	public static final int ibc_register_success_detail = 0x7f06021d;
	public static final int ibc_register_success_title = 0x7f06021c;
	public static final int ibc_register_title = 0x7f060224;
	public static final int ibc_reset_mobile_code = 0x7f0602b4;
	public static final int ibc_reset_new_password = 0x7f0602b2;
	public static final int ibc_reset_password = 0x7f0602b8;
	public static final int ibc_reset_process = 0x7f0602b5;
	public static final int ibc_reset_success_detail = 0x7f0602b7;
	public static final int ibc_reset_success_title = 0x7f0602b6;
	public static final int ibc_userId = 0x7f060218;
	public static final int ibc_user_not_validate = 0x7f060222;
	/**
	 * Refresh periods in increasing minutes take 0x7f060089 (1min) to 0x7f060091 (60min). This
	 * follows directly on the mail-check frequencies, which end at 0x7f060088.
	 */
	public static final int idle_refresh_period_12min = 0x7f06008d;
	public static final int idle_refresh_period_1min = 0x7f060089;
	public static final int idle_refresh_period_24min = 0x7f06008e;
	public static final int idle_refresh_period_2min = 0x7f06008a;
	public static final int idle_refresh_period_36min = 0x7f06008f;
	public static final int idle_refresh_period_3min = 0x7f06008b;
	public static final int idle_refresh_period_48min = 0x7f060090;
	public static final int idle_refresh_period_60min = 0x7f060091;
	public static final int idle_refresh_period_6min = 0x7f06008c;
	public static final int important_hint = 0x7f060278;
	public static final int incomplete_mail_please_reopen = 0x7f060025;
	public static final int input_local_phonenumber = 0x7f0602e1;
	public static final int input_password_accept_mail = 0x7f06028b;
	public static final int insufficient_apg_permissions = 0x7f060010;
	public static final int integrated_inbox_detail = 0x7f06010a;
	public static final int integrated_inbox_title = 0x7f060109;
	public static final int item = 0x7f0602c4;
	/**
	 * loading_attachment (0x7f06030b) is far from loading_more_email (0x7f060288), which comes
	 * right before refresh_more_email (0x7f060289).
	 */
	public static final int loading_attachment = 0x7f06030b;
	public static final int loading_more_email = 0x7f060288;
	/**
	 * The external, internal and third storage labels are 0x7f060071 to 0x7f060073. They come
	 * right after the delete-policy labels.
	 */
	public static final int local_storage_provider_external_label = 0x7f060071;
	public static final int local_storage_provider_internal_label = 0x7f060072;
	public static final int local_storage_provider_samsunggalaxy_label = 0x7f060073;
	/**
	 * By value the order is forgot_password (0x7f0601df), clear (0x7f0601e0), setup (0x7f0601e1),
	 * verify (0x7f0601e2), followed by the gesture-lock title at 0x7f0601e3.
	 */
	public static final int lock_pattern_clear = 0x7f0601e0;
	public static final int lock_pattern_forgot_password = 0x7f0601df;
	public static final int lock_pattern_setup = 0x7f0601e1;
	public static final int lock_pattern_verify = 0x7f0601e2;
	/**
	 * By value the accessibility messages run start (0x7f060312), cleared (0x7f060313), cell_added
	 * (0x7f060314), detected (0x7f060315).
	 */
	public static final int lockscreen_access_pattern_cell_added = 0x7f060314;
	public static final int lockscreen_access_pattern_cleared = 0x7f060313;
	public static final int lockscreen_access_pattern_detected = 0x7f060315;
	public static final int lockscreen_access_pattern_start = 0x7f060312;
	public static final int login_im = 0x7f0602cf;
	public static final int login_key = 0x7f060006;
	public static final int long_string = 0x7f06000d;
	public static final int mail_details = 0x7f060247;
	public static final int mail_security_on = 0x7f0602d3;
	public static final int mail_security_open = 0x7f0602d4;
	/**
	 * The security setup descriptions run install (0x7f0601f7), reinstall, signature, encrypt,
	 * install_ibc (0x7f0601fb). Their screen title sits one below, at 0x7f0601f6.
	 */
	public static final int mailbox_security_setup_encrypt_desc = 0x7f0601fa;
	public static final int mailbox_security_setup_install_desc = 0x7f0601f7;
	public static final int mailbox_security_setup_install_ibc = 0x7f0601fb;
	public static final int mailbox_security_setup_reinstall_des = 0x7f0601f8;
	public static final int mailbox_security_setup_signature_desc = 0x7f0601f9;
	public static final int mailbox_security_verify = 0x7f0602af;
	/**
	 * The inbox fields server, address, username, passwd, port and encrypt take 0x7f0601e4 to
	 * 0x7f0601e9. The outbox fields in the same order take 0x7f0601ea to 0x7f0601ef, so each
	 * outbox value is its inbox value plus 6. The language does not enforce that offset, so look
	 * these up by name.
	 */
	public static final int mailbox_setup_inbox_address_desc = 0x7f0601e5;
	public static final int mailbox_setup_inbox_encrypt_desc = 0x7f0601e9;
	public static final int mailbox_setup_inbox_passwd_desc = 0x7f0601e7;
	public static final int mailbox_setup_inbox_port_desc = 0x7f0601e8;
	public static final int mailbox_setup_inbox_server_desc = 0x7f0601e4;
	public static final int mailbox_setup_inbox_username_desc = 0x7f0601e6;
	public static final int mailbox_setup_logout_confirm = 0x7f0601f5;
	public static final int mailbox_setup_nickname_desc = 0x7f0601f0;
	public static final int mailbox_setup_outbox_address_desc = 0x7f0601eb;
	public static final int mailbox_setup_outbox_encrypt_desc = 0x7f0601ef;
	public static final int mailbox_setup_outbox_passwd_desc = 0x7f0601ed;
	public static final int mailbox_setup_outbox_port_desc = 0x7f0601ee;
	public static final int mailbox_setup_outbox_server_desc = 0x7f0601ea;
	public static final int mailbox_setup_outbox_username_desc = 0x7f0601ec;
	public static final int mailbox_setup_quitaccount_desc = 0x7f0601f4;
	public static final int mailbox_setup_security_desc = 0x7f0601f3;
	public static final int mailbox_setup_serversetup_desc = 0x7f0601f2;
	public static final int mailbox_setup_signature_desc = 0x7f0601f1;
	/**
	 * The alarm settings run mail (0x7f06020f), avatar, sound, viberate, disturb_night,
	 * disturb_time (0x7f060214). They are followed by main_stup_alarm_folders and no_alarm_folders
	 * at 0x7f060215 and 0x7f060216.
	 */
	public static final int main_setup_alarm_disturb_night = 0x7f060213;
	public static final int main_setup_alarm_disturb_time = 0x7f060214;
	public static final int main_setup_alarm_mail = 0x7f06020f;
	public static final int main_setup_alarm_sound = 0x7f060211;
	public static final int main_setup_alarm_viberate = 0x7f060212;
	public static final int main_setup_avatar_mail = 0x7f060210;
	/**
	 * The main_stup_ menu labels take 0x7f060203 (account) through 0x7f06020d (about), apart from
	 * alarm_folders. Their value order is account, defualtaccount, function, gesture_passwd,
	 * refresh_interval, alarm, email_security, more, clear_cache, feedback, about.
	 */
	public static final int main_stup_about = 0x7f06020d;
	public static final int main_stup_account = 0x7f060203;
	public static final int main_stup_alarm = 0x7f060208;
	public static final int main_stup_alarm_folders = 0x7f060215;
	public static final int main_stup_clear_cache = 0x7f06020b;
	public static final int main_stup_defualtaccount = 0x7f060204;
	public static final int main_stup_email_security = 0x7f060209;
	public static final int main_stup_feedback = 0x7f06020c;
	public static final int main_stup_function = 0x7f060205;
	public static final int main_stup_gesture_passwd = 0x7f060206;
	public static final int main_stup_more = 0x7f06020a;
	public static final int main_stup_refresh_interval = 0x7f060207;
	public static final int manual_setup = 0x7f060196;
	public static final int may_need_ssl = 0x7f06031f;
	/**
	 * The compose form and quoting entries form a gap-free block from 0x7f060043 to 0x7f060060. It
	 * covers the recipient hints at 0x7f060049–0x7f06004c, the quote header fields at
	 * 0x7f060050–0x7f060056, the recipient errors and the view/save toasts.
	 */
	public static final int message_compose_attachments_skipped_toast = 0x7f060059;
	public static final int message_compose_bcc_hint = 0x7f06004b;
	public static final int message_compose_cc_bcc_hint = 0x7f06004c;
	public static final int message_compose_cc_hint = 0x7f06004a;
	public static final int message_compose_error_cert_notexist = 0x7f060047;
	public static final int message_compose_error_invalid_recipients = 0x7f060058;
	public static final int message_compose_error_no_recipients = 0x7f060057;
	public static final int message_compose_error_privatekey_notexist = 0x7f060046;
	public static final int message_compose_message_account = 0x7f06025e;
	public static final int message_compose_message_content = 0x7f06004f;
	/**
	 * By value the quote header order is separator, subject, send_date, from, to, cc
	 * (0x7f060050–0x7f060055), and reply_header_fmt is 0x7f060056. Declaration order by name does
	 * not match this.
	 */
	public static final int message_compose_quote_header_cc = 0x7f060055;
	public static final int message_compose_quote_header_from = 0x7f060053;
	public static final int message_compose_quote_header_send_date = 0x7f060052;
	public static final int message_compose_quote_header_separator = 0x7f060050;
	public static final int message_compose_quote_header_subject = 0x7f060051;
	public static final int message_compose_quote_header_to = 0x7f060054;
	public static final int message_compose_reply_header_fmt = 0x7f060056;
	public static final int message_compose_sender_hint = 0x7f060045;
	public static final int message_compose_signature_hint = 0x7f06004e;
	public static final int message_compose_subject_hint = 0x7f06004d;
	public static final int message_compose_to_hint = 0x7f060049;
	public static final int message_content_description = 0x7f060194;
	/**
	 * The discarded toast (0x7f06005f) and saved toast (0x7f060060) end the compose block. They
	 * are separate from save_draft_action (0x7f060020) and discard_action (0x7f06001f).
	 */
	public static final int message_discarded_toast = 0x7f06005f;
	public static final int message_header_mua = 0x7f06000b;
	public static final int message_moved_to = 0x7f0601ab;
	public static final int message_safe_option_hint = 0x7f060048;
	public static final int message_safe_option_normal = 0x7f060044;
	public static final int message_saved_toast = 0x7f060060;
	public static final int message_to_fmt = 0x7f060043;
	public static final int message_to_label = 0x7f06005a;
	public static final int message_view_fetching_attachment_toast = 0x7f06005d;
	public static final int message_view_no_viewer = 0x7f06005e;
	public static final int message_view_status_attachment_not_saved = 0x7f06005c;
	public static final int message_view_status_attachment_saved = 0x7f06005b;
	public static final int mobile_error = 0x7f0602ad;
	public static final int mobile_need = 0x7f0602ab;
	/**
	 * modify_pwd_success (0x7f060286) is directly followed by network_is_not_available
	 * (0x7f060287). That entry is not the same as network_disconnected (0x7f060265).
	 */
	public static final int modify_pwd_success = 0x7f060286;
	public static final int move_action = 0x7f06001e;
	public static final int move_copy_cannot_copy_unsynced_message = 0x7f06009a;
	public static final int network_disconnected = 0x7f060265;
	public static final int network_is_not_available = 0x7f060287;
	public static final int new_features = 0x7f06026d;
	public static final int new_version = 0x7f060277;
	/**
	 * next (0x7f060197) and next_action (0x7f060018) are separate entries.
	 */
	public static final int next = 0x7f060197;
	public static final int next_action = 0x7f060018;
	public static final int no_SDCard = 0x7f0602c1;
	public static final int no_alarm_folders = 0x7f060216;
	public static final int no_name = 0x7f0601aa;
	public static final int no_permissions = 0x7f0602c2;
	public static final int no_preview = 0x7f0601a9;
	/**
	 * The notification entries form one block from 0x7f06002d to 0x7f060039. It covers the
	 * new-message titles, the two actions (mark_as_read 0x7f060031, delete 0x7f060032), the
	 * certificate error pair, the background sync and send ticker/title pairs, and the title
	 * separator.
	 */
	public static final int notification_action_delete = 0x7f060032;
	public static final int notification_action_mark_as_read = 0x7f060031;
	public static final int notification_additional_messages = 0x7f060030;
	public static final int notification_bg_send_ticker = 0x7f060037;
	public static final int notification_bg_send_title = 0x7f060038;
	public static final int notification_bg_sync_ticker = 0x7f060035;
	public static final int notification_bg_sync_title = 0x7f060036;
	public static final int notification_bg_title_separator = 0x7f060039;
	public static final int notification_certificate_error_text = 0x7f060034;
	public static final int notification_certificate_error_title = 0x7f060033;
	public static final int notification_new_messages_title = 0x7f06002e;
	public static final int notification_new_one_account_fmt = 0x7f06002f;
	public static final int notification_new_title = 0x7f06002d;
	/**
	 * ok is 0x7f060007, one of the lowest entries. It sits between login_key (0x7f060006) and
	 * forgetPassword (0x7f060008).
	 */
	public static final int ok = 0x7f060007;
	public static final int okay_action = 0x7f060019;
	public static final int open_im = 0x7f0602ce;
	public static final int other_bound_phone = 0x7f0602d6;
	public static final int owner_info = 0x7f0602d9;
	/**
	 * The two pager titles are adjacent, 0x7f060327 and 0x7f060328, after
	 * title_activity_contact_list_combined (0x7f060326).
	 */
	public static final int pager_title_frequent_contacts = 0x7f060327;
	public static final int pager_title_lanxin_contacts = 0x7f060328;
	public static final int password = 0x7f060005;
	public static final int password_360account = 0x7f0602de;
	public static final int password_auth_failed = 0x7f06028a;
	public static final int password_empty_error = 0x7f060228;
	public static final int phone = 0x7f0602a3;
	public static final int phone_number = 0x7f0602da;
	public static final int please_return_and_enter_account = 0x7f060322;
	public static final int please_unbound_360_first = 0x7f0602e0;
	/**
	 * preferences_action (0x7f060023) is far from the other preferences_ entries. Those run
	 * mail_alarm, default_account, modify_nickname, feedback from 0x7f060127 to 0x7f06012a,
	 * followed by the two setting_feedback_ entries.
	 */
	public static final int preferences_action = 0x7f060023;
	public static final int preferences_default_account = 0x7f060128;
	public static final int preferences_feedback = 0x7f06012a;
	public static final int preferences_mail_alarm = 0x7f060127;
	public static final int preferences_modify_nickname = 0x7f060129;
	public static final int protocol_help_improve = 0x7f060324;
	/**
	 * Each pull_to_refresh set keeps the order pull, release, refreshing by value: top at
	 * 0x7f060293–0x7f060295, bottom at 0x7f060316–0x7f060318.
	 */
	public static final int pull_to_refresh_from_bottom_pull_label = 0x7f060316;
	public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f060318;
	public static final int pull_to_refresh_from_bottom_release_label = 0x7f060317;
	public static final int pull_to_refresh_pull_label = 0x7f060293;
	public static final int pull_to_refresh_refreshing_label = 0x7f060295;
	public static final int pull_to_refresh_release_label = 0x7f060294;
	/**
	 * This prefix group fills 0x7f06012d through 0x7f06017a, a run of 78 values that matches the
	 * 78 names declared with this prefix. Within it, each cancel button is one below its confirm
	 * button, for example btn_cancel_reg 0x7f060164 and btn_confirm_reg 0x7f060165.
	 */
	public static final int qihoo_accounts_dialog_doing_commit = 0x7f06015b;
	public static final int qihoo_accounts_dialog_doing_loading = 0x7f06015e;
	public static final int qihoo_accounts_dialog_doing_login = 0x7f060159;
	public static final int qihoo_accounts_dialog_doing_register = 0x7f06015a;
	public static final int qihoo_accounts_dialog_doing_send = 0x7f06015c;
	public static final int qihoo_accounts_dialog_doing_send_again = 0x7f06015d;
	public static final int qihoo_accounts_dialog_error_active_title = 0x7f060161;
	public static final int qihoo_accounts_dialog_error_bad_data = 0x7f060172;
	public static final int qihoo_accounts_dialog_error_btn_cancel = 0x7f060162;
	public static final int qihoo_accounts_dialog_error_btn_cancel_active = 0x7f060166;
	public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = 0x7f060168;
	public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 0x7f060164;
	public static final int qihoo_accounts_dialog_error_btn_confirm = 0x7f060163;
	public static final int qihoo_accounts_dialog_error_btn_confirm_active = 0x7f060167;
	public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = 0x7f060169;
	public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 0x7f060165;
	public static final int qihoo_accounts_dialog_error_connect_timeout = 0x7f060178;
	public static final int qihoo_accounts_dialog_error_empty_captcha = 0x7f060174;
	public static final int qihoo_accounts_dialog_error_http_error = 0x7f06017a;
	public static final int qihoo_accounts_dialog_error_login_title = 0x7f060160;
	public static final int qihoo_accounts_dialog_error_message_active = 0x7f06016b;
	public static final int qihoo_accounts_dialog_error_message_default = 0x7f06016a;
	public static final int qihoo_accounts_dialog_error_no_captcha = 0x7f060173;
	public static final int qihoo_accounts_dialog_error_no_network = 0x7f060170;
	public static final int qihoo_accounts_dialog_error_out_of_valid_time = 0x7f060171;
	/**
	 * Two _first entries, mobile at 0x7f06016c and email at 0x7f06016d, are followed by a single
	 * shared _last entry at 0x7f06016e.
	 */
	public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 0x7f06016d;
	public static final int qihoo_accounts_dialog_error_reg_message_default_last = 0x7f06016e;
	public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 0x7f06016c;
	public static final int qihoo_accounts_dialog_error_reg_title = 0x7f06015f;
	public static final int qihoo_accounts_dialog_error_ssl_exception = 0x7f060176;
	public static final int qihoo_accounts_dialog_error_trans_data = 0x7f060177;
	public static final int qihoo_accounts_dialog_error_trans_timeout = 0x7f060179;
	public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 0x7f06016f;
	public static final int qihoo_accounts_findpwd_by_mobile_hint = 0x7f06013f;
	public static final int qihoo_accounts_findpwd_by_mobile_next = 0x7f06013e;
	public static final int qihoo_accounts_findpwd_by_mobile_save = 0x7f060140;
	public static final int qihoo_accounts_findpwd_by_other = 0x7f060141;
	public static final int qihoo_accounts_findpwd_valid_phone = 0x7f060142;
	public static final int qihoo_accounts_hide_password = 0x7f06012e;
	public static final int qihoo_accounts_image_captcha_error = 0x7f060134;
	public static final int qihoo_accounts_image_captcha_null = 0x7f060133;
	public static final int qihoo_accounts_login_account_hint = 0x7f060135;
	public static final int qihoo_accounts_login_error_active_email = 0x7f060137;
	public static final int qihoo_accounts_login_error_captcha = 0x7f060136;
	/**
	 * The first and last parts are adjacent: pwd_error_first is 0x7f060138 and pwd_error_last is
	 * 0x7f060139.
	 */
	public static final int qihoo_accounts_login_pwd_error_first = 0x7f060138;
	public static final int qihoo_accounts_login_pwd_error_last = 0x7f060139;
	public static final int qihoo_accounts_register_btn_text = 0x7f06013b;
	public static final int qihoo_accounts_register_down_sms_account_hint = 0x7f060143;
	public static final int qihoo_accounts_register_down_sms_captcha_hint = 0x7f060145;
	public static final int qihoo_accounts_register_down_sms_captcha_send_click = 0x7f060146;
	/**
	 * This is another first/last pair, 0x7f060147 and 0x7f060148, right after the send_click entry
	 * at 0x7f060146.
	 */
	public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 0x7f060147;
	public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 0x7f060148;
	public static final int qihoo_accounts_register_down_sms_captcha_your_phone = 0x7f060144;
	public static final int qihoo_accounts_register_error_license = 0x7f06013d;
	public static final int qihoo_accounts_register_license = 0x7f06013c;
	public static final int qihoo_accounts_register_top_title = 0x7f06013a;
	public static final int qihoo_accounts_show_password = 0x7f06012d;
	public static final int qihoo_accounts_sms_cdoe_null = 0x7f060175;
	/**
	 * The validation messages run email (0x7f060149–0x7f06014b), then phone
	 * (0x7f06014c–0x7f06014e), then password rules from null at 0x7f06014f to weak at 0x7f060156.
	 */
	public static final int qihoo_accounts_valid_email_error_blankspace = 0x7f06014a;
	public static final int qihoo_accounts_valid_email_error_no_browser = 0x7f060158;
	public static final int qihoo_accounts_valid_email_error_no_email = 0x7f06014b;
	public static final int qihoo_accounts_valid_email_error_null = 0x7f060149;
	public static final int qihoo_accounts_valid_login_error_empty_username = 0x7f060157;
	public static final int qihoo_accounts_valid_password_error_blankspace = 0x7f060150;
	public static final int qihoo_accounts_valid_password_error_chinese = 0x7f060153;
	public static final int qihoo_accounts_valid_password_error_continuous = 0x7f060155;
	public static final int qihoo_accounts_valid_password_error_length_long = 0x7f060152;
	public static final int qihoo_accounts_valid_password_error_length_short = 0x7f060151;
	public static final int qihoo_accounts_valid_password_error_null = 0x7f06014f;
	public static final int qihoo_accounts_valid_password_error_samechars = 0x7f060154;
	public static final int qihoo_accounts_valid_password_error_weak = 0x7f060156;
	public static final int qihoo_accounts_valid_phone_error_blankspace = 0x7f06014d;
	public static final int qihoo_accounts_valid_phone_error_no_number = 0x7f06014e;
	public static final int qihoo_accounts_valid_phone_error_null = 0x7f06014c;
	public static final int qihoo_accounts_webview_close = 0x7f060131;
	public static final int qihoo_accounts_webview_findpwd = 0x7f06012f;
	public static final int qihoo_accounts_webview_findpwd_skin = 0x7f060132;
	public static final int qihoo_accounts_webview_lisence = 0x7f060130;
	/**
	 * This second set of special-mailbox names covers only drafts, trash, sent and spam, at
	 * 0x7f0601ff to 0x7f060202. Its values are separate from the special_mailbox_name_ entries.
	 */
	public static final int qq_special_mailbox_name_drafts = 0x7f0601ff;
	public static final int qq_special_mailbox_name_sent = 0x7f060201;
	public static final int qq_special_mailbox_name_spam = 0x7f060202;
	public static final int qq_special_mailbox_name_trash = 0x7f060200;
	public static final int quick_reply = 0x7f0602e9;
	public static final int re_update = 0x7f060271;
	public static final int read_agree = 0x7f0602d5;
	/**
	 * label is 0x7f060011 and desc is 0x7f060012, among the earliest entries, just before
	 * compose_title_compose.
	 */
	public static final int read_attachment_desc = 0x7f060012;
	public static final int read_attachment_label = 0x7f060011;
	public static final int refresh_more_email = 0x7f060289;
	public static final int regist_im = 0x7f0602d0;
	public static final int register_retry_info = 0x7f0602a0;
	public static final int register_retry_info_exchange = 0x7f06029f;
	/**
	 * The action entries from next_action (0x7f060018) to preferences_action (0x7f060023) are
	 * consecutive. reply is 0x7f06001b, reply_all 0x7f06001c, forward 0x7f06001d.
	 */
	public static final int reply_action = 0x7f06001b;
	public static final int reply_all_action = 0x7f06001c;
	public static final int save_draft_action = 0x7f060020;
	public static final int save_or_discard_draft_message_dlg_title = 0x7f06011e;
	/**
	 * search_action (0x7f060021), search_results (0x7f060022), search_title (0x7f060105), the
	 * search_all pair (0x7f060107–0x7f060108) and search_result_hint (0x7f0601fc) are five
	 * unrelated entries.
	 */
	public static final int search_action = 0x7f060021;
	public static final int search_all_messages_detail = 0x7f060108;
	public static final int search_all_messages_title = 0x7f060107;
	public static final int search_result_hint = 0x7f0601fc;
	public static final int search_results = 0x7f060022;
	public static final int search_title = 0x7f060105;
	public static final int secmail_view_password_description = 0x7f06019a;
	public static final int select_text_now = 0x7f060120;
	public static final int send_alternate_chooser_title = 0x7f060024;
	public static final int send_code = 0x7f0602a8;
	public static final int send_code_fail = 0x7f0602aa;
	public static final int send_code_success = 0x7f0602a9;
	/**
	 * send_mail_success (0x7f060266) is separate from send_message_finished (0x7f0601ae). The
	 * failure group runs tiker, title, outbox, draft from 0x7f060268 to 0x7f06026b.
	 */
	public static final int send_mail_success = 0x7f060266;
	public static final int send_message_failed = 0x7f0601af;
	public static final int send_message_failed_draft_message = 0x7f06026b;
	public static final int send_message_failed_outbox_message = 0x7f06026a;
	public static final int send_message_failed_tiker = 0x7f060268;
	public static final int send_message_failed_title = 0x7f060269;
	public static final int send_message_finished = 0x7f0601ae;
	public static final int send_to_address = 0x7f06031c;
	public static final int sending_message = 0x7f0601ad;
	public static final int server_in_setup = 0x7f060243;
	public static final int server_out_setup = 0x7f060244;
	public static final int server_type_setup = 0x7f060242;
	public static final int set_certificate_password = 0x7f0601d6;
	public static final int setting_feedback_contact = 0x7f06012c;
	public static final int setting_feedback_hint = 0x7f06012b;
	/**
	 * The language entry is 0x7f0600f9, right after the three themes: global 0x7f0600f6, dark
	 * 0x7f0600f7, light 0x7f0600f8.
	 */
	public static final int setting_language_system = 0x7f0600f9;
	public static final int setting_theme_dark = 0x7f0600f7;
	public static final int setting_theme_global = 0x7f0600f6;
	public static final int setting_theme_light = 0x7f0600f8;
	public static final int setup_360_lisence = 0x7f06024b;
	public static final int setup_360_regist = 0x7f06024a;
	public static final int setup_360_security_setup = 0x7f06024c;
	/**
	 * The about-screen entries run 0x7f060185 to 0x7f06018d: checkversion_desp,
	 * checkversion_update, install_update, user_experience, freeclain_desp, the two app_name
	 * parts, icon_image, and setup_imageview_description.
	 */
	public static final int setup_about_app_name1 = 0x7f06018a;
	public static final int setup_about_app_name2 = 0x7f06018b;
	public static final int setup_about_checkversion_desp = 0x7f060185;
	public static final int setup_about_checkversion_update = 0x7f060186;
	public static final int setup_about_freeclain_desp = 0x7f060189;
	public static final int setup_about_icon_image = 0x7f06018c;
	public static final int setup_about_install_update = 0x7f060187;
	public static final int setup_about_user_experience = 0x7f060188;
	/**
	 * The login form entries take 0x7f06024e to 0x7f06025a. The checkcode validation messages are
	 * without_space (0x7f060251), cannotbe_null (0x7f060252) and input_error (0x7f060253). The two
	 * buttons are login_button (0x7f060257) and add_account_button (0x7f060258).
	 */
	public static final int setup_account_add_account_button = 0x7f060258;
	public static final int setup_account_certificate = 0x7f060246;
	public static final int setup_account_login_button = 0x7f060257;
	public static final int setup_account_login_checkcode = 0x7f060250;
	public static final int setup_account_login_checkcode_cannotbe_null = 0x7f060252;
	public static final int setup_account_login_checkcode_hint = 0x7f060256;
	public static final int setup_account_login_checkcode_input_error = 0x7f060253;
	public static final int setup_account_login_checkcode_without_space = 0x7f060251;
	public static final int setup_account_login_mail = 0x7f06024e;
	public static final int setup_account_login_mail_hint = 0x7f06024f;
	public static final int setup_account_login_manual_click = 0x7f06025a;
	public static final int setup_account_login_manual_des = 0x7f060259;
	public static final int setup_account_login_passwd = 0x7f060254;
	public static final int setup_account_login_passwd_hint = 0x7f060255;
	public static final int setup_add_account = 0x7f060248;
	public static final int setup_imageview_description = 0x7f06018d;
	public static final int setup_mailbox_logout_success = 0x7f0602f1;
	public static final int setup_mailbox_server_setup_error = 0x7f0602f0;
	public static final int setup_signature_change = 0x7f060249;
	/**
	 * The setup_title_ entries take 0x7f060237 to 0x7f060241 in the value order name, change_name,
	 * about, feedback, alarm, gesture, signature, server_setup, security, default_account, setup.
	 */
	public static final int setup_title_about = 0x7f060239;
	public static final int setup_title_alarm = 0x7f06023b;
	public static final int setup_title_change_name = 0x7f060238;
	public static final int setup_title_default_account = 0x7f060240;
	public static final int setup_title_feedback = 0x7f06023a;
	public static final int setup_title_gesture = 0x7f06023c;
	public static final int setup_title_name = 0x7f060237;
	public static final int setup_title_security = 0x7f06023f;
	public static final int setup_title_server_setup = 0x7f06023e;
	public static final int setup_title_setup = 0x7f060241;
	public static final int setup_title_signature = 0x7f06023d;
	public static final int show_picture_in_webview = 0x7f06025f;
	public static final int smime_apply_intro = 0x7f060235;
	/**
	 * The sort options are in two places. The earliest/latest, subject, flagged, unread and
	 * attachment options are 0x7f0600e9 to 0x7f0600f2. The two sender options are at 0x7f060309
	 * and 0x7f06030a.
	 */
	public static final int sort_attach_first = 0x7f0600f1;
	public static final int sort_earliest_first = 0x7f0600e9;
	public static final int sort_flagged_first = 0x7f0600ed;
	public static final int sort_flagged_last = 0x7f0600ee;
	public static final int sort_latest_first = 0x7f0600ea;
	public static final int sort_sender_alpha = 0x7f060309;
	public static final int sort_sender_re_alpha = 0x7f06030a;
	public static final int sort_subject_alpha = 0x7f0600eb;
	public static final int sort_subject_re_alpha = 0x7f0600ec;
	public static final int sort_unattached_first = 0x7f0600f2;
	public static final int sort_unread_first = 0x7f0600ef;
	public static final int sort_unread_last = 0x7f0600f0;
	/**
	 * By value the mailbox names run inbox, outbox, drafts, trash, sent, archive, spam, unread,
	 * star, from 0x7f06003a to 0x7f060042.
	 */
	public static final int special_mailbox_name_archive = 0x7f06003f;
	public static final int special_mailbox_name_drafts = 0x7f06003c;
	public static final int special_mailbox_name_inbox = 0x7f06003a;
	public static final int special_mailbox_name_outbox = 0x7f06003b;
	public static final int special_mailbox_name_sent = 0x7f06003e;
	public static final int special_mailbox_name_spam = 0x7f060040;
	public static final int special_mailbox_name_star = 0x7f060042;
	public static final int special_mailbox_name_trash = 0x7f06003d;
	public static final int special_mailbox_name_unread = 0x7f060041;
	public static final int start_mail_encryption = 0x7f0602c7;
	public static final int state_sending = 0x7f06031a;
	public static final int status_invalid_id_error = 0x7f060028;
	/**
	 * Most title_activity_ entries are scattered. The setup titles title_activity_acount_setup,
	 * _type, _incoming and _outgoing are consecutive at 0x7f06018e to 0x7f060191. names, 360login,
	 * mailsecurity, findpwd and message_list_by_subject are consecutive at 0x7f0601a3 to
	 * 0x7f0601a7.
	 */
	public static final int title_activity_account_setup_360login = 0x7f0601a4;
	public static final int title_activity_account_setup_applying_certificate = 0x7f0601ce;
	public static final int title_activity_account_setup_applying_ibc = 0x7f060234;
	public static final int title_activity_account_setup_findpwd = 0x7f0601a6;
	public static final int title_activity_account_setup_help = 0x7f0602f6;
	public static final int title_activity_account_setup_mailsecurity = 0x7f0601a5;
	public static final int title_activity_account_setup_names = 0x7f0601a3;
	public static final int title_activity_acount_setup = 0x7f06018e;
	public static final int title_activity_acount_setup_incoming = 0x7f060190;
	public static final int title_activity_acount_setup_outgoing = 0x7f060191;
	public static final int title_activity_acount_setup_type = 0x7f06018f;
	public static final int title_activity_app_acount = 0x7f0602f2;
	public static final int title_activity_contact_list = 0x7f0602f3;
	public static final int title_activity_contact_list_combined = 0x7f060326;
	public static final int title_activity_disclaimer = 0x7f0602f4;
	public static final int title_activity_help_improve = 0x7f060323;
	public static final int title_activity_lock = 0x7f0602ed;
	public static final int title_activity_mail_verify = 0x7f0602f7;
	public static final int title_activity_mailbox_gesturelock_setup = 0x7f0601e3;
	public static final int title_activity_mailbox_security_setup = 0x7f0601f6;
	public static final int title_activity_mailbox_server_setup = 0x7f0602ef;
	public static final int title_activity_message_list_by_subject = 0x7f0601a7;
	public static final int title_activity_personal_signature_setup = 0x7f0602ee;
	public static final int title_activity_protocol = 0x7f0602f5;
	public static final int title_activity_setup_folders_alarm = 0x7f060325;
	/**
	 * The success message (0x7f0601dd) is one below the fail message (0x7f0601de), the reverse of
	 * how they are declared.
	 */
	public static final int title_setup_clear_cache_fail = 0x7f0601de;
	public static final int title_setup_clear_cache_success = 0x7f0601dd;
	public static final int turn_security_off = 0x7f0602dc;
	public static final int txv_forget = 0x7f0602b0;
	public static final int unbound = 0x7f0602df;
	public static final int unbound_msg = 0x7f0602e2;
	public static final int unknown_crypto_signature_user_id = 0x7f06011d;
	public static final int unread_modifier = 0x7f060106;
	/**
	 * upgrade_database_format (0x7f06030f) is separate from the upgrade_databases_ pair. That pair
	 * has unspecified at 0x7f0602ea and title at 0x7f0602eb.
	 */
	public static final int update_background = 0x7f060274;
	public static final int update_download_finish = 0x7f060276;
	public static final int update_not_now = 0x7f060273;
	public static final int update_progress_hint = 0x7f060279;
	public static final int updating = 0x7f06026f;
	public static final int upgrade_database_format = 0x7f06030f;
	public static final int upgrade_databases_title = 0x7f0602eb;
	public static final int upgrade_databases_unspecified = 0x7f0602ea;
	public static final int user_protocol = 0x7f06029a;
	/**
	 * username (0x7f060004) and password (0x7f060005) are adjacent early entries. They are
	 * distinct from the ibc_ and setup_account_login_ credential labels.
	 */
	public static final int username = 0x7f060004;
	public static final int verification_code = 0x7f0602a4;
	public static final int version_name = 0x7f06026c;
	public static final int view_email_address = 0x7f06031b;
	public static final int view_the_encrypted_email_content = 0x7f0601dc;
	/**
	 * The footer hints run normal, ready, loading at 0x7f060290 to 0x7f060292. They come straight
	 * after the header set.
	 */
	public static final int xlistview_footer_hint_normal = 0x7f060290;
	public static final int xlistview_footer_hint_ready = 0x7f060291;
	public static final int xlistview_footer_loading = 0x7f060292;
	/**
	 * The header entries run normal (0x7f06028c), ready (0x7f06028d), loading (0x7f06028e),
	 * last_time (0x7f06028f). The header's loading entry sits below normal and ready by value,
	 * even though its name is declared first.
	 */
	public static final int xlistview_header_hint_loading = 0x7f06028e;
	public static final int xlistview_header_hint_normal = 0x7f06028c;
	public static final int xlistview_header_hint_ready = 0x7f06028d;
	public static final int xlistview_header_last_time = 0x7f06028f;
}
