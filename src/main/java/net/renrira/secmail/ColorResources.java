/*
 * Assigns fixed int identifiers, all sharing the prefix 0x7f09, to named colors for lists,
 * headers, buttons, dialogs, login and lock screens, the composer and theme primaries. Fields are
 * grouped by purpose rather than by number. For example, message_list_item_footer_background holds
 * 0x00 while attachment_bg_color, declared first, holds 0x01. The 111 fields cover 0x00 through
 * 0x6e with each number used once, and since every one is a static final int constant, other
 * classes compile the number in and see a change only when rebuilt.
 */
package net.renrira.secmail;

public final class ColorResources {

	public static final int attachment_bg_color = 0x7f090001;
	public static final int attachment_tile_shadow_box_color = 0x7f090002;
	public static final int hintcolor = 0x7f090003;
	public static final int signhintcolor = 0x7f090004;
	public static final int signhintcolor_signed = 0x7f090005;
	public static final int red = 0x7f090006;
	public static final int white = 0x7f090007;
	public static final int white_presssed = 0x7f090008;

	/**
	 * In this group the numbers are shuffled: darkgray 0x0f, grey 0x0a, green 0x10, blue 0x2a and
	 * black 0x09. Check the whole class before reusing or adding a number.
	 */
	public static final int darkgray = 0x7f09000f;
	public static final int grey = 0x7f09000a;
	public static final int green = 0x7f090010;
	public static final int blue = 0x7f09002a;
	public static final int black = 0x7f090009;
	public static final int transparent = 0x7f09000b;
	public static final int halftransparent = 0x7f09000c;
	public static final int text_black = 0x7f09000d;
	public static final int text_gray = 0x7f09000e;
	public static final int lightgrey = 0x7f090012;

	public static final int file_broswer_item_touch = 0x7f090013;
	public static final int login_color_normal = 0x7f090014;
	public static final int mail_security_logo_bg = 0x7f090015;
	public static final int service_terms_360_color = 0x7f090016;
	public static final int read_agree_color = 0x7f090017;
	public static final int mail_security_main_header_bg = 0x7f090018;
	public static final int mail_security_main_header_textcolor = 0x7f090019;
	public static final int mail_security_default_textcolor = 0x7f09001a;

	public static final int qihoo_accounts_white = 0x7f09001b;
	public static final int qihoo_accounts_black = 0x7f09001c;
	public static final int qihoo_accounts_grey = 0x7f09001d;
	public static final int qihoo_accounts_green = 0x7f09001e;
	public static final int qihoo_accounts_bg = 0x7f09001f;

	public static final int message_list_background = 0x7f090020;
	public static final int message_list_subject = 0x7f090021;
	public static final int message_list_footer_background = 0x7f090022;
	public static final int message_list_item_background = 0x7f090023;
	/**
	 * Holds 0x00, the lowest value in the class, though it sits at the end of the message list
	 * group whose other members take 0x20 through 0x23.
	 */
	public static final int message_list_item_footer_background = 0x7f090000;

	/**
	 * This field takes 0x25 while head_icon_background below it takes 0x24.
	 */
	public static final int my_head_icon_background = 0x7f090025;

	public static final int head_icon_background = 0x7f090024;

	/**
	 * The three colors in this group take 0x27, 0x29 and 0x26, and text_color_gray further down
	 * fills 0x28 between them.
	 */
	public static final int color_item_name = 0x7f090027;
	public static final int color_message_content_description = 0x7f090029;
	public static final int color_black = 0x7f090026;

	/**
	 * color_hei_8 holds 0x11, filling the gap between green (0x10) and lightgrey (0x12), which are
	 * declared elsewhere.
	 */
	public static final int color_hei_8 = 0x7f090011;
	public static final int text_color_gray = 0x7f090028;

	public static final int newui_conversation_list_selected_item_background_color = 0x7f09002b;
	public static final int newui_conversation_list_pressed_item_background_color = 0x7f09002c;
	public static final int newui_conversation_list_unread_item_background_color = 0x7f09002d;
	public static final int newui_conversation_list_read_item_background_color = 0x7f09002e;
	public static final int newui_conversation_list_divider_color = 0x7f09002f;

	public static final int actionbar_normal = 0x7f090030;
	public static final int actionbar_botton_line_color = 0x7f090031;
	/**
	 * actionbar_bg jumps to 0x61 while its two group neighbours hold 0x30 and 0x31. 0x61 is the
	 * value right after login_textview_black at 0x60.
	 */
	public static final int actionbar_bg = 0x7f090061;

	public static final int drawable_item_color_normal = 0x7f090032;
	public static final int drawable_item_color_selected = 0x7f090033;
	public static final int drawable_divider_color_normal = 0x7f090034;
	public static final int drawable_divider_color = 0x7f090035;
	public static final int drawable_color_unread_normal = 0x7f090036;

	public static final int textview_color_normal = 0x7f090037;
	public static final int textview_color_black = 0x7f090038;
	public static final int textview_color_grey = 0x7f090039;
	public static final int textview_color_elephant = 0x7f09003a;
	public static final int textview_navi_color_dark = 0x7f09003b;
	public static final int textview_navi_color_light = 0x7f09003c;
	public static final int btn_color_dark = 0x7f09003d;

	public static final int single_line_color = 0x7f09003e;
	public static final int background_color = 0x7f09003f;
	public static final int background_color_compose = 0x7f090040;

	public static final int arrow_color = 0x7f090041;
	public static final int background_navi_color = 0x7f090042;
	public static final int background_selected_color = 0x7f090043;
	public static final int start_color = 0x7f090044;
	public static final int btn_next_color = 0x7f090045;
	/**
	 * The pressed next-button color holds 0x47 and the register color below it holds 0x46, so
	 * these two are swapped relative to declaration order.
	 */
	public static final int btn_next_color_pressed = 0x7f090047;
	public static final int btn_register_color = 0x7f090046;
	public static final int btn_login_color = 0x7f090048;

	public static final int message_compose_divider = 0x7f09004a;
	public static final int bg_message_compose_addattachment_folder = 0x7f09004b;
	public static final int bg_message_compose_addattachment_files = 0x7f09004c;
	/**
	 * Takes 0x49, just below message_compose_divider at 0x4a, although it is declared after the
	 * compose fields.
	 */
	public static final int bg_messagelist_subject_quick_reply = 0x7f090049;
	public static final int textview_yellow = 0x7f09004d;
	public static final int textview_blue = 0x7f09004e;
	public static final int textview_navi = 0x7f09004f;
	public static final int bg_btn_logout = 0x7f090050;
	public static final int bg_btn_logout_pressed = 0x7f090051;
	public static final int bg_lockview = 0x7f090052;
	public static final int bg_lockview_newpwd_tips = 0x7f090053;
	public static final int bg_lockview_forgetpwd_tips = 0x7f090054;
	public static final int border_attachment_view = 0x7f090055;
	public static final int mail_head_divider_message_compose = 0x7f090056;
	public static final int bg_btn_search_cancel = 0x7f090057;
	public static final int textview_search_button = 0x7f090058;
	public static final int textview_search_button_selected = 0x7f090059;
	public static final int bg_mask = 0x7f09005a;
	public static final int bg_unread_message = 0x7f09005b;
	public static final int txt_sidebar_alpha = 0x7f09005c;
	public static final int dialog_divider = 0x7f09005d;
	public static final int progress_text_gray = 0x7f09005e;
	public static final int add_account_hint = 0x7f09005f;
	public static final int login_textview_black = 0x7f090060;
	/**
	 * bg_login jumps to 0x68, past the date, encrypt and primary colors further down, which fill
	 * 0x62 through 0x67.
	 */
	public static final int bg_login = 0x7f090068;

	/**
	 * These two run in reverse of declaration order (0x6a, then 0x69), as do the three download
	 * colors below (0x6d down to 0x6b).
	 */
	public static final int text_color_actionMode = 0x7f09006a;
	public static final int text_color_click_to_help = 0x7f090069;
	 
	public static final int download_all_email = 0x7f09006d; 
	public static final int download_all_email_pressed = 0x7f09006c; 
	public static final int download_image_pressed = 0x7f09006b;

	public static final int text_color_messagelist_date = 0x7f090062;
	
	public static final int text_color_messagelist_encrypt = 0x7f090063;
	
	/**
	 * The four primary colors take 0x64 through 0x67 in declaration order, just after the
	 * messagelist date and encrypt colors at 0x62 and 0x63.
	 */
	public static final int colorPrimary = 0x7f090064;
	public static final int colorPrimaryDark = 0x7f090065;
	public static final int colorPrimaryEncrypt = 0x7f090066;
	public static final int colorPrimaryDarkEncrypt = 0x7f090067;
	
	/**
	 * color_protocol has the highest value in the class, 0x6e.
	 */
	public static final int color_protocol = 0x7f09006e;
}
