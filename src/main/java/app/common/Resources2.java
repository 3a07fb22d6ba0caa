/*
 * Holds integer resource identifiers as static int fields, grouped into drawable entries in
 * Drawable2 and view ids in Id, so code can refer to each value by name.
 */
package app.common;

public final class Resources2 {

    /**
     * Each field here is a compile-time constant, so code that reads it gets the number copied in
     * when it is compiled; a changed value reaches other classes only when they are recompiled.
     */
    public static final class Drawable2 {
        /**
         * The twelve notification entries take consecutive values from 2131166013 to 2131166024,
         * while shape_toast_bg stands apart at 2131166067.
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

        public static final int shape_toast_bg = 2131166067;

    }

    /**
     * Fields are listed in name order, and their values rise along that order with gaps. For
     * example, accessibility_custom_action_2 is 2131230746, twelve above _0, because _10 to _19
     * sort between _1 and _2.
     */
    public static final class Id {
        
        /**
         * The 32 custom action ids, _0 through _31, take 32 consecutive values from 2131230734 to
         * 2131230765.
         */
        public static final int accessibility_action_clickable_span = 2131230733;
        public static final int accessibility_custom_action_0 = 2131230734;
        public static final int accessibility_custom_action_1 = 2131230735;
        public static final int accessibility_custom_action_10 = 2131230736;
        public static final int accessibility_custom_action_11 = 2131230737;
        public static final int accessibility_custom_action_12 = 2131230738;
        public static final int accessibility_custom_action_13 = 2131230739;
        public static final int accessibility_custom_action_14 = 2131230740;
        public static final int accessibility_custom_action_15 = 2131230741;
        public static final int accessibility_custom_action_16 = 2131230742;
        public static final int accessibility_custom_action_17 = 2131230743;
        public static final int accessibility_custom_action_18 = 2131230744;
        public static final int accessibility_custom_action_19 = 2131230745;
        public static final int accessibility_custom_action_2 = 2131230746;
        public static final int accessibility_custom_action_20 = 2131230747;
        public static final int accessibility_custom_action_21 = 2131230748;
        public static final int accessibility_custom_action_22 = 2131230749;
        public static final int accessibility_custom_action_23 = 2131230750;
        public static final int accessibility_custom_action_24 = 2131230751;
        public static final int accessibility_custom_action_25 = 2131230752;
        public static final int accessibility_custom_action_26 = 2131230753;
        public static final int accessibility_custom_action_27 = 2131230754;
        public static final int accessibility_custom_action_28 = 2131230755;
        public static final int accessibility_custom_action_29 = 2131230756;
        public static final int accessibility_custom_action_3 = 2131230757;
        public static final int accessibility_custom_action_30 = 2131230758;
        public static final int accessibility_custom_action_31 = 2131230759;
        public static final int accessibility_custom_action_4 = 2131230760;
        public static final int accessibility_custom_action_5 = 2131230761;
        public static final int accessibility_custom_action_6 = 2131230762;
        public static final int accessibility_custom_action_7 = 2131230763;
        public static final int accessibility_custom_action_8 = 2131230764;
        public static final int accessibility_custom_action_9 = 2131230765;
        public static final int action0 = 2131230768;
        public static final int action_bar = 2131230769;
        public static final int action_bar_activity_content = 2131230770;
        public static final int action_bar_container = 2131230771;
        public static final int action_bar_root = 2131230772;
        public static final int action_bar_spinner = 2131230773;
        public static final int action_bar_subtitle = 2131230774;
        public static final int action_bar_title = 2131230775;
        public static final int action_container = 2131230776;
        public static final int action_context_bar = 2131230777;
        public static final int action_divider = 2131230778;
        public static final int action_image = 2131230779;
        public static final int action_menu_divider = 2131230780;
        public static final int action_menu_presenter = 2131230781;
        public static final int action_mode_bar = 2131230782;
        public static final int action_mode_bar_stub = 2131230783;
        public static final int action_mode_close_button = 2131230784;
        public static final int action_text = 2131230785;
        public static final int actions = 2131230791;
        public static final int activity_chooser_view_content = 2131230793;
        public static final int activity_root = 2131230794;
        public static final int add = 2131230799;
        public static final int album_checked = 2131230801;
        public static final int album_layout = 2131230804;
        public static final int album_name = 2131230805;
        public static final int album_recycleview = 2131230806;
        public static final int album_size = 2131230807;
        public static final int album_thumbnail = 2131230808;
        public static final int alertTitle = 2131230809;
        public static final int alert_dialog_btn1 = 2131230810;
        public static final int alert_dialog_btn2 = 2131230811;
        public static final int alert_dialog_btn3 = 2131230812;
        public static final int alert_dialog_custom_content = 2131230813;
        public static final int alert_dialog_icon = 2131230814;
        public static final int alert_dialog_mask = 2131230815;
        public static final int alert_dialog_primary_title = 2131230816;
        public static final int alert_dialog_secondary_title = 2131230817;
        public static final int alert_dialog_space = 2131230818;
        public static final int alignBounds = 2131230819;
        public static final int alignMargins = 2131230820;
        public static final int all = 2131230821;
        public static final int area_code = 2131230829;
        public static final int arrow = 2131230834;
        public static final int async = 2131230836;
        public static final int auto = 2131230852;
        public static final int automatic = 2131230853;
        public static final int background = 2131230860;
        public static final int background_bottom = 2131230861;
        public static final int background_mid = 2131230863;
        public static final int background_top = 2131230864;
        public static final int base_list = 2131230867;
        public static final int bbq_cancel = 2131230870;
        public static final int bbq_qrcode_desc = 2131230872;
        public static final int bbq_qrcode_name = 2131230873;
        public static final int bbq_socialize_share_pltform_line1 = 2131230874;
        public static final int bbq_socialize_share_pltform_name = 2131230875;
        public static final int bbq_status_bar_view = 2131230876;
        public static final int bbq_title = 2131230877;
        public static final int bili_list = 2131230889;
        public static final int bili_status_bar_view = 2131230890;
        public static final int block_state_view = 2131230898;
        public static final int block_switch = 2131230899;
        public static final int block_text = 2131230900;
        public static final int blocking = 2131230901;
        public static final int body = 2131230902;
        public static final int bottom = 2131230903;
        public static final int bottom_title_danmaku_block = 2131230917;
        public static final int bottom_title_danmaku_list = 2131230918;
        public static final int bottom_view = 2131230919;
        public static final int btn = 2131230920;
        public static final int btn_cancel_save = 2131230923;
        public static final int buttonPanel = 2131230927;
        public static final int camera_layout = 2131230929;
        public static final int camera_txt = 2131230930;
        public static final int cancel_action = 2131230932;
        public static final int center = 2131230953;
        public static final int centerCrop = 2131230954;
        public static final int centerInside = 2131230955;
        public static final int chains = 2131230958;
        public static final int checkbox = 2131230962;
        public static final int choose_ok_btn = 2131230965;
        public static final int choose_preview_btn = 2131230966;
        public static final int choose_source_btn = 2131230967;
        public static final int chronometer = 2131230968;
        public static final int circle_process = 2131230969;
        public static final int comment_input_root = 2131230997;
        public static final int container = 2131231023;
        public static final int content = 2131231024;
        public static final int contentPanel = 2131231025;
        public static final int content_container = 2131231027;
        public static final int content_frame = 2131231029;
        public static final int content_layout = 2131231031;
        public static final int content_text = 2131231032;
        public static final int content_view = 2131231034;
        public static final int coordinator = 2131231038;
        public static final int coordinator_design_bottom_sheet = 2131231039;
        public static final int copyView = 2131231041;
        public static final int corner_mark = 2131231042;
        public static final int cover_image = 2131231048;
        public static final int custom = 2131231051;
        public static final int customPanel = 2131231052;
        public static final int danmaku_block_input_wrapper = 2131231054;
        public static final int danmaku_block_wrapper = 2131231057;
        public static final int danmaku_content = 2131231058;
        public static final int danmaku_guide = 2131231059;
        public static final int danmaku_input_count = 2131231060;
        public static final int danmaku_input_edit = 2131231061;
        public static final int danmaku_input_send = 2131231062;
        public static final int danmaku_input_window_edit = 2131231063;
        public static final int danmaku_input_window_mask = 2131231064;
        public static final int danmaku_input_wrapper = 2131231065;
        public static final int danmaku_like_count = 2131231067;
        public static final int danmaku_like_icon = 2131231068;
        public static final int danmaku_like_wrapper = 2131231070;
        public static final int danmaku_list = 2131231071;
        public static final int danmaku_option = 2131231072;
        public static final int danmaku_timestamp = 2131231075;
        public static final int dataBinding = 2131231077;
        public static final int decor_content_parent = 2131231079;
        public static final int default_activity_button = 2131231080;
        public static final int deleteView = 2131231083;
        public static final int delete_view = 2131231086;
        public static final int design_bottom_fixed = 2131231090;
        public static final int design_bottom_flexible = 2131231091;
        public static final int design_bottom_sheet = 2131231092;
        public static final int design_menu_item_action_area = 2131231093;
        public static final int design_menu_item_action_area_stub = 2131231094;
        public static final int design_menu_item_text = 2131231095;
        public static final int design_navigation_view = 2131231096;
        public static final int dialog_button = 2131231097;
        public static final int dislike_reasons = 2131231103;
        public static final int down = 2131231106;
        public static final int edit_query = 2131231118;
        public static final int empty_hint_2 = 2131231134;
        public static final int empty_icon = 2131231136;
        public static final int empty_image = 2131231137;
        public static final int empty_message = 2131231139;
        public static final int empty_retry_view = 2131231140;
        public static final int empty_txt = 2131231141;
        public static final int empty_view = 2131231142;
        public static final int end = 2131231143;
        public static final int end_padder = 2131231145;
        public static final int errorTextView = 2131231149;
        public static final int error_message = 2131231151;
        public static final int error_retry_view = 2131231152;
        public static final int error_view = 2131231154;
        public static final int expand_activities_button = 2131231160;
        public static final int expanded_menu = 2131231163;
        public static final int fab_label = 2131231164;
        public static final int fill = 2131231179;
        public static final int filled = 2131231182;
        public static final int first_guide = 2131231192;
        public static final int fitBottomStart = 2131231193;
        public static final int fitCenter = 2131231194;
        public static final int fitEnd = 2131231195;
        public static final int fitHeight = 2131231196;
        public static final int fitNone = 2131231197;
        public static final int fitStart = 2131231198;
        public static final int fitWidth = 2131231199;
        public static final int fitXY = 2131231200;
        public static final int fixed = 2131231201;
        public static final int focusCrop = 2131231207;
        public static final int forever = 2131231217;
        public static final int forward_button = 2131231218;
        public static final int fragment_container_view_tag = 2131231224;
        public static final int frame = 2131231225;
        public static final int full = 2131231230;
        public static final int ghost_view = 2131231238;
        public static final int gone = 2131231239;
        public static final int group_divider = 2131231240;
        public static final int half = 2131231242;
        public static final int hardware = 2131231243;
        public static final int hint_bottom = 2131231254;
        public static final int hint_top = 2131231256;
        public static final int home = 2131231261;
        public static final int horizontal = 2131231263;
        public static final int icon = 2131231268;
        public static final int icon_frame = 2131231269;
        public static final int icon_group = 2131231270;
        public static final int icon_load = 2131231271;
        public static final int image = 2131231273;
        public static final int image_item = 2131231275;
        public static final int image_item_layout = 2131231276;
        public static final int image_items_ok = 2131231277;
        public static final int image_layout = 2131231278;
        public static final int image_view_crop = 2131231281;
        public static final int image_view_logo = 2131231282;
        public static final int image_view_state_aspect_ratio = 2131231283;
        public static final int image_view_state_rotate = 2131231284;
        public static final int image_view_state_scale = 2131231285;
        public static final int image_view_wrapper = 2131231286;
        public static final int indicator = 2131231296;
        public static final int info = 2131231298;
        public static final int invisible = 2131231303;
        public static final int italic = 2131231307;
        public static final int item = 2131231308;
        public static final int item_choose_layout = 2131231310;
        public static final int item_touch_helper_previous_elevation = 2131231323;
        public static final int ivHeader = 2131231327;
        public static final int iv_auth_avatar = 2131231331;
        public static final int iv_auth_badge = 2131231332;
        public static final int iv_auth_dress = 2131231333;
        public static final int iv_qrcode = 2131231360;
        public static final int labeled = 2131231372;
        public static final int largeLabel = 2131231373;
        public static final int layout_aspect_ratio = 2131231375;
        public static final int layout_foot = 2131231376;
        public static final int layout_rotate_wheel = 2131231377;
        public static final int layout_scale_wheel = 2131231378;
        public static final int left = 2131231379;
        public static final int like_count = 2131231381;
        public static final int like_guide = 2131231382;
        public static final int line = 2131231384;
        public static final int line1 = 2131231385;
        public static final int line3 = 2131231386;
        public static final int list = 2131231390;
        public static final int listMode = 2131231391;
        public static final int list_item = 2131231393;
        public static final int ll__bbq_qrcode = 2131231398;
        public static final int ll_qrcode = 2131231406;
        public static final int ll_qrcode_content = 2131231407;
        public static final int load_bar = 2131231410;
        public static final int loading = 2131231411;
        public static final int loading_image = 2131231412;
        public static final int loading_view = 2131231413;
        public static final int loading_view2 = 2131231414;
        public static final int lottie_layer_name = 2131231444;
        public static final int marquee = 2131231455;
        public static final int mask = 2131231456;
        public static final int masked = 2131231459;
        public static final int media_actions = 2131231461;
        public static final int media_item_check = 2131231462;
        public static final int media_item_check_layout = 2131231463;
        public static final int media_recycleview = 2131231464;
        public static final int menu = 2131231465;
        public static final int menu_container = 2131231466;
        public static final int menu_crop = 2131231467;
        public static final int menu_icon = 2131231468;
        public static final int menu_image_item_selected = 2131231469;
        public static final int menu_loader = 2131231470;
        public static final int menu_text = 2131231471;
        public static final int menu_text_2 = 2131231472;
        public static final int message = 2131231473;
        public static final int messages = 2131231474;
        public static final int middle = 2131231475;
        public static final int mini = 2131231477;
        public static final int msg = 2131231479;
        public static final int mtrl_child_content_container = 2131231480;
        public static final int mtrl_internal_children_alpha_tag = 2131231481;
        public static final int multi_picker_layout = 2131231482;
        public static final int multiply = 2131231483;
        public static final int nav_top_bar = 2131231508;
        public static final int navigation_header_container = 2131231509;
        /**
         * A blank final, so it is not a constant expression: unlike the other ids here, it can't
         * serve as a switch case label or an annotation value.
         */
        public static final int new_danmaku_view;
        public static final int no_network_retry_view = 2131231541;
        public static final int no_network_view = 2131231542;
        public static final int none = 2131231543;
        public static final int normal = 2131231544;
        public static final int notification_background = 2131231552;
        public static final int notification_main_column = 2131231560;
        public static final int notification_main_column_container = 2131231561;
        public static final int onAttachStateChangeListener = 2131231571;
        public static final int onDateChanged = 2131231572;
        public static final int outline = 2131231581;
        public static final int oval = 2131231583;
        public static final int overflow = 2131231584;
        public static final int packed = 2131231585;
        public static final int pager = 2131231586;
        public static final int parallax = 2131231587;
        public static final int parent = 2131231588;
        public static final int parentPanel = 2131231589;
        public static final int parent_matrix = 2131231590;
        public static final int percent = 2131231593;
        public static final int phone_number = 2131231594;
        public static final int pick_album_txt = 2131231596;
        public static final int pin = 2131231597;
        public static final int play_count = 2131231599;
        public static final int pri_desc = 2131231608;
        public static final int progress = 2131231630;
        public static final int progress_bar = 2131231632;
        public static final int progress_circular = 2131231633;
        public static final int progress_horizontal = 2131231635;
        public static final int progress_number = 2131231636;
        public static final int progress_percent = 2131231637;
        public static final int qrcode_loading = 2131231669;
        public static final int radio = 2131231672;
        public static final int ratio_16_10 = 2131231676;
        public static final int ratio_1_1 = 2131231677;
        public static final int ratio_34_10 = 2131231678;
        public static final int ratio_3_4 = 2131231679;
        public static final int ratio_48_10 = 2131231680;
        public static final int ratio_auto = 2131231681;
        public static final int ratio_none = 2131231682;
        public static final int reason1 = 2131231683;
        public static final int reason1_layout = 2131231684;
        public static final int reason2 = 2131231685;
        public static final int reason2_layout = 2131231686;
        public static final int recycler = 2131231705;
        public static final int recycler_view = 2131231706;
        public static final int refresh = 2131231709;
        public static final int reportView = 2131231716;
        public static final int restart = 2131231720;
        public static final int retry = 2131231721;
        public static final int retry_btn = 2131231722;
        public static final int retry_layout = 2131231723;
        public static final int retry_message = 2131231724;
        public static final int retry_title = 2131231725;
        public static final int reverse = 2131231726;
        public static final int right = 2131231728;
        public static final int right_icon = 2131231731;
        public static final int right_side = 2131231732;
        public static final int rl_qrcode_fragment = 2131231741;
        public static final int root = 2131231742;
        public static final int rotate_scroll_wheel = 2131231748;
        public static final int rv_other_list = 2131231759;
        public static final int rv_share_list = 2131231762;
        public static final int save_image_matrix = 2131231766;
        public static final int save_non_transition_alpha = 2131231767;
        public static final int save_scale_type = 2131231768;
        public static final int scale_scroll_wheel = 2131231774;
        public static final int screen = 2131231775;
        public static final int scrollIndicatorDown = 2131231779;
        public static final int scrollIndicatorUp = 2131231780;
        public static final int scrollView = 2131231781;
        public static final int scrollable = 2131231784;
        public static final int search_badge = 2131231787;
        public static final int search_bar = 2131231788;
        public static final int search_button = 2131231790;
        public static final int search_close_btn = 2131231791;
        public static final int search_edit_frame = 2131231793;
        public static final int search_go_btn = 2131231794;
        public static final int search_mag_icon = 2131231795;
        public static final int search_plate = 2131231796;
        public static final int search_src_text = 2131231797;
        public static final int search_voice_btn = 2131231798;
        public static final int sec_desc = 2131231800;
        public static final int second_guide = 2131231802;
        public static final int seekbar = 2131231808;
        public static final int seekbar_value = 2131231809;
        public static final int select_dialog_listview = 2131231810;
        public static final int selected = 2131231811;
        public static final int selected_icon = 2131231817;
        public static final int sequence = 2131231819;
        public static final int share = 2131231826;
        public static final int shortcut = 2131231827;
        public static final int smallLabel = 2131231843;
        public static final int snackbar_action = 2131231847;
        public static final int snackbar_text = 2131231848;
        public static final int software = 2131231851;
        public static final int space_opus_more = 2131231879;
        public static final int spacer = 2131231899;
        public static final int spinner = 2131231902;
        public static final int split_action_bar = 2131231904;
        public static final int spread = 2131231905;
        public static final int spread_inside = 2131231906;
        public static final int src_atop = 2131231908;
        public static final int src_in = 2131231909;
        public static final int src_over = 2131231910;
        public static final int start = 2131231912;
        public static final int state_aspect_ratio = 2131231915;
        public static final int state_rotate = 2131231916;
        public static final int state_scale = 2131231917;
        public static final int statistics_click_info = 2131231918;
        public static final int statistics_expose_info = 2131231919;
        public static final int status_bar_latest_event_content = 2131231922;
        public static final int status_view = 2131231923;
        public static final int stretch = 2131231929;
        public static final int submenuarrow = 2131231930;
        public static final int submit = 2131231931;
        public static final int submit_area = 2131231932;
        public static final int swipe_layout = 2131231935;
        public static final int switchWidget = 2131231936;
        public static final int tabMode = 2131231943;
        public static final int tab_list_padding_view = 2131231947;
        public static final int tab_msg_count = 2131231948;
        public static final int tab_title = 2131231953;
        public static final int tag_accessibility_actions = 2131231955;
        public static final int tag_accessibility_clickable_spans = 2131231956;
        public static final int tag_accessibility_heading = 2131231957;
        public static final int tag_accessibility_pane_title = 2131231958;
        public static final int tag_screen_reader_focusable = 2131231965;
        public static final int tag_transition_group = 2131231966;
        public static final int tag_unhandled_key_event_manager = 2131231967;
        public static final int tag_unhandled_key_listeners = 2131231968;
        public static final int text = 2131231974;
        public static final int text1 = 2131231975;
        public static final int text2 = 2131231976;
        public static final int textSpacerNoButtons = 2131231977;
        public static final int textSpacerNoTitle = 2131231978;
        public static final int textWatcher = 2131231980;
        public static final int text_input_password_toggle = 2131231983;
        public static final int text_view_rotate = 2131231985;
        public static final int text_view_scale = 2131231986;
        public static final int textinput_counter = 2131231987;
        public static final int textinput_error = 2131231988;
        public static final int textinput_helper_text = 2131231989;
        public static final int time = 2131231998;
        public static final int tip = 2131232001;
        public static final int title = 2131232002;
        public static final int titleDividerNoCustom = 2131232003;
        public static final int title_layout = 2131232008;
        public static final int title_left_btn = 2131232009;
        public static final int title_template = 2131232010;
        public static final int title_text = 2131232011;
        public static final int to_import_friend = 2131232016;
        public static final int toast_container = 2131232018;
        public static final int toast_text = 2131232019;
        public static final int toolbar = 2131232021;
        public static final int toolbar_close = 2131232028;
        public static final int toolbar_save = 2131232038;
        public static final int toolbar_title = 2131232042;
        public static final int top = 2131232043;
        public static final int topPanel = 2131232044;
        public static final int top_icon = 2131232045;
        public static final int top_view = 2131232046;
        public static final int touch_outside = 2131232055;
        public static final int transition_current_scene = 2131232063;
        public static final int transition_layout_save = 2131232064;
        public static final int transition_position = 2131232065;
        public static final int transition_scene_layoutid_cache = 2131232066;
        public static final int transition_transform = 2131232067;
        public static final int tv_alert_dialog_second_message = 2131232073;
        public static final int tv_bbq_tips = 2131232074;
        public static final int tv_toolbar_title = 2131232124;
        public static final int tv_waiting = 2131232128;
        public static final int ucrop = 2131232131;
        public static final int ucrop_frame = 2131232132;
        public static final int ucrop_photobox = 2131232133;
        public static final int uniform = 2131232134;
        public static final int unlabeled = 2131232136;
        public static final int unselected_icon = 2131232139;
        public static final int up = 2131232140;
        public static final int upper_avatar = 2131232141;
        public static final int upper_name = 2131232146;
        public static final int verify = 2131232172;
        public static final int verify_code_img = 2131232176;
        public static final int verify_code_input = 2131232177;
        public static final int verify_number = 2131232185;
        public static final int vertical = 2131232192;
        public static final int video_duration_txt = 2131232205;
        public static final int video_layout = 2131232208;
        public static final int video_size_txt = 2131232214;
        public static final int view_offset_helper = 2131232220;
        public static final int view_overlay = 2131232221;
        public static final int view_tree_lifecycle_owner = 2131232223;
        public static final int visible = 2131232225;
        public static final int visible_removing_fragment_view_tag = 2131232226;
        public static final int watermark_uid = 2131232229;
        public static final int web_view = 2131232230;
        public static final int webview = 2131232231;
        public static final int word_input = 2131232235;
        public static final int wrap = 2131232236;
        public static final int wrap_content = 2131232237;
        public static final int wrapper_controls = 2131232240;
        public static final int wrapper_reset_rotate = 2131232243;
        public static final int wrapper_rotate_by_angle = 2131232244;
        public static final int wrapper_states = 2131232245;

        // Assigned here so the value is not inlined as a compile-time constant.
        static {
            // Any read of this field from another class first initializes Id, so such a reader
            // never sees it before this assignment.
            new_danmaku_view = 2131231511;
        }
    }
}
