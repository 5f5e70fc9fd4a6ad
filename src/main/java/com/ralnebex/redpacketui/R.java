package com.ralnebex.redpacketui;

public final class R
	{
	public static final class array
		{
		public static final int greetings = 2131689481;

		public static final int ConstAmount = 2131689474;

		public static final int ConstGreetings = 2131689475;
		}

	public static final class attr
		{
		public static final int RPCardBgColor = 2130772580;

		public static final int RPCardBgImg = 2130772579;

		public static final int RPCardBgType = 2130772582;

		public static final int RPCardRadius = 2130772581;

		public static final int RPleftImage = 2130772908;
		public static final int RPmytitle = 2130772907;
		public static final int RPrightImage = 2130772909;
		public static final int RPrightText = 2130772910;
		public static final int RPrightTextColor = 2130772911;
		public static final int RPrightTextSize = 2130772912;
		public static final int RPsubTitleText = 2130772913;
		public static final int RPsubTitleTextColor = 2130772914;
		public static final int RPsubTitleTextSize = 2130772915;
		public static final int RPtitleBackground = 2130772918;
		public static final int RPtitleTextColor = 2130772916;
		public static final int RPtitleTextSize = 2130772917;

		public static final int gpvGridColor = 2130772938;
		public static final int gpvLineColor = 2130772937;
		public static final int gpvLineWidth = 2130772939;
		public static final int gpvPasswordLength = 2130772940;
		public static final int gpvPasswordTransformation = 2130772941;
		public static final int gpvPasswordType = 2130772942;
		public static final int gpvTextColor = 2130772935;

		public static final int gpvTextSize = 2130772936;
		}

	public static final class color
		{
		public static final int rp_best_luck_yellow = 2131624614;
		public static final int rp_bg_light_grey = 2131624615;
		public static final int rp_check_blue = 2131624617;
		public static final int rp_divider_color = 2131624618;
		public static final int rp_half_transparent = 2131624619;
		public static final int rp_light_blue = 2131624620;
		public static final int rp_money_bg_color = 2131624621;
		public static final int rp_money_white = 2131624623;
		public static final int rp_msg_red = 2131624624;
		public static final int rp_switch_packet_red = 2131624626;
		public static final int rp_text_blue = 2131624629;
		public static final int rp_text_dark_grey = 2131624630;
		public static final int rp_text_light_black = 2131624632;
		public static final int rp_text_light_grey = 2131624633;
		public static final int rp_text_yellow = 2131624637;
		public static final int rp_title_red = 2131624639;
		public static final int rp_transparent_divider_color = 2131624642;
		public static final int rp_background_white = 2131624613;
		public static final int rp_button_blue = 2131624616;
		public static final int rp_money_red_light = 2131624622;
		public static final int rp_primary_dark = 2131624625;
		public static final int rp_text_all_black = 2131624627;
		public static final int rp_text_black = 2131624628;
		public static final int rp_text_grey = 2131624631;
		public static final int rp_text_red_color = 2131624634;
		public static final int rp_text_transparent_black = 2131624635;
		public static final int rp_text_unselected = 2131624636;
		public static final int rp_title_color = 2131624638;
		public static final int rp_title_transparent_color = 2131624640;
		public static final int rp_top_red_color = 2131624641;
		}

	public static final class dimen
		{
		public static final int font105px = 2131362397;
		public static final int font108px = 2131362398;
		public static final int font129px = 2131362399;
		public static final int font132px = 2131362400;
		public static final int font33px = 2131362401;
		public static final int font36px = 2131362402;
		public static final int font39px = 2131362403;
		public static final int font42px = 2131362404;
		public static final int font45px = 2131362405;
		public static final int font48px = 2131362406;
		public static final int font51px = 2131362407;
		public static final int font54px = 2131362408;
		public static final int font63px = 2131362409;
		public static final int font69px = 2131362410;
		public static final int font78px = 2131362411;
		public static final int font90px = 2131362412;

		public static final int dialogHeight = 2131362309;
		public static final int dialogWidth = 2131362310;
		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131362540;
		public static final int size102px = 2131362858;
		public static final int size105px = 2131362859;
		public static final int size108px = 2131362860;
		public static final int size114px = 2131362861;
		public static final int size117px = 2131362862;
		public static final int size120px = 2131362863;
		public static final int size129px = 2131362864;
		public static final int size12px = 2131362865;
		public static final int size132px = 2131362866;
		public static final int size135px = 2131362867;
		public static final int size138px = 2131362868;
		public static final int size141px = 2131362869;
		public static final int size144px = 2131362870;
		public static final int size15px = 2131362871;
		public static final int size165px = 2131362872;
		public static final int size174px = 2131362873;
		public static final int size180px = 2131362874;
		public static final int size186px = 2131362875;
		public static final int size18px = 2131362876;
		public static final int size192px = 2131362877;
		public static final int size198px = 2131362878;
		public static final int size201px = 2131362879;
		public static final int size204px = 2131362880;
		public static final int size210px = 2131362881;
		public static final int size216px = 2131362882;
		public static final int size21px = 2131362883;
		public static final int size225px = 2131362884;
		public static final int size24px = 2131362885;
		public static final int size27px = 2131362886;
		public static final int size303px = 2131362887;
		public static final int size30px = 2131362888;
		public static final int size36px = 2131362889;
		public static final int size39px = 2131362890;
		public static final int size42px = 2131362891;
		public static final int size45px = 2131362892;
		public static final int size48px = 2131362893;
		public static final int size51px = 2131362894;
		public static final int size54px = 2131362895;
		public static final int size57px = 2131362896;
		public static final int size60px = 2131362897;
		public static final int size63px = 2131362898;
		public static final int size66px = 2131362899;
		public static final int size69px = 2131362900;
		public static final int size72px = 2131362901;
		public static final int size75px = 2131362902;
		public static final int size81px = 2131362903;
		public static final int size84px = 2131362904;
		public static final int size90px = 2131362905;
		public static final int size93px = 2131362906;
		public static final int size96px = 2131362907;
		public static final int size99px = 2131362908;
		public static final int size9px = 2131362909;
		}

	public static final class drawable
		{
		public static final int rp_ad_share = 2130839394;
		public static final int rp_ad_success = 2130839395;
		public static final int rp_add_card_icon = 2130839396;
		public static final int rp_alipay_icon = 2130839397;
		public static final int rp_alipay_icon_gray = 2130839398;
		public static final int rp_arrow_forward = 2130839399;
		public static final int rp_avatar = 2130839400;
		public static final int rp_back_arrow_black = 2130839401;
		public static final int rp_back_arrow_grey = 2130839402;
		public static final int rp_back_arrow_yellow = 2130839403;

		public static final int rp_bg_circular_yellow = 2130839404;
		public static final int rp_btn_ad_selector = 2130839405;
		public static final int rp_btn_blue_enable_shape = 2130839406;
		public static final int rp_btn_blue_no_enable_shape = 2130839407;
		public static final int rp_btn_blue_pressed_shape = 2130839408;
		public static final int rp_btn_blue_selector = 2130839409;
		public static final int rp_btn_cancel_shape = 2130839410;
		public static final int rp_btn_grey_normal_shape = 2130839411;
		public static final int rp_btn_grey_pressed_shape = 2130839412;
		public static final int rp_btn_grey_selector = 2130839413;
		public static final int rp_btn_open_normal_shape = 2130839414;
		public static final int rp_btn_open_normal_shape_exclusive = 2130839415;
		public static final int rp_btn_open_pressed_shape = 2130839416;
		public static final int rp_btn_open_pressed_shape_exclusive = 2130839417;
		public static final int rp_btn_open_selector = 2130839418;
		public static final int rp_btn_open_selector_exclusive = 2130839419;
		public static final int rp_btn_red_enable_shape = 2130839420;
		public static final int rp_btn_red_no_enable_shape = 2130839421;
		public static final int rp_btn_red_pressed_shape = 2130839422;
		public static final int rp_btn_red_selector = 2130839423;
		public static final int rp_btn_retry_normal_shape = 2130839424;
		public static final int rp_btn_white_normal_shape = 2130839425;
		public static final int rp_btn_white_pressed_shape = 2130839426;
		public static final int rp_btn_white_selector = 2130839427;
		public static final int rp_change_details = 2130839428;
		public static final int rp_change_icon = 2130839429;
		public static final int rp_change_icon_grey = 2130839430;
		public static final int rp_closed_icon = 2130839431;
		public static final int rp_closed_yellow_icon = 2130839432;
		public static final int rp_error_page_icon = 2130839433;
		public static final int rp_exclusive_avatar = 2130839434;
		public static final int rp_exclusive_icon = 2130839435;
		public static final int rp_exclusive_sender_avatar_bg = 2130839436;
		public static final int rp_forget_pwd = 2130839437;
		public static final int rp_group_everyone = 2130839438;
		public static final int rp_icon_best = 2130839439;
		public static final int rp_invoiced = 2130839440;
		public static final int rp_jd_grey_icon = 2130839441;
		public static final int rp_jd_icon = 2130839442;
		public static final int rp_ll_white_shape = 2130839443;

		public static final int rp_load_dark = 2130839444;

		public static final int rp_loading_anim = 2130839445;
		public static final int rp_loading_bg = 2130839446;
		public static final int rp_my_bankcard = 2130839447;
		public static final int rp_no_bankcard = 2130839448;
		public static final int rp_no_verify_identity = 2130839449;
		public static final int rp_open_packet_bg = 2130839450;
		public static final int rp_open_packet_shape_corner = 2130839451;
		public static final int rp_packet_detail_bg = 2130839452;

		public static final int rp_packet_group_detail_bg = 2130839453;
		public static final int rp_pass_authentication = 2130839454;
		public static final int rp_picture_flash_strong = 2130839455;
		public static final int rp_picture_frame_lack = 2130839456;
		public static final int rp_picture_right = 2130839457;
		public static final int rp_picture_vague = 2130839458;
		public static final int rp_pop_bg = 2130839459;
		public static final int rp_question_black = 2130839460;

		public static final int rp_question_blue = 2130839461;

		public static final int rp_question_yellow = 2130839462;

		public static final int rp_random_icon = 2130839463;
		public static final int rp_red_packet_records = 2130839464;
		public static final int rp_refresh = 2130839465;
		public static final int rp_search_bar_input = 2130839466;
		public static final int rp_search_icon = 2130839467;

		public static final int rp_shape_corner = 2130839468;
		public static final int rp_shape_white_conner = 2130839469;
		public static final int rp_sidebar_background = 2130839470;
		public static final int rp_small_random_bg = 2130839471;

		public static final int rp_small_random_switch = 2130839472;
		public static final int rp_transfer_success = 2130839473;
		public static final int rp_upload_add = 2130839474;
		public static final int rp_upload_frame = 2130839475;
		public static final int rp_user = 2130839476;
		public static final int rp_verify_identity = 2130839477;
		public static final int rp_wxpay_icon = 2130839478;

		public static final int rp_wxpay_icon_gray = 2130839479;
		}

	public static final class id
		{
		public static final int ad_ll_extra = 2131758630;

		public static final int bc_fragment_container = 2131758550;

		public static final int bc_title_bar = 2131758549;

		public static final int bind_bankcard_next_step = 2131758654;

		public static final int btn_click_received = 2131758629;

		public static final int btn_pay_no_pwd = 2131758798;
		public static final int btn_random = 2131758832;
		public static final int btn_recharge = 2131758725;

		public static final int change_fragment_container = 2131758553;
		public static final int change_title_bar = 2131758552;
		public static final int contact_dialog = 2131758561;
		public static final int contact_member = 2131758560;
		public static final int contact_sidebar = 2131758562;
		public static final int detail_fragment_container = 2131758567;
		public static final int div_two = 2131758649;
		public static final int divider_top = 2131758785;
		public static final int ed_bankcard_number = 2131758640;
		public static final int ed_card_holder = 2131758638;
		public static final int ed_id_card_number = 2131758648;
		public static final int ed_input_captcha = 2131758720;
		public static final int ed_phone_number = 2131758653;
		public static final int ed_real_name = 2131758644;
		public static final int ed_search = 2131758580;
		public static final int et_greetings = 2131758712;
		public static final int et_money_amount = 2131758707;
		public static final int et_money_count = 2131758700;
		public static final int et_recharge_amount = 2131758724;
		public static final int et_withdraw_amount = 2131758758;
		public static final int gpv_pay_inputView = 2131758727;
		public static final int gray_strip = 2131758639;
		public static final int group_progressBar = 2131758564;
		public static final int ib_choose_pay_back = 2131758596;
		public static final int item_line = 2131758592;
		public static final int iv_advert_bg = 2131758623;
		public static final int iv_arrow_icon = 2131758603;
		public static final int iv_change_arrow = 2131758789;
		public static final int iv_change_icon = 2131758787;

		public static final int iv_common_closed = 2131758775;
		public static final int iv_group_random = 2131758611;
		public static final int iv_item_avatar_icon = 2131758617;
		public static final int iv_open_bg = 2131758765;

		public static final int iv_pay_closed = 2131758781;
		public static final int iv_pay_icon = 2131758600;
		public static final int iv_phone_number = 2131758652;
		public static final int iv_random_avatar = 2131758827;
		public static final int iv_random_closed = 2131758824;
		public static final int iv_random_detail_from_icon = 2131758821;
		public static final int iv_random_icon = 2131758705;
		public static final int iv_receive_avatar = 2131758769;
		public static final int iv_refresh = 2131758710;
		public static final int iv_send_avatar = 2131758770;
		public static final int iv_transfer_icon = 2131758733;
		public static final int iv_vi_behind_picture = 2131758749;
		public static final int iv_vi_front_picture = 2131758746;
		public static final int layout_ad_bottom = 2131758624;
		public static final int layout_additional_msg = 2131758641;
		public static final int layout_avatar = 2131758776;
		public static final int layout_exclusive_avatar = 2131758768;
		public static final int layout_group_member = 2131758559;
		public static final int layout_group_member_head = 2131758556;
		public static final int layout_id_card_number = 2131758646;
		public static final int layout_item = 2131757480;
		public static final int layout_members = 2131758695;
		public static final int layout_pay_add_card = 2131758790;
		public static final int layout_pay_change = 2131758786;
		public static final int layout_random_avatar = 2131758826;
		public static final int layout_random_detail_avatar = 2131758814;
		public static final int layout_verify_identity = 2131758674;
		public static final int progressBar = 2131755556;
		public static final int progressBar1 = 2131758554;
		public static final int record_fragment_container = 2131758565;
		public static final int root = 2131755720;
		public static final int target_layout = 2131758563;
		public static final int transfer_fragment_container = 2131758569;
		public static final int transfer_title_bar = 2131758568;
		public static final int tv_add_card_title = 2131758783;
		public static final int tv_change_tip = 2131758662;
		public static final int tv_check_land = 2131758631;
		public static final int tv_check_lucky = 2131758779;
		public static final int tv_check_share = 2131758632;
		public static final int tv_choose_album = 2131758607;
		public static final int tv_choose_camera = 2131758606;
		public static final int tv_choose_cancel = 2131758608;

		public static final int tv_choose_received = 2131758604;
		public static final int tv_choose_send = 2131758605;
		public static final int tv_common_problem = 2131758679;
		public static final int tv_dealer_name = 2131758846;
		public static final int tv_document_message = 2131758634;
		public static final int tv_error_hint = 2131758621;
		public static final int tv_exclusive_amount = 2131758773;
		public static final int tv_exclusive_greeting = 2131758767;
		public static final int tv_exclusive_title = 2131758772;
		public static final int tv_exclusive_username = 2131758771;
		public static final int tv_forget_pay_pwd = 2131758677;
		public static final int tv_greeting = 2131758612;
		public static final int tv_insurance_agreement = 2131758656;
		public static final int tv_item_money_msg = 2131758839;
		public static final int tv_item_name = 2131758582;
		public static final int tv_loading_msg = 2131758842;
		public static final int tv_money_limit = 2131758756;
		public static final int tv_money_sender = 2131758610;
		public static final int tv_money_unit = 2131758706;
		public static final int tv_money_use = 2131758614;
		public static final int tv_my_bankcard = 2131758669;
		public static final int tv_open_bank_name = 2131758693;
		public static final int tv_open_title = 2131758778;
		public static final int tv_pay_change_balance = 2131758788;
		public static final int tv_pay_type = 2131758601;
		public static final int tv_pay_type_limit = 2131758602;
		public static final int tv_withdraw_bankcard_name = 2131758681;
		public static final int view_bottom_line = 2131758616;
		public static final int view_line = 2131758782;
		public static final int view_line_no_head = 2131758840;
		public static final int yzh_web_view = 2131758579;
		public static final int bankcard_list = 2131758658;
		public static final int tv_vi_hind = 2131758742;
		public static final int numberPassword = 2131755339;
		public static final int textPassword = 2131755340;
		public static final int textVisiblePassword = 2131755341;
		public static final int textWebPassword = 2131755342;
		public static final int tv_red_money = 2131758794;
		public static final int layout_bankcard_number = 2131758635;
		public static final int layout_captcha_code = 2131758719;
		public static final int tv_bankcard_number = 2131758637;
		public static final int tv_pay_bankcard = 2131758585;
		public static final int tv_debit_card = 2131758587;
		public static final int tv_day_quota_msg = 2131758593;
		public static final int tv_bank_name = 2131758584;
		public static final int ll_transfer_detail = 2131758573;
		public static final int tv_transfer_detail = 2131758572;
		public static final int layout_inout_money = 2131758735;
		public static final int layout_no_verify = 2131758741;
		public static final int tv_transfer_detail_money = 2131758575;
		public static final int layout_pass_verify = 2131758752;
		public static final int ll_transfer_target = 2131758740;
		public static final int tv_transfer_detail_add = 2131758574;
		public static final int ll_transfer_detail_money = 2131758576;
		public static final int tv_transfer_detail_change = 2131758577;
		public static final int detail_loading_target = 2131758657;
		public static final int tv_change_balance = 2131758663;
		public static final int tv_check_records = 2131758732;
		public static final int tv_transfer_detail_time = 2131758578;
		public static final int title_bar_transfer_detail = 2131758570;
		public static final int divider = 2131755866;
		public static final int tv_cell_no = 2131758809;
		public static final int ll_random_detail = 2131758823;
		public static final int view_line_group = 2131758711;
		public static final int ll_random_detail_switch = 2131758820;
		public static final int ll_random_loading = 2131758833;
		public static final int tv_subtitle = 2131757311;
		public static final int iv_avatar = 2131757953;
		public static final int tv_count_unit = 2131758699;
		public static final int tv_msg = 2131756625;
		public static final int btn_ok = 2131755982;
		public static final int btn_cancel = 2131758116;
		public static final int tv_open_invoice = 2131758673;
		public static final int tv_verify_identity = 2131758675;
		public static final int btn_captcha_confirm = 2131758722;
		public static final int view_invoice_line = 2131758672;
		public static final int tv_complete_bank_hint = 2131758685;
		public static final int layout_pay_type = 2131758598;
		public static final int head_item_image = 2131758557;
		public static final int head_item_name = 2131758558;
		public static final int record_list = 2131758841;
		public static final int tv_choose_province = 2131758686;
		public static final int tv_choose_branch_name = 2131758692;
		public static final int layout_left = 2131758835;
		public static final int tv_choose_city = 2131758689;
		public static final int subtitle = 2131758850;
		public static final int right_text = 2131758851;
		public static final int tv_best_icon = 2131758620;
		public static final int tv_item_money_amount = 2131758619;
		public static final int tv_money_to_user = 2131758618;
		public static final int tv_item_status = 2131758847;
		public static final int layout_pay = 2131758800;
		public static final int tv_resend_captcha = 2131758721;
		public static final int pop_layout = 2131758402;
		public static final int btn_delete_card = 2131758595;
		public static final int btn_sms_closed = 2131758808;
		public static final int iv_arrow = 2131757370;
		public static final int item_divider = 2131758599;
		public static final int title_bar = 2131758555;
		public static final int pay_type_list = 2131758597;
		public static final int title = 2131755364;
		public static final int iv_vi_add_front = 2131758745;
		public static final int tv_vi_real_name = 2131758754;
		public static final int item_image = 2131758763;
		public static final int tv_title = 2131755412;
		public static final int layout_top = 2131758041;
		public static final int iv_add_card_icon = 2131758791;
		public static final int tv_add_card_text = 2131758792;
		public static final int line_top = 2131756486;
		public static final int divider_two = 2131758670;
		public static final int space = 2131757560;
		public static final int iv_vi_add_behind = 2131758748;
		public static final int tv_id_card_number = 2131758647;
		public static final int tv_money_count = 2131758698;
		public static final int bank_city_list = 2131758581;
		public static final int bc_target_layout = 2131758551;
		public static final int btn_add_card = 2131758660;
		public static final int btn_change_withdraw_confirm = 2131758761;
		public static final int btn_complete_ok = 2131758694;
		public static final int btn_exclusive_open_money = 2131758774;
		public static final int btn_forget_pwd = 2131758806;
		public static final int btn_group_put_money = 2131758714;
		public static final int btn_open_money = 2131758780;
		public static final int btn_resend_code = 2131758807;
		public static final int btn_single_put_money = 2131758730;
		public static final int btn_submit_review = 2131758751;
		public static final int btn_transfer_money = 2131758739;
		public static final int change_top_ll = 2131758661;
		public static final int dialog_hint_divider = 2131758811;
		public static final int div_one = 2131758645;
		public static final int divider2 = 2131758799;
		public static final int divider3 = 2131758803;
		public static final int divider_one = 2131758668;
		public static final int et_pay_pwd = 2131758805;
		public static final int et_sms_code = 2131758810;
		public static final int et_transfer_money = 2131758738;
		public static final int fl_behind = 2131758747;
		public static final int fl_front = 2131758744;
		public static final int inputView = 2131758762;
		public static final int item_name = 2131758764;
		public static final int iv_advert_icon = 2131758633;
		public static final int iv_arrow_right = 2131758802;
		public static final int iv_detail_bg = 2131758731;
		public static final int iv_exclusive_closed = 2131758766;
		public static final int iv_pass_authentication = 2131758753;
		public static final int iv_random_detail_avatar = 2131758815;
		public static final int iv_random_detail_closed = 2131758813;
		public static final int iv_record_avatar_icon = 2131758838;
		public static final int iv_transfer_detail = 2131758571;
		public static final int layout_empty_view = 2131758659;
		public static final int layout_phone_number = 2131758650;
		public static final int layout_real_name = 2131758642;
		public static final int layout_remove_card = 2131758589;
		public static final int layout_vi_card = 2131758743;
		public static final int layout_who_rp = 2131758609;
		public static final int left_image = 2131758848;
		public static final int line_four = 2131758678;
		public static final int line_one = 2131758688;
		public static final int line_two = 2131758691;
		public static final int line_vertical = 2131758665;
		public static final int money_amount_layout = 2131758703;
		public static final int money_detail_list = 2131758716;
		public static final int money_fragment_container = 2131758566;
		public static final int no_pwd_line = 2131758793;
		public static final int no_pwd_line_three = 2131758796;
		public static final int no_pwd_line_two = 2131758795;
		public static final int right_image = 2131758849;
		public static final int rl_rp_amount = 2131758702;
		public static final int roundCard = 2131758583;
		public static final int tv_ad_hint = 2131758625;
		public static final int tv_ad_money = 2131758628;
		public static final int tv_ad_receive_greeting = 2131758627;
		public static final int tv_ad_sponsor_name = 2131758626;
		public static final int tv_add_bankcard_name = 2131758684;
		public static final int tv_add_bankcard_no = 2131758683;
		public static final int tv_add_bankcard_number = 2131758682;
		public static final int tv_bankcard_no = 2131758588;
		public static final int tv_best_count = 2131758837;
		public static final int tv_captcha_name = 2131758717;
		public static final int tv_card_holder = 2131758636;
		public static final int tv_change_details = 2131758667;
		public static final int tv_change_recharge = 2131758664;
		public static final int tv_change_type = 2131758709;
		public static final int tv_change_withdraw = 2131758666;
		public static final int tv_city_name = 2131758690;
		public static final int tv_error_retry = 2131758622;
		public static final int tv_group_count = 2131758701;
		public static final int tv_money = 2131758713;
		public static final int tv_money_amount = 2131758613;
		public static final int tv_money_msg = 2131758737;
		public static final int tv_money_status = 2131758615;
		public static final int tv_money_type = 2131758845;
		public static final int tv_my_red_packet_records = 2131758671;
		public static final int tv_not_receive_msg = 2131758718;
		public static final int tv_pay_money_amount = 2131758784;
		public static final int tv_pay_password_hint = 2131758726;
		public static final int tv_pay_pwd_tip = 2131758797;
		public static final int tv_pay_type_text = 2131758801;
		public static final int tv_phone_number = 2131758651;
		public static final int tv_popup_msg = 2131758715;
		public static final int tv_powered_by = 2131758680;
		public static final int tv_province_name = 2131758687;
		public static final int tv_pwd_type_title = 2131758804;
		public static final int tv_random_amount = 2131758830;
		public static final int tv_random_detail_amount = 2131758818;
		public static final int tv_random_detail_from_name = 2131758822;
		public static final int tv_random_detail_greeting = 2131758817;
		public static final int tv_random_detail_state = 2131758819;
		public static final int tv_random_detail_username = 2131758816;
		public static final int tv_random_greeting = 2131758829;
		public static final int tv_random_packet = 2131758825;
		public static final int tv_random_switch = 2131758831;
		public static final int tv_random_username = 2131758828;
		public static final int tv_real_name = 2131758643;
		public static final int tv_receive = 2131758696;
		public static final int tv_receive_name = 2131758697;
		public static final int tv_received_count = 2131758836;
		public static final int tv_received_money_amount = 2131758834;
		public static final int tv_recharge_amount = 2131758723;
		public static final int tv_send_money_amount = 2131758843;
		public static final int tv_send_money_count = 2131758844;
		public static final int tv_set_pay_error_hint = 2131758728;
		public static final int tv_single_day_quota = 2131758594;
		public static final int tv_single_quota = 2131758591;
		public static final int tv_single_quota_msg = 2131758590;
		public static final int tv_time = 2131755436;
		public static final int tv_total_money = 2131758704;
		public static final int tv_transfer_money = 2131758736;
		public static final int tv_transfer_msg = 2131758812;
		public static final int tv_transfer_name = 2131758734;
		public static final int tv_type_info = 2131758708;
		public static final int tv_user_agreement = 2131758655;
		public static final int tv_username = 2131758777;
		public static final int tv_vi_id_card = 2131758755;
		public static final int tv_vi_upload_state = 2131758750;
		public static final int tv_withdraw_all = 2131758760;
		public static final int tv_withdraw_bankcard = 2131758586;
		public static final int tv_withdraw_card = 2131758757;
		public static final int tv_withdraw_change_balance = 2131758759;
		public static final int view_line_single = 2131758729;
		public static final int view_line_three = 2131758676;
		}
	public static final class layout
		{
		public static final int rp_activity_bind_bankcard = 2130969731;
		public static final int rp_activity_change = 2130969732;
		public static final int rp_activity_group_member = 2130969733;
		public static final int rp_activity_record = 2130969734;
		public static final int rp_activity_red_packet = 2130969735;

		public static final int rp_activity_red_packet_detail = 2130969736;
		public static final int rp_activity_transfer = 2130969737;
		public static final int rp_activity_transfer_detail = 2130969738;
		public static final int rp_activity_webview = 2130969739;
		public static final int rp_bank_city_list_dialog = 2130969740;
		public static final int rp_bank_city_list_item = 2130969741;
		public static final int rp_card_list_item = 2130969742;
		public static final int rp_choose_pay_dialog = 2130969743;
		public static final int rp_choose_pay_list_item = 2130969744;
		public static final int rp_choose_record_popup_layout = 2130969745;
		public static final int rp_choose_verify_popup_layout = 2130969746;
		public static final int rp_details_list_footer = 2130969747;
		public static final int rp_details_list_header = 2130969748;
		public static final int rp_details_list_item = 2130969749;
		public static final int rp_divider = 2130969750;
		public static final int rp_error_page = 2130969751;
		public static final int rp_fragment_advert = 2130969752;
		public static final int rp_fragment_bind_bankcard = 2130969753;
		public static final int rp_fragment_card_list = 2130969754;
		public static final int rp_fragment_change = 2130969755;
		public static final int rp_fragment_complete_card_info = 2130969756;
		public static final int rp_fragment_group_chat_packet = 2130969757;
		public static final int rp_fragment_group_packet_detail = 2130969758;
		public static final int rp_fragment_phone_captcha = 2130969759;
		public static final int rp_fragment_recharge = 2130969760;
		public static final int rp_fragment_set_pay_password = 2130969761;
		public static final int rp_fragment_single_chat_packet = 2130969762;

		public static final int rp_fragment_single_packet_detail = 2130969763;
		public static final int rp_fragment_transfer_packet = 2130969764;
		public static final int rp_fragment_verify_dentity = 2130969765;
		public static final int rp_fragment_withdraw_money = 2130969766;
		public static final int rp_gridpasswordview = 2130969767;
		public static final int rp_group_member_header = 2130969768;
		public static final int rp_group_member_item = 2130969769;
		public static final int rp_loading = 2130969770;
		public static final int rp_open_exclusive_packet_dialog = 2130969771;
		public static final int rp_open_packet_dialog = 2130969772;
		public static final int rp_pay_add_card_dialog = 2130969773;
		public static final int rp_pay_change_no_pwd_dialog = 2130969774;
		public static final int rp_pay_sms_dialog = 2130969776;
		public static final int rp_pay_tips_dialog = 2130969777;
		public static final int rp_popup_layout = 2130969778;
		public static final int rp_popup_transfer = 2130969779;
		public static final int rp_random_detail_dialog = 2130969780;
		public static final int rp_random_dialog = 2130969781;
		public static final int rp_received_record_list_header = 2130969782;
		public static final int rp_received_record_list_item = 2130969783;
		public static final int rp_record_fragment = 2130969784;
		public static final int rp_record_list_footer = 2130969785;
		public static final int rp_send_record_list_header = 2130969786;
		public static final int rp_send_record_list_item = 2130969787;
		public static final int rp_textview = 2130969788;
		public static final int rp_widget_title_bar = 2130969789;
		public static final int rp_pay_has_pwd_dialog = 2130969775;
		}
	public static final class string
		{
		public static final int ad_check_land_page = 2131235435;
		public static final int ad_packet_out = 2131235436;
		public static final int ad_packet_share = 2131235437;
		public static final int ad_receive = 2131235438;
		public static final int ad_receive_change = 2131235439;
		public static final int add_bankcard = 2131235441;
		public static final int ali_pay = 2131235443;
		public static final int bank_card_number = 2131235450;
		public static final int before_tomorrow_24_hour_to_account = 2131235451;
		public static final int best_luck = 2131235452;
		public static final int btn_cancel = 2131235454;
		public static final int btn_immediately_received = 2131235455;
		public static final int btn_know = 2131235456;
		public static final int btn_next_step = 2131235457;
		public static final int btn_ok = 2131235458;

		public static final int btn_put_money = 2131235459;
		public static final int btn_retry = 2131235460;
		public static final int btn_secretly_look = 2131235461;
		public static final int btn_silence_turn_off = 2131235462;
		public static final int btn_str_resend = 2131235463;
		public static final int btn_str_send_sms_code = 2131235464;
		public static final int btn_text_open_money = 2131235465;
		public static final int captcha_send_phone = 2131235468;
		public static final int change_detail = 2131235492;
		public static final int change_recharge = 2131235495;
		public static final int change_withdraw_all = 2131235496;
		public static final int check_lucky = 2131235499;
		public static final int check_money = 2131235500;
		public static final int check_money_records = 2131235501;
		public static final int choose_pay_jd_limit = 2131235506;
		public static final int choose_pay_no_limit = 2131235507;
		public static final int choose_pay_type_title = 2131235508;
		public static final int choose_province_title = 2131235510;
		public static final int common_loading_message = 2131235533;
		public static final int complete_card_information = 2131235534;
		public static final int count_unit = 2131235535;
		public static final int debit_card = 2131235536;
		public static final int default_money_greeting = 2131235537;
		public static final int detail_money_sign = 2131235539;

		public static final int dialog_title_pay = 2131235560;
		public static final int document_add_bankcard = 2131235561;
		public static final int document_add_bankcard_verify_identity = 2131235562;
		public static final int document_add_pay_bankcard = 2131235563;
		public static final int document_pass_bankcard_verify_identity = 2131235564;
		public static final int document_recover_pwd = 2131235565;
		public static final int ed_search_word = 2131235566;
		public static final int edit_bankcard_hint = 2131235567;
		public static final int edit_card_name_hint = 2131235568;
		public static final int edit_id_card_number_hint = 2131235569;
		public static final int edit_phone_number_hint = 2131235570;
		public static final int error_is_bankcard_number = 2131235579;
		public static final int error_is_id_card_number = 2131235580;
		public static final int error_is_phone_number = 2131235581;
		public static final int error_name_isnull = 2131235582;
		public static final int error_not_find_picture = 2131235583;
		public static final int error_not_net_connect = 2131235584;
		public static final int error_sd_card = 2131235585;

		public static final int forget_pwd_title = 2131235591;
		public static final int give_up_add_bankcard = 2131235597;
		public static final int give_up_recover_pwd = 2131235598;
		public static final int give_up_set_pay_pwd = 2131235599;
		public static final int give_up_verify_id = 2131235600;

		public static final int group_member_count = 2131235605;
		public static final int group_money_count = 2131235608;
		public static final int group_money_every = 2131235609;

		public static final int group_money_total = 2131235611;

		public static final int hint_money_amount = 2131235623;
		public static final int hint_money_count = 2131235624;
		public static final int hint_title = 2131235641;
		public static final int id_card = 2131235648;
		public static final int id_card_digit = 2131235649;

		public static final int jd_pay_agreement_hint = 2131235677;

		public static final int loading_msg = 2131235700;
		public static final int manage_pay_pwd = 2131235702;
		public static final int money_amount = 2131235705;
		public static final int money_received = 2131235711;
		public static final int money_received_text = 2131235712;
		public static final int money_record_status = 2131235713;
		public static final int money_record_status_all = 2131235714;
		public static final int money_send = 2131235715;
		public static final int money_send_text = 2131235716;
		public static final int money_status_expired = 2131235718;
		public static final int money_status_no_taken = 2131235719;
		public static final int money_status_taken = 2131235720;
		public static final int msg_choose_few_person_red_packet = 2131235723;
		public static final int msg_error_page_hint = 2131235724;
		public static final int msg_error_retry = 2131235725;
		public static final int msg_no_receive_captcha_hint = 2131235726;

		public static final int msg_phone_hint = 2131235728;
		public static final int msg_review_going = 2131235730;
		public static final int msg_upload_card_hint = 2131235731;
		public static final int msg_you_are_go_bankcard = 2131235733;
		public static final int msg_you_are_remove_bankcard = 2131235734;
		public static final int my_bank_card = 2131235735;
		public static final int my_change = 2131235736;
		public static final int my_money = 2131235737;
		public static final int my_money_records = 2131235738;
		public static final int name_str_format_received = 2131235739;
		public static final int no_pwd_msg = 2131235743;
		public static final int no_verify = 2131235745;
		public static final int operation_user_agreement = 2131235749;
		public static final int operation_user_agreement_default = 2131235750;
		public static final int pay_card = 2131235752;
		public static final int pay_no_pwd = 2131235753;
		public static final int phone_number = 2131234578;
		public static final int random_from_username = 2131235761;
		public static final int random_status_no_taken = 2131235762;
		public static final int random_status_out = 2131235763;
		public static final int random_status_taken = 2131235764;
		public static final int random_status_taken_receive = 2131235765;
		public static final int random_to_username = 2131235766;
		public static final int real_name = 2131235767;
		public static final int recharge_amount = 2131235768;
		public static final int recharge_money_limit = 2131235769;
		public static final int recharge_money_not_null = 2131235770;
		public static final int recharge_money_not_zero = 2131235771;
		public static final int recharge_single_limit_msg = 2131235772;
		public static final int recharge_success = 2131235773;
		public static final int red_money = 2131235774;
		public static final int retry_str = 2131235776;
		public static final int rp_provider_authorities_name = 2131235777;
		public static final int rp_str_add_card = 2131235778;
		public static final int rp_str_card_back = 2131235780;
		public static final int rp_str_card_front = 2131235781;
		public static final int rp_str_change_balance = 2131235782;
		public static final int rp_str_remove_card = 2131235784;
		public static final int rp_str_rmb_symbol = 2131235785;
		public static final int rp_str_switch_amount = 2131235786;
		public static final int rp_str_switch_to_normal_packet = 2131235787;
		public static final int safe_hint_title = 2131235789;

		public static final int send_money_bottom_text = 2131235810;
		public static final int send_money_title = 2131235811;
		public static final int send_who_money = 2131235812;
		public static final int send_you_money = 2131235813;
		public static final int single_day_pay_quota = 2131235824;
		public static final int single_limit = 2131235825;
		public static final int single_limit_msg = 2131235826;
		public static final int single_out_msg = 2131235827;
		public static final int single_pay_quota = 2131235828;
		public static final int single_withdraw_max_limit = 2131235829;

		public static final int small_change = 2131235831;
		public static final int sms_error_title = 2131235832;
		public static final int str_add_bank_hint = 2131235835;

		public static final int str_choose_album = 2131235837;
		public static final int str_choose_camera = 2131235838;

		public static final int str_input_sms_code = 2131235841;
		public static final int str_my_change = 2131235842;
		public static final int str_open_bank_name = 2131235843;
		public static final int str_select_city = 2131235845;
		public static final int str_select_province = 2131235846;
		public static final int str_set_psd_success = 2131235848;
		public static final int str_upload = 2131235849;
		public static final int str_withdraw = 2131235850;
		public static final int str_your_withdraw_cash_card = 2131235851;

		public static final int subtitle_content = 2131235852;

		public static final int title_close = 2131235876;
		public static final int title_forget_pay_pwd = 2131235879;
		public static final int title_random_money = 2131235880;
		public static final int title_verify_id = 2131235884;
		public static final int transfer_add = 2131235885;
		public static final int transfer_amount = 2131233121;
		public static final int transfer_change = 2131235886;
		public static final int transfer_detail_title = 2131233122;

		public static final int transfer_money = 2131233123;
		public static final int transfer_money_title = 2131233124;
		public static final int transfer_see_change = 2131235887;
		public static final int transfer_success = 2131235888;
		public static final int transfer_success_send = 2131235890;
		public static final int transfer_time = 2131235891;

		public static final int tv_flash_strong = 2131235898;
		public static final int tv_frame_lack = 2131235899;
		public static final int tv_id_card_photo_requirement = 2131235900;
		public static final int tv_id_card_requirement = 2131235901;
		public static final int tv_identity_msg_right = 2131235902;
		public static final int tv_not_receive_message = 2131235903;
		public static final int tv_picture_vague = 2131235906;
		public static final int tv_shooting_example = 2131235907;

		public static final int tv_standard = 2131235908;
		public static final int tv_submit_review = 2131235909;
		public static final int tv_who_can_receive = 2131235910;
		public static final int two_password_not = 2131235911;
		public static final int verify_fail = 2131235919;

		public static final int withdraw_amount = 2131235928;
		public static final int withdraw_bankcard = 2131235929;
		public static final int withdraw_bankcard_name = 2131235930;
		public static final int withdraw_card = 2131235931;

		public static final int withdraw_change_balance = 2131235932;

		public static final int withdraw_not_psd_msg = 2131235937;

		public static final int yes_verify = 2131235969;
		public static final int your_no_bankcard = 2131235974;

		public static final int ad_share = 2131235440;
		public static final int card_holder = 2131235469;
		public static final int change_limit_msg = 2131235493;
		public static final int change_limit_zero_msg = 2131235494;
		public static final int choose_bank_branch_name_plz = 2131235502;
		public static final int choose_bank_branch_title = 2131235503;
		public static final int choose_city_plz = 2131235504;
		public static final int choose_city_title = 2131235505;
		public static final int choose_province_plz = 2131235509;

		public static final int group_change_normal = 2131235601;
		public static final int group_change_random = 2131235602;
		public static final int group_choose_few_person = 2131235603;
		public static final int group_choose_few_person2 = 2131235604;
		public static final int group_money_available_receiver = 2131235606;
		public static final int group_money_available_sender = 2131235607;

		public static final int group_money_expired = 2131235610;
		public static final int group_money_unavailable_avg_receiver = 2131235612;
		public static final int group_money_unavailable_avg_sender = 2131235613;
		public static final int group_money_unavailable_rand_receiver = 2131235614;
		public static final int group_money_unavailable_rand_sender = 2131235615;
		public static final int group_rule_tips_normal = 2131235616;
		public static final int group_rule_tips_random = 2131235617;
		public static final int input_money_amount = 2131235664;
		public static final int input_money_limited = 2131235665;
		public static final int input_money_limited_minimum = 2131235666;
		public static final int input_money_zero = 2131235667;
		public static final int input_pay_pwd = 2131235668;
		public static final int input_sms_captcha = 2131235669;
		public static final int input_sms_code = 2131235670;
		public static final int input_transfer_amount = 2131235671;
		public static final int input_transfer_error = 2131235672;
		public static final int input_transfer_limited = 2131235673;
		public static final int jd_limit_msg = 2131235675;
		public static final int jd_pay = 2131235676;
		public static final int money_detail_money_unit = 2131235706;
		public static final int money_detail_use = 2131235707;
		public static final int money_expired_str = 2131235708;
		public static final int money_is_out = 2131235709;
		public static final int money_is_out_avg = 2131235710;
		public static final int money_sponsor_username_format = 2131235717;
		public static final int money_unit = 2131235721;
		public static final int money_username_format = 2131235722;
		public static final int msg_open_invoice = 2131235727;
		public static final int msg_remove_bankcard_success = 2131235729;
		public static final int msg_withdraw_success = 2131235732;
		public static final int name_str_format_send = 2131235740;
		public static final int no_network_connected = 2131235741;
		public static final int single_withdraw_min_limit = 2131235830;

		public static final int str_allow_permissions = 2131235836;
		public static final int str_forget_pay_pwd = 2131235839;
		public static final int str_format_send_sms = 2131235840;
		public static final int str_resend = 2131235844;

		public static final int tip_money_count_limit = 2131235870;
		public static final int tip_money_count_zero = 2131235871;
		public static final int title_add_bankcard = 2131235873;
		public static final int title_amount_agreement = 2131235874;
		public static final int title_change_withdraw = 2131235875;
		public static final int title_common_problem = 2131235877;
		public static final int title_factory_agreement = 2131235878;

		public static final int title_send_group_money = 2131235881;
		public static final int title_set_pay_pwd = 2131235882;
		public static final int title_small_change = 2131235883;

		public static final int transfer_success_receive = 2131235889;
		public static final int tv_all_person = 2131235897;
		public static final int tv_password_hint_one = 2131235904;
		public static final int tv_password_hint_two = 2131235905;
		public static final int upload_success_review_going = 2131235916;
		public static final int verify_going = 2131235920;
		public static final int verify_identity = 2131235921;

		public static final int withdraw_money_limit = 2131235933;
		public static final int withdraw_money_not_max_change = 2131235934;
		public static final int withdraw_money_not_null = 2131235935;
		public static final int withdraw_money_not_zero = 2131235936;
		public static final int wx_pay = 2131235939;

		public static final int rp_str_amount_zero = 2131235779;

		public static final int rp_str_pay_failure = 2131235783;

		public static final int str_send_sms_code = 2131235847;
		public static final int red_packet_already_received = 2131235775;
		public static final int rp_str_user_cancel = 2131235788;
		}
	public static final class styleable
		{
		public static final int[] RPRoundCard = { 2130772579, 2130772580, 2130772581, 2130772582 };
		public static final int RPRoundCard_RPCardBgColor = 1;
		public static final int RPRoundCard_RPCardBgImg = 0;
		public static final int RPRoundCard_RPCardBgType = 3;
		public static final int RPRoundCard_RPCardRadius = 2;
		public static final int[] app = { 2130772907, 2130772908, 2130772909, 2130772910, 2130772911, 2130772912, 2130772913, 2130772914, 2130772915, 2130772916, 2130772917, 2130772918 };
		public static final int app_RPleftImage = 1;
		public static final int app_RPmytitle = 0;
		public static final int app_RPrightImage = 2;
		public static final int app_RPrightText = 3;
		public static final int app_RPrightTextColor = 4;
		public static final int app_RPrightTextSize = 5;
		public static final int app_RPsubTitleText = 6;
		public static final int app_RPsubTitleTextColor = 7;
		public static final int app_RPsubTitleTextSize = 8;
		public static final int app_RPtitleBackground = 11;
		public static final int app_RPtitleTextColor = 9;
		public static final int app_RPtitleTextSize = 10;

		public static final int[] gridPasswordView = { 2130772935, 2130772936, 2130772937, 2130772938, 2130772939, 2130772940, 2130772941, 2130772942 };
		public static final int gridPasswordView_gpvGridColor = 3;
		public static final int gridPasswordView_gpvLineColor = 2;
		public static final int gridPasswordView_gpvLineWidth = 4;
		public static final int gridPasswordView_gpvPasswordLength = 5;
		public static final int gridPasswordView_gpvPasswordTransformation = 6;
		public static final int gridPasswordView_gpvPasswordType = 7;
		public static final int gridPasswordView_gpvTextColor = 0;
		public static final int gridPasswordView_gpvTextSize = 1;
		}
	public static final class style
		{
		public static final int AvatarIconStyle = 2131427509;

		public static final int BindBankCardBottomStyle = 2131427560;
		public static final int BindBankCardEditTextStyle = 2131427561;
		public static final int BindBankCardHintStyle = 2131427562;
		public static final int BindBankCardRLayoutStyle = 2131427563;
		public static final int BindBankCardTextViewStyle = 2131427564;

		public static final int ChangeButtonStyle = 2131427574;
		public static final int ChangeLeftTextViewStyle = 2131427575;

		public static final int CommonEditTextStyle = 2131427578;
		public static final int CommonLeftTextViewStyle = 2131427579;
		public static final int CommonRightTextViewStyle = 2131427580;
		public static final int CompleteCardTextViewStyle = 2131427581;

		public static final int DialogButtonStyle = 2131427593;
		public static final int DialogClosedButtonStyle = 2131427594;
		public static final int DialogPayTypeRightArrow = 2131427595;
		public static final int DialogPayTypeStyle = 2131427596;
		public static final int DialogTitleStyle = 2131427599;
		public static final int DividerStyle = 2131427602;
		public static final int DividerStyleNoHead = 2131427603;

		public static final int GridPasswordStyle = 2131427609;
		public static final int GridPasswordView = 2131427610;
		public static final int GridPasswordView_Divider = 2131427611;
		public static final int GridPasswordView_EditText = 2131427612;
		public static final int GridPasswordView_TextView = 2131427613;
		public static final int LoadingProgressStyle = 2131427621;

		public static final int PayTypeIconStyle = 2131427653;

		public static final int ReceivedMoneyStyle = 2131427684;
		public static final int RecordReceivedCountStyle = 2131427685;
		public static final int RecordReceivedCountTextStyle = 2131427686;

		public static final int SendMoneyBottomTextStyle = 2131427690;
		public static final int SendMoneyButtonStyle = 2131427691;
		public static final int SendMoneyEditTextStyle = 2131427692;
		public static final int SendMoneyGreetingsStyle = 2131427693;
		public static final int SendMoneyGroupRuleTipsStyle = 2131427694;
		public static final int SendMoneyLeftTextViewStyle = 2131427695;
		public static final int SendMoneyRLayoutStyle = 2131427696;
		public static final int SendMoneyRightTextViewStyle = 2131427697;

		public static final int UserNameStyle = 2131427816;
		public static final int YzhMoneyIconStyle = 2131427904;
		}
	public static final class xml
		{
		public static final int file_paths = 2131099650;
		}
	}
