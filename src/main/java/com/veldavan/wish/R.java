package com.veldavan.wish;

public final class R {
    private R() {
    }

    public static final class attr {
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
        public static int duration = 2130968801;
        public static int holeHCenter = 2130968867;
        public static int holeHeight = 2130968868;
        public static int holeLeft = 2130968869;
        public static int holeTop = 2130968870;
        public static int holeVCenter = 2130968871;
        public static int holeWidth = 2130968872;
        public static int lineColor = 2130968924;
        public static int lineSpace = 2130968926;
        public static int lineType = 2130968928;
        public static int lineWidth = 2130968929;
        public static int voiceMode = 2130969191;

        private attr() {
        }
    }

    public static final class color {
        public static int dtf_color_333 = 2131099729;
        public static int dtf_color_d9d = 2131099730;
        public static int dtf_color_f8f = 2131099731;
        public static int dtf_color_fa6 = 2131099732;
        public static int dtf_color_fb5 = 2131099733;
        public static int dtf_color_ff6 = 2131099734;
        public static int dtf_toyger_circle_background = 2131099746;
        public static int dtf_toyger_circle_gradient_color_end = 2131099747;
        public static int dtf_toyger_circle_gradient_color_start = 2131099748;
        public static int dtf_toyger_circle_pattern_border = 2131099749;
        public static int dtf_toyger_circle_progress_background = 2131099750;
        public static int dtf_toyger_circle_top_tip = 2131099751;
        public static int dtf_toyger_message_box_color_black = 2131099752;
        public static int dtf_toyger_message_box_color_blue = 2131099753;
        public static int toyger_circle_progress_foreground = 2131099859;

        private color() {
        }
    }

    public static final class dimen {
        public static int dtf_back_progress_height = 2131165332;
        public static int dtf_back_progress_width = 2131165333;
        public static int dtf_comm_action_bar_height = 2131165334;
        public static int dtf_comm_normal_font_size = 2131165341;
        public static int dtf_comm_normal_mid_font_size = 2131165342;
        public static int dtf_comm_normal_small2_font_size = 2131165343;
        public static int dtf_comm_normal_small_font_size = 2131165344;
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

        private dimen() {
        }
    }

    public static final class drawable {
        public static int dtf_alert_round_shape = 2131230928;
        public static int dtf_but_radius = 2131230929;
        public static int dtf_toyger_exit_btn_bg = 2131230943;

        private drawable() {
        }
    }

    public static final class id {
        public static int ZFACE_FILL = 2131296265;
        public static int ZFACE_STROKE = 2131296266;
        public static int bar_chart = 2131296341;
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
        public static int faceAvatar = 2131296491;
        public static int face_common_tips = 2131296492;
        public static int fl_webview_container = 2131296511;
        public static int iOSLoadingView = 2131296584;
        public static int iv_toyger_audio_icon = 2131296630;
        public static int left_right = 2131296638;
        public static int line_graph = 2131296644;
        public static int loading_view = 2131296657;
        public static int messageCode = 2131296666;
        public static int message_box_overlay = 2131296667;
        public static int ocr_take_photo_require_page = 2131296723;
        public static int read_code = 2131296768;
        public static int read_text = 2131296769;
        public static int recording_btn = 2131296770;
        public static int recording_progress = 2131296771;
        public static int rl_eldly = 2131296781;
        public static int scan_progress = 2131296792;
        public static int screen_main_frame = 2131296794;
        public static int simple_process_text = 2131296830;
        public static int step_view = 2131296849;
        public static int tips_code = 2131296900;
        public static int toger_main_scan_frame = 2131296906;
        public static int top_bar_title = 2131296910;
        public static int toyger_camera_container = 2131296912;
        public static int toyger_face_circle_hole_view = 2131296913;
        public static int toyger_face_eye_loading_page = 2131296914;
        public static int toyger_main_page = 2131296915;
        public static int toyger_photinus_container = 2131296916;
        public static int txt_exit = 2131296953;
        public static int up_down = 2131296969;
        public static int voice_layout = 2131296993;
        public static int voice_register_layout = 2131296994;
        public static int voice_tips_view = 2131296995;
        public static int voice_view = 2131296996;
        public static int wish_tip_container = 2131297006;
        public static int wish_tip_text_view = 2131297007;
        public static int wish_tip_title = 2131297008;

        private id() {
        }
    }

    public static final class layout {
        public static int dtf_activity_face_loading = 2131492958;
        public static int dtf_activity_toyger = 2131492964;
        public static int dtf_activity_toyger_suitable = 2131492965;
        public static int dtf_comm_alert_layout = 2131492967;
        public static int dtf_layout_loading = 2131492972;
        public static int dtf_layout_wish = 2131492973;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int dtf_audio_off = 2131623949;
        public static int dtf_audio_on = 2131623950;
        public static int dtf_face_black_close = 2131623955;
        public static int dtf_face_nothing = 2131623956;
        public static int dtf_wish_circle_done = 2131623978;

        private mipmap() {
        }
    }

    public static final class string {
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
        public static int dtf_right_yaw_guide = 2131755560;
        public static int dtf_stack_time = 2131755561;
        public static int dtf_static_message_left_yaw_liveness = 2131755562;
        public static int dtf_static_message_right_yaw_liveness = 2131755563;
        public static int dtf_tantan_top_tip_text = 2131755564;
        public static int dtf_topText_do_photinus = 2131755565;
        public static int dtf_wish_code_mode_tips = 2131755566;
        public static int dtf_wish_dlg_cancel = 2131755567;
        public static int dtf_wish_dlg_default_error = 2131755568;
        public static int dtf_wish_dlg_exit = 2131755569;
        public static int dtf_wish_dlg_exit_cancel = 2131755570;
        public static int dtf_wish_dlg_exit_msg = 2131755571;
        public static int dtf_wish_dlg_exit_title = 2131755572;
        public static int dtf_wish_dlg_long_time = 2131755573;
        public static int dtf_wish_dlg_low_volume = 2131755574;
        public static int dtf_wish_dlg_no_face = 2131755575;
        public static int dtf_wish_dlg_no_lip_movement = 2131755576;
        public static int dtf_wish_dlg_resource_occupy = 2131755577;
        public static int dtf_wish_dlg_retry = 2131755578;
        public static int dtf_wish_dlg_short_time = 2131755579;
        public static int dtf_wish_dlg_timeout = 2131755580;
        public static int dtf_wish_follow_mode_tips = 2131755581;
        public static int dtf_wish_hold_record = 2131755582;
        public static int dtf_wish_message_box_message_permission_not_granted = 2131755583;
        public static int dtf_wish_message_box_message_screen_not_support = 2131755584;
        public static int dtf_wish_message_box_message_space_not_enough = 2131755585;
        public static int dtf_wish_message_box_message_system_not_support = 2131755586;
        public static int dtf_wish_message_box_title_failed = 2131755587;
        public static int dtf_wish_message_box_title_sys_not_support = 2131755588;
        public static int dtf_wish_message_box_title_time_out = 2131755589;
        public static int dtf_wish_qa_mode_tips = 2131755590;
        public static int dtf_wish_record_tips = 2131755591;
        public static int dtf_wish_recording = 2131755592;
        public static int dtf_wish_step_num_one_text = 2131755593;
        public static int dtf_wish_step_num_three_text = 2131755594;
        public static int dtf_wish_step_num_two_text = 2131755595;
        public static int dtf_wish_voice_quiet_tips = 2131755596;
        public static int dtf_wish_voice_record_tips = 2131755597;
        public static int face_guide_url = 2131755603;

        private string() {
        }
    }

    public static final class style {
        public static int DtfToygerAppTheme = 2131820774;
        public static int DtfToygerLoadingAppTheme = 2131820775;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] DtfCircleHoleView = {
                2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872
        };
        public static int DtfCircleHoleView_holeHCenter = 0;
        public static int DtfCircleHoleView_holeHeight = 1;
        public static int DtfCircleHoleView_holeLeft = 2;
        public static int DtfCircleHoleView_holeTop = 3;
        public static int DtfCircleHoleView_holeVCenter = 4;
        public static int DtfCircleHoleView_holeWidth = 5;
        public static int[] DtfVoiceView = {
                android.R.attr.gravity, 2130968801, 2130968924, 2130968926, 2130968928, 2130968929,
                2130969191
        };
        public static int DtfVoiceView_android_gravity = 0;
        public static int DtfVoiceView_duration = 1;
        public static int DtfVoiceView_lineColor = 2;
        public static int DtfVoiceView_lineSpace = 3;
        public static int DtfVoiceView_lineType = 4;
        public static int DtfVoiceView_lineWidth = 5;
        public static int DtfVoiceView_voiceMode = 6;
        public static int[] dtf_face_round_progressBar = {
                2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791,
                2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798,
                2130968799, 2130968800
        };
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

        private styleable() {
        }
    }
}
