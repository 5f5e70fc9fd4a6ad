package com.galnovex.chaoke.micromail;

/**
 * The micromail screens' names for their resources: each is the R value of the same name.
 */
public class MicromailResources {

    public static class MemailViewIds {
        public static final int attachment = R.id.attachment;
        public static final int avatar = R.id.avatar;
        public static final int bottom_line = R.id.bottom_line;
        public static final int content = R.id.content;
        public static final int date = R.id.date;
        public static final int et_dir_name = R.id.et_dir_name;
        public static final int et_memail_note = R.id.et_memail_note;
        public static final int et_memail_remind_time = R.id.et_memail_remind_time;
        public static final int gv_memail_users = R.id.gv_memail_users;
        public static final int indicator = R.id.indicator;
        public static final int item_delbox = R.id.item_delbox;
        public static final int item_dirbox = R.id.item_dirbox;
        public static final int item_draftbox = R.id.item_draftbox;
        public static final int item_inbox = R.id.item_inbox;
        public static final int item_noread = R.id.item_noread;
        public static final int item_outbox = R.id.item_outbox;
        public static final int iv_check = R.id.iv_check;
        public static final int iv_dir_drag = R.id.iv_dir_drag;
        public static final int iv_memail_noread = R.id.iv_memail_noread;
        public static final int listview = R.id.listview;
        public static final int lv_dir = R.id.lv_dir;
        public static final int manage_dir_iv = R.id.manage_dir_iv;
        public static final int manage_dir_lt = R.id.manage_dir_lt;
        public static final int memail_deletebox_icon_iv = R.id.memail_deletebox_icon_iv;
        public static final int memail_dir_icon_iv = R.id.memail_dir_icon_iv;
        public static final int memail_draftbox_icon_iv = R.id.memail_draftbox_icon_iv;
        public static final int memail_inbox_icon_iv = R.id.memail_inbox_icon_iv;
        public static final int memail_inbox_noread_icon_iv = R.id.memail_inbox_noread_icon_iv;
        public static final int memail_outbox_icon_iv = R.id.memail_outbox_icon_iv;
        public static final int name = R.id.name;
        public static final int nav_bar = R.id.nav_bar;
        public static final int nav_left_bt = R.id.nav_left_bt;
        public static final int nav_left_tv = R.id.nav_left_tv;
        public static final int nav_right_bt = R.id.nav_right_bt;
        public static final int nav_right_tv = R.id.nav_right_tv;
        public static final int new_dir_iv = R.id.new_dir_iv;
        public static final int new_dir_lt = R.id.new_dir_lt;
        public static final int np1 = R.id.np1;
        public static final int np2 = R.id.np2;
        public static final int np3 = R.id.np3;
        public static final int pull_refresh_scrollview = R.id.pull_refresh_scrollview;
        public static final int redicon = R.id.redicon;
        public static final int rl_memail_deletedbox = R.id.rl_memail_deletedbox;
        public static final int rl_memail_dir = R.id.rl_memail_dir;
        public static final int rl_memail_draftbox = R.id.rl_memail_draftbox;
        public static final int rl_memail_inbox = R.id.rl_memail_inbox;
        public static final int rl_memail_inbox_noread = R.id.rl_memail_inbox_noread;
        public static final int rl_memail_outbox = R.id.rl_memail_outbox;
        public static final int tag = R.id.tag;
        public static final int time = R.id.time;
        public static final int timeListV = R.id.timeListV;
        public static final int time_line_bottom = R.id.time_line_bottom;
        public static final int title = R.id.title;
        public static final int tv_alert = R.id.tv_alert;
        public static final int tv_create_dir = R.id.tv_create_dir;
        public static final int tv_dir_delete = R.id.tv_dir_delete;
        public static final int tv_dir_rename = R.id.tv_dir_rename;
        public static final int tv_memail_deleteNum = R.id.tv_memail_deleteNum;
        public static final int tv_memail_draftNum = R.id.tv_memail_draftNum;
        public static final int tv_memail_noreadNum = R.id.tv_memail_noreadNum;
        public static final int tv_memail_receiveNum = R.id.tv_memail_receiveNum;
        public static final int tv_memail_sendNum = R.id.tv_memail_sendNum;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_unread = R.id.tv_unread;
        public static final int v_divider = R.id.v_divider;
    }

    public static class MemailLayouts {
        public static final int activity_memail_dir_list = R.layout.activity_memail_dir_list;
        public static final int activity_memail_dir_manager = R.layout.activity_memail_dir_manager;
        public static final int activity_memail_log = R.layout.activity_memail_log;
        public static final int app_memail = R.layout.app_memail;
        public static final int app_memail_create_dir = R.layout.app_memail_create_dir;
        public static final int app_memail_dir_manager_item = R.layout.app_memail_dir_manager_item;
        public static final int app_memail_list_item_dir = R.layout.app_memail_list_item_dir;
        public static final int app_memail_remind = R.layout.app_memail_remind;
        public static final int app_memail_reply_list_item = R.layout.app_memail_reply_list_item;
        public static final int app_memail_users = R.layout.app_memail_users;
        public static final int app_memail_users_items = R.layout.app_memail_users_items;
        public static final int ckp_item_memail_log = R.layout.ckp_item_memail_log;
        public static final int item_mail_box_popup = R.layout.item_mail_box_popup;
        public static final int popup_mail_box = R.layout.popup_mail_box;
        public static final int popup_memail_manage = R.layout.popup_memail_manage;
    }

    public static class MemailStrings {
        public static final int app_memail_all_readed = R.string.app_memail_all_readed;
        public static final int app_memail_content_noreaded = R.string.app_memail_content_noreaded;
        public static final int app_memail_create_dir = R.string.app_memail_create_dir;
        public static final int app_memail_dir_del_content = R.string.app_memail_dir_del_content;
        public static final int app_memail_dir_del_title = R.string.app_memail_dir_del_title;
        public static final int app_memail_dir_name_error = R.string.app_memail_dir_name_error;
        public static final int app_memail_dir_name_length_error = R.string.app_memail_dir_name_length_error;
        public static final int app_memail_dir_name_null = R.string.app_memail_dir_name_null;
        public static final int app_memail_move = R.string.app_memail_move;
        public static final int app_memail_move_back = R.string.app_memail_move_back;
        public static final int app_memail_my_dir = R.string.app_memail_my_dir;
        public static final int app_memail_rename_dir = R.string.app_memail_rename_dir;
        public static final int app_memail_reorder_dir = R.string.app_memail_reorder_dir;
        public static final int app_memail_reply_noreaded = R.string.app_memail_reply_noreaded;
        public static final int cancel = R.string.cancel;
        public static final int cancle = R.string.cancle;
        public static final int ok = R.string.ok;
        public static final int save = R.string.save;
    }

    public static class MemailColors {
        public static final int app_memail_bg = R.color.app_memail_bg;
        public static final int color_999 = R.color.color_999;
        public static final int color_black = R.color.color_black;
        public static final int color_f8a = R.color.color_f8a;
        public static final int gray_light = R.color.gray_light;
        public static final int gray_light_2 = R.color.gray_light_2;
        public static final int nav_bg_memail = R.color.nav_bg_memail;
        public static final int unclick_text_color = R.color.unclick_text_color;
    }

    public static class MemailDrawables {
        public static final int avatar_default = R.drawable.avatar_default;
        public static final int nav_back = R.drawable.nav_back;
        public static final int setting_add = R.drawable.setting_add;
        public static final int setting_remove = R.drawable.setting_remove;
    }

    public static class MemailDimens {
        public static final int nav_padding_h = R.dimen.nav_padding_h;
    }

    public static class MemailAnimations {
        public static final int slide_in_from_top = R.anim.slide_in_from_top;
        public static final int slide_out_to_top = R.anim.slide_out_to_top;
    }

    public static class MemailStyleables {
        public static final int[] ItemMemailBoxPopup = R.styleable.ItemMemailBoxPopup;
        public static final int ItemMemailBoxPopup_item_title = R.styleable.ItemMemailBoxPopup_item_title;
    }
}
