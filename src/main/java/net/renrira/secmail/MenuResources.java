/*
 * Twelve integer constants for menu names. Their values run from 2131623936 to 2131623947 in steps
 * of one, in the names' alphabetical order. Java inlines them into the classes that read them.
 */
package net.renrira.secmail;

public final class MenuResources {
	public static final int contact_list_combined = 2131623936;
	public static final int mail_verify = 2131623937;
	public static final int menu_account_setup_help = 2131623938;
	public static final int menu_add_attachments = 2131623939;
	public static final int menu_delete = 2131623940;
	public static final int menu_save = 2131623941;
	public static final int menu_send = 2131623942;
	/**
	 * menu_send_encrypt follows menu_send because a prefix sorts first.
	 */
	public static final int menu_send_encrypt = 2131623943;
	public static final int menu_setting = 2131623944;
	public static final int newui_conversation_list_action_mode = 2131623945;
	public static final int newui_conversation_list_options_menu = 2131623946;
	public static final int protocol = 2131623947;
}
