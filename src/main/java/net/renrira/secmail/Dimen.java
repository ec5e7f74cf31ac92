/*
 * Holds one int id per dimension name as a public static final field set from a literal, so
 * callers can name a dimension by a constant instead of a raw number. Because each value is a
 * compile-time constant, Java copies it into every class that reads it, so changing a value here
 * takes effect there only after those classes are recompiled. All 87 ids share the high half
 * 0x7f0a, and their low halves fill 0x0000 through 0x0056 with no gap and no repeat.
 */
package net.renrira.secmail;

/**
 * Dimension resource ids.
 */
public final class Dimen {

    /**
     * Fields are sorted by name, not by value: 0x7f0a0000 comes first here, but the next value,
     * 0x7f0a0001, sits on the following line only by chance, and 0x7f0a0002 belongs to
     * search_view_width further down.
     */
    public static final int activity_horizontal_margin = 0x7f0a0000;
    public static final int activity_vertical_margin = 0x7f0a0001;
    /**
     * The compose and attachment ids cluster at 0x004d through 0x0050; this one, 0x004e, falls
     * between the root width at 0x004d and the wrap width at 0x004f.
     */
    public static final int attachment_tile_min_size = 0x7f0a004e;
    public static final int button_minWidth = 0x7f0a000a;
    public static final int colorpicker_onedp = 0x7f0a000b;
    public static final int compose_attach_footer_height = 0x7f0a0050;
    public static final int compose_attach_image_root_width = 0x7f0a004d;
    public static final int compose_attach_image_wrap_width = 0x7f0a004f;
    /**
     * 0x0055 is one below the largest value in the class, 0x0056, which belongs to
     * progressbar_font_size.
     */
    public static final int custom_dialog_padding_horizontal = 0x7f0a0055;
    public static final int header_footer_left_right_padding = 0x7f0a0008;
    public static final int header_footer_top_bottom_padding = 0x7f0a0009;
    /**
     * Every value must stay unique, since code that compares or looks up ids could not tell apart
     * two names sharing one value; 0x003e is held by this field alone.
     */
    public static final int icon_size_default = 0x7f0a003e;
    public static final int indicator_corner_radius = 0x7f0a0006;
    public static final int indicator_internal_padding = 0x7f0a0007;
    public static final int indicator_right_padding = 0x7f0a0005;
    public static final int login_content_background_radius = 0x7f0a0033;
    public static final int message_compose_item_height = 0x7f0a004b;
    public static final int message_compose_item_textview_height = 0x7f0a004c;
    public static final int message_list_header_height = 0x7f0a0051;
    public static final int message_list_header_item_padding = 0x7f0a0038;
    public static final int message_list_item_avatar_width = 0x7f0a0041;
    public static final int message_list_item_btn_margin = 0x7f0a0040;
    public static final int message_list_item_btn_size = 0x7f0a003f;
    public static final int message_list_item_divider_height = 0x7f0a0052;
    /**
     * The four spacing fields of a message list item take 0x0039 to 0x003c in the order horizontal
     * padding, vertical padding, horizontal margin, vertical margin, which differs from their
     * order here.
     */
    public static final int message_list_item_horizontal_margin = 0x7f0a003b;
    public static final int message_list_item_horizontal_padding = 0x7f0a0039;
    public static final int message_list_item_margin_bottom = 0x7f0a0004;
    public static final int message_list_item_margin_top = 0x7f0a0003;
    public static final int message_list_item_vertical_margin = 0x7f0a003c;
    public static final int message_list_item_vertical_padding = 0x7f0a003a;
    public static final int message_list_reply_margin_vertical = 0x7f0a0042;
    public static final int message_view_header_star_small = 0x7f0a003d;
    /**
     * Holds 0x0056, the highest value, so the range 0x0000 to 0x0056 has 87 slots, matching the 87
     * fields one to one.
     */
    public static final int progressbar_font_size = 0x7f0a0056;
    /**
     * The 36 fields with this prefix fill one unbroken block, 0x000c through 0x002f, with no other
     * field inside it.
     */
    public static final int qihoo_accounts_autocomplete_delete_right = 0x7f0a002c;
    public static final int qihoo_accounts_autocomplete_dropdownheight = 0x7f0a002d;
    public static final int qihoo_accounts_autocomplete_item_top = 0x7f0a002e;
    public static final int qihoo_accounts_autocomplete_right = 0x7f0a002b;
    public static final int qihoo_accounts_autocompletetext_dropdown_height = 0x7f0a002f;
    public static final int qihoo_accounts_btns_height = 0x7f0a0011;
    public static final int qihoo_accounts_btns_size = 0x7f0a000e;
    public static final int qihoo_accounts_dialog_doing_icon_height = 0x7f0a0018;
    public static final int qihoo_accounts_dialog_doing_icon_right = 0x7f0a001a;
    /**
     * The four doing-dialog fields run 0x0017 (icon width), 0x0018 (icon height), 0x0019 (padding)
     * and 0x001a (icon right).
     */
    public static final int qihoo_accounts_dialog_doing_icon_witdh = 0x7f0a0017;
    public static final int qihoo_accounts_dialog_doing_padding = 0x7f0a0019;
    /**
     * The seven error-dialog fields fill 0x001b through 0x0021, starting with padding top at
     * 0x001b and ending with this buttons margin at 0x0021.
     */
    public static final int qihoo_accounts_dialog_error_btns_margin = 0x7f0a0021;
    public static final int qihoo_accounts_dialog_error_icon_height = 0x7f0a001e;
    public static final int qihoo_accounts_dialog_error_icon_width = 0x7f0a001f;
    public static final int qihoo_accounts_dialog_error_msg_margin_top = 0x7f0a0020;
    public static final int qihoo_accounts_dialog_error_padding_bottom = 0x7f0a001c;
    public static final int qihoo_accounts_dialog_error_padding_left = 0x7f0a001d;
    public static final int qihoo_accounts_dialog_error_padding_top = 0x7f0a001b;
    public static final int qihoo_accounts_input_box_delete_left = 0x7f0a0027;
    public static final int qihoo_accounts_input_box_delete_width = 0x7f0a0026;
    public static final int qihoo_accounts_input_box_height = 0x7f0a0024;
    public static final int qihoo_accounts_input_box_show_width = 0x7f0a0025;
    public static final int qihoo_accounts_input_boxs_margin = 0x7f0a0028;
    public static final int qihoo_accounts_input_type_style_padding_left = 0x7f0a0029;
    public static final int qihoo_accounts_input_type_style_padding_right = 0x7f0a002a;
    public static final int qihoo_accounts_padding = 0x7f0a0010;
    public static final int qihoo_accounts_select_divider_height = 0x7f0a0016;
    public static final int qihoo_accounts_select_item_height = 0x7f0a0014;
    public static final int qihoo_accounts_select_item_padding = 0x7f0a0015;
    public static final int qihoo_accounts_select_list_height = 0x7f0a0013;
    public static final int qihoo_accounts_show_pwd_margin_left = 0x7f0a0012;
    /**
     * 0x000c is the lowest value in the prefixed block; the title text size follows at 0x000d.
     */
    public static final int qihoo_accounts_textsize_normal = 0x7f0a000c;
    public static final int qihoo_accounts_textsize_title = 0x7f0a000d;
    public static final int qihoo_accounts_title_back_width = 0x7f0a0022;
    public static final int qihoo_accounts_title_close_width = 0x7f0a0023;
    public static final int qihoo_accounts_title_height = 0x7f0a000f;
    public static final int search_condition_height = 0x7f0a0054;
    public static final int search_view_width = 0x7f0a0002;
    /**
     * The four settings ids fill 0x0034 to 0x0037; padding bottom is listed first but holds
     * 0x0035, one above padding top.
     */
    public static final int settings_buttons_padding_bottom = 0x7f0a0035;
    public static final int settings_buttons_padding_top = 0x7f0a0034;
    public static final int settings_view_vertical_margin_top = 0x7f0a0036;
    public static final int settings_view_vertical_margin_top2 = 0x7f0a0037;
    public static final int setup_addaccount_margin_top = 0x7f0a0053;
    public static final int setup_feedback_textview_margin_top = 0x7f0a004a;
    public static final int setup_fragment_padding_left = 0x7f0a0031;
    public static final int setup_fragment_padding_right = 0x7f0a0032;
    public static final int setup_fragment_padding_top = 0x7f0a0030;
    /**
     * Item height and its four margins run 0x0043 to 0x0047 in the order height, top, left, right,
     * bottom; the signature margins and the feedback margin continue at 0x0048 to 0x004a.
     */
    public static final int setup_item_height = 0x7f0a0043;
    public static final int setup_item_margin_bottom = 0x7f0a0047;
    public static final int setup_item_margin_left = 0x7f0a0045;
    public static final int setup_item_margin_right = 0x7f0a0046;
    public static final int setup_item_margin_top = 0x7f0a0044;
    public static final int setup_signature_margin_left = 0x7f0a0049;
    /**
     * Last by name, yet at 0x0048 it precedes setup_signature_margin_left, which holds 0x0049.
     */
    public static final int setup_signature_margin_top = 0x7f0a0048;
}
