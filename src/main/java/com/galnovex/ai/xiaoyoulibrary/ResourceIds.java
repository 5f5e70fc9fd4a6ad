package com.galnovex.ai.xiaoyoulibrary;

/**
 * The assistant's resource ids, by the groups that its screens use.
 */
public class ResourceIds {
    public static final class AnimIds {
        public static final int alpha_enlarge1 = R.anim.alpha_enlarge1;
        public static final int alpha_enlarge2 = R.anim.alpha_enlarge2;
        public static final int alpha_enlarge3 = R.anim.alpha_enlarge3;
    }
    public static final class ChatAnims {
        public static final int xy_no_animation = R.anim.xy_no_animation;
        public static final int xy_slide_in_from_right = R.anim.xy_slide_in_from_right;
        public static final int xy_slide_out_to_right = R.anim.xy_slide_out_to_right;
    }
    public static final class ChatIds {
        public static final int bt_negative = R.id.bt_negative;
        public static final int bt_positive = R.id.bt_positive;
        public static final int calendar_chat_view = R.id.calendar_chat_view;
        public static final int chat_item_photo = R.id.chat_item_photo;
        public static final int chat_item_resend = R.id.chat_item_resend;
        public static final int et_speech_text = R.id.et_speech_text;
        public static final int iv_head = R.id.iv_head;
        public static final int iv_speech = R.id.iv_speech;
        public static final int iv_speeching1 = R.id.iv_speeching1;
        public static final int iv_speeching2 = R.id.iv_speeching2;
        public static final int iv_speeching3 = R.id.iv_speeching3;
        public static final int iv_speeching_main = R.id.iv_speeching_main;
        public static final int iv_temp = R.id.iv_temp;
        public static final int leave_layout = R.id.leave_layout;
        public static final int ll_content = R.id.ll_content;
        public static final int ll_head = R.id.ll_head;
        public static final int ll_input_quick = R.id.ll_input_quick;
        public static final int ll_labels = R.id.ll_labels;
        public static final int member_icon_name = R.id.member_icon_name;
        public static final int more_question = R.id.more_question;
        public static final int news_cook_chat_view = R.id.news_cook_chat_view;
        public static final int news_cook_icon = R.id.news_cook_icon;
        public static final int news_cook_root = R.id.news_cook_root;
        public static final int person_chat_view = R.id.person_chat_view;
        public static final int question_title = R.id.question_title;
        public static final int rl_back = R.id.rl_back;
        public static final int rl_bottom_input_root = R.id.rl_bottom_input_root;
        public static final int rl_bottom_speech_root = R.id.rl_bottom_speech_root;
        public static final int rl_setting = R.id.rl_setting;
        public static final int rl_speeching = R.id.rl_speeching;
        public static final int rl_to_help = R.id.rl_to_help;
        public static final int rl_to_input = R.id.rl_to_input;
        public static final int rl_to_speech = R.id.rl_to_speech;
        public static final int rl_topbar = R.id.rl_topbar;
        public static final int sine_wave = R.id.sine_wave;
        public static final int sw_disturb = R.id.sw_disturb;
        public static final int sw_speech = R.id.sw_speech;
        public static final int sw_top = R.id.sw_top;
        public static final int sw_wake = R.id.sw_wake;
        public static final int tv_city = R.id.tv_city;
        public static final int tv_company = R.id.tv_company;
        public static final int tv_date = R.id.tv_date;
        public static final int tv_depart = R.id.tv_depart;
        public static final int tv_email = R.id.tv_email;
        public static final int tv_high_temp = R.id.tv_high_temp;
        public static final int tv_label_title = R.id.tv_label_title;
        public static final int tv_low_temp = R.id.tv_low_temp;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_news_cook = R.id.tv_news_cook;
        public static final int tv_phone = R.id.tv_phone;
        public static final int tv_position = R.id.tv_position;
        public static final int tv_telephone = R.id.tv_telephone;
        public static final int tv_temp = R.id.tv_temp;
        public static final int tv_weather = R.id.tv_weather;
        public static final int tv_weather_des = R.id.tv_weather_des;
        public static final int wb_title = R.id.wb_title;
        public static final int weather_chat_view = R.id.weather_chat_view;
        public static final int web_view = R.id.web_view;
        public static final int xiaoyou_list = R.id.xiaoyou_list;
        public static final int xiaoyou_title = R.id.xiaoyou_title;
        public static final int xy_call_someone = R.id.xy_call_someone;
        public static final int xy_chat_dialog_text = R.id.xy_chat_dialog_text;
        public static final int xy_chat_ll = R.id.xy_chat_ll;
        public static final int xy_chat_more_question_list = R.id.xy_chat_more_question_list;
        public static final int xy_chat_question_leave = R.id.xy_chat_question_leave;
        public static final int xy_chat_question_leave_words = R.id.xy_chat_question_leave_words;
        public static final int xy_chat_question_lv = R.id.xy_chat_question_lv;
        public static final int xy_chat_tv = R.id.xy_chat_tv;
        public static final int xy_click_more = R.id.xy_click_more;
        public static final int xy_find_news = R.id.xy_find_news;
        public static final int xy_get_weather = R.id.xy_get_weather;
    }
    public static final class ChatLayouts {
        public static final int xy_ai_quick_tag = R.layout.xy_ai_quick_tag;
        public static final int xy_calendar_chat_item = R.layout.xy_calendar_chat_item;
        public static final int xy_chat_ai_layout = R.layout.xy_chat_ai_layout;
        public static final int xy_chat_help_layout = R.layout.xy_chat_help_layout;
        public static final int xy_chat_setting_layout = R.layout.xy_chat_setting_layout;
        public static final int xy_chat_webview_layout = R.layout.xy_chat_webview_layout;
        public static final int xy_left_question_chat_item = R.layout.xy_left_question_chat_item;
        public static final int xy_left_text_chat_item = R.layout.xy_left_text_chat_item;
        public static final int xy_left_weather_chat_item = R.layout.xy_left_weather_chat_item;
        public static final int xy_news_cook_chat_item = R.layout.xy_news_cook_chat_item;
        public static final int xy_news_cook_label = R.layout.xy_news_cook_label;
        public static final int xy_person_chat_item = R.layout.xy_person_chat_item;
        public static final int xy_person_label = R.layout.xy_person_label;
        public static final int xy_right_text_chat_item = R.layout.xy_right_text_chat_item;
        public static final int xy_right_weather_chat_item = R.layout.xy_right_weather_chat_item;
        public static final int xy_text_chat_item = R.layout.xy_text_chat_item;
        public static final int xy_weather_label = R.layout.xy_weather_label;
        public static final int xy_yrc_chat_question_layout = R.layout.xy_yrc_chat_question_layout;
    }
    public static final class WeatherIconResources {
        public static final int xyaiic_duoyun = R.drawable.xyaiic_duoyun;
        public static final int xyaiic_feng = R.drawable.xyaiic_feng;
        public static final int xyaiic_fuchen = R.drawable.xyaiic_fuchen;
        public static final int xyaiic_leidian = R.drawable.xyaiic_leidian;
        public static final int xyaiic_qing = R.drawable.xyaiic_qing;
        public static final int xyaiic_shachenbao = R.drawable.xyaiic_shachenbao;
        public static final int xyaiic_taifeng = R.drawable.xyaiic_taifeng;
        public static final int xyaiic_wanjianduoyun = R.drawable.xyaiic_wanjianduoyun;
        public static final int xyaiic_wumai = R.drawable.xyaiic_wumai;
        public static final int xyaiic_xue = R.drawable.xyaiic_xue;
        public static final int xyaiic_yin = R.drawable.xyaiic_yin;
        public static final int xyaiic_yu = R.drawable.xyaiic_yu;
        public static final int xyaiic_yujiaxue = R.drawable.xyaiic_yujiaxue;
    }
    public static final class color {
        public static final int color_999999 = R.color.color_999999;
    }
    public static final class drawable {
        public static final int xy_icon = R.drawable.xy_icon;
    }
    public static final class id {
        public static final int bt_negative = R.id.bt_negative;
        public static final int bt_positive = R.id.bt_positive;
        public static final int calendar_select_content = R.id.calendar_select_content;
        public static final int calendar_select_name = R.id.calendar_select_name;
        public static final int ll_bottom = R.id.ll_bottom;
        public static final int ll_schedule = R.id.ll_schedule;
        public static final int ll_todo = R.id.ll_todo;
        public static final int lv_select = R.id.lv_select;
        public static final int question_select_content = R.id.question_select_content;
        public static final int schedule_label = R.id.schedule_label;
        public static final int schedule_select_label = R.id.schedule_select_label;
        public static final int tv_actor = R.id.tv_actor;
        public static final int tv_done = R.id.tv_done;
        public static final int tv_label_title = R.id.tv_label_title;
        public static final int tv_select_done = R.id.tv_select_done;
        public static final int tv_subject = R.id.tv_subject;
        public static final int tv_time = R.id.tv_time;
        public static final int v_bottom = R.id.v_bottom;
    }
    public static final class layout {
        public static final int xy_question_select_item = R.layout.xy_question_select_item;
        public static final int xy_schedule_label = R.layout.xy_schedule_label;
        public static final int xy_schedule_select_label_item = R.layout.xy_schedule_select_label_item;
        public static final int yrc_more_question_select_item = R.layout.yrc_more_question_select_item;
    }
    public static final class string {
        public static final int xy_calendar_comfirm = R.string.xy_calendar_comfirm;
        public static final int xy_calendar_comfirm_result = R.string.xy_calendar_comfirm_result;
    }
}
