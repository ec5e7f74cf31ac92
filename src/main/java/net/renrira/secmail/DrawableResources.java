/*
 * Declares int constants named after drawable items, one static final field per name, with no
 * methods and no mutable state, so other code reads a value by field name and there is no call
 * order to keep. The 335 fields use every integer from 2130837504 to 2130837838 exactly once. All
 * but the last two fields are declared in ascending character-code order of their names, each one
 * above the field before it. The final two break that match.
 */
package net.renrira.secmail;

/**
 * Final, so it cannot be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one, but an instance carries nothing because every member is static. No member maps
 * a value back to its name, so finding the field for a number means searching these declarations.
 */
public final class DrawableResources {
    /**
     * Base of the ordered run: each field from here through unread_widget_background equals
     * 2130837504 plus the number of fields declared above it. For example
     * add_attachment_from_image has three fields above it, giving 2130837504 + 3 = 2130837507.
     */
    public static final int action_mode_close_drawable = 2130837504;
    public static final int add_attachment_from_camera = 2130837505;
    public static final int add_attachment_from_file = 2130837506;
    public static final int add_attachment_from_image = 2130837507;
    public static final int alpha_view_background = 2130837508;
    /**
     * The attach_ fields come in fourteen pairs: a plain name, then the same name with _add, one
     * value higher. Each plain name holds an odd value and each _add name the next even one, from
     * attach_ai at 2130837509 to attach_xls_add at 2130837536. For example attach_pdf is
     * 2130837523 and attach_pdf_add is 2130837524.
     */
    public static final int attach_ai = 2130837509;
    public static final int attach_ai_add = 2130837510;
    public static final int attach_apk = 2130837511;
    public static final int attach_apk_add = 2130837512;
    public static final int attach_audio = 2130837513;
    public static final int attach_audio_add = 2130837514;
    public static final int attach_compress = 2130837515;
    public static final int attach_compress_add = 2130837516;
    public static final int attach_default = 2130837517;
    public static final int attach_default_add = 2130837518;
    public static final int attach_html = 2130837519;
    public static final int attach_html_add = 2130837520;
    public static final int attach_image = 2130837521;
    public static final int attach_image_add = 2130837522;
    public static final int attach_pdf = 2130837523;
    public static final int attach_pdf_add = 2130837524;
    public static final int attach_ppt = 2130837525;
    public static final int attach_ppt_add = 2130837526;
    public static final int attach_ps = 2130837527;
    public static final int attach_ps_add = 2130837528;
    public static final int attach_txt = 2130837529;
    public static final int attach_txt_add = 2130837530;
    public static final int attach_video = 2130837531;
    public static final int attach_video_add = 2130837532;
    public static final int attach_word = 2130837533;
    public static final int attach_word_add = 2130837534;
    public static final int attach_xls = 2130837535;
    public static final int attach_xls_add = 2130837536;
    /**
     * Follows attach_xls_add because names compare by character code. At the seventh character the
     * underscore (95) of attach_ sorts below the m (109) of attachm, so attach_xls_add takes
     * 2130837536 and this field takes 2130837537.
     */
    public static final int attachment_bar_arrow = 2130837537;
    public static final int attachment_subtitle_corners = 2130837538;
    /**
     * The bg_ prefix spans 2130837539 to 2130837574, thirty-six fields. A name that is a prefix of
     * a longer one always sorts first, which is why a base name such as bg_setting_group_bottom
     * sits just before its _normal and _pressed variants.
     */
    public static final int bg_actionbar_encrypt = 2130837539;
    public static final int bg_actionbar_normal = 2130837540;
    public static final int bg_attachment_view = 2130837541;
    public static final int bg_btn_search_cancel = 2130837542;
    public static final int bg_dialog_edit_text = 2130837543;
    public static final int bg_drawerlist_folders = 2130837544;
    public static final int bg_drawerlist_item_normal = 2130837545;
    public static final int bg_drawerlist_item_pressed = 2130837546;
    public static final int bg_login_normal = 2130837547;
    public static final int bg_message_detail_item = 2130837548;
    public static final int bg_message_list_item = 2130837549;
    public static final int bg_searchview_condition = 2130837550;
    public static final int bg_send_code = 2130837551;
    /**
     * Four groups of three: bottom, mid, top and whole each have a base field, then _normal, then
     * _pressed. For the top group that gives 2130837558, 2130837559 and 2130837560.
     */
    public static final int bg_setting_group_bottom = 2130837552;
    public static final int bg_setting_group_bottom_normal = 2130837553;
    public static final int bg_setting_group_bottom_pressed = 2130837554;
    public static final int bg_setting_group_mid = 2130837555;
    public static final int bg_setting_group_mid_normal = 2130837556;
    public static final int bg_setting_group_mid_pressed = 2130837557;
    public static final int bg_setting_group_top = 2130837558;
    public static final int bg_setting_group_top_normal = 2130837559;
    public static final int bg_setting_group_top_pressed = 2130837560;
    public static final int bg_setting_group_whole = 2130837561;
    public static final int bg_setting_group_whole_normal = 2130837562;
    public static final int bg_setting_group_whole_pressed = 2130837563;
    public static final int bg_setting_switch_close = 2130837564;
    public static final int bg_setting_switch_open = 2130837565;
    public static final int bg_setting_unbound_dialog = 2130837566;
    public static final int bg_setup_help_content = 2130837567;
    public static final int bg_setup_help_title = 2130837568;
    /**
     * These names differ only in a trailing digit, so they take 2130837569 to 2130837571 in digit
     * order. A name such as bg_start10 would sort between bg_start1 and bg_start2, not after
     * bg_start3.
     */
    public static final int bg_start1 = 2130837569;
    public static final int bg_start2 = 2130837570;
    public static final int bg_start3 = 2130837571;
    public static final int bg_turn_security_off = 2130837572;
    public static final int bg_txv_update_install = 2130837573;
    public static final int bg_unbound_360_account = 2130837574;
    /**
     * The btn_ prefix runs from 2130837575 to 2130837604, thirty fields. By the same prefix rule,
     * btn_navi_send (2130837594) precedes btn_navi_send_encrypt (2130837595).
     */
    public static final int btn_code_lock_default_holo = 2130837575;
    public static final int btn_code_lock_touched_holo = 2130837576;
    public static final int btn_delete_mail_account = 2130837577;
    public static final int btn_drawerlist_config = 2130837578;
    public static final int btn_logout_style = 2130837579;
    public static final int btn_mail_compose_add_contact = 2130837580;
    public static final int btn_mail_compose_delete_attachment = 2130837581;
    public static final int btn_mail_folder_list_top_config_normal = 2130837582;
    public static final int btn_mail_folder_list_top_config_normal_selected = 2130837583;
    public static final int btn_messageview_reply = 2130837584;
    public static final int btn_navi_actionmode_add_star = 2130837585;
    public static final int btn_navi_actionmode_delete = 2130837586;
    public static final int btn_navi_actionmode_forward = 2130837587;
    public static final int btn_navi_actionmode_read = 2130837588;
    public static final int btn_navi_actionmode_remove_star = 2130837589;
    public static final int btn_navi_actionmode_unread = 2130837590;
    public static final int btn_navi_backward = 2130837591;
    public static final int btn_navi_delete_attachment = 2130837592;
    public static final int btn_navi_save = 2130837593;
    public static final int btn_navi_send = 2130837594;
    public static final int btn_navi_send_encrypt = 2130837595;
    public static final int btn_register_next_style = 2130837596;
    public static final int btn_reply_quick = 2130837597;
    public static final int btn_see_encript_bg = 2130837598;
    public static final int btn_setting_selector = 2130837599;
    public static final int btn_setup_login = 2130837600;
    public static final int btn_setup_login_enabled = 2130837601;
    public static final int btn_setup_login_pressed = 2130837602;
    public static final int btn_setup_next_style = 2130837603;
    public static final int btn_waitting_checkcode = 2130837604;
    /**
     * cb_agree_bg sorts before every checkbox_ field because the b of cb is below the h of ch. The
     * four checkbox_ names then order on o, r, se and st, taking 2130837606 to 2130837609.
     */
    public static final int cb_agree_bg = 2130837605;
    public static final int checkbox_onoff_selector = 2130837606;
    public static final int checkbox_regist_selector = 2130837607;
    public static final int checkbox_selector = 2130837608;
    public static final int checkbox_style = 2130837609;
    public static final int compose_attach_image_mask = 2130837610;
    public static final int default_ptr_flip = 2130837611;
    public static final int default_ptr_rotate = 2130837612;
    public static final int download_all_email_selector = 2130837613;
    public static final int download_image_selector = 2130837614;
    public static final int file_broswer_back = 2130837615;
    public static final int file_broswer_checkbox_style = 2130837616;
    public static final int file_broswer_item = 2130837617;
    public static final int footer_bg_selector = 2130837618;
    public static final int gesture_create_grid_bg = 2130837619;
    public static final int gesture_create_grid_selected = 2130837620;
    public static final int home_page_bg = 2130837621;
    public static final int horizontal_progressbar_bg_normal = 2130837622;
    public static final int horizontal_progressbar_bg_pressed = 2130837623;
    /**
     * The ic_ prefix covers 2130837624 to 2130837680, fifty-seven fields. It sits wholly before
     * icon, because the underscore in ic_ sorts below the o in ico, so icon lands at 2130837681
     * right after ic_unread_mail_tag.
     */
    public static final int ic_about = 2130837624;
    public static final int ic_action_add_light = 2130837625;
    public static final int ic_action_archive_light = 2130837626;
    public static final int ic_action_archive_light_selected = 2130837627;
    public static final int ic_action_backward = 2130837628;
    public static final int ic_action_backward_selected = 2130837629;
    public static final int ic_action_download = 2130837630;
    public static final int ic_action_download_selected = 2130837631;
    public static final int ic_action_forward_selected = 2130837632;
    public static final int ic_action_mark_read_white = 2130837633;
    public static final int ic_action_next_message_light = 2130837634;
    public static final int ic_action_press_bg = 2130837635;
    public static final int ic_action_save = 2130837636;
    public static final int ic_action_save_selected = 2130837637;
    public static final int ic_action_search_light = 2130837638;
    public static final int ic_action_send_light = 2130837639;
    public static final int ic_action_send_light_encrypt = 2130837640;
    public static final int ic_action_send_light_selected = 2130837641;
    public static final int ic_action_send_quick = 2130837642;
    public static final int ic_action_send_quick_selected = 2130837643;
    public static final int ic_action_single_message_options_dark = 2130837644;
    public static final int ic_attachment_delete = 2130837645;
    public static final int ic_attachment_delete_selected = 2130837646;
    public static final int ic_avatar_check = 2130837647;
    public static final int ic_bg_login = 2130837648;
    public static final int ic_checkbox_agree = 2130837649;
    public static final int ic_checkbox_disagree = 2130837650;
    public static final int ic_checkbox_normal = 2130837651;
    public static final int ic_checkbox_normal_white = 2130837652;
    public static final int ic_checkbox_selected = 2130837653;
    /**
     * Sits between its two neighbours: the shorter ic_checkbox_selected comes first, and at the
     * next differing character 2 (50) sorts below w (119). That gives 2130837653, 2130837654 and
     * 2130837655.
     */
    public static final int ic_checkbox_selected_2 = 2130837654;
    public static final int ic_checkbox_selected_white = 2130837655;
    public static final int ic_delete = 2130837656;
    public static final int ic_help_expand = 2130837657;
    public static final int ic_help_point = 2130837658;
    public static final int ic_list_replyed = 2130837659;
    public static final int ic_login_show_password = 2130837660;
    public static final int ic_login_show_password_checked = 2130837661;
    public static final int ic_message_detail_icon = 2130837662;
    /**
     * ic_message_receive_expand2 directly follows ic_message_receive_expand at 2130837664.
     * ic_messagelist_thread_count comes next at 2130837665 because the underscore after ic_message
     * sorts below l.
     */
    public static final int ic_message_receive_expand = 2130837663;
    public static final int ic_message_receive_expand2 = 2130837664;
    public static final int ic_messagelist_thread_count = 2130837665;
    public static final int ic_messageview_head_attachment = 2130837666;
    public static final int ic_messageview_head_attachment_small = 2130837667;
    public static final int ic_messageview_head_removestar = 2130837668;
    public static final int ic_messageview_head_reply = 2130837669;
    public static final int ic_messageview_head_reply_selected = 2130837670;
    public static final int ic_messageview_head_star = 2130837671;
    public static final int ic_notify_check_mail = 2130837672;
    /**
     * The six _anim_ fields take 2130837673 to 2130837678, so each equals the _anim_0 value plus
     * its digit: for _anim_4, 2130837673 + 4 = 2130837677. That arithmetic holds only while no
     * field is inserted among them.
     */
    public static final int ic_notify_check_mail_anim_0 = 2130837673;
    public static final int ic_notify_check_mail_anim_1 = 2130837674;
    public static final int ic_notify_check_mail_anim_2 = 2130837675;
    public static final int ic_notify_check_mail_anim_3 = 2130837676;
    public static final int ic_notify_check_mail_anim_4 = 2130837677;
    public static final int ic_notify_check_mail_anim_5 = 2130837678;
    public static final int ic_sender_list_expand = 2130837679;
    public static final int ic_unread_mail_tag = 2130837680;
    public static final int icon = 2130837681;
    /**
     * The icon_ family spans 2130837682 to 2130837696. The _cancel and _cancel_gray variants
     * follow icon_attach_download, and icon_attachment_title_pressed comes after them because
     * attach_ sorts below attachm.
     */
    public static final int icon_attach_download = 2130837682;
    public static final int icon_attach_download_cancel = 2130837683;
    public static final int icon_attach_download_cancel_gray = 2130837684;
    public static final int icon_attachment_title_pressed = 2130837685;
    public static final int icon_close = 2130837686;
    public static final int icon_email_detail_delete = 2130837687;
    public static final int icon_email_detail_reply = 2130837688;
    public static final int icon_email_detail_star = 2130837689;
    public static final int icon_email_detail_star_selected = 2130837690;
    public static final int icon_list_expand_down = 2130837691;
    public static final int icon_list_expand_up = 2130837692;
    public static final int icon_lock = 2130837693;
    public static final int icon_login = 2130837694;
    public static final int icon_login_background = 2130837695;
    public static final int icon_search_small = 2130837696;
    public static final int img_mail_read_head_divider = 2130837697;
    public static final int important_mail_tag = 2130837698;
    public static final int indicator_arrow = 2130837699;
    public static final int indicator_bg_bottom = 2130837700;
    public static final int indicator_bg_top = 2130837701;
    /**
     * These five fields take 2130837702 to 2130837706. The two drag_direction fields come first
     * because d sorts below p. Within each group the colour word sets the order: default, then
     * green, then red.
     */
    public static final int indicator_code_lock_drag_direction_green_up = 2130837702;
    public static final int indicator_code_lock_drag_direction_red_up = 2130837703;
    public static final int indicator_code_lock_point_area_default_holo = 2130837704;
    public static final int indicator_code_lock_point_area_green_holo = 2130837705;
    public static final int indicator_code_lock_point_area_red_holo = 2130837706;
    public static final int input_bottom = 2130837707;
    public static final int input_button = 2130837708;
    public static final int input_top = 2130837709;
    public static final int item_focused = 2130837710;
    public static final int item_pressed = 2130837711;
    public static final int jiamiyou_rounded_corners = 2130837712;
    public static final int lock_mail_btn = 2130837713;
    public static final int lock_mail_btn_pressed = 2130837714;
    public static final int lock_mail_btn_selector = 2130837715;
    public static final int lock_mail_download_bg = 2130837716;
    /**
     * mail_address_invalid_item_bg precedes mail_address_item_bg because in sorts below it.
     * mail_address_item_encrypt_bg follows its shorter prefix, so the three take 2130837717,
     * 2130837718 and 2130837719.
     */
    public static final int mail_address_invalid_item_bg = 2130837717;
    public static final int mail_address_item_bg = 2130837718;
    public static final int mail_address_item_encrypt_bg = 2130837719;
    public static final int mail_compose_add_attachment_btn = 2130837720;
    public static final int mail_compose_add_attachment_btn_has = 2130837721;
    public static final int mail_compose_add_contact_btn = 2130837722;
    public static final int mail_compose_add_contact_btn_pressed = 2130837723;
    public static final int mail_compose_attach_camera_btn = 2130837724;
    public static final int mail_compose_attach_camera_btn_selected = 2130837725;
    public static final int mail_compose_attach_file_btn = 2130837726;
    public static final int mail_compose_attach_file_btn_selected = 2130837727;
    public static final int mail_compose_attach_image_btn = 2130837728;
    public static final int mail_compose_attach_image_btn_selected = 2130837729;
    public static final int mail_compose_delete_attachment_btn = 2130837730;
    public static final int mail_compose_delete_attachment_btn_pressed = 2130837731;
    public static final int mail_detaillist_item_bg = 2130837732;
    /**
     * Seven fields span 2130837733 to 2130837739, with left first and right last. mid precedes
     * mid1 to mid4 as the shorter prefix, so mid3 is 2130837734 + 3 = 2130837737.
     */
    public static final int mail_security_logo_left = 2130837733;
    public static final int mail_security_logo_mid = 2130837734;
    public static final int mail_security_logo_mid1 = 2130837735;
    public static final int mail_security_logo_mid2 = 2130837736;
    public static final int mail_security_logo_mid3 = 2130837737;
    public static final int mail_security_logo_mid4 = 2130837738;
    public static final int mail_security_logo_right = 2130837739;
    public static final int message_editoriginal_btn = 2130837740;
    public static final int mobile_black = 2130837741;
    public static final int more_over_flow = 2130837742;
    /**
     * The newui_ prefix is the longest run: 2130837743 to 2130837786, forty-four fields.
     * Thirty-six of them form eighteen pairs of a base name and a _selected name one value higher.
     */
    public static final int newui_default_contact_photo = 2130837743;
    public static final int newui_ic_account_checked = 2130837744;
    public static final int newui_ic_account_not_checked = 2130837745;
    /**
     * Takes 2130837746 and its _selected partner 2130837747. newui_ic_action_addstar comes after
     * both at 2130837748 because the underscore (95) sorts below s (115).
     */
    public static final int newui_ic_action_add_star = 2130837746;
    public static final int newui_ic_action_add_star_selected = 2130837747;
    public static final int newui_ic_action_addstar = 2130837748;
    public static final int newui_ic_action_delete = 2130837749;
    public static final int newui_ic_action_delete_selected = 2130837750;
    public static final int newui_ic_action_forward = 2130837751;
    public static final int newui_ic_action_forward_selected = 2130837752;
    public static final int newui_ic_action_mark_read = 2130837753;
    public static final int newui_ic_action_mark_read_selected = 2130837754;
    public static final int newui_ic_action_mark_unread = 2130837755;
    public static final int newui_ic_action_mark_unread_selected = 2130837756;
    public static final int newui_ic_action_new_mail = 2130837757;
    public static final int newui_ic_action_new_mail_selected = 2130837758;
    public static final int newui_ic_action_ok = 2130837759;
    public static final int newui_ic_action_removestar = 2130837760;
    public static final int newui_ic_btn_star_off = 2130837761;
    public static final int newui_ic_btn_star_on = 2130837762;
    /**
     * Eleven folder pairs run from 2130837763 to 2130837784, each base value odd and its _selected
     * value the next even one. For example newui_ic_folder_sent is 2130837775 and its partner
     * 2130837776.
     */
    public static final int newui_ic_folder_advertise = 2130837763;
    public static final int newui_ic_folder_advertise_selected = 2130837764;
    public static final int newui_ic_folder_default = 2130837765;
    public static final int newui_ic_folder_default_selected = 2130837766;
    public static final int newui_ic_folder_deleted = 2130837767;
    public static final int newui_ic_folder_deleted_selected = 2130837768;
    public static final int newui_ic_folder_drafts = 2130837769;
    public static final int newui_ic_folder_drafts_selected = 2130837770;
    public static final int newui_ic_folder_inbox = 2130837771;
    public static final int newui_ic_folder_inbox_selected = 2130837772;
    public static final int newui_ic_folder_outbox = 2130837773;
    public static final int newui_ic_folder_outbox_selected = 2130837774;
    public static final int newui_ic_folder_sent = 2130837775;
    public static final int newui_ic_folder_sent_selected = 2130837776;
    public static final int newui_ic_folder_star = 2130837777;
    public static final int newui_ic_folder_star_selected = 2130837778;
    public static final int newui_ic_folder_subscribe = 2130837779;
    public static final int newui_ic_folder_subscribe_selected = 2130837780;
    public static final int newui_ic_folder_trash = 2130837781;
    public static final int newui_ic_folder_trash_selected = 2130837782;
    public static final int newui_ic_folder_unread = 2130837783;
    public static final int newui_ic_folder_unread_selected = 2130837784;
    public static final int newui_ic_nav_action_delete = 2130837785;
    public static final int newui_ic_nav_action_delete_selected = 2130837786;
    public static final int notification_icon = 2130837787;
    public static final int on_off_selector = 2130837788;
    public static final int panel_separator = 2130837789;
    public static final int picture_background_dir_border = 2130837790;
    public static final int picture_background_photo = 2130837791;
    public static final int picture_background_photo_loading = 2130837792;
    public static final int popup_background = 2130837793;
    /**
     * progress_horizontal and its two suffixed variants take 2130837794 to 2130837796, ahead of
     * progressbar_bg_color at 2130837797, because after progress the underscore sorts below b.
     */
    public static final int progress_horizontal = 2130837794;
    public static final int progress_horizontal_not_start = 2130837795;
    public static final int progress_horizontal_pause = 2130837796;
    public static final int progressbar_bg_color = 2130837797;
    /**
     * Twenty-six fields sharing one prefix take 2130837798 to 2130837823. In groups such as
     * btn_main_, the normal, pressed and selector fields follow alphabetically, so the selector
     * value is two above the normal one: 2130837799 and 2130837801.
     */
    public static final int qihoo_accounts_btn_delete = 2130837798;
    public static final int qihoo_accounts_btn_main_normal = 2130837799;
    public static final int qihoo_accounts_btn_main_pressed = 2130837800;
    public static final int qihoo_accounts_btn_main_selector = 2130837801;
    public static final int qihoo_accounts_btn_second_normal = 2130837802;
    public static final int qihoo_accounts_btn_second_pressed = 2130837803;
    public static final int qihoo_accounts_btn_second_selector = 2130837804;
    public static final int qihoo_accounts_btn_top_action_selector = 2130837805;
    public static final int qihoo_accounts_btn_top_back_normal = 2130837806;
    public static final int qihoo_accounts_btn_top_back_pressed = 2130837807;
    public static final int qihoo_accounts_btn_top_back_selector = 2130837808;
    public static final int qihoo_accounts_checkbox_checked = 2130837809;
    public static final int qihoo_accounts_checkbox_unchecked = 2130837810;
    public static final int qihoo_accounts_dialog_background = 2130837811;
    public static final int qihoo_accounts_dialog_exit = 2130837812;
    public static final int qihoo_accounts_dialog_exit_normal = 2130837813;
    public static final int qihoo_accounts_dialog_exit_pressed = 2130837814;
    public static final int qihoo_accounts_dialog_logining = 2130837815;
    public static final int qihoo_accounts_doing_dialog_background = 2130837816;
    public static final int qihoo_accounts_input_border = 2130837817;
    public static final int qihoo_accounts_qaet_item_bg = 2130837818;
    public static final int qihoo_accounts_qaet_piece = 2130837819;
    public static final int qihoo_accounts_select_item_normal = 2130837820;
    public static final int qihoo_accounts_select_item_pressed = 2130837821;
    public static final int qihoo_accounts_top_background = 2130837822;
    public static final int qihoo_accounts_webview_loading = 2130837823;
    public static final int rounded_corners = 2130837824;
    public static final int secemail_detail_progressbar_bg_color = 2130837825;
    public static final int secmail_attachment_bg = 2130837826;
    public static final int selectable_item_background = 2130837827;
    public static final int send_code_normal = 2130837828;
    public static final int send_code_selected = 2130837829;
    public static final int sidebar_background = 2130837830;
    public static final int start_background = 2130837831;
    public static final int textview_unread_style = 2130837832;
    public static final int thread_count_box_light = 2130837833;
    public static final int toast = 2130837834;
    public static final int toast_bg = 2130837835;
    /**
     * Last field of the ordered run: 2130837504 + 332 = 2130837836, so it is 333rd in both
     * declaration order and value order.
     */
    public static final int unread_widget_background = 2130837836;
    /**
     * Here declaration order and value order part. trans holds 2130837838, the largest value in
     * the class, yet it is declared before xlistview_arrow at 2130837837, and by name it would
     * sort before unread_widget_background. Its offset from the base is 334, making it 335th by
     * value though it is declared 334th, so code must not infer a value from declaration position.
     */
    public static final int trans = 2130837838;
    /**
     * With this field every integer from 2130837504 to 2130837838 is used once, so the next free
     * value above the run is 2130837839. Being constant variables, these values are fixed into any
     * class that reads them when that class is compiled, so a changed number reaches only
     * recompiled readers. Two fields with equal values used as case labels in one switch would
     * fail to compile.
     */
    public static final int xlistview_arrow = 2130837837;
}
