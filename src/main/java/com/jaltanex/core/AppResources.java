/*
 * Holds integer keys grouped by kind (drawables, colours, dimensions, layouts, view ids, raw
 * files, strings, styles), one static nested class per kind. Callers name a key as
 * AppResources.<Kind>.<name> and pass the int on. No type here has methods, instance state or
 * mutable data, so there is no call order to respect. Every field is a public static final int
 * with a literal initializer, which makes it a compile-time constant under the Java language
 * rules.
 */
package com.jaltanex.core;

/**
 * Declared final, so it cannot be subclassed. Declares no constructor, so Java gives it an
 * implicit public no-argument one, but an instance carries no fields. It works only as a namespace
 * for the nested classes below.
 */
public final class AppResources {
    /**
     * Static nested class, so its constants are read without any AppResources instance, e.g.
     * AppResources.DrawableRes.add. Compile-time constants are copied into each class that reads
     * them when that class is compiled. If a value here is edited, classes compiled earlier keep
     * the old number until they are recompiled too.
     */
    public static final class DrawableRes {
        /**
         * Each literal in this file is a positive int below Integer.MAX_VALUE (2147483647). A new
         * literal above that limit would not compile, because Java int literals cannot overflow
         * silently.
         */
        public static final int ab_bottom_opaque_dark_holo      = 2130837504;
        public static final int add                             = 2130837589;
        public static final int autoscan_state                  = 2130837590;
        public static final int blank                           = 2130837591;
        public static final int button_vin                      = 2130837593;
        public static final int button_vin_bg                   = 2130837594;
        public static final int cancel_sercher                  = 2130837595;
        public static final int core_button_bg                  = 2130837597;
        public static final int core_button_report              = 2130837598;
        public static final int edit_text_color                 = 2130837600;
        public static final int fail                            = 2130837601;
        public static final int feedback                        = 2130837602;
        public static final int feedback_down                   = 2130837603;
        public static final int func_button_normal              = 2130837604;
        public static final int ic_back                         = 2130837605;
        public static final int ic_empty                        = 2130837606;
        public static final int ic_error                        = 2130837607;
        public static final int ic_stub                         = 2130837608;
        public static final int icon_hidesoftinpu               = 2130837609;
        public static final int icon_hidesoftinput_normal       = 2130837610;
        public static final int icon_hidesoftinput_pressed      = 2130837611;
        public static final int log_camera                      = 2130837613;
        public static final int log_delete                      = 2130837614;
        public static final int log_pic                         = 2130837615;
        public static final int log_text                        = 2130837616;
        /**
         * The same simple name, log_voice, also appears in IdRes. The two never clash when
         * qualified by their nested class. If both classes' members are brought in with static
         * imports, an unqualified log_voice becomes ambiguous and will not compile.
         */
        public static final int log_voice                       = 2130837617;
        public static final int menu_btn_selector               = 2130837618;
        public static final int nocar                           = 2130837619;
        public static final int progressbar                     = 2130837630;
        public static final int rect_bg                         = 2130837631;
        /**
         * The name report is also a field of StringRes. Qualify it, for the same static-import
         * reason given for log_voice.
         */
        public static final int report                          = 2130837640;
        public static final int screenshot_panel                = 2130837641;
        public static final int sorlistview_emotionstore_progresscancelbtn = 2130837642;
        public static final int top_record                      = 2130837645;
        public static final int vin_button_normal               = 2130837646;
        public static final int vin_button_press                = 2130837647;
        public static final int vin_normal                      = 2130837648;
        public static final int vin_pressed                     = 2130837649;
        public static final int wheel_bg                        = 2130837650;
        public static final int wheel_val                       = 2130837651;
    }

    /**
     * Colour keys follow the same pattern: constant ints that callers inline at compile time. Both
     * grey and gray exist as separate fields with different values, so choosing one over the other
     * yields a different key.
     */
    public static final class ColorRes {
        public static final int bg_Gray_light                   = 2131492876;
        public static final int bg_White                        = 2131492877;
        public static final int black                           = 2131492878;
        public static final int button_normal                   = 2131492887;
        public static final int button_pressed                  = 2131492888;
        public static final int deep_gray                       = 2131492892;
        public static final int gray                            = 2131492899;
        public static final int green                           = 2131492900;
        public static final int grey                            = 2131492901;
        public static final int half_transparent                = 2131492902;
        public static final int light_gray                      = 2131492905;
        public static final int province_line_border            = 2131492942;
    }

    /**
     * Dimension keys. Fields are grouped by blank lines, but the grouping has no effect in Java.
     * Callers can only tell fields apart by name and value, never by their position in the class.
     */
    public static final class DimenRes {
        public static final int act_btn_height                  = 2131296272;
        public static final int act_btn_padding                 = 2131296273;
        public static final int act_btn_text_size               = 2131296274;
        public static final int act_btn_view_child_margin_bottom = 2131296275;
        public static final int act_btn_view_horizontal_spacing = 2131296276;
        public static final int act_btn_view_margin             = 2131296277;
        public static final int act_btn_view_max_height         = 2131296278;
        public static final int act_btn_view_vertical_spacing   = 2131296279;
        public static final int diag_acquire_vin_margin_top     = 2131296280;
        public static final int diag_acquire_vin_min_width      = 2131296281;
        public static final int diag_acquire_vin_text_size      = 2131296282;
        public static final int diag_action_bar_height          = 2131296283;
        public static final int diag_content_text_size          = 2131296284;
        public static final int diag_dropdown_item_id_min_width = 2131296285;
        public static final int diag_dropdown_item_name_min_width = 2131296286;
        public static final int diag_head_icon_height           = 2131296287;
        public static final int diag_head_icon_padding          = 2131296288;
        public static final int diag_head_obd_text_size         = 2131296289;
        public static final int diag_head_padding               = 2131296290;
        public static final int diag_head_search_height         = 2131296291;
        public static final int diag_head_search_text_size      = 2131296292;
        public static final int diag_head_search_width          = 2131296293;
        public static final int diag_head_title_text_size       = 2131296294;
        public static final int diag_head_title_width           = 2131296295;
        public static final int diag_lcode_code_text_size       = 2131296296;
        public static final int diag_lcode_edittext_max_width   = 2131296297;
        public static final int diag_lcode_edittext_min_width   = 2131296298;
        public static final int diag_linechart_axis_text_size   = 2131296299;
        public static final int diag_linechart_height           = 2131296300;
        public static final int diag_linechart_padding_top      = 2131296301;
        public static final int diag_linechart_text_size        = 2131296302;
        public static final int diag_menu_item_height           = 2131296303;
        public static final int diag_menu_item_more_padding     = 2131296304;
        public static final int diag_menu_item_more_text_size   = 2131296305;
        public static final int diag_menu_item_padding          = 2131296306;
        public static final int diag_menu_margin                = 2131296307;
        public static final int diag_menu_text_size             = 2131296308;
        public static final int diag_message_box_text_size      = 2131296309;
        public static final int diag_message_box_width          = 2131296310;
        public static final int diag_spec_func_drop_group_margin = 2131296311;
        public static final int diag_spec_func_drop_id_min_width = 2131296312;
        public static final int diag_stream_float_view_button_size = 2131296313;
        public static final int diag_stream_float_view_margin_bottom = 2131296314;
        public static final int diag_stream_float_view_margin_start = 2131296315;
        public static final int diag_stream_float_view_text_size = 2131296316;
        public static final int diag_tip_text_pading            = 2131296317;
        public static final int diag_tip_text_size              = 2131296318;
        public static final int diag_under_button_margin        = 2131296319;
        public static final int diag_under_button_margin_right  = 2131296320;
        public static final int diag_under_button_text_size     = 2131296321;
        public static final int diag_under_button_width         = 2131296322;
        public static final int dtc_info_code_image_width       = 2131296323;
        public static final int dtc_info_id_width               = 2131296324;
        public static final int dtc_info_state_width            = 2131296325;
        public static final int ecu_info_id_with                = 2131296326;
        public static final int ecu_info_unit_with              = 2131296327;
        public static final int ecu_info_value_with             = 2131296328;
        public static final int stream_id_width                 = 2131296329;
        public static final int stream_item_text_padding        = 2131296330;
        public static final int stream_item_text_size           = 2131296331;
        public static final int stream_list_margin_bottom       = 2131296332;
        public static final int stream_unit_width               = 2131296333;
        public static final int stream_value_base_width         = 2131296334;
        public static final int stream_value_compare_width      = 2131296335;
        public static final int stream_value_range_width        = 2131296336;
        public static final int stream_value_width              = 2131296337;

        /**
         * These fields sit after a blank line and are not numerically contiguous with the block
         * above. Nothing in Java depends on that, since each constant is looked up by name.
         */
        public static final int fastscroll_default_thickness    = 2131296405;
        public static final int fastscroll_margin               = 2131296406;
        public static final int fastscroll_minimum_range        = 2131296407;
        public static final int global_screenshot_bg_padding    = 2131296408;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296416;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296417;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296418;

        /**
         * Declared last, yet its value is lower than the fastscroll and item_touch_helper values
         * above it. Declaration order and numeric order are independent here, so code must not
         * assume either sorts the other.
         */
        public static final int default_gap                     = 2131296402;
    }

    /**
     * Layout keys, listed in an order unrelated to their numeric values. The name
     * global_screenshot also exists in IdRes, so a qualified reference picks which of the two ints
     * is meant.
     */
    public static final class LayoutRes {
        public static final int register_auto_complete_item     = 2130968667;
        public static final int attach_file_item                = 2130968616;
        public static final int attach_layout                   = 2130968617;
        public static final int log_desc_item                   = 2130968644;
        public static final int lengthcode_view_layout          = 2130968643;
        public static final int feedback_dialog                 = 2130968638;
        public static final int feedback_fault_type             = 2130968639;
        public static final int autoscan                        = 2130968618;
        public static final int car_diag                        = 2130968620;
        public static final int diag_act_button                 = 2130968623;
        public static final int diag_stream_table               = 2130968634;
        public static final int diag_stream_table_item          = 2130968635;
        public static final int diag_stream_table_title         = 2130968636;
        public static final int desc_group_item                 = 2130968622;
        public static final int desc_child_item                 = 2130968621;
        public static final int diag_info                       = 2130968630;
        public static final int diag_dropdown_item              = 2130968627;
        public static final int diag_edit_item                  = 2130968629;
        public static final int diag_dropdown_list_item         = 2130968628;
        public static final int diag_compare_list_item          = 2130968626;
        public static final int diag_menu                       = 2130968631;
        public static final int diag_menu_button                = 2130968632;
        public static final int dialog_loading_layout           = 2130968637;
        public static final int global_screenshot               = 2130968641;
        public static final int report_head                     = 2130968671;
        public static final int report_create                   = 2130968668;
        public static final int report_listitem                 = 2130968672;
        public static final int report_date_pick                = 2130968669;
        public static final int report_dateinfo                 = 2130968670;
        public static final int acquire_vin                     = 2130968603;
        public static final int report_show_headview            = 2130968673;
        public static final int sendmail_dialog                 = 2130968678;
    }

    /**
     * View id keys, the largest group in this file apart from StringRes. A field is referenced by
     * its exact spelling. Renaming one, even to fix spelling, breaks every caller that names it
     * and needs a matching change wherever the key is defined.
     */
    public static final class IdRes {
        public static final int normal_email_container          = 2131558631;
        public static final int email_content                   = 2131558632;
        public static final int email_contact                   = 2131558633;
        public static final int fb_info_emission                = 2131558626;
        public static final int fb_info_engine                  = 2131558629;
        public static final int fb_info_connector               = 2131558628;
        public static final int fb_info_contact                 = 2131558630;
        public static final int fb_info_year                    = 2131558625;
        public static final int fb_info_vin                     = 2131558627;
        public static final int fault_type_choose               = 2131558622;
        public static final int fault_type_textview             = 2131558623;
        public static final int fault_type_edittext             = 2131558624;
        public static final int feedback_hideinputkeyback       = 2131558620;
        public static final int feedback_container              = 2131558621;
        public static final int attached_file_tv                = 2131558556;
        public static final int attached_delete                 = 2131558557;
        public static final int attached_imageview              = 2131558555;
        public static final int log_image                       = 2131558558;
        public static final int log_takephoto                   = 2131558559;
        public static final int log_voice                       = 2131558560;
        public static final int carname                         = 2131558561;
        public static final int carvin                          = 2131558562;
        public static final int okbutton                        = 2131558640;
        public static final int progress_text                   = 2131558563;
        public static final int progress_bar                    = 2131558564;
        public static final int state_flag                      = 2131558566;
        public static final int autoscan_tips                   = 2131558567;
        public static final int autoscan_btn_sure               = 2131558569;
        public static final int autoscan_btn_state              = 2131558570;
        public static final int autoscan_btn_erase              = 2131558568;
        public static final int autoscan_btn_exit               = 2131558571;
        public static final int autoscan_list                   = 2131558565;
        public static final int car_diag_title                  = 2131558573;
        public static final int feedbackbutton                  = 2131558574;
        public static final int car_diag_layout                 = 2131558576;
        public static final int load_progress                   = 2131558579;
        public static final int load_display                    = 2131558578;
        public static final int car_diag_under                  = 2131558577;
        public static final int reportButton                    = 2131558575;
        public static final int act_button                      = 2131558583;
        public static final int dataStreamCmp                   = 2131558616;
        public static final int dataStreamId                    = 2131558617;
        public static final int dataStreamList                  = 2131558586;
        public static final int dataStreamName                  = 2131558587;
        public static final int dataStreamValue                 = 2131558588;
        public static final int textViewId                      = 2131558589;
        public static final int textViewName                    = 2131558590;
        public static final int radioButtonSelect               = 2131558591;
        /**
         * The field is named mSpinner even though it is a static constant, not an instance member.
         * Keep the name as it stands, because callers refer to it by that exact identifier.
         */
        public static final int mSpinner                        = 2131558595;
        public static final int textViewDropDownId              = 2131558593;
        public static final int textViewDropDownName            = 2131558594;
        public static final int textViewEditId                  = 2131558596;
        public static final int textViewEditName                = 2131558597;
        public static final int progress                        = 2131558601;
        public static final int progress_totle                  = 2131558602;
        public static final int progress_container              = 2131558600;
        public static final int message                         = 2131558599;
        public static final int editText1                       = 2131558598;
        public static final int tv_progressbar_message          = 2131558618;
        public static final int feedback_title_text             = 2131558619;
        public static final int desc_check                      = 2131558580;
        public static final int desc_child_text                 = 2131558581;
        public static final int desc_group                      = 2131558582;
        public static final int diag_edit                       = 2131558592;
        public static final int desc_textvalue                  = 2131558659;
        public static final int show_vin_item                   = 2131558514;
        public static final int vin_edittext                    = 2131558513;
        public static final int vin_info                        = 2131558512;
        public static final int ok_button                       = 2131558517;
        public static final int read_button                     = 2131558516;
        public static final int esc_button                      = 2131558518;
        public static final int vin_list                        = 2131558515;
        public static final int bottom_layout                   = 2131558653;
        public static final int top_layout                      = 2131558646;
        public static final int title_container                 = 2131558699;
        public static final int text_length_code                = 2131558647;
        public static final int textview2                       = 2131558648;
        public static final int my_code_layout                  = 2131558649;
        public static final int binary_edittext                 = 2131558651;
        public static final int hex_edittext                    = 2131558652;
        public static final int desc_checkbox                   = 2131558657;
        public static final int desc_textview                   = 2131558658;
        public static final int byte_setting_view               = 2131558654;
        public static final int prev_button                     = 2131558655;
        public static final int next_button                     = 2131558656;
        public static final int tv_bit_id                       = 2131558650;
        public static final int global_screenshot_background    = 2131558643;
        public static final int global_screenshot               = 2131558644;
        public static final int global_screenshot_flash         = 2131558645;
        public static final int top_title                       = 2131558700;
        public static final int report_dir_contaner             = 2131558704;
        public static final int report_title                    = 2131558703;
        public static final int report_create_hidesoftinput     = 2131558702;
        public static final int report_list_container           = 2131558706;
        public static final int report_dir                      = 2131558705;
        public static final int report_dir_list                 = 2131558708;
        public static final int report_create_btn_sure          = 2131558709;
        public static final int report_btn_container            = 2131558707;
        public static final int report_pick_checkall            = 2131558714;
        public static final int report_create_btn_carinfo       = 2131558715;
        public static final int report_stream_picklist          = 2131558711;
        public static final int btn_c                           = 2131558712;
        public static final int title_c                         = 2131558710;
        public static final int report_pick_container           = 2131558713;
        public static final int report_item_car                 = 2131558734;
        public static final int report_item_checkbox            = 2131558730;
        public static final int report_item_sendflag            = 2131558733;
        public static final int report_item_time                = 2131558732;
        public static final int report_item_title               = 2131558731;
        public static final int report_car_name                 = 2131558720;
        public static final int report_car_engine               = 2131558721;
        public static final int report_car_subname              = 2131558722;
        public static final int report_car_vin                  = 2131558723;
        public static final int report_car_year                 = 2131558724;
        public static final int report_car_number               = 2131558725;
        public static final int report_car_owner                = 2131558726;
        public static final int report_car_tel                  = 2131558727;
        public static final int report_content                  = 2131558728;
        public static final int report_create_btn_edit          = 2131558736;
        public static final int show_headview                   = 2131558735;
        public static final int btn_report_head_enable          = 2131558729;

        /**
         * This block holds ids with names such as vertical, center and start. They are plain int
         * constants like the rest of IdRes. Their names carry no behaviour in this file.
         */
        public static final int vertical                        = 2131558436;
        public static final int horizontal                      = 2131558435;
        public static final int center                          = 2131558440;
        public static final int top                             = 2131558452;
        public static final int bottom                          = 2131558439;
        public static final int start                           = 2131558451;
        public static final int end                             = 2131558445;
        public static final int left                            = 2131558449;
        public static final int right                           = 2131558450;
        public static final int center_vertical                 = 2131558442;
        public static final int center_horizontal               = 2131558441;
        public static final int fill_vertical                   = 2131558448;
        public static final int fill_horizontal                 = 2131558447;
        public static final int buttons                         = 2131558603;
        public static final int title                           = 2131558469;
        public static final int clip_horizontal                 = 2131558443;
        public static final int clip_vertical                   = 2131558444;
        public static final int under_button                    = 2131558511;
        public static final int attached                        = 2131558634;
        public static final int attached_list                   = 2131558635;
        public static final int alignBounds                     = 2131558437;
        public static final int alignMargins                    = 2131558438;
        public static final int send_action                     = 2131558638;
        public static final int save_action                     = 2131558637;
        public static final int cancel_action                   = 2131558636;
        public static final int item_touch_helper_previous_elevation = 2131558405;
        public static final int date_container                  = 2131558716;
        public static final int date_gotodiag                   = 2131558719;
        public static final int date_path                       = 2131558718;
        public static final int date_text                       = 2131558717;
        public static final int desc_list                       = 2131558639;
        public static final int diag_head_title                 = 2131558740;
        public static final int email_address                   = 2131558741;
        public static final int fill                            = 2131558446;
        public static final int head_image                      = 2131558739;
        public static final int head_title                      = 2131558738;
        public static final int report_title_container          = 2131558701;
        public static final int tv                              = 2131558698;
        public static final int vin_content                     = 2131558510;
    }

    /**
     * Raw-file keys. Names ending in _en sit beside same-stem names without the suffix, and each
     * is a separate constant with its own value. Choosing between them is left entirely to the
     * caller.
     */
    public static final class RawRes {
        public static final int win                             = 2131165191;
        public static final int bluetooth_ok                    = 2131165185;
        public static final int bluetooth_fail                  = 2131165184;
        public static final int bt_connected                    = 2131165186;
        public static final int bt_connected_en                 = 2131165187;
        public static final int bt_disconnect                   = 2131165188;
        public static final int bt_disconnect_en                = 2131165189;

        /**
         * Set apart by a blank line only. It belongs to RawRes like the fields above and is
         * accessed as AppResources.RawRes.feedback_faulttype.
         */
        public static final int feedback_faulttype              = 2131165190;
    }

    /**
     * String keys. Java identifiers are case-sensitive, so names differing only in case are
     * distinct fields, e.g. cancel and CANCEL, with different values. Because every field is a
     * constant variable, any of them can serve as a case label in a switch over an int or as an
     * annotation element value.
     */
    public static final class StringRes {
        public static final int binary = 2131230892;
        public static final int compair = 2131230768;
        public static final int delete = 2131230783;
        /**
         * The field cancel is distinct from CANCEL, and also from cacel, each with its own value.
         * Passing the wrong one gives a different key, not a compile error.
         */
        public static final int cancel = 2131230758;
        public static final int finish = 2131230841;
        public static final int edit_notify = 2131230791;
        public static final int edit = 2131230790;
        public static final int filename_incorrect = 2131230839;
        public static final int file_create_error = 2131230837;
        public static final int input_content = 2131230844;
        public static final int compair_stop = 2131230769;
        public static final int input_filename = 2131230845;
        public static final int sure = 2131230872;
        public static final int is_saving = 2131230846;
        public static final int line_chat = 2131230847;
        public static final int save = 2131230859;
        public static final int selet_file = 2131230862;
        public static final int selete_item = 2131230863;
        public static final int data_chat = 2131230773;
        public static final int datastream_table_item_ref = 2131230781;
        public static final int datastream_table_item_value = 2131230782;
        public static final int viewpager_indicator = 2131231429;
        public static final int core_webview_title_back = 2131230770;
        public static final int pause = 2131230897;
        public static final int hex = 2131230894;
        public static final int download_msg_error = 2131230788;
        public static final int update_download_start = 2131230877;
        public static final int vci_repair_auto = 2131230878;
        public static final int fb_title_not_null = 2131230827;
        public static final int fb_network_invalid = 2131230816;
        public static final int fb_send_in_background = 2131230823;
        public static final int fb_send_success = 2131230824;
        public static final int fb_send_fail = 2131230822;
        public static final int fb_sending = 2131230825;

        public static final int feedbackdialog_01 = 2131230828;
        public static final int text_continue = 2131230899;
        public static final int tips_str = 2131230874;

        public static final int app_name = 2131230903;
        public static final int activity_allcar_gotocar_notstart = 2131230982;
        public static final int app_upgrade = 2131230995;
        public static final int all_upgrade = 2131230990;
        public static final int need_connect_machine = 2131231175;
        public static final int bt_connecting = 2131231011;
        public static final int connect_please = 2131231048;
        public static final int allcars_search_dialog_title = 2131230991;

        public static final int ver_deleting = 2131230880;
        public static final int update_delete_oldVersion = 2131230876;
        public static final int set_serial_tips1 = 2131231252;
        public static final int set_serial_tips2 = 2131231253;
        public static final int set_serial_tips3 = 2131231254;
        public static final int connect = 2131231043;
        public static final int connect_notify = 2131231046;
        public static final int connect_notify1 = 2131231047;
        public static final int dismiss = 2131231082;
        public static final int okay = 2131231196;
        public static final int machine_version = 2131231165;
        public static final int tips_b = 2131231302;
        public static final int tips_c = 2131231304;
        public static final int set_serial = 2131231249;
        public static final int machine_upgrade = 2131231159;

        public static final int ver_no_selected = 2131230881;
        public static final int version_notify = 2131231428;
        public static final int new_version = 2131231178;
        public static final int vin_input_manually = 2131230886;
        public static final int no = 2131231180;
        public static final int document_has_changes_save_them_ = 2131231090;

        public static final int not_supported = 2131231190;

        public static final int vin_enter = 2131230885;
        public static final int lcode_prev = 2131230896;
        public static final int lcode_next = 2131230895;
        public static final int clean_history_sercher = 2131231041;
        public static final int title_paired_devices = 2131231320;
        public static final int cacel = 2131231025;
        public static final int leaving_reflow_mode = 2131231148;
        public static final int history_sercher = 2131231144;
        public static final int ver_delete_success = 2131230879;
        public static final int version_progress_wait = 2131230882;
        public static final int yes = 2131231433;
        public static final int guideline = 2131231118;
        public static final int loading = 2131231149;

        public static final int app_not_need_upgrade = 2131230993;
        public static final int ok = 2131230852;
        public static final int main_exit = 2131231170;
        public static final int not_connected = 2131231189;
        public static final int app_upgrad1 = 2131230994;
        public static final int test_packageexception = 2131231294;
        public static final int open_test_failed = 2131230919;
        public static final int open_test_success = 2131230921;
        public static final int short_test_failed = 2131230954;
        public static final int short_test_success = 2131230956;
        public static final int appdownload_success = 2131230996;
        public static final int update_machine_err = 2131231364;
        public static final int car_date_not_update = 2131231031;
        public static final int machine_app_message = 2131231152;
        public static final int machine_package_message = 2131231157;
        public static final int machine_data_message = 2131231154;
        public static final int update_datefile = 2131231356;
        public static final int machine_app_upgrade_tips1 = 2131231153;
        public static final int machine_package_upgrade_tips1 = 2131231158;
        public static final int machine_data_upgrade_tips1 = 2131231155;
        public static final int hard_upgrede_success = 2131231120;
        public static final int hard_upgrede_failed = 2131231119;
        public static final int upgrade_ok = 2131231377;
        public static final int update_verify_err = 2131231368;
        public static final int upgrade_verify_error = 2131231380;
        public static final int upgrade_download_error = 2131231372;
        public static final int format_currently_not_supported = 2131231115;
        public static final int strike_out = 2131231263;
        public static final int upgrade_success = 2131231378;
        public static final int car_diagnose = 2131231033;
        public static final int drive_voltage = 2131231097;
        public static final int car_date_update_unit = 2131231032;
        public static final int newest_hard_ver = 2131231179;
        public static final int update = 2131231348;
        public static final int found_new_hard_ver = 2131231116;
        public static final int soft_version = 2131231260;
        public static final int app_need_upgrade = 2131230992;
        public static final int remote_diagnose = 2131231232;
        public static final int upgrade_tips = 2131231379;
        public static final int machine_upgrade_tips1 = 2131231162;
        public static final int machine_upgrade_tips2 = 2131231163;
        public static final int machine_upgrade_tips3 = 2131231164;
        public static final int voltage_12v = 2131231430;
        public static final int voltage_8v = 2131231432;
        public static final int voltage_5v = 2131231431;
        public static final int machine_not_connected = 2131231156;
        public static final int DA_converter = 2131230741;
        public static final int vci_strip1 = 2131231408;
        public static final int vci_strip2 = 2131231409;
        public static final int vci_strip3 = 2131231410;
        public static final int vci_strip4 = 2131231411;
        public static final int vci_strip5 = 2131231412;
        public static final int open_test_result = 2131230920;
        public static final int short_test_result = 2131230955;
        public static final int activity_info = 2131230985;
        public static final int public_tips = 2131230924;
        public static final int cannot_open_document_Reason = 2131231028;
        public static final int file_not_exist = 2131231113;
        public static final int upgrade_file_error = 2131231374;
        public static final int cannot_start = 2131231030;
        public static final int cannot_open_file_Path = 2131231029;
        public static final int searching_ = 2131231241;
        public static final int print_status = 2131231223;
        public static final int print_status_text_get_ok = 2131231225;
        public static final int print_status_text_get_no = 2131231224;
        public static final int print_failed = 2131231222;
        public static final int print = 2131231221;
        public static final int stream_next = 2131230869;
        public static final int stream_prev = 2131230870;
        public static final int vci_usb_status = 2131231415;
        public static final int vci_usb = 2131231413;
        public static final int vci_not_connect = 2131231406;
        public static final int vci_bt_connecting = 2131231397;
        public static final int vci_wifi = 2131231418;
        public static final int vci_bluetooth_connect = 2131231394;
        public static final int toggle_links = 2131231321;
        public static final int available_storage = 2131230999;
        public static final int total_storage = 2131231322;
        public static final int connectivity = 2131231049;
        public static final int tips_locked = 2131230873;
        public static final int tips_activied = 2131231300;
        public static final int tips_unactivi = 2131231306;
        public static final int tips_get_sn_failed = 2131231305;
        public static final int tips_activi_succes = 2131231299;
        public static final int tips_activi_failed = 2131231298;
        public static final int vin_scan = 2131230889;
        public static final int vin_not_support = 2131230887;
        public static final int car_owner = 2131230762;
        public static final int car_tel = 2131230765;
        public static final int car_vin = 2131230766;
        public static final int car_year = 2131230767;
        public static final int car_engine = 2131230759;
        public static final int car_name = 2131230761;
        public static final int car_sub_name = 2131230764;
        public static final int car_serial = 2131230763;
        public static final int DIAG_SNNOTEQUAL = 2131230746;
        public static final int DIAG_NOPROGRAM = 2131230743;
        public static final int car_info = 2131230760;
        public static final int DIAG_NODATA = 2131230742;
        public static final int activation_notify = 2131230976;
        public static final int bt_connect_mode = 2131231010;
        public static final int bt_not_connect = 2131231013;
        public static final int machine_upgrade_failure = 2131231160;
        public static final int update_downloading = 2131231362;
        public static final int notify_user_connect_bt = 2131231195;
        public static final int vci_bluetooth_cleanbounding = 2131231391;
        public static final int vci_cancel_paris_list = 2131231399;
        public static final int vin_esc = 2131230900;
        public static final int exit = 2131230893;
        public static final int upgrade_all = 2131231370;
        public static final int outline_title = 2131231205;
        public static final int vin_read = 2131230901;
        public static final int vin_sure = 2131230902;
        public static final int connect_failed = 2131231045;
        public static final int pdf_file_error = 2131231208;
        public static final int quick_erase = 2131230898;
        public static final int pdf_dialog_initing = 2131230853;
        public static final int pdf_dialog_msg = 2131230854;
        public static final int machine_upgrade_success = 2131231161;
        public static final int print_sure = 2131230855;
        public static final int report = 2131230856;
        public static final int search_forwards = 2131231240;
        public static final int no_further_occurrences_found = 2131231183;
        public static final int select_nothing = 2131230861;
        public static final int select_device = 2131231243;
        public static final int test_begin = 2131231292;
        public static final int report_headinfo = 2131230857;
        public static final int public_delect_success = 2131231229;
        public static final int maintenance_guide = 2131230848;
        public static final int maintenance_help = 2131230849;
        public static final int maintenance_manual = 2131230850;
        public static final int activation_feture = 2131230973;
        public static final int report_result = 2131230858;
        public static final int short_test = 2131231256;
        public static final int open_test = 2131231201;
        public static final int open_failed = 2131231200;

        /**
         * Upper-case names from here on follow the same rules as the lower-case ones. Case does
         * not mark them as a different kind of constant in Java.
         */
        public static final int CANCEL = 2131230891;
        public static final int DIAG_NOREGISTTEXT = 2131230744;
        public static final int DIAG_NOREGISTTITLE = 2131230745;
        public static final int UNDER_CANCEL = 2131230747;
        public static final int UNDER_CONTINUE = 2131230748;
        public static final int UNDER_CUSTOM = 2131230749;
        public static final int UNDER_NO = 2131230750;
        public static final int UNDER_OK = 2131230751;
        public static final int UNDER_PRINT = 2131230752;
        public static final int UNDER_UPDATE = 2131230753;
        public static final int UNDER_YES = 2131230754;
        public static final int accept = 2131230755;
        public static final int action_settings = 2131230756;
        public static final int activated_state = 2131230757;
        public static final int activation_activity = 2131230972;
        public static final int activation_machine_activity = 2131230974;
        public static final int activation_machine_cacel = 2131230975;
        public static final int activation_notify_hint = 2131230977;
        public static final int activation_sn = 2131230978;
        public static final int active_failed_tips = 2131230979;
        public static final int active_strip = 2131230980;
        public static final int activie_left = 2131230981;
        public static final int activity_allcar_search_nodata = 2131230983;
        public static final int activity_history_del = 2131230984;
        public static final int activity_version_addsuccess = 2131230986;
        public static final int activity_version_downmore = 2131230987;
        public static final int activity_version_downmore_dialog_title = 2131230988;
        public static final int activity_video_cannotplay = 2131230989;
        public static final int area = 2131230997;
        public static final int auto_connect_bt = 2131230998;
        public static final int base_test = 2131231000;
        public static final int base_test_chnnel = 2131231001;
        public static final int base_test_content = 2131231002;
        public static final int base_test_content_mode = 2131231003;
        public static final int base_test_content_notify = 2131231004;
        public static final int base_test_fail = 2131231005;
        public static final int base_test_ok = 2131231006;
        public static final int base_test_vol = 2131231007;
        public static final int begin_test = 2131231008;
        public static final int bluetooth_seting = 2131231009;
        public static final int bt_connecting_failed = 2131231012;
        public static final int bt_not_enabled_leaving = 2131231014;
        public static final int btconnect_error = 2131231015;
        public static final int btconnect_fail = 2131231016;
        public static final int btn_add_accounts = 2131231017;
        public static final int btn_download = 2131231018;
        public static final int btn_more = 2131231019;
        public static final int btn_quick_register = 2131231020;
        public static final int btn_share = 2131231021;
        public static final int btn_show = 2131231022;
        public static final int btn_upload = 2131231023;
        public static final int button_scan = 2131231024;
        public static final int cannot_open_buffer = 2131231026;
        public static final int cannot_open_document = 2131231027;
        public static final int car_upgrade = 2131231034;
        public static final int car_upgrading = 2131231035;
        public static final int car_version_choose = 2131231036;
        public static final int channel_test = 2131231037;
        public static final int check_update = 2131231038;
        public static final int choose_value = 2131231039;
        public static final int city = 2131231040;
        public static final int component = 2131231042;
        public static final int connect_bt = 2131231044;
        public static final int connectmode = 2131231050;
        public static final int copied_to_clipboard = 2131231051;
        public static final int copy = 2131231052;
        public static final int copy_text = 2131231053;
        public static final int copy_text_to_the_clipboard = 2131231054;
        public static final int cpu_core = 2131231055;
        public static final int cpu_freq = 2131231056;
        public static final int cpu_version = 2131231057;
        public static final int create_report = 2131230771;
        public static final int create_time = 2131230772;
        public static final int cur_load = 2131231058;
        public static final int data_manage_cancel = 2131231059;
        public static final int data_manage_cardate = 2131231060;
        public static final int data_manage_log = 2131231061;
        public static final int data_manage_remain_new = 2131231062;
        public static final int data_manage_report = 2131230774;
        public static final int data_manage_screenshoot = 2131231063;
        public static final int data_manage_select_all = 2131230775;
        public static final int data_manage_select_cancel = 2131231064;
        public static final int data_manage_video = 2131231065;
        public static final int data_upgrade = 2131231066;
        public static final int datastream_name = 2131230776;
        public static final int datastream_now = 2131230777;
        public static final int datastream_table_item_curvalue = 2131230778;
        public static final int datastream_table_item_name = 2131230779;
        public static final int datastream_table_item_num = 2131230780;
        public static final int defalut_device = 2131231067;
        public static final int delete_notify = 2131230784;
        public static final int deleteoneday = 2131231068;
        public static final int diagnose_diesel_text = 2131231069;
        public static final int diagnose_ecu_text = 2131231070;
        public static final int diagnose_electric_text = 2131231071;
        public static final int diagnose_engine_text = 2131231072;
        public static final int diagnose_natgasb_text = 2131231073;
        public static final int diagnose_natgass_text = 2131231074;
        public static final int diagnose_spci_text = 2131231075;
        public static final int diagnose_tailgas_text = 2131231076;
        public static final int diagnose_trunk_text = 2131231077;
        public static final int diagnosing_cancel = 2131231078;
        public static final int diagnosing_exit = 2131231079;
        public static final int diagnosing_tips = 2131231080;
        public static final int dictionary = 2131230785;
        public static final int discoverable = 2131231081;
        public static final int display_address = 2131231083;
        public static final int display_adress = 2131231084;
        public static final int display_email = 2131231085;
        public static final int display_get_serial = 2131231086;
        public static final int display_name = 2131231087;
        public static final int display_phone = 2131231088;
        public static final int doc_str = 2131231089;
        public static final int download_availablesize = 2131230786;
        public static final int download_error_check_msg = 2131230787;
        public static final int download_msg_addtask = 2131231091;
        public static final int download_msg_checkSN = 2131231092;
        public static final int download_msg_fail = 2131231093;
        public static final int download_msg_install = 2131231094;
        public static final int download_msg_started = 2131231095;
        public static final int download_tip_available = 2131230789;
        public static final int draw_annotation = 2131231096;
        public static final int drop_down = 2131231098;
        public static final int edit_annotations = 2131231099;
        public static final int email_format_error = 2131230792;
        public static final int email_to = 2131230793;
        public static final int email_to_hint = 2131230794;
        public static final int enter_address = 2131231100;
        public static final int enter_adress = 2131231101;
        public static final int enter_diag = 2131230795;
        public static final int enter_email = 2131231102;
        public static final int enter_password = 2131231103;
        public static final int enter_phone = 2131231104;
        public static final int enter_user = 2131231105;
        public static final int entering_reflow_mode = 2131231106;
        public static final int et_account_hint = 2131231107;
        public static final int et_password_hint = 2131231108;
        public static final int exit_sdl_notify = 2131231109;
        public static final int expiration = 2131231110;
        public static final int falut_code = 2131231111;
        public static final int falut_code_applycar = 2131230796;
        public static final int falut_code_content = 2131230797;
        public static final int falut_code_define = 2131230798;
        public static final int falut_code_key = 2131230799;
        public static final int falut_code_name = 2131230800;
        public static final int faq_str = 2131230801;
        public static final int fault_code_database = 2131230802;
        public static final int faultcode = 2131230803;
        public static final int fb_attach = 2131230804;
        public static final int fb_camera = 2131230805;
        public static final int fb_cancel = 2131230806;
        public static final int fb_car_connector = 2131230807;
        public static final int fb_car_emission = 2131230808;
        public static final int fb_contact = 2131230809;
        public static final int fb_contact_hint = 2131230810;
        public static final int fb_desc = 2131230811;
        public static final int fb_email_content = 2131230812;
        public static final int fb_go_feedback = 2131230813;
        public static final int fb_input_content = 2131230814;
        public static final int fb_network_error = 2131230815;
        public static final int fb_other = 2131230817;
        public static final int fb_other_hint = 2131230818;
        public static final int fb_save = 2131230819;
        public static final int fb_save_success = 2131230820;
        public static final int fb_send = 2131230821;
        public static final int fb_title = 2131230826;
        public static final int feedbackdialog_02 = 2131230829;
        public static final int feedbackdialog_03 = 2131230830;
        public static final int feedbackdialog_04 = 2131230831;
        public static final int feedbackdialog_05 = 2131230832;
        public static final int feedbackdialog_06 = 2131230833;
        public static final int feedbackdialog_07 = 2131230834;
        public static final int feedbackdialog_08 = 2131230835;
        public static final int feedbackdialog_09 = 2131230836;
        public static final int file_empty = 2131231112;
        public static final int file_name = 2131230838;
        public static final int filename_input_hint = 2131230840;
        public static final int fill_out_text_field = 2131231114;
        public static final int get_serial = 2131231117;
        public static final int guide_video = 2131230842;
        public static final int hard_version = 2131231121;
        public static final int harddownload_success = 2131231122;
        public static final int hardware_info = 2131231123;
        public static final int hello_world = 2131231124;
        public static final int help_circu = 2131231125;
        public static final int help_dialog_hide = 2131231126;
        public static final int help_dialog_title = 2131231127;
        public static final int help_download = 2131231128;
        public static final int help_file_copyerror = 2131231129;
        public static final int help_file_depress_failed = 2131231130;
        public static final int help_file_depress_notify = 2131231131;
        public static final int help_file_downloading = 2131231132;
        public static final int help_file_iscopying = 2131231133;
        public static final int help_get_user_info = 2131231134;
        public static final int help_get_user_info_fail = 2131231135;
        public static final int help_maintenance = 2131231136;
        public static final int help_manual = 2131231137;
        public static final int help_nospace = 2131231138;
        public static final int help_onlinedata = 2131231139;
        public static final int help_pincode = 2131231140;
        public static final int help_update_ok_notify = 2131231141;
        public static final int highlight = 2131231142;
        public static final int history_nodata = 2131231143;
        public static final int index = 2131230843;
        public static final int ink = 2131231145;
        public static final int input_keywords = 2131231146;
        public static final int last_page = 2131231147;
        public static final int log_save = 2131231150;
        public static final int login_to_cloud = 2131231151;
        public static final int mail_send_fail = 2131231166;
        public static final int mail_send_success = 2131231167;
        public static final int mail_sending = 2131231168;
        public static final int main_device_old = 2131231169;
        public static final int main_nodata_message = 2131231171;
        public static final int manage_date = 2131231172;
        public static final int manu_connect_bt = 2131231173;
        public static final int more = 2131231174;
        public static final int more_video = 2131230851;
        public static final int netconnect_error = 2131231176;
        public static final int netconnect_timeout = 2131231177;
        public static final int no_app_open_file = 2131231181;
        public static final int no_connect_bt = 2131231182;
        public static final int no_media_hint = 2131231184;
        public static final int no_media_warning = 2131231185;
        public static final int no_text_selected = 2131231186;
        public static final int none_found = 2131231187;
        public static final int none_paired = 2131231188;
        public static final int nothing_to_save = 2131231191;
        public static final int notify_connect_bt1 = 2131231192;
        public static final int notify_connect_bt2 = 2131231193;
        public static final int notify_connect_bt3 = 2131231194;
        public static final int online_data = 2131231197;
        public static final int online_video = 2131231198;
        public static final int open_circle_test_content = 2131231199;
        public static final int open_test_content = 2131231202;
        public static final int open_test_content_mode = 2131231203;
        public static final int open_test_content_notify = 2131231204;
        public static final int package_upgrade = 2131231206;
        public static final int parent_directory = 2131231207;
        public static final int pic_info_name = 2131231209;
        public static final int pic_info_path = 2131231210;
        public static final int pic_info_permission = 2131231211;
        public static final int pic_info_size = 2131231212;
        public static final int pic_info_time = 2131231213;
        public static final int picker_title_App_Ver_Dir = 2131231214;
        public static final int picture_date = 2131231215;
        public static final int picture_menu_del = 2131231216;
        public static final int picture_menu_info = 2131231217;
        public static final int picture_menu_share = 2131231218;
        public static final int post_msg = 2131231219;
        public static final int post_msging = 2131231220;
        public static final int product_id = 2131231226;
        public static final int product_num = 2131231227;
        public static final int province = 2131231228;
        public static final int ram_info = 2131231230;
        public static final int ready = 2131231231;
        public static final int remote_tips = 2131231233;
        public static final int request_error = 2131231234;
        public static final int save_log_ornot = 2131231235;
        public static final int scanning = 2131231236;
        public static final int screen_shoot_err_notifacation = 2131230860;
        public static final int search = 2131231237;
        public static final int search_backwards = 2131231238;
        public static final int search_document = 2131231239;
        public static final int select = 2131231242;
        public static final int select_text = 2131231244;
        public static final int self_test = 2131231245;
        public static final int send = 2131231246;
        public static final int send_logs = 2131231247;
        public static final int sendmessage_00 = 2131230864;
        public static final int sendmessage_01 = 2131230865;
        public static final int sendmessage_02 = 2131230866;
        public static final int sendmessage_03 = 2131230867;
        public static final int sendmessage_04 = 2131230868;
        public static final int serial_code = 2131231248;
        public static final int set_serial1 = 2131231250;
        public static final int set_serial2 = 2131231251;
        public static final int setting_update_checkupdatedialog_message = 2131230943;
        public static final int short_circle_test_content = 2131231255;
        public static final int short_test_content = 2131231257;
        public static final int short_test_content_mode = 2131231258;
        public static final int short_test_content_notify = 2131231259;
        public static final int stop_upgrade = 2131231261;
        public static final int storage_info = 2131231262;
        public static final int stream_start = 2131230871;
        public static final int sys_english_unit = 2131231264;
        public static final int sys_message_push_status = 2131231265;
        public static final int sys_message_push_status_text_get_no = 2131231266;
        public static final int sys_message_push_status_text_get_ok = 2131231267;
        public static final int sys_metric_unit = 2131231268;
        public static final int system_about = 2131231269;
        public static final int system_active = 2131231270;
        public static final int system_active_status = 2131231271;
        public static final int system_info = 2131231272;
        public static final int system_languag = 2131231273;
        public static final int system_language = 2131231274;
        public static final int system_language1 = 2131231275;
        public static final int system_light = 2131231276;
        public static final int system_message = 2131231277;
        public static final int system_model = 2131231278;
        public static final int system_model_name = 2131231279;
        public static final int system_notification = 2131231280;
        public static final int system_option = 2131231281;
        public static final int system_print = 2131231282;
        public static final int system_selftest = 2131231283;
        public static final int system_setting = 2131231284;
        public static final int system_settings = 2131231285;
        public static final int system_sn = 2131231286;
        public static final int system_unit = 2131231287;
        public static final int system_user_date = 2131231288;
        public static final int system_usermsg = 2131231289;
        public static final int system_version = 2131231290;
        public static final int system_voice = 2131231291;
        public static final int test_cannotexit = 2131231293;
        public static final int testing = 2131231295;
        public static final int text_not_found = 2131231296;
        public static final int tips_a = 2131231297;
        public static final int tips_activitoast = 2131231301;
        public static final int tips_bt_defalut_connect = 2131231303;
        public static final int tips_unkow_nactivy = 2131231307;
        public static final int tips_wifi_cacel_connect = 2131231308;
        public static final int tips_wifi_input_passwd = 2131231309;
        public static final int tips_wifi_ip = 2131231310;
        public static final int tips_wifi_safe = 2131231311;
        public static final int tips_wifi_signal_degree = 2131231312;
        public static final int tips_wifi_status = 2131231313;
        public static final int title_activity_main = 2131231314;
        public static final int title_clean_device = 2131231315;
        public static final int title_connected_to = 2131231316;
        public static final int title_connecting = 2131231317;
        public static final int title_input_hint = 2131230875;
        public static final int title_not_connected = 2131231318;
        public static final int title_other_devices = 2131231319;
        public static final int tv_account = 2131231323;
        public static final int tv_file_msg = 2131231324;
        public static final int tv_file_name = 2131231325;
        public static final int tv_file_op_delete = 2131231326;
        public static final int tv_file_op_download = 2131231327;
        public static final int tv_file_op_more = 2131231328;
        public static final int tv_file_op_share = 2131231329;
        public static final int tv_find = 2131231330;
        public static final int tv_forget_password = 2131231331;
        public static final int tv_menu_account = 2131231332;
        public static final int tv_menu_auto_backup = 2131231333;
        public static final int tv_menu_connect = 2131231334;
        public static final int tv_menu_history = 2131231335;
        public static final int tv_menu_logout = 2131231336;
        public static final int tv_menu_msg = 2131231337;
        public static final int tv_menu_reward = 2131231338;
        public static final int tv_menu_setting = 2131231339;
        public static final int tv_menu_space = 2131231340;
        public static final int tv_menu_title = 2131231341;
        public static final int tv_menu_transfer = 2131231342;
        public static final int tv_my_cloud = 2131231343;
        public static final int tv_my_file = 2131231344;
        public static final int tv_password = 2131231345;
        public static final int underline = 2131231346;
        public static final int updata_checking = 2131231347;
        public static final int update1 = 2131231349;
        public static final int update_activity_dialog_get_car = 2131230957;
        public static final int update_activity_dialog_getapk_info = 2131230958;
        public static final int update_activity_dialog_getcar_ver = 2131230959;
        public static final int update_activity_dialog_msg_chekc = 2131230960;
        public static final int update_activity_dialog_msg_downloading = 2131230961;
        public static final int update_activity_dialog_msg_installing = 2131230962;
        public static final int update_activity_dialog_msg_over = 2131230963;
        public static final int update_activity_dialog_msg_success = 2131230964;
        public static final int update_activity_dialog_updatelowererror = 2131231350;
        public static final int update_activity_dialog_updatelowertips = 2131231351;
        public static final int update_add_all_wait = 2131231352;
        public static final int update_app_start = 2131231353;
        public static final int update_check_fail = 2131231354;
        public static final int update_check_ok = 2131231355;
        public static final int update_down_getresource = 2131231357;
        public static final int update_down_install = 2131231358;
        public static final int update_download_fail = 2131231359;
        public static final int update_download_fail_retry = 2131231360;
        public static final int update_download_speed = 2131231361;
        public static final int update_exit_alarm = 2131231363;
        public static final int update_machine_start = 2131231365;
        public static final int update_net_err = 2131231366;
        public static final int update_notify_message = 2131231367;
        public static final int upgrade = 2131231369;
        public static final int upgrade_depress = 2131231371;
        public static final int upgrade_falied = 2131231373;
        public static final int upgrade_file_none = 2131231375;
        public static final int upgrade_network_error = 2131231376;
        public static final int upgradeing = 2131231381;
        public static final int user_address = 2131231382;
        public static final int user_email = 2131231383;
        public static final int user_info_commit = 2131231384;
        public static final int user_name = 2131231385;
        public static final int user_name_hide = 2131231386;
        public static final int user_phone = 2131231387;
        public static final int user_repair = 2131231388;
        public static final int vci_available_bluetooth = 2131231389;
        public static final int vci_bluetooth = 2131231390;
        public static final int vci_bluetooth_closed = 2131231392;
        public static final int vci_bluetooth_closing = 2131231393;
        public static final int vci_bluetooth_opening = 2131231395;
        public static final int vci_bt_conn_notify = 2131231396;
        public static final int vci_cancel_bt_conn = 2131231398;
        public static final int vci_choose_bluetooth = 2131231400;
        public static final int vci_connect = 2131231401;
        public static final int vci_discove_bluetooth = 2131231402;
        public static final int vci_discover_bt = 2131231403;
        public static final int vci_discoving_bluetooth = 2131231404;
        public static final int vci_no = 2131231405;
        public static final int vci_notify_usb_attached = 2131231407;
        public static final int vci_usb_connect_ok = 2131231414;
        public static final int vci_usb_status_text_get_no = 2131231416;
        public static final int vci_usb_status_text_get_ok = 2131231417;
        public static final int vci_wifi_close = 2131231419;
        public static final int vci_wifi_connect = 2131231420;
        public static final int vci_wifi_open = 2131231421;
        public static final int vci_wifi_scanning = 2131231422;
        public static final int vci_wlan = 2131231423;
        public static final int vci_yes = 2131231424;
        public static final int vedio_date = 2131231425;
        public static final int version_comming = 2131231426;
        public static final int version_description = 2131231427;
        public static final int vin_detect_failed = 2131230883;
        public static final int vin_detect_success = 2131230884;
        public static final int vin_note = 2131230888;
        public static final int your_report = 2131230890;
    }

    /**
     * Style keys. The names use upper camel case, unlike the other groups, but they are still
     * static final int constants accessed as AppResources.StyleRes.<name>. Like every constant in
     * this file, each is inlined into callers when those callers are compiled.
     */
    public static final class StyleRes {
        public static final int AppBaseTheme                  = 2131361955;
        public static final int MyDialogStyle                 = 2131362005;
        public static final int PopupAnimation                = 2131362006;
        public static final int UnderButtonStyle              = 2131362081;
        public static final int DataStreamText                = 2131362003;
        public static final int DiagTipsTextStyle             = 2131362004;
    }
}
