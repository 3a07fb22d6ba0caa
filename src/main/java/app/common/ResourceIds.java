/*
 * Keeps a table of named int ids as static final fields of the nested class Drawable2. Every field
 * except dialog_icon_mobile_card is initialized inline with a hex literal, which makes it a
 * compile-time constant that the Java compiler copies into any class that reads it.
 * dialog_icon_mobile_card is set instead by the static block at the end of Drawable2. Values rise
 * strictly from field to field down the listing, with gaps between some neighbours, so no two
 * fields share a value.
 */
package app.common;

public final class ResourceIds {

    /**
     * Has no instance state: every member is a static final int, so callers read Drawable2.name
     * without creating an object, and the final modifier stops subclassing.
     */
    public final static class Drawable2 {

        /**
         * As constant variables, this field and its inline-initialized neighbours are inlined
         * where they are used. A changed value reaches other classes only after those classes are
         * recompiled. Any of these fields may serve as a switch case label, and reading one does
         * not trigger the initialization of Drawable2.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;

        /**
         * From 0x7f070006 above through 0x7f070065 at actionsheet_layout_white_up, each value is
         * one more than the field before it, 96 fields in an unbroken run.
         */
        public static final int abc_action_bar_item_background_material = 0x7f070007;

        public static final int abc_btn_borderless_material = 0x7f070008;

        public static final int abc_btn_check_material = 0x7f070009;

        public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000a;

        public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000b;

        public static final int abc_btn_colored_material = 0x7f07000c;

        public static final int abc_btn_default_mtrl_shape = 0x7f07000d;

        public static final int abc_btn_radio_material = 0x7f07000e;

        public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000f;

        public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070010;

        public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070011;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070012;

        public static final int abc_cab_background_internal_bg = 0x7f070013;

        public static final int abc_cab_background_top_material = 0x7f070014;

        public static final int abc_cab_background_top_mtrl_alpha = 0x7f070015;

        public static final int abc_control_background_material = 0x7f070016;

        public static final int abc_dialog_material_background = 0x7f070017;

        public static final int abc_edit_text_material = 0x7f070018;

        public static final int abc_ic_ab_back_material = 0x7f070019;

        public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001a;

        public static final int abc_ic_clear_material = 0x7f07001b;

        public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001c;

        public static final int abc_ic_go_search_api_material = 0x7f07001d;

        public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07001e;

        public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001f;

        public static final int abc_ic_menu_overflow_material = 0x7f070020;

        public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070021;

        public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070022;

        public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070023;

        public static final int abc_ic_search_api_material = 0x7f070024;

        public static final int abc_ic_star_black_16dp = 0x7f070025;

        public static final int abc_ic_star_black_36dp = 0x7f070026;

        public static final int abc_ic_star_black_48dp = 0x7f070027;

        public static final int abc_ic_star_half_black_16dp = 0x7f070028;

        public static final int abc_ic_star_half_black_36dp = 0x7f070029;

        public static final int abc_ic_star_half_black_48dp = 0x7f07002a;

        public static final int abc_ic_voice_search_api_material = 0x7f07002b;

        public static final int abc_item_background_holo_dark = 0x7f07002c;

        public static final int abc_item_background_holo_light = 0x7f07002d;

        public static final int abc_list_divider_material = 0x7f07002e;

        public static final int abc_list_divider_mtrl_alpha = 0x7f07002f;

        public static final int abc_list_focused_holo = 0x7f070030;

        public static final int abc_list_longpressed_holo = 0x7f070031;

        public static final int abc_list_pressed_holo_dark = 0x7f070032;

        public static final int abc_list_pressed_holo_light = 0x7f070033;

        public static final int abc_list_selector_background_transition_holo_dark = 0x7f070034;

        public static final int abc_list_selector_background_transition_holo_light = 0x7f070035;

        public static final int abc_list_selector_disabled_holo_dark = 0x7f070036;

        public static final int abc_list_selector_disabled_holo_light = 0x7f070037;

        public static final int abc_list_selector_holo_dark = 0x7f070038;

        public static final int abc_list_selector_holo_light = 0x7f070039;

        public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003a;

        public static final int abc_popup_background_mtrl_mult = 0x7f07003b;

        public static final int abc_ratingbar_indicator_material = 0x7f07003c;

        public static final int abc_ratingbar_material = 0x7f07003d;

        public static final int abc_ratingbar_small_material = 0x7f07003e;

        public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003f;

        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070040;

        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070041;

        public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070042;

        public static final int abc_scrubber_track_mtrl_alpha = 0x7f070043;

        public static final int abc_seekbar_thumb_material = 0x7f070044;

        public static final int abc_seekbar_tick_mark_material = 0x7f070045;

        public static final int abc_seekbar_track_material = 0x7f070046;

        public static final int abc_spinner_mtrl_am_alpha = 0x7f070047;

        public static final int abc_spinner_textfield_background_material = 0x7f070048;

        public static final int abc_switch_thumb_material = 0x7f070049;

        public static final int abc_switch_track_mtrl_alpha = 0x7f07004a;

        public static final int abc_tab_indicator_material = 0x7f07004b;

        public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004c;

        public static final int abc_text_cursor_material = 0x7f07004d;

        public static final int abc_text_select_handle_left_mtrl_dark = 0x7f07004e;

        public static final int abc_text_select_handle_left_mtrl_light = 0x7f07004f;

        public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070050;

        public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070051;

        public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070052;

        public static final int abc_text_select_handle_right_mtrl_light = 0x7f070053;

        public static final int abc_textfield_activated_mtrl_alpha = 0x7f070054;

        public static final int abc_textfield_default_mtrl_alpha = 0x7f070055;

        public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070056;

        public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070057;

        public static final int abc_textfield_search_material = 0x7f070058;

        /**
         * abc_vector_test at 0x7f070059 is the last abc field, and the actionsheet fields continue
         * at 0x7f07005a with no gap.
         */
        public static final int abc_vector_test = 0x7f070059;

        public static final int actionsheet_dialog_bottom_down = 0x7f07005a;

        public static final int actionsheet_dialog_bottom_selector = 0x7f07005b;

        public static final int actionsheet_dialog_bottom_up = 0x7f07005c;

        public static final int actionsheet_dialog_top_down = 0x7f07005d;

        public static final int actionsheet_dialog_top_selector = 0x7f07005e;

        public static final int actionsheet_dialog_top_up = 0x7f07005f;

        public static final int actionsheet_dialog_white_down = 0x7f070060;

        public static final int actionsheet_dialog_white_selector = 0x7f070061;

        public static final int actionsheet_dialog_white_up = 0x7f070062;

        public static final int actionsheet_layout_white_down = 0x7f070063;

        public static final int actionsheet_layout_white_selector = 0x7f070064;

        public static final int actionsheet_layout_white_up = 0x7f070065;

        /**
         * The sequence jumps here from 0x7f070065 to 0x7f070073. Ids are not contiguous across the
         * table, so no id can be derived from a neighbour by adding an offset, and each must be
         * referenced by its field name.
         */
        public static final int animationlist_tv_loading = 0x7f070073;

        public static final int avd_hide_password = 0x7f070074;

        public static final int avd_show_password = 0x7f070075;

        /**
         * The eight bbq_badge fields run contiguously from 0x7f070079 to 0x7f070080, and the run
         * continues without a break through 0x7f07008a at bbq_baseui_nav_close.
         */
        public static final int bbq_badge_bbq_individual_12 = 0x7f070079;

        public static final int bbq_badge_bbq_individual_14 = 0x7f07007a;

        public static final int bbq_badge_bbq_individual_18 = 0x7f07007b;

        public static final int bbq_badge_bbq_individual_22 = 0x7f07007c;

        public static final int bbq_badge_bili_individual_12 = 0x7f07007d;

        public static final int bbq_badge_bili_individual_14 = 0x7f07007e;

        public static final int bbq_badge_bili_individual_18 = 0x7f07007f;

        public static final int bbq_badge_bili_individual_22 = 0x7f070080;

        public static final int bbq_badge_bili_organization_12 = 0x7f070081;

        public static final int bbq_badge_bili_organization_14 = 0x7f070082;

        public static final int bbq_badge_bili_organization_18 = 0x7f070083;

        public static final int bbq_badge_bili_organization_22 = 0x7f070084;

        public static final int bbq_badge_round_bg = 0x7f070085;

        public static final int bbq_badge_text_bg = 0x7f070086;

        public static final int bbq_base_alert_dialog_bg = 0x7f070087;

        public static final int bbq_base_alert_dialog_bg_dark = 0x7f070088;

        public static final int bbq_baseui_nav_back = 0x7f070089;

        public static final int bbq_baseui_nav_close = 0x7f07008a;

        /**
         * From this point gaps become frequent: bbq_bg_bottom_tab is 0x7f07008c, but the next
         * field, bbq_bg_interactive_video_tag, is 0x7f070094.
         */
        public static final int bbq_bg_bottom_tab = 0x7f07008c;

        public static final int bbq_bg_interactive_video_tag = 0x7f070094;

        public static final int bbq_bg_upper = 0x7f07009a;

        public static final int bbq_bilibili_logo_pink = 0x7f07009d;

        public static final int bbq_black_shot = 0x7f07009f;

        public static final int bbq_blue_link = 0x7f0700a0;

        public static final int bbq_bottom_cover_mask = 0x7f0700a1;

        /**
         * The button background fields come in sets of five for each of the letters l, m, n and s
         * (base, checked, disabled, normal, pressed). Together they fill twenty consecutive
         * values, from 0x7f0700a4 here to 0x7f0700b7 at bbq_button_s_bg_pressed.
         */
        public static final int bbq_button_l_bg = 0x7f0700a4;

        public static final int bbq_button_l_bg_checked = 0x7f0700a5;

        public static final int bbq_button_l_bg_disabled = 0x7f0700a6;

        public static final int bbq_button_l_bg_normal = 0x7f0700a7;

        public static final int bbq_button_l_bg_pressed = 0x7f0700a8;

        public static final int bbq_button_m_bg = 0x7f0700a9;

        public static final int bbq_button_m_bg_checked = 0x7f0700aa;

        public static final int bbq_button_m_bg_disabled = 0x7f0700ab;

        public static final int bbq_button_m_bg_normal = 0x7f0700ac;

        public static final int bbq_button_m_bg_pressed = 0x7f0700ad;

        public static final int bbq_button_n_bg = 0x7f0700ae;

        public static final int bbq_button_n_bg_checked = 0x7f0700af;

        public static final int bbq_button_n_bg_disabled = 0x7f0700b0;

        public static final int bbq_button_n_bg_normal = 0x7f0700b1;

        public static final int bbq_button_n_bg_pressed = 0x7f0700b2;

        public static final int bbq_button_s_bg = 0x7f0700b3;

        public static final int bbq_button_s_bg_checked = 0x7f0700b4;

        public static final int bbq_button_s_bg_disabled = 0x7f0700b5;

        public static final int bbq_button_s_bg_normal = 0x7f0700b6;

        public static final int bbq_button_s_bg_pressed = 0x7f0700b7;

        public static final int bbq_camera_circle_bg = 0x7f0700b9;

        public static final int bbq_clickable_toast_bg = 0x7f0700bc;

        public static final int bbq_comment_send_disabled = 0x7f0700c7;

        public static final int bbq_comment_send_normal = 0x7f0700c8;

        public static final int bbq_control_panel_favour = 0x7f0700ca;

        public static final int bbq_control_panel_favour_on = 0x7f0700cb;

        public static final int bbq_corner_mark_bg = 0x7f0700cd;

        public static final int bbq_cursor = 0x7f0700ce;

        public static final int bbq_danmaku_input_send_icon = 0x7f0700d3;

        public static final int bbq_default_cover = 0x7f0700d8;

        public static final int bbq_default_feed_cover_bg = 0x7f0700d9;

        public static final int bbq_default_follow_cover_bg = 0x7f0700da;

        public static final int bbq_default_image_tv = 0x7f0700db;

        public static final int bbq_default_notice_cover_bg = 0x7f0700dc;

        public static final int bbq_default_opus_cover_bg = 0x7f0700dd;

        public static final int bbq_default_recommend_cover_bg = 0x7f0700de;

        public static final int bbq_delete_dot_bg = 0x7f0700df;

        /**
         * The dialog negative and positive button fields form one run of eight consecutive values,
         * 0x7f0700e0 to 0x7f0700e7, with four fields for each of the two buttons in the same
         * suffix order.
         */
        public static final int bbq_dialog_negative_button_l_bg = 0x7f0700e0;

        public static final int bbq_dialog_negative_button_l_bg_disabled = 0x7f0700e1;

        public static final int bbq_dialog_negative_button_l_bg_normal = 0x7f0700e2;

        public static final int bbq_dialog_negative_button_l_bg_pressed = 0x7f0700e3;

        public static final int bbq_dialog_positive_button_l_bg = 0x7f0700e4;

        public static final int bbq_dialog_positive_button_l_bg_disabled = 0x7f0700e5;

        public static final int bbq_dialog_positive_button_l_bg_normal = 0x7f0700e6;

        public static final int bbq_dialog_positive_button_l_bg_pressed = 0x7f0700e7;

        public static final int bbq_discovery_topic = 0x7f0700e9;

        /**
         * The seventeen bbq_empty fields hold 0x7f070120 to 0x7f070130 without a gap, and
         * bbq_error_button_bg follows immediately at 0x7f070131.
         */
        public static final int bbq_empty_attention = 0x7f070120;

        public static final int bbq_empty_collection = 0x7f070121;

        public static final int bbq_empty_comment = 0x7f070122;

        public static final int bbq_empty_creation = 0x7f070123;

        public static final int bbq_empty_empty = 0x7f070124;

        public static final int bbq_empty_emptying = 0x7f070125;

        public static final int bbq_empty_fallen_leaves = 0x7f070126;

        public static final int bbq_empty_like = 0x7f070127;

        public static final int bbq_empty_no_network = 0x7f070128;

        public static final int bbq_empty_notification = 0x7f070129;

        public static final int bbq_empty_notification_fans = 0x7f07012a;

        public static final int bbq_empty_notification_system = 0x7f07012b;

        public static final int bbq_empty_quiet = 0x7f07012c;

        public static final int bbq_empty_say_hi = 0x7f07012d;

        public static final int bbq_empty_search = 0x7f07012e;

        public static final int bbq_empty_tea = 0x7f07012f;

        public static final int bbq_empty_works = 0x7f070130;

        public static final int bbq_error_button_bg = 0x7f070131;

        public static final int bbq_ic_add_friend = 0x7f07013c;

        public static final int bbq_ic_arrow_right = 0x7f07013d;

        public static final int bbq_ic_comment = 0x7f070153;

        public static final int bbq_ic_default_avatar = 0x7f070161;

        public static final int bbq_ic_header_large = 0x7f070178;

        public static final int bbq_ic_like = 0x7f07017f;

        /**
         * bbq_ic_like and bbq_ic_liked are adjacent values, 0x7f07017f and 0x7f070180; despite the
         * near-identical names they are distinct ids, and code must name whichever one it needs.
         */
        public static final int bbq_ic_liked = 0x7f070180;

        public static final int bbq_ic_nav_back = 0x7f070190;

        public static final int bbq_ic_share = 0x7f07019e;

        public static final int bbq_ic_topic = 0x7f0701a1;

        public static final int bbq_image_placeholder = 0x7f0701ba;

        public static final int bbq_img_arrow = 0x7f0701bb;

        public static final int bbq_img_avatar_placeholder = 0x7f0701bc;

        public static final int bbq_img_empty_comment = 0x7f0701bd;

        public static final int bbq_img_empty_favor = 0x7f0701be;

        public static final int bbq_img_empty_liked_video = 0x7f0701bf;

        public static final int bbq_img_empty_video = 0x7f0701c0;

        public static final int bbq_img_no_comment = 0x7f0701c3;

        public static final int bbq_img_no_fans = 0x7f0701c4;

        public static final int bbq_img_no_like = 0x7f0701c5;

        public static final int bbq_img_no_network = 0x7f0701c6;

        public static final int bbq_img_no_notification = 0x7f0701c7;

        public static final int bbq_loading_dialog_bg = 0x7f0701f2;

        public static final int bbq_macro_back_transparent = 0x7f0701f6;

        public static final int bbq_mini_right_arrow = 0x7f0701f7;

        public static final int bbq_music_cd_bg = 0x7f0701fa;

        public static final int bbq_player_main_search = 0x7f070213;

        public static final int bbq_player_panel_head_none = 0x7f070214;

        public static final int bbq_progress_bg = 0x7f07021c;

        public static final int bbq_seekbar_thumb = 0x7f070224;

        public static final int bbq_seekbar_track = 0x7f070227;

        public static final int bbq_selector_switch_thumb = 0x7f070229;

        public static final int bbq_selector_switch_track = 0x7f07022a;

        public static final int bbq_share_black = 0x7f07022f;

        public static final int bbq_space_list_icon_bg = 0x7f07024b;

        public static final int bbq_space_list_icon_likenum = 0x7f07024c;

        public static final int bbq_space_list_icon_playnum = 0x7f07024d;

        public static final int bbq_space_list_liked = 0x7f07024e;

        public static final int bbq_space_opus_more = 0x7f070253;

        public static final int bbq_space_share = 0x7f07025a;

        /**
         * The five bbq_switch thumb and track fields take consecutive values from 0x7f070266 to
         * 0x7f07026a.
         */
        public static final int bbq_switch_thumb = 0x7f070266;

        public static final int bbq_switch_thumb_off = 0x7f070267;

        public static final int bbq_switch_thumb_on = 0x7f070268;

        public static final int bbq_switch_track_off = 0x7f070269;

        public static final int bbq_switch_track_on = 0x7f07026a;

        /**
         * The three bili_default fields run from 0x7f07027a to 0x7f07027c without a gap.
         */
        public static final int bili_default_avatar = 0x7f07027a;

        public static final int bili_default_card_background = 0x7f07027b;

        public static final int bili_default_image_tv = 0x7f07027c;

        public static final int card_background_2 = 0x7f070283;

        public static final int design_bottom_navigation_item_background = 0x7f070286;

        public static final int design_fab_background = 0x7f070287;

        public static final int design_ic_visibility = 0x7f070288;

        public static final int design_ic_visibility_off = 0x7f070289;

        public static final int design_password_eye = 0x7f07028a;

        public static final int design_snackbar_background = 0x7f07028b;

        public static final int dialog_icon_jurisdiction = 0x7f07028c;

        // Assigned in the static initializer, so it is not a compile-time constant.
        public static final int dialog_icon_mobile_card;

        /**
         * dialog_icon_jurisdiction at 0x7f07028c and this field at 0x7f07028e bracket the
         * 0x7f07028d that the static block gives dialog_icon_mobile_card, so the four dialog_icon
         * fields still hold consecutive values through 0x7f07028f.
         */
        public static final int dialog_icon_protect = 0x7f07028e;

        public static final int dialog_icon_wifi = 0x7f07028f;

        public static final int drop_dowm_menu_arrow = 0x7f070290;

        public static final int edittext_bg = 0x7f07029d;

        public static final int float_menu_text_list_bakcground = 0x7f0702a1;

        public static final int ic_arrow_down_24dp = 0x7f0702a4;

        public static final int ic_bbq_camera_white = 0x7f0702a6;

        public static final int ic_card_border = 0x7f0702ab;

        public static final int ic_card_border_white = 0x7f0702ac;

        public static final int ic_circle_white = 0x7f0702ad;

        public static final int ic_close_black = 0x7f0702ae;

        public static final int ic_compoundbutton_selected_style1 = 0x7f0702af;

        public static final int ic_compoundbutton_unselected_style1 = 0x7f0702b0;

        public static final int ic_drop_down_menu_arrow = 0x7f0702b1;

        public static final int ic_edit_text_default = 0x7f0702b2;

        public static final int ic_empty_cute_girl_box = 0x7f0702bc;

        public static final int ic_empty_star = 0x7f0702bd;

        public static final int ic_filled_star = 0x7f0702c0;

        public static final int ic_general_loading = 0x7f0702c2;

        public static final int ic_holder_empty = 0x7f0702c5;

        public static final int ic_load_empty = 0x7f0702c7;

        public static final int ic_menu_arrow = 0x7f0702c8;

        public static final int ic_mtrl_chip_checked_black = 0x7f0702c9;

        public static final int ic_mtrl_chip_checked_circle = 0x7f0702ca;

        public static final int ic_mtrl_chip_close_circle = 0x7f0702cb;

        public static final int ic_tick_white_style1 = 0x7f0702de;

        public static final int ic_tick_white_style2 = 0x7f0702df;

        public static final int ic_video_play = 0x7f0702ef;

        public static final int img_holder_load_failed = 0x7f07030b;

        public static final int img_tips_error_load_error = 0x7f07030c;

        public static final int item_background = 0x7f07030e;

        public static final int item_background_borderless = 0x7f07030f;

        public static final int like_solid_big = 0x7f070315;

        /**
         * main_pause at 0x7f070334 is followed by the two mtrl fields at 0x7f070335 and
         * 0x7f070336, after which the sequence skips to 0x7f07033c.
         */
        public static final int main_pause = 0x7f070334;

        public static final int mtrl_snackbar_background = 0x7f070335;

        public static final int mtrl_tabs_default_indicator = 0x7f070336;

        /**
         * From navigation_empty_icon at 0x7f07033c to preference_list_divider_material at
         * 0x7f07034f, the values run without a gap across twenty fields.
         */
        public static final int navigation_empty_icon = 0x7f07033c;

        public static final int notification_action_background = 0x7f07033d;

        public static final int notification_bg = 0x7f07033e;

        public static final int notification_bg_low = 0x7f07033f;

        public static final int notification_bg_low_normal = 0x7f070340;

        public static final int notification_bg_low_pressed = 0x7f070341;

        public static final int notification_bg_normal = 0x7f070342;

        public static final int notification_bg_normal_pressed = 0x7f070343;

        public static final int notification_icon_background = 0x7f070344;

        public static final int notification_template_icon_bg = 0x7f070345;

        public static final int notification_template_icon_low_bg = 0x7f070346;

        public static final int notification_tile_bg = 0x7f070347;

        public static final int notify_panel_notification_icon_bg = 0x7f070348;

        public static final int pop_pink = 0x7f070349;

        public static final int popup_middle_down = 0x7f07034a;

        public static final int popup_middle_up = 0x7f07034b;

        public static final int popup_right_down = 0x7f07034c;

        public static final int popup_right_up = 0x7f07034d;

        public static final int popup_window_background = 0x7f07034e;

        public static final int preference_list_divider_material = 0x7f07034f;

        public static final int selector_button_gray_border_bg = 0x7f070363;

        public static final int selector_button_solid_pink = 0x7f070364;

        public static final int selector_button_solid_pink_disable_gray = 0x7f070365;

        public static final int selector_drop_down_menu_arrow = 0x7f070367;

        public static final int selector_drop_down_submenu = 0x7f070368;

        public static final int selector_quality_stroke_pink = 0x7f07036b;

        /**
         * shape_rect_gray_dark_size_1 and shape_rect_gray_dary_szie_1 are separate fields with
         * separate values, 0x7f07036d and 0x7f07036e, so a reference resolves only by the exact
         * spelling used.
         */
        public static final int shape_rect_grad_black_alpha60_trans = 0x7f07036c;

        public static final int shape_rect_gray_dark_size_1 = 0x7f07036d;

        public static final int shape_rect_gray_dary_szie_1 = 0x7f07036e;

        public static final int shape_roundrect_solid_card_view = 0x7f07036f;

        public static final int shape_roundrect_solid_white = 0x7f070370;

        public static final int tips_follow = 0x7f070377;

        public static final int tooltip_frame_dark = 0x7f070378;

        public static final int tooltip_frame_light = 0x7f070379;

        /**
         * tv_loading_01 through tv_loading_08 take eight consecutive values, 0x7f07037b to
         * 0x7f070382, rising in the same order as their numeric suffixes.
         */
        public static final int tv_loading_01 = 0x7f07037b;

        public static final int tv_loading_02 = 0x7f07037c;

        public static final int tv_loading_03 = 0x7f07037d;

        public static final int tv_loading_04 = 0x7f07037e;

        public static final int tv_loading_05 = 0x7f07037f;

        public static final int tv_loading_06 = 0x7f070380;

        public static final int tv_loading_07 = 0x7f070381;

        public static final int tv_loading_08 = 0x7f070382;

        /**
         * The twelve ucrop fields continue straight on from tv_loading_08, running from 0x7f070383
         * to 0x7f07038e, the largest value in the table.
         */
        public static final int ucrop_ic_angle = 0x7f070383;

        public static final int ucrop_ic_crop = 0x7f070384;

        public static final int ucrop_ic_cross = 0x7f070385;

        public static final int ucrop_ic_done = 0x7f070386;

        public static final int ucrop_ic_next = 0x7f070387;

        public static final int ucrop_ic_reset = 0x7f070388;

        public static final int ucrop_ic_rotate = 0x7f070389;

        public static final int ucrop_ic_scale = 0x7f07038a;

        public static final int ucrop_shadow_upside = 0x7f07038b;

        public static final int ucrop_vector_ic_crop = 0x7f07038c;

        public static final int ucrop_vector_loader = 0x7f07038d;

        public  static final int ucrop_vector_loader_animated = 0x7f07038e;

        static {
            // Runs once, when Drawable2 is initialized, and that happens before any read of
            // dialog_icon_mobile_card returns. The field is a blank final, so it must be assigned
            // exactly once, and removing or repeating this assignment fails compilation. Callers
            // read the field at run time instead of inlining it, the read can trigger
            // initialization of Drawable2, and the field cannot be a switch case label.
            dialog_icon_mobile_card = 0x7f07028d;
        }
    }
}
