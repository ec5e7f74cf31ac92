/*
 * Maps names of arrays to fixed int identifiers that all begin with 0x7f07, with no behavior
 * beyond the constants. Most names come in _entries and _values pairs, such as
 * account_settings_check_frequency_entries at 0x7f070000 with its _values at 0x7f070001. Every
 * field is a static final int with a constant initializer, so the compiler copies the number into
 * each class that reads it, and a changed value reaches those classes only when they are
 * recompiled.
 */
package net.renrira.secmail;

public final class ArrayResources {

	/**
	 * Declaration order does not follow numeric order: this first field holds 0x7f070006 while
	 * 0x7f070000 appears third, so a neighbour's value says nothing about what number comes next.
	 */
	public static final int account_settings_autodownload_message_size_entries = 0x7f070006;
	public static final int account_settings_autodownload_message_size_values = 0x7f070007;
	public static final int account_settings_check_frequency_entries = 0x7f070000;
	public static final int account_settings_check_frequency_values = 0x7f070001;
	public static final int account_settings_crypto_app_entries = 0x7f070032;
	public static final int account_settings_crypto_app_values = 0x7f070033;
	public static final int account_settings_display_count_entries = 0x7f070002;
	public static final int account_settings_display_count_values = 0x7f070003;
	public static final int account_settings_message_age_entries = 0x7f070004;
	public static final int account_settings_message_age_values = 0x7f070005;
	public static final int account_settings_folder_display_mode_entries = 0x7f070008;
	public static final int account_settings_folder_display_mode_values = 0x7f070009;
	/**
	 * The push mode pair takes 0x10 and 0x11, after the sync mode pair on the next lines at 0x0e
	 * and 0x0f.
	 */
	public static final int account_settings_folder_push_mode_entries = 0x7f070010;
	public static final int account_settings_folder_push_mode_values = 0x7f070011;
	public static final int account_settings_folder_sync_mode_entries = 0x7f07000e;
	public static final int account_settings_folder_sync_mode_values = 0x7f07000f;
	public static final int account_settings_folder_target_mode_entries = 0x7f070014;
	public static final int account_settings_folder_target_mode_values = 0x7f070015;
	public static final int account_settings_show_pictures_entries = 0x7f07000a;
	public static final int account_settings_show_pictures_values = 0x7f07000b;
	public static final int account_settings_searchable_entries = 0x7f07000c;
	public static final int account_settings_searchable_values = 0x7f07000d;
	public static final int account_setup_delete_policy_entries = 0x7f07001c;
	public static final int account_setup_delete_policy_values = 0x7f07001d;
	public static final int account_setup_expunge_policy_entries = 0x7f07001e;
	public static final int account_setup_expunge_policy_values = 0x7f07001f;
	public static final int background_ops_entries = 0x7f070027;
	public static final int background_ops_values = 0x7f070028;
	public static final int folder_settings_folder_display_mode_entries = 0x7f070016;
	public static final int folder_settings_folder_display_mode_values = 0x7f070017;
	public static final int folder_settings_folder_sync_mode_entries = 0x7f070018;
	public static final int folder_settings_folder_sync_mode_values = 0x7f070019;
	public static final int folder_settings_folder_push_mode_entries = 0x7f07001a;
	public static final int folder_settings_folder_push_mode_values = 0x7f07001b;
	public static final int global_settings_notification_hide_subject_entries = 0x7f07003c;
	public static final int global_settings_notification_hide_subject_values = 0x7f07003d;
	public static final int global_settings_notification_quick_delete_entries = 0x7f07003e;
	public static final int global_settings_notification_quick_delete_values = 0x7f07003f;
	public static final int global_settings_splitview_mode_entries = 0x7f070040;
	public static final int global_settings_splitview_mode_values = 0x7f070041;
	/**
	 * reply_options_entries (0x42) has no _values partner, and its pop3 variant on the next line
	 * takes 0x43.
	 */
	public static final int reply_options_entries = 0x7f070042;
	public static final int reply_options_entries_pop3 = 0x7f070043;
	public static final int settings_language_entries = 0x7f070020;
	public static final int settings_language_values = 0x7f070021;
	/**
	 * supported_languages stands alone at 0x22, right after the language entries and values at
	 * 0x20 and 0x21.
	 */
	public static final int supported_languages = 0x7f070022;
	public static final int settings_theme_entries = 0x7f070023;
	public static final int settings_theme_values = 0x7f070024;
	public static final int settings_message_theme_entries = 0x7f070025;
	public static final int settings_message_theme_values = 0x7f070026;
	public static final int font_entries = 0x7f070029;
	public static final int font_values = 0x7f07002a;
	public static final int font_entries_webview = 0x7f07002b;
	public static final int font_values_webview = 0x7f07002c;
	public static final int account_settings_vibrate_pattern_entries = 0x7f07002f;
	public static final int account_settings_vibrate_pattern_values = 0x7f070030;
	/**
	 * The vibrate times label has no pair and takes 0x31, just after the vibrate pattern pair at
	 * 0x2f and 0x30.
	 */
	public static final int account_settings_vibrate_times_label = 0x7f070031;
	public static final int settings_preview_lines_entries = 0x7f070035;
	/**
	 * The numbers of this pair are reversed: the _values field holds 0x34, one below its _entries
	 * field at 0x35. In every other _entries/_values pair here the entries number is the lower
	 * one.
	 */
	public static final int settings_preview_lines_values = 0x7f070034;
	public static final int account_settings_quote_style_entries = 0x7f070036;
	public static final int account_settings_quote_style_values = 0x7f070037;
	public static final int account_settings_message_format_entries = 0x7f070038;
	public static final int account_settings_message_format_values = 0x7f070039;
	public static final int account_settings_remote_search_num_results_entries = 0x7f07003a;
	public static final int account_settings_remote_search_num_results_values = 0x7f07003b;
	/**
	 * The push limit pair takes 0x12 and 0x13, between the folder push mode pair (0x10, 0x11) and
	 * the folder target mode pair (0x14, 0x15), although it is declared near the end.
	 */
	public static final int account_settings_push_limit_entries = 0x7f070012;
	public static final int account_settings_push_limit_values = 0x7f070013;
	public static final int idle_refresh_period_entries = 0x7f07002d;
	public static final int idle_refresh_period_values = 0x7f07002e;
	/**
	 * These two hold the highest numbers, 0x44 and 0x45. The seventy fields cover 0x00 through
	 * 0x45 with each value used once, so a new array needs a number outside that range to stay
	 * unique here.
	 */
	public static final int refresh_intervals = 0x7f070044;
	public static final int refresh_intervals_minutes = 0x7f070045;
	
}
