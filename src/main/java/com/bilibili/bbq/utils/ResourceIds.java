/*
 * Holds fixed Android resource ids as named int constants, split into a drawable holder and a
 * string holder. There are no methods and no state: each member is a public static final int
 * literal, and the Java compiler copies such a literal into every class that reads it, so a
 * changed value here reaches a caller only once that caller is recompiled. Nothing links a literal
 * to the resource it names. If the build hands out different ids, an entry keeps its old number
 * and points at whatever resource now has it, or at none, in which case Android resource lookups
 * throw Resources.NotFoundException.
 */
package com.bilibili.bbq.utils;

/**
 * Description:位于app内[com.bilibili.bbq]包下的 资源的ID，请注意ID分组，打上清晰的标签
 */

public final class ResourceIds {

    //引用须知：R.drawable.xxxx
    public static final class DrawableRes {

        /**
         * Fields are read by name only, and their order in the file is not numeric, so nothing may
         * depend on it. This value, 2131165827, comes before 2131165386 on the next entry. Every
         * drawable here lies between 2131165190 and 2131166082.
         */
        public static final int card_background_2 = 2131165827;

        /**
         * The two favour ids differ by one, 2131165386 and 2131165387, as do the two like ids
         * below. A caller switching on state must name each field itself, since nothing here pairs
         * them or ties them to a state.
         */
        public static final int bbq_control_panel_favour = 2131165386;
        public static final int bbq_control_panel_favour_on = 2131165387;
        public static final int bbq_ic_like = 2131165567;
        public static final int bbq_ic_liked = 2131165568;
        /**
         * Stands apart from the like pair above: 2131165973 is far from 2131165567 and 2131165568,
         * so the three like-related ids share no pattern.
         */
        public static final int like_solid_big = 2131165973;
        /**
         * The three default placeholders are 2131165818, 2131165819 and 2131165820, in the order
         * avatar, card background, image. They are listed in a different order here, which is
         * harmless because access is by name.
         */
        public static final int bbq_default_image_tv = 2131165403;
        public static final int bili_default_image_tv = 2131165820;
        public static final int bili_default_card_background = 2131165819;
        public static final int bili_default_avatar = 2131165818;
        /**
         * This and the ic_ entries below share one range but skip values: 2131165857, then
         * 2131165860 and 2131165862. The ids in between belong to resources not mirrored here, so
         * adding an offset to one constant does not give a neighbouring one.
         */
        public static final int float_menu_text_list_bakcground = 2131165857;
        public static final int ic_arrow_down_24dp = 2131165860;
        public static final int ic_bbq_camera_white = 2131165862;
        public static final int ic_card_border = 2131165867;
        public static final int ic_card_border_white = 2131165868;
        public static final int ic_circle_white = 2131165869;
        public static final int ic_close_black = 2131165870;
        public static final int ic_compoundbutton_selected_style1 = 2131165871;
        public static final int ic_compoundbutton_unselected_style1 = 2131165872;
        public static final int ic_drop_down_menu_arrow = 2131165873;
        public static final int ic_edit_text_default = 2131165874;
        public static final int ic_empty_cute_girl_box = 2131165884;
        public static final int ic_empty_star = 2131165885;
        public static final int ic_filled_star = 2131165888;
        public static final int ic_holder_empty = 2131165893;
        public static final int ic_load_empty = 2131165895;
        public static final int ic_mtrl_chip_checked_black = 2131165897;
        public static final int ic_mtrl_chip_checked_circle = 2131165898;
        public static final int ic_mtrl_chip_close_circle = 2131165899;
        /**
         * Numerically this id, 2131165896, falls between ic_holder_empty 2131165893 and
         * ic_load_empty 2131165895 on one side and ic_mtrl_chip_checked_black 2131165897 on the
         * other, though it is listed after 2131165899. Its place in the file has no effect.
         */
        public static final int ic_menu_arrow = 2131165896;
        public static final int ic_tick_white_style1 = 2131165918;
        public static final int ic_tick_white_style2 = 2131165919;
        public static final int ic_video_play = 2131165935;
        /**
         * The two error images are adjacent, 2131165963 and 2131165964. The item backgrounds that
         * follow are 2131165966 and 2131165967, and 2131165965 is skipped.
         */
        public static final int img_holder_load_failed = 2131165963;
        public static final int img_tips_error_load_error = 2131165964;
        public static final int item_background = 2131165966;
        public static final int item_background_borderless = 2131165967;
        /**
         * The notification block runs without a gap, from 2131166013 to 2131166024, which is
         * twelve values for twelve fields. This holds only while every one of them stays listed
         * and the build keeps their order.
         */
        public static final int notification_action_background = 2131166013;
        public static final int notification_bg = 2131166014;
        public static final int notification_bg_low = 2131166015;
        public static final int notification_bg_low_normal = 2131166016;
        public static final int notification_bg_low_pressed = 2131166017;
        public static final int notification_bg_normal = 2131166018;
        public static final int notification_bg_normal_pressed = 2131166019;
        public static final int notification_icon_background = 2131166020;
        public static final int notification_template_icon_bg = 2131166021;
        public static final int notification_template_icon_low_bg = 2131166022;
        public static final int notification_tile_bg = 2131166023;
        public static final int notify_panel_notification_icon_bg = 2131166024;
        /**
         * Together with the popup ids and the divider below, this continues straight on from the
         * notification block, 2131166025 through 2131166031. So 2131166013 to 2131166031 is one
         * unbroken run of nineteen ids.
         */
        public static final int pop_pink = 2131166025;
        public static final int popup_middle_down = 2131166026;
        public static final int popup_middle_up = 2131166027;
        public static final int popup_right_down = 2131166028;
        public static final int popup_right_up = 2131166029;
        public static final int popup_window_background = 2131166030;
        public static final int preference_list_divider_material = 2131166031;
        /**
         * The selector ids have gaps: 2131166051, 2131166052, 2131166053, then 2131166055,
         * 2131166056 and 2131166059. Missing values such as 2131166054 name resources that are not
         * mirrored here, so the block cannot be walked by counting.
         */
        public static final int selector_button_gray_border_bg = 2131166051;
        public static final int selector_button_solid_pink = 2131166052;
        public static final int selector_button_solid_pink_disable_gray = 2131166053;
        public static final int selector_drop_down_menu_arrow = 2131166055;
        public static final int selector_drop_down_submenu = 2131166056;
        public static final int selector_quality_stroke_pink = 2131166059;
        /**
         * The shape block runs from 2131166060 to 2131166064 and follows on from the last
         * selector, 2131166059. The next listed id, 2131166072, leaves a gap of seven.
         */
        public static final int shape_rect_grad_black_alpha60_trans = 2131166060;
        public static final int shape_rect_gray_dark_size_1 = 2131166061;
        /**
         * This name is used as written. It is a separate resource with its own id, 2131166062, one
         * above the similarly named entry before it, and the two are not interchangeable.
         */
        public static final int shape_rect_gray_dary_szie_1 = 2131166062;
        public static final int shape_roundrect_solid_card_view = 2131166063;
        public static final int shape_roundrect_solid_white = 2131166064;
        /**
         * The tooltip frames take 2131166072 and 2131166073. The loading frames start two higher,
         * at 2131166075.
         */
        public static final int tooltip_frame_dark = 2131166072;
        public static final int tooltip_frame_light = 2131166073;
        /**
         * The eight loading frames are consecutive: tv_loading_01 is 2131166075 and tv_loading_08
         * is 2131166082, so frame n equals 2131166074 plus n for n from 1 to 8. Such arithmetic
         * holds only while all eight ids stay contiguous, and it breaks silently if the build
         * renumbers them.
         */
        public static final int tv_loading_01 = 2131166075;
        public static final int tv_loading_02 = 2131166076;
        public static final int tv_loading_03 = 2131166077;
        public static final int tv_loading_04 = 2131166078;
        public static final int tv_loading_05 = 2131166079;
        public static final int tv_loading_06 = 2131166080;
        public static final int tv_loading_07 = 2131166081;
        public static final int tv_loading_08 = 2131166082;
        /**
         * This id, 2131165299, sits in a much lower range than the eight frames it is named after,
         * which end at 2131166082. The two password animation ids that follow are adjacent to it,
         * 2131165300 and 2131165301.
         */
        public static final int animationlist_tv_loading = 2131165299;
        public static final int avd_hide_password = 2131165300;
        public static final int avd_show_password = 2131165301;
        /**
         * The six design ids run without a gap from 2131165830 to 2131165835. The arrow below, at
         * 2131165840, leaves four unmirrored values in between.
         */
        public static final int design_bottom_navigation_item_background = 2131165830;
        public static final int design_fab_background = 2131165831;
        public static final int design_ic_visibility = 2131165832;
        public static final int design_ic_visibility_off = 2131165833;
        public static final int design_password_eye = 2131165834;
        public static final int design_snackbar_background = 2131165835;
        public static final int drop_dowm_menu_arrow = 2131165840;
        /**
         * The two mtrl ids are adjacent, 2131166005 and 2131166006. The navigation icon follows at
         * 2131166012, just below the notification block that starts at 2131166013.
         */
        public static final int mtrl_snackbar_background = 2131166005;
        public static final int mtrl_tabs_default_indicator = 2131166006;
        public static final int navigation_empty_icon = 2131166012;

        //actionsheet
        public static final int actionsheet_dialog_bottom_down = 2131165274;
        /**
         * The action sheet block has twelve entries, from 2131165274 on the line above down to
         * 2131165285 on the last. Each value is one more than the one before. Since the appcompat
         * block ends at 2131165273, the two groups form one run from 2131165190 to 2131165285.
         */
        public static final int actionsheet_dialog_bottom_selector = 2131165275;
        public static final int actionsheet_dialog_bottom_up = 2131165276;
        public static final int actionsheet_dialog_top_down = 2131165277;
        public static final int actionsheet_dialog_top_selector = 2131165278;
        public static final int actionsheet_dialog_top_up = 2131165279;
        public static final int actionsheet_dialog_white_down = 2131165280;
        public static final int actionsheet_dialog_white_selector = 2131165281;
        public static final int actionsheet_dialog_white_up = 2131165282;
        public static final int actionsheet_layout_white_down = 2131165283;
        public static final int actionsheet_layout_white_selector = 2131165284;
        public static final int actionsheet_layout_white_up = 2131165285;

        //appcompat
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
        /**
         * The appcompat block has eighty-four fields, from 2131165190 on the line above to
         * 2131165273 at its end. 2131165273 minus 2131165190 is 83, so the block has no gaps and
         * each entry is its predecessor plus one.
         */
        public static final int abc_action_bar_item_background_material = 2131165191;
        public static final int abc_btn_borderless_material = 2131165192;
        public static final int abc_btn_check_material = 2131165193;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;
        public static final int abc_btn_colored_material = 2131165196;
        public static final int abc_btn_default_mtrl_shape = 2131165197;
        public static final int abc_btn_radio_material = 2131165198;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;
        /**
         * The two switch frames are adjacent ids, 2131165201 and 2131165202. The check and radio
         * frame pairs above follow the same step of one.
         */
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;
        public static final int abc_cab_background_internal_bg = 2131165203;
        public static final int abc_cab_background_top_material = 2131165204;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165205;
        public static final int abc_control_background_material = 2131165206;
        public static final int abc_dialog_material_background = 2131165207;
        public static final int abc_edit_text_material = 2131165208;
        public static final int abc_ic_ab_back_material = 2131165209;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;
        public static final int abc_ic_clear_material = 2131165211;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165212;
        public static final int abc_ic_go_search_api_material = 2131165213;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165214;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165215;
        public static final int abc_ic_menu_overflow_material = 2131165216;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165217;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165218;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165219;
        public static final int abc_ic_search_api_material = 2131165220;
        public static final int abc_ic_star_black_16dp = 2131165221;
        public static final int abc_ic_star_black_36dp = 2131165222;
        public static final int abc_ic_star_black_48dp = 2131165223;
        public static final int abc_ic_star_half_black_16dp = 2131165224;
        public static final int abc_ic_star_half_black_36dp = 2131165225;
        public static final int abc_ic_star_half_black_48dp = 2131165226;
        public static final int abc_ic_voice_search_api_material = 2131165227;
        public static final int abc_item_background_holo_dark = 2131165228;
        public static final int abc_item_background_holo_light = 2131165229;
        public static final int abc_list_divider_material = 2131165230;
        public static final int abc_list_divider_mtrl_alpha = 2131165231;
        public static final int abc_list_focused_holo = 2131165232;
        public static final int abc_list_longpressed_holo = 2131165233;
        public static final int abc_list_pressed_holo_dark = 2131165234;
        public static final int abc_list_pressed_holo_light = 2131165235;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165236;
        public static final int abc_list_selector_background_transition_holo_light = 2131165237;
        public static final int abc_list_selector_disabled_holo_dark = 2131165238;
        public static final int abc_list_selector_disabled_holo_light = 2131165239;
        public static final int abc_list_selector_holo_dark = 2131165240;
        public static final int abc_list_selector_holo_light = 2131165241;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165242;
        public static final int abc_popup_background_mtrl_mult = 2131165243;
        /**
         * The three rating bar ids run from 2131165244 to 2131165246, in the same run as the rest
         * of this block.
         */
        public static final int abc_ratingbar_indicator_material = 2131165244;
        public static final int abc_ratingbar_material = 2131165245;
        public static final int abc_ratingbar_small_material = 2131165246;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165247;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165248;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165249;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165250;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165251;
        public static final int abc_seekbar_thumb_material = 2131165252;
        public static final int abc_seekbar_tick_mark_material = 2131165253;
        public static final int abc_seekbar_track_material = 2131165254;
        public static final int abc_spinner_mtrl_am_alpha = 2131165255;
        public static final int abc_spinner_textfield_background_material = 2131165256;
        public static final int abc_switch_thumb_material = 2131165257;
        public static final int abc_switch_track_mtrl_alpha = 2131165258;
        public static final int abc_tab_indicator_material = 2131165259;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165260;
        public static final int abc_text_cursor_material = 2131165261;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131165262;
        public static final int abc_text_select_handle_left_mtrl_light = 2131165263;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165264;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131165265;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131165266;
        public static final int abc_text_select_handle_right_mtrl_light = 2131165267;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165268;
        public static final int abc_textfield_default_mtrl_alpha = 2131165269;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165270;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165271;
        public static final int abc_textfield_search_material = 2131165272;
        /**
         * This is the top of the appcompat run at 2131165273, one below
         * actionsheet_dialog_bottom_down at 2131165274. Adding or removing a resource in the build
         * can shift both blocks at once.
         */
        public static final int abc_vector_test = 2131165273;
    }

    //引用须知：R.string.xxxx
    public static final class StringRes {

        //          string
        //-----------------------------------------------start--------------------------------------------------------------

        public static final int share_topic_bili = 2131690357;

        /**
         * The ten ssl_error ids are consecutive, 2131690409 through 2131690418. Every string id
         * here lies between 2131689474 and 2131690553, a range that does not overlap the drawable
         * range, so a value of 2131689474 or more belongs to StringRes.
         */
        public static final int ssl_error_date_invalid = 2131690409;
        public static final int ssl_error_expired = 2131690410;
        public static final int ssl_error_hints = 2131690411;
        public static final int ssl_error_idmismatch = 2131690412;
        public static final int ssl_error_link = 2131690413;
        public static final int ssl_error_notice = 2131690414;
        public static final int ssl_error_notyetvalid = 2131690415;
        public static final int ssl_error_title = 2131690416;
        public static final int ssl_error_untrusted = 2131690417;
        public static final int ssl_error_warning = 2131690418;
        /**
         * The status bar string is 2131690419 and the next entry is 2131690421. The skipped
         * 2131690420 names a string that is not mirrored here.
         */
        public static final int status_bar_notification_info_overflow = 2131690419;
        public static final int summary_collapsed_preference_list = 2131690421;

        /**
         * The time format pair is 2131690425 and 2131690426, and the tips pair below is 2131690430
         * and 2131690431. The three title_activity ids continue at 2131690432 through 2131690434.
         */
        public static final int time_format_hour = 2131690425;
        public static final int time_format_mins = 2131690426;
        public static final int tips_load_error = 2131690430;
        public static final int tips_no_data = 2131690431;

        public static final int title_activity_choose_pic = 2131690432;
        public static final int title_activity_image_items_viewer = 2131690433;
        public static final int title_activity_photo_choose = 2131690434;
        /**
         * Stands 2131690440 apart from the title entries above. Its partner yesterday, 2131690553,
         * is listed farther down.
         */
        public static final int today = 2131690440;

        /**
         * The two v7 preference ids are adjacent, 2131690518 and 2131690519. The ten
         * video_download ids that follow run without a gap from 2131690522 to 2131690531.
         */
        public static final int v7_preference_off = 2131690518;
        public static final int v7_preference_on = 2131690519;
        public static final int video_download_cancel_all = 2131690522;
        public static final int video_download_choose_all = 2131690523;
        public static final int video_download_quality_hd_text = 2131690524;
        public static final int video_download_quality_high_text = 2131690525;
        public static final int video_download_quality_low_text = 2131690526;
        public static final int video_download_quality_medium_text = 2131690527;
        public static final int video_download_quality_super_text = 2131690528;
        public static final int video_download_start_download = 2131690529;
        public static final int video_download_storage_left = 2131690530;
        public static final int video_download_storage_unusable = 2131690531;
        /**
         * At 2131690553 this is the largest string id in the file.
         */
        public static final int yesterday = 2131690553;
        /**
         * Numerically this id, 2131690235, sits between path_password_strike_through at 2131690234
         * and person_info_avatar at 2131690236, though it is listed here. Moving the field would
         * change nothing.
         */
        public static final int permission_tips_dialog_msg_request_location_common = 2131690235;

//-----------------------------------------------begin--------------------------------------------------------------

        //common 通用
        public static final int cancel = 2131689851;
        /**
         * The relative-time strings do not step evenly. For example, hour is 2131690127 and
         * hours_ago is 2131690129, while minute and minutes_ago are 2131690165 and 2131690166.
         * Each unit and its ago form must therefore be read from its own field and never derived
         * from the other.
         */
        public static final int date_relative_now_fmt = 2131690032;
        public static final int days_ago = 2131690033;
        public static final int hour = 2131690127;
        public static final int hours_ago = 2131690129;
        public static final int just = 2131690161;
        public static final int minute = 2131690165;
        public static final int minutes_ago = 2131690166;
        public static final int month = 2131690167;
        public static final int months_ago = 2131690168;
        /**
         * The three footer states are consecutive, 2131690086 to 2131690088.
         */
        public static final int footer_error = 2131690086;
        public static final int footer_loading = 2131690087;
        public static final int footer_no_more = 2131690088;
        public static final int helper_ensure = 2131690100;
        public static final int error_selecting_file = 2131690069;


        /**
         * These ids are not near each other, 2131689548 and then 2131689775 and 2131689776. Only
         * the two black_ entries form an adjacent pair.
         */
        public static final int ask_for_float_window_permission = 2131689548;
        public static final int black_add_error_msg = 2131689775;
        public static final int black_cancel_error_msg = 2131689776;


        //attention
        public static final int follow = 2131690080;
        /**
         * follow is 2131690080, follow_all is 2131690081 and followed is 2131690083, so 2131690082
         * is skipped. The two attention ids below skip a value too, 2131689550 and 2131689552.
         */
        public static final int follow_all = 2131690081;
        public static final int followed = 2131690083;
        public static final int attention_cancel = 2131689550;
        public static final int attention_sure = 2131689552;


        //setting 设置页
        public static final int setting_manual = 2131690346;


        //searchview
        public static final int search_menu_title = 2131690321;
        public static final int search_no_result = 2131690322;

        //phone_binding_dialog
        public static final int phone_binding_btn_negative = 2131690271;
        /**
         * The four phone binding ids are consecutive, 2131690271 on the line above through
         * 2131690274. They are listed in that same order.
         */
        public static final int phone_binding_btn_positive = 2131690272;
        public static final int phone_binding_content = 2131690273;
        public static final int phone_binding_title = 2131690274;


        //permissions
        public static final int dialog_btn_i_know = 2131690038;
        /**
         * The permission dialog ids run from 2131690038 to 2131690046 but skip 2131690040, so only
         * eight of the nine values in that range appear.
         */
        public static final int dialog_btn_i_know_v2 = 2131690039;
        public static final int dialog_msg_request_camera_permission_common = 2131690041;
        public static final int dialog_msg_request_camera_permission_for_shot = 2131690042;
        public static final int dialog_msg_request_phone_permission = 2131690043;
        public static final int dialog_msg_request_storage_permissions = 2131690044;
        public static final int dialog_msg_request_storage_permissions_for_download = 2131690045;
        public static final int dialog_msg_request_storage_permissions_for_pictures = 2131690046;




        //bbq
        public static final int bbq_notification_shield_content = 2131689653;
        /**
         * The four bbq notification shield ids run from 2131689653 on the line above through
         * 2131689656, one apart.
         */
        public static final int bbq_notification_shield_negative = 2131689654;
        public static final int bbq_notification_shield_positive = 2131689655;
        public static final int bbq_notification_shield_title = 2131689656;


        //share sdk
        public static final int bili_share_sdk_share_failed = 2131689771;
        /**
         * The share result pair is 2131689771 for failure, from the line above, and 2131689772 for
         * success.
         */
        public static final int bili_share_sdk_share_success = 2131689772;




        /**
         * The two group preview ids are adjacent, 2131690097 and 2131690098. expand_button_title,
         * 2131690070, sits with the error and fab strings instead.
         */
        public static final int group_image_preview_ok = 2131690097;
        public static final int group_image_preview_title = 2131690098;
        public static final int expand_button_title = 2131690070;
        /**
         * The abc string block has thirty-nine fields from here to
         * abc_toolbar_collapse_description. 2131689512 minus 2131689474 is 38, so every value in
         * that range is used exactly once.
         */
        public static final int abc_action_bar_home_description = 2131689474;
        public static final int abc_action_bar_up_description = 2131689475;
        public static final int abc_action_menu_overflow_description = 2131689476;
        public static final int abc_action_mode_done = 2131689477;
        /**
         * Listed one place early: this id is 2131689479 and the next is 2131689478. The order of
         * fields has no effect on lookups.
         */
        public static final int abc_activitychooserview_choose_application = 2131689479;
        public static final int abc_activity_chooser_view_see_all = 2131689478;
        public static final int abc_capital_off = 2131689480;
        public static final int abc_capital_on = 2131689481;
        public static final int abc_font_family_body_1_material = 2131689482;
        public static final int abc_font_family_body_2_material = 2131689483;
        public static final int abc_font_family_button_material = 2131689484;
        public static final int abc_font_family_caption_material = 2131689485;
        public static final int abc_font_family_display_1_material = 2131689486;
        public static final int abc_font_family_display_2_material = 2131689487;
        public static final int abc_font_family_display_3_material = 2131689488;
        public static final int abc_font_family_display_4_material = 2131689489;
        public static final int abc_font_family_headline_material = 2131689490;
        public static final int abc_font_family_menu_material = 2131689491;
        public static final int abc_font_family_subhead_material = 2131689492;
        public static final int abc_font_family_title_material = 2131689493;
        public static final int abc_menu_alt_shortcut_label = 2131689494;
        public static final int abc_menu_ctrl_shortcut_label = 2131689495;
        public static final int abc_menu_delete_shortcut_label = 2131689496;
        public static final int abc_menu_enter_shortcut_label = 2131689497;
        public static final int abc_menu_function_shortcut_label = 2131689498;
        public static final int abc_menu_meta_shortcut_label = 2131689499;
        public static final int abc_menu_shift_shortcut_label = 2131689500;
        public static final int abc_menu_space_shortcut_label = 2131689501;
        public static final int abc_menu_sym_shortcut_label = 2131689502;
        public static final int abc_prepend_shortcut_label = 2131689503;
        public static final int abc_search_hint = 2131689504;
        public static final int abc_searchview_description_clear = 2131689505;
        public static final int abc_searchview_description_query = 2131689506;
        public static final int abc_searchview_description_search = 2131689507;
        public static final int abc_searchview_description_submit = 2131689508;
        public static final int abc_searchview_description_voice = 2131689509;
        public static final int abc_shareactionprovider_share_with = 2131689510;
        public static final int abc_shareactionprovider_share_with_application = 2131689511;
        public static final int abc_toolbar_collapse_description = 2131689512;
        /**
         * 2131689539 stands alone in this group. The next id listed is 2131689547.
         */
        public static final int app_name = 2131689539;
        public static final int appbar_scrolling_view_behavior = 2131689547;
        public static final int bottom_sheet_behavior = 2131689785;
        /**
         * The two character counter ids are adjacent, 2131689886 and 2131689887. The three fab ids
         * below are consecutive as well, 2131690072 through 2131690074.
         */
        public static final int character_counter_content_description = 2131689886;
        public static final int character_counter_pattern = 2131689887;
        public static final int fab_label_camera = 2131690072;
        public static final int fab_transformation_scrim_behavior = 2131690073;
        public static final int fab_transformation_sheet_behavior = 2131690074;
        public static final int mtrl_chip_close_icon_content_description = 2131690171;
        /**
         * From here the password ids run without a gap, 2131690230 through 2131690234.
         * permission_tips_dialog_msg_request_location_common, listed earlier, then continues the
         * run at 2131690235.
         */
        public static final int password_toggle_content_description = 2131690230;
        public static final int path_password_eye = 2131690231;
        public static final int path_password_eye_mask_strike_through = 2131690232;
        public static final int path_password_eye_mask_visible = 2131690233;
        public static final int path_password_strike_through = 2131690234;
        /**
         * The eight person_info_avatar ids are consecutive, 2131690236 through 2131690243. The two
         * request ids that follow jump to 2131690260 and 2131690261.
         */
        public static final int person_info_avatar = 2131690236;
        public static final int person_info_avatar_choose = 2131690237;
        public static final int person_info_avatar_failed = 2131690238;
        public static final int person_info_avatar_failed_gif = 2131690239;
        public static final int person_info_avatar_failed_without_internet = 2131690240;
        public static final int person_info_avatar_random = 2131690241;
        public static final int person_info_avatar_take = 2131690242;
        public static final int person_info_avatar_title = 2131690243;
        public static final int person_info_request_camera = 2131690260;
        public static final int person_info_request_storage = 2131690261;
        /**
         * The seven picker ids run without a gap from 2131690275 to 2131690281. Some of them end
         * in _fmt, and those take format arguments when the string is fetched.
         */
        public static final int picker_album_default = 2131690275;
        public static final int picker_gif_too_big = 2131690276;
        public static final int picker_handler_ing = 2131690277;
        public static final int picker_image_select_ok = 2131690278;
        public static final int picker_max_image_over_fmt = 2131690279;
        public static final int picker_photo_too_big_fmt = 2131690280;
        public static final int picker_video_title = 2131690281;
        /**
         * These two ids, 2131690291 and 2131690294, are three apart. The values in between are not
         * mirrored.
         */
        public static final int pinned_bottom_sheet_behavior = 2131690291;
        public static final int pref_image_quality_key = 2131690294;
        /**
         * Listed last but numerically low: 2131690101 sits one above helper_ensure at 2131690100,
         * and just past the group preview ids at 2131690097 and 2131690098.
         */
        public static final int hide_bottom_view_on_scroll_behavior = 2131690101;


    }

}
