/*
 * Maps each style name to a fixed integer. The 44 fields are listed in name order, with uppercase
 * names ahead of lowercase ones, but their values do not follow that order. The values instead
 * form a shuffled run that covers every integer from 2131492864 to 2131492907 exactly once. Since
 * these are literal static finals, their values are copied into reading classes at compile time,
 * so those classes need recompiling after a value changes.
 */
package net.renrira.secmail;

public final class StyleResources {
	/**
	 * Value order does not match listing order: ActivitySlideTheme is listed first, yet it holds
	 * 2131492897, which is thirty-three above the run's base.
	 */
	public static final int ActivitySlideTheme = 2131492897;
	public static final int ActivityTheme_Light = 2131492900;
	public static final int ContactCheckBox = 2131492893;
	public static final int CustomCheckboxTheme = 2131492890;
	/**
	 * MenuTextStyle holds the highest value in the run, 2131492907.
	 */
	public static final int MenuTextStyle = 2131492907;
	public static final int MyActionBarTitleText = 2131492904;
	public static final int MyActionMode = 2131492905;
	public static final int MyActionModeTitleText = 2131492906;
	public static final int MyCheckBox = 2131492892;
	public static final int OnOffCheckBox = 2131492894;
	public static final int OverFlow = 2131492901;
	public static final int PopupAnimation = 2131492883;
	public static final int TextAppearance_StatusBar_EventContent_Emphasized = 2131492886;
	public static final int Theme_K9Dialog = 2131492884;
	public static final int UnreadWidgetContainer = 2131492887;
	public static final int UnreadWidgetTextView = 2131492888;
	public static final int UpdateDownloadDialog = 2131492896;
	public static final int Widget_K9_AutoCompleteTextView = 2131492885;
	public static final int accountRegisterButton = 2131492880;
	public static final int accountSetupButton = 2131492879;
	public static final int accountSetuplogout = 2131492881;
	public static final int action = 2131492891;
	public static final int actionbar_def_style = 2131492899;
	public static final int activityAnimation = 2131492898;
	public static final int activityAnimationStyle = 2131492882;
	public static final int btn_attach_toolbar = 2131492889;
	public static final int fileBroswerCheckboxStyle = 2131492895;
	public static final int qihoo_accounts_account_text_style = 2131492869;
	public static final int qihoo_accounts_dialog_exit_style = 2131492878;
	public static final int qihoo_accounts_dialog_style = 2131492877;
	public static final int qihoo_accounts_input_delete_btn_style = 2131492874;
	public static final int qihoo_accounts_input_show_btn_style = 2131492873;
	public static final int qihoo_accounts_input_text_style = 2131492875;
	public static final int qihoo_accounts_link_btn_style = 2131492872;
	public static final int qihoo_accounts_main_btn_style = 2131492870;
	public static final int qihoo_accounts_note_text_style = 2131492867;
	public static final int qihoo_accounts_pwd_input_text_style = 2131492876;
	public static final int qihoo_accounts_second_btn_style = 2131492871;
	public static final int qihoo_accounts_tip_text_style = 2131492868;
	public static final int qihoo_accounts_top_title_back_style = 2131492866;
	/**
	 * qihoo_accounts_top_title_style holds the lowest value, 2131492864. The title text and back
	 * styles follow at 2131492865 and 2131492866, even though they are listed around it.
	 */
	public static final int qihoo_accounts_top_title_style = 2131492864;
	public static final int qihoo_accounts_top_title_text_style = 2131492865;
	public static final int setup_theme = 2131492903;
	public static final int splashScreenTheme = 2131492902;
}
