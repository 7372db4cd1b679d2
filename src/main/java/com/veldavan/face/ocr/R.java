package com.veldavan.face.ocr;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int dtf_face_background_color = 2130968786;
        public static int dtf_face_color_bg_width = 2130968787;
        public static int dtf_face_end_angle = 2130968788;
        public static int dtf_face_gradient_color_end = 2130968789;
        public static int dtf_face_gradient_color_start = 2130968790;
        public static int dtf_face_max = 2130968791;
        public static int dtf_face_progress_shader = 2130968792;
        public static int dtf_face_round_color = 2130968793;
        public static int dtf_face_round_progress_color = 2130968794;
        public static int dtf_face_round_width = 2130968795;
        public static int dtf_face_start_angle = 2130968796;
        public static int dtf_face_style = 2130968797;
        public static int dtf_face_text_color = 2130968798;
        public static int dtf_face_text_is_displayable = 2130968799;
        public static int dtf_face_text_size = 2130968800;
        public static int holeHCenter = 2130968867;
        public static int holeHeight = 2130968868;
        public static int holeLeft = 2130968869;
        public static int holeTop = 2130968870;
        public static int holeVCenter = 2130968871;
        public static int holeWidth = 2130968872;
        public static int rectHCenter = 2130969004;
        public static int rectHeight = 2130969005;
        public static int rectLeft = 2130969006;
        public static int rectTop = 2130969007;
        public static int rectVCenter = 2130969008;
        public static int rectWidth = 2130969009;
    }

    public static final class color {
        private color() {}

        public static int dtf_ocr_background_gray = 2131099739;
        public static int dtf_ocr_black_text = 2131099740;
        public static int dtf_ocr_blue = 2131099741;
        public static int dtf_ocr_gray_line = 2131099742;
        public static int dtf_ocr_gray_text = 2131099743;
        public static int dtf_ocr_orange = 2131099744;
        public static int dtf_ocr_white = 2131099745;
        public static int dtf_toyger_circle_background = 2131099746;
        public static int dtf_toyger_circle_gradient_color_end = 2131099747;
        public static int dtf_toyger_circle_gradient_color_start = 2131099748;
        public static int dtf_toyger_circle_pattern_border = 2131099749;
        public static int dtf_toyger_circle_progress_background = 2131099750;
        public static int dtf_toyger_circle_top_tip = 2131099751;
        public static int dtf_toyger_message_box_color_black = 2131099752;
        public static int dtf_toyger_message_box_color_blue = 2131099753;
        public static int toyger_circle_progress_foreground = 2131099859;
    }

    public static final class dimen {
        private dimen() {}

        public static int dtf_back_progress_height = 2131165332;
        public static int dtf_back_progress_width = 2131165333;
        public static int dtf_comm_action_bar_height = 2131165334;
        public static int dtf_comm_margin_size_10 = 2131165335;
        public static int dtf_comm_margin_size_20 = 2131165336;
        public static int dtf_comm_margin_size_30 = 2131165337;
        public static int dtf_comm_margin_size_40 = 2131165338;
        public static int dtf_comm_margin_size_60 = 2131165339;
        public static int dtf_comm_margin_size_80 = 2131165340;
        public static int dtf_comm_normal_font_size = 2131165341;
        public static int dtf_comm_normal_mid_font_size = 2131165342;
        public static int dtf_comm_normal_small2_font_size = 2131165343;
        public static int dtf_comm_normal_small_font_size = 2131165344;
        public static int dtf_comm_ocr_button_large_size = 2131165345;
        public static int dtf_comm_ocr_button_size = 2131165346;
        public static int dtf_comm_ocr_button_small_size = 2131165347;
        public static int dtf_comm_title_font_size = 2131165348;
        public static int dtf_container_height = 2131165349;
        public static int dtf_container_margin_top = 2131165350;
        public static int dtf_container_width = 2131165351;
        public static int dtf_fab_height = 2131165352;
        public static int dtf_fab_margin = 2131165353;
        public static int dtf_fab_width = 2131165354;
        public static int dtf_toyger_circle_surfaceview_height = 2131165355;
        public static int dtf_toyger_circle_surfaceview_width = 2131165356;
        public static int dtf_toyger_circle_tips_margin_top = 2131165357;
        public static int dtf_toyger_loading_padding_top = 2131165358;
        public static int dtf_toyger_toger_main_scan_frame_margin_top = 2131165359;
        public static int margin_size_60 = 2131165380;
    }

    public static final class drawable {
        private drawable() {}

        public static int dtf_alert_round_shape = 2131230928;
        public static int dtf_text_cursor_shape = 2131230942;
        public static int dtf_toyger_exit_btn_bg = 2131230943;
    }

    public static final class id {
        private id() {}

        public static int ZFACE_FILL = 2131296265;
        public static int ZFACE_STROKE = 2131296266;
        public static int btn_exit = 2131296358;
        public static int btn_toyger_audio = 2131296368;
        public static int close_toyger_btn = 2131296397;
        public static int close_toyger_icon = 2131296398;
        public static int comm_alert_button_1 = 2131296400;
        public static int comm_alert_button_2 = 2131296401;
        public static int comm_alert_cancel = 2131296402;
        public static int comm_alert_confirm = 2131296403;
        public static int comm_alert_confirm1 = 2131296404;
        public static int comm_alert_message_text = 2131296405;
        public static int comm_alert_title_text = 2131296406;
        public static int face_common_tips = 2131296492;
        public static int fl_webview_container = 2131296511;
        public static int iOSLoadingView = 2131296584;
        public static int img_ocr_identity_take_photo_require = 2131296599;
        public static int img_ocr_loading = 2131296600;
        public static int img_ocr_take_photo_require = 2131296601;
        public static int img_stage_idcard_back = 2131296602;
        public static int img_stage_idcard_front = 2131296603;
        public static int img_stage_livness = 2131296604;
        public static int iv_toyger_audio_icon = 2131296630;
        public static int loading_view = 2131296657;
        public static int messageCode = 2131296666;
        public static int message_box_overlay = 2131296667;
        public static int ocr_alert_exit_identity = 2131296689;
        public static int ocr_alert_retry_identitiy = 2131296690;
        public static int ocr_close_shark_img = 2131296691;
        public static int ocr_comm_back_button = 2131296692;
        public static int ocr_comm_back_icon = 2131296693;
        public static int ocr_comm_next_button = 2131296694;
        public static int ocr_do_take_picture = 2131296695;
        public static int ocr_exit_alert_overlay = 2131296696;
        public static int ocr_guide_stage_view = 2131296697;
        public static int ocr_idcard_infos_page = 2131296698;
        public static int ocr_identity_error_message = 2131296699;
        public static int ocr_identity_error_overlay = 2131296700;
        public static int ocr_identity_error_page = 2131296701;
        public static int ocr_identity_error_page_close = 2131296702;
        public static int ocr_identity_error_retry = 2131296703;
        public static int ocr_identity_error_title = 2131296704;
        public static int ocr_identity_info_idcard = 2131296705;
        public static int ocr_identity_info_name = 2131296706;
        public static int ocr_identity_net_error_overlay = 2131296707;
        public static int ocr_loading_overlay = 2131296708;
        public static int ocr_loading_tips = 2131296709;
        public static int ocr_photo_rect = 2131296710;
        public static int ocr_stage_line_left = 2131296711;
        public static int ocr_stage_line_right = 2131296712;
        public static int ocr_take_photo_bottom_tips = 2131296713;
        public static int ocr_take_photo_button_retry_confirm = 2131296714;
        public static int ocr_take_photo_close = 2131296715;
        public static int ocr_take_photo_confirm = 2131296716;
        public static int ocr_take_photo_img_content = 2131296717;
        public static int ocr_take_photo_rect_frame_tips = 2131296718;
        public static int ocr_take_photo_rect_mask = 2131296719;
        public static int ocr_take_photo_require_button = 2131296720;
        public static int ocr_take_photo_require_close = 2131296721;
        public static int ocr_take_photo_require_overlay = 2131296722;
        public static int ocr_take_photo_require_page = 2131296723;
        public static int ocr_take_photo_retry = 2131296724;
        public static int ocr_take_photo_shark = 2131296725;
        public static int ocr_take_photo_surface_view = 2131296726;
        public static int ocr_take_photo_take_button = 2131296727;
        public static int ocr_take_photo_top_tips = 2131296728;
        public static int ocr_taken_picture_img = 2131296729;
        public static int rl_eldly = 2131296781;
        public static int scan_progress = 2131296792;
        public static int screen_main_frame = 2131296794;
        public static int simple_process_text = 2131296830;
        public static int take_photo_screen_frame = 2131296879;
        public static int toger_main_scan_frame = 2131296906;
        public static int toyger_camera_container = 2131296912;
        public static int toyger_face_circle_hole_view = 2131296913;
        public static int toyger_face_eye_loading_page = 2131296914;
        public static int toyger_main_page = 2131296915;
        public static int toyger_photinus_container = 2131296916;
        public static int txt_exit = 2131296953;
        public static int txt_stage_idcard_back = 2131296958;
        public static int txt_stage_idcard_front = 2131296959;
        public static int txt_stage_livness = 2131296960;
    }

    public static final class layout {
        private layout() {}

        public static int dtf_activity_face_loading = 2131492958;
        public static int dtf_activity_ocr_guide = 2131492961;
        public static int dtf_activity_ocr_guide_face = 2131492962;
        public static int dtf_activity_ocr_take_photo = 2131492963;
        public static int dtf_activity_toyger = 2131492964;
        public static int dtf_activity_toyger_suitable = 2131492965;
        public static int dtf_comm_alert_layout = 2131492967;
        public static int dtf_layout_loading = 2131492972;
        public static int dtf_ocr_section_layout_action_bar = 2131492974;
        public static int dtf_ocr_section_layout_idcard_infos = 2131492975;
        public static int dtf_ocr_section_layout_identity_error = 2131492976;
        public static int dtf_ocr_section_layout_identity_net_error = 2131492977;
        public static int dtf_ocr_section_layout_loading = 2131492978;
        public static int dtf_ocr_section_layout_photo = 2131492979;
        public static int dtf_ocr_section_layout_stage = 2131492980;
        public static int dtf_ocr_section_take_photo_require = 2131492981;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int comm_stage_finish_icon = 2131623937;
        public static int comm_stage_icon = 2131623938;
        public static int dtf_audio_off = 2131623949;
        public static int dtf_audio_on = 2131623950;
        public static int dtf_comm_backward_icon = 2131623951;
        public static int dtf_comm_ocr_close = 2131623952;
        public static int dtf_comm_ocr_loading = 2131623953;
        public static int dtf_comm_stage_gray_icon = 2131623954;
        public static int dtf_face_black_close = 2131623955;
        public static int dtf_face_nothing = 2131623956;
        public static int dtf_ocr_black_close = 2131623962;
        public static int dtf_ocr_close_shark = 2131623963;
        public static int dtf_ocr_do_take_picture = 2131623964;
        public static int dtf_ocr_guide_face = 2131623965;
        public static int dtf_ocr_idcad_back_default = 2131623966;
        public static int dtf_ocr_idcard_front_default = 2131623967;
        public static int dtf_ocr_open_shark = 2131623968;
        public static int dtf_ocr_photo_close = 2131623969;
        public static int dtf_ocr_photo_rect = 2131623970;
        public static int dtf_ocr_take_photo_icon = 2131623971;
        public static int dtf_ocr_take_photo_require = 2131623972;
        public static int dtf_ocr_take_photo_retry = 2131623973;
        public static int dtf_toyger_title_bar_cancel = 2131623977;
        public static int ocr_take_photo_confirm = 2131623991;
    }

    public static final class string {
        private string() {}

        public static int dtf_action_next_step = 2131755450;
        public static int dtf_bad_brightness = 2131755451;
        public static int dtf_bad_eye_openness = 2131755452;
        public static int dtf_bad_pitch = 2131755453;
        public static int dtf_bad_quality = 2131755454;
        public static int dtf_bad_yaw = 2131755455;
        public static int dtf_blink_openness = 2131755456;
        public static int dtf_distance_too_close = 2131755457;
        public static int dtf_distance_too_far = 2131755458;
        public static int dtf_face_comm_tips_text = 2131755459;
        public static int dtf_face_init_text = 2131755460;
        public static int dtf_face_message_box_title_failed = 2131755461;
        public static int dtf_face_name = 2131755462;
        public static int dtf_face_not_in_center = 2131755463;
        public static int dtf_face_photinus_comm_tips_text = 2131755464;
        public static int dtf_face_processing = 2131755465;
        public static int dtf_is_blur = 2131755466;
        public static int dtf_is_moving = 2131755467;
        public static int dtf_left_yaw_guide = 2131755468;
        public static int dtf_message_box_btn_cancel_tip = 2131755469;
        public static int dtf_message_box_btn_confirm = 2131755470;
        public static int dtf_message_box_btn_exit = 2131755471;
        public static int dtf_message_box_btn_i_know = 2131755472;
        public static int dtf_message_box_btn_ok_tip = 2131755473;
        public static int dtf_message_box_btn_retry = 2131755474;
        public static int dtf_message_box_btn_retry_exit = 2131755475;
        public static int dtf_message_box_btn_retry_ok = 2131755476;
        public static int dtf_message_box_message_btn_retry_ok_time_out = 2131755477;
        public static int dtf_message_box_message_exit_tip = 2131755478;
        public static int dtf_message_box_message_network = 2131755479;
        public static int dtf_message_box_message_not_support = 2131755480;
        public static int dtf_message_box_message_operation_fail = 2131755481;
        public static int dtf_message_box_message_operation_time_out = 2131755482;
        public static int dtf_message_box_message_reopen = 2131755483;
        public static int dtf_message_box_message_retry_face_scan = 2131755484;
        public static int dtf_message_box_message_retry_face_scan_time_out = 2131755485;
        public static int dtf_message_box_message_sys_error = 2131755486;
        public static int dtf_message_box_message_verify = 2131755487;
        public static int dtf_message_box_title_camera_open_fial = 2131755488;
        public static int dtf_message_box_title_exit_tip = 2131755489;
        public static int dtf_message_box_title_network = 2131755490;
        public static int dtf_message_box_title_not_support = 2131755491;
        public static int dtf_message_box_title_operation_fail = 2131755492;
        public static int dtf_message_box_title_operation_time_out = 2131755493;
        public static int dtf_message_box_title_retry_face_scan = 2131755494;
        public static int dtf_message_box_title_retry_face_scan_time_out = 2131755495;
        public static int dtf_message_box_title_sys_error = 2131755496;
        public static int dtf_message_box_title_verify = 2131755497;
        public static int dtf_no_face = 2131755531;
        public static int dtf_ocr_bottom_tips_back = 2131755532;
        public static int dtf_ocr_bottom_tips_back_simple = 2131755533;
        public static int dtf_ocr_bottom_tips_front = 2131755534;
        public static int dtf_ocr_bottom_tips_front_simple = 2131755535;
        public static int dtf_ocr_camera_permission_not_granted = 2131755536;
        public static int dtf_ocr_camera_permission_warm_tip = 2131755537;
        public static int dtf_ocr_exit_and_retry = 2131755538;
        public static int dtf_ocr_exit_tip_message = 2131755539;
        public static int dtf_ocr_face_guid_loading = 2131755540;
        public static int dtf_ocr_idcard_identity_error = 2131755541;
        public static int dtf_ocr_idcard_identity_loading = 2131755542;
        public static int dtf_ocr_idcard_identity_timeout = 2131755543;
        public static int dtf_ocr_idcard_identity_timeout_tips = 2131755544;
        public static int dtf_ocr_idcard_info_certname = 2131755545;
        public static int dtf_ocr_idcard_info_certno = 2131755546;
        public static int dtf_ocr_idcard_info_confirm = 2131755547;
        public static int dtf_ocr_idcard_photo_tips = 2131755548;
        public static int dtf_ocr_idcard_photo_unsatisfied = 2131755549;
        public static int dtf_ocr_idcard_photo_unsatisfied_tips = 2131755550;
        public static int dtf_ocr_idcard_re_identity = 2131755551;
        public static int dtf_ocr_idcard_re_take_photo = 2131755552;
        public static int dtf_ocr_identity_too_many_try = 2131755553;
        public static int dtf_ocr_take_photo_back_tips = 2131755554;
        public static int dtf_ocr_take_photo_front_tips = 2131755555;
        public static int dtf_ocr_take_photo_tips = 2131755556;
        public static int dtf_ocr_take_requirements = 2131755557;
        public static int dtf_ocr_top_tips_back = 2131755558;
        public static int dtf_ocr_top_tips_front = 2131755559;
        public static int dtf_right_yaw_guide = 2131755560;
        public static int dtf_stack_time = 2131755561;
        public static int dtf_static_message_left_yaw_liveness = 2131755562;
        public static int dtf_static_message_right_yaw_liveness = 2131755563;
        public static int dtf_tantan_top_tip_text = 2131755564;
        public static int dtf_topText_do_photinus = 2131755565;
        public static int dtf_wish_dlg_exit = 2131755569;
        public static int dtf_wish_dlg_exit_cancel = 2131755570;
        public static int dtf_wish_dlg_exit_msg = 2131755571;
        public static int dtf_wish_dlg_exit_title = 2131755572;
        public static int dtf_wish_message_box_message_permission_not_granted = 2131755583;
        public static int dtf_wish_message_box_message_screen_not_support = 2131755584;
        public static int dtf_wish_message_box_message_space_not_enough = 2131755585;
        public static int dtf_wish_message_box_message_system_not_support = 2131755586;
        public static int dtf_wish_message_box_title_failed = 2131755587;
        public static int dtf_wish_message_box_title_sys_not_support = 2131755588;
        public static int face_guide_url = 2131755603;
    }

    public static final class style {
        private style() {}

        public static int DTFOcrTheme = 2131820765;
        public static int DtfToygerAppTheme = 2131820774;
        public static int DtfToygerLoadingAppTheme = 2131820775;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] DTFRectMaskView = { 2130969004, 2130969005, 2130969006, 2130969007, 2130969008,
                2130969009 };
        public static int DTFRectMaskView_rectHCenter = 0;
        public static int DTFRectMaskView_rectHeight = 1;
        public static int DTFRectMaskView_rectLeft = 2;
        public static int DTFRectMaskView_rectTop = 3;
        public static int DTFRectMaskView_rectVCenter = 4;
        public static int DTFRectMaskView_rectWidth = 5;
        public static int[] DtfCircleHoleView = { 2130968867, 2130968868, 2130968869, 2130968870, 2130968871,
                2130968872 };
        public static int DtfCircleHoleView_holeHCenter = 0;
        public static int DtfCircleHoleView_holeHeight = 1;
        public static int DtfCircleHoleView_holeLeft = 2;
        public static int DtfCircleHoleView_holeTop = 3;
        public static int DtfCircleHoleView_holeVCenter = 4;
        public static int DtfCircleHoleView_holeWidth = 5;
        public static int[] dtf_face_round_progressBar = { 2130968786, 2130968787, 2130968788, 2130968789,
                2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797,
                2130968798, 2130968799, 2130968800 };
        public static int dtf_face_round_progressBar_dtf_face_background_color = 0;
        public static int dtf_face_round_progressBar_dtf_face_color_bg_width = 1;
        public static int dtf_face_round_progressBar_dtf_face_end_angle = 2;
        public static int dtf_face_round_progressBar_dtf_face_gradient_color_end = 3;
        public static int dtf_face_round_progressBar_dtf_face_gradient_color_start = 4;
        public static int dtf_face_round_progressBar_dtf_face_max = 5;
        public static int dtf_face_round_progressBar_dtf_face_progress_shader = 6;
        public static int dtf_face_round_progressBar_dtf_face_round_color = 7;
        public static int dtf_face_round_progressBar_dtf_face_round_progress_color = 8;
        public static int dtf_face_round_progressBar_dtf_face_round_width = 9;
        public static int dtf_face_round_progressBar_dtf_face_start_angle = 10;
        public static int dtf_face_round_progressBar_dtf_face_style = 11;
        public static int dtf_face_round_progressBar_dtf_face_text_color = 12;
        public static int dtf_face_round_progressBar_dtf_face_text_is_displayable = 13;
        public static int dtf_face_round_progressBar_dtf_face_text_size = 14;
    }
}
