package com.galnovex.chaoke.base;

import com.galnovex.chaoke.base.esn.R;

/**
 * Resource ids of the base library, by kind, for code outside the R package that names them.
 */
public final class AppResourceIds {

    private AppResourceIds() {
    }

    public static final class StringRes {
        public static final int MMdd = R.string.MMdd;
        public static final int MMddHHmm = R.string.MMddHHmm;
        public static final int announce_reply = R.string.announce_reply;
        public static final int announce_reply_fail = R.string.announce_reply_fail;
        public static final int announce_reply_success = R.string.announce_reply_success;
        public static final int announce_replying = R.string.announce_replying;
        public static final int approval_reply = R.string.approval_reply;
        public static final int approval_reply_fail = R.string.approval_reply_fail;
        public static final int approval_reply_success = R.string.approval_reply_success;
        public static final int approval_replying = R.string.approval_replying;
        public static final int base_http_exception = R.string.base_http_exception;
        public static final int draft_save_success = R.string.draft_save_success;
        public static final int feed_reply_fail = R.string.feed_reply_fail;
        public static final int feed_replying = R.string.feed_replying;
        public static final int feed_share_fail = R.string.feed_share_fail;
        public static final int feed_sharing = R.string.feed_sharing;
        public static final int feed_short_link = R.string.feed_short_link;
        public static final int feed_speech = R.string.feed_speech;
        public static final int feed_speech_fail = R.string.feed_speech_fail;
        public static final int fen_qian = R.string.fen_qian;
        public static final int head_line_share = R.string.head_line_share;
        public static final int headline_share_fail = R.string.headline_share_fail;
        public static final int headline_sharing = R.string.headline_sharing;
        public static final int jintian = R.string.jintian;
        public static final int m_d = R.string.m_d;
        public static final int memail_addto = R.string.memail_addto;
        public static final int memail_addto_fail = R.string.memail_addto_fail;
        public static final int memail_addto_sending = R.string.memail_addto_sending;
        public static final int memail_addto_success = R.string.memail_addto_success;
        public static final int memail_create_fail = R.string.memail_create_fail;
        public static final int memail_draft = R.string.memail_draft;
        public static final int memail_draft_save_fail = R.string.memail_draft_save_fail;
        public static final int memail_draft_save_success = R.string.memail_draft_save_success;
        public static final int memail_draft_saving = R.string.memail_draft_saving;
        public static final int memail_reply = R.string.memail_reply;
        public static final int memail_reply_fail = R.string.memail_reply_fail;
        public static final int memail_reply_reply = R.string.memail_reply_reply;
        public static final int memail_reply_success = R.string.memail_reply_success;
        public static final int memail_replying = R.string.memail_replying;
        public static final int memail_send_success = R.string.memail_send_success;
        public static final int miao_qian = R.string.miao_qian;
        public static final int net_error = R.string.net_error;
        public static final int new_memail = R.string.new_memail;
        public static final int nian_qian = R.string.nian_qian;
        public static final int notice_title_feed_reply = R.string.notice_title_feed_reply;
        public static final int notice_title_feed_sending = R.string.notice_title_feed_sending;
        public static final int notice_title_feed_share = R.string.notice_title_feed_share;
        public static final int notice_title_memail_sending = R.string.notice_title_memail_sending;
        public static final int notice_title_new_schedule = R.string.notice_title_new_schedule;
        public static final int notice_title_task_create = R.string.notice_title_task_create;
        public static final int notice_title_task_edit = R.string.notice_title_task_edit;
        public static final int permission_message = R.string.permission_message;
        public static final int permission_title = R.string.permission_title;
        public static final int redpacket_reply = R.string.redpacket_reply;
        public static final int redpacket_reply_fail = R.string.redpacket_reply_fail;
        public static final int redpacket_reply_success = R.string.redpacket_reply_success;
        public static final int redpacket_replying = R.string.redpacket_replying;
        public static final int redpacket_share = R.string.redpacket_share;
        public static final int redpacket_share_fail = R.string.redpacket_share_fail;
        public static final int redpacket_share_success = R.string.redpacket_share_success;
        public static final int redpacket_sharing = R.string.redpacket_sharing;
        public static final int schedule_create_fail = R.string.schedule_create_fail;
        public static final int schedule_create_success = R.string.schedule_create_success;
        public static final int schedule_creating = R.string.schedule_creating;
        public static final int schedule_reply = R.string.schedule_reply;
        public static final int schedule_reply_fail = R.string.schedule_reply_fail;
        public static final int schedule_reply_success = R.string.schedule_reply_success;
        public static final int schedule_replying = R.string.schedule_replying;
        public static final int schedule_time_conflict = R.string.schedule_time_conflict;
        public static final int share_sucess = R.string.share_sucess;
        public static final int speech_publish_success = R.string.speech_publish_success;
        public static final int speech_reply_success = R.string.speech_reply_success;
        public static final int speech_transmit_success = R.string.speech_transmit_success;
        public static final int tadk_create_fail = R.string.tadk_create_fail;
        public static final int task_create_success = R.string.task_create_success;
        public static final int task_creating = R.string.task_creating;
        public static final int task_edit_fail = R.string.task_edit_fail;
        public static final int task_edit_success = R.string.task_edit_success;
        public static final int task_editing = R.string.task_editing;
        public static final int task_reply = R.string.task_reply;
        public static final int task_reply_fail = R.string.task_reply_fail;
        public static final int task_reply_success = R.string.task_reply_success;
        public static final int task_replying = R.string.task_replying;
        public static final int tian_qian = R.string.tian_qian;
        public static final int time_span_day = R.string.time_span_day;
        public static final int time_span_days = R.string.time_span_days;
        public static final int time_span_hour = R.string.time_span_hour;
        public static final int time_span_hours = R.string.time_span_hours;
        public static final int time_span_minute = R.string.time_span_minute;
        public static final int time_span_minutes = R.string.time_span_minutes;
        public static final int time_span_month = R.string.time_span_month;
        public static final int time_span_months = R.string.time_span_months;
        public static final int whole_friday = R.string.whole_friday;
        public static final int whole_monday = R.string.whole_monday;
        public static final int whole_saturday = R.string.whole_saturday;
        public static final int whole_sunday = R.string.whole_sunday;
        public static final int whole_thursday = R.string.whole_thursday;
        public static final int whole_tuesday = R.string.whole_tuesday;
        public static final int whole_wednesday = R.string.whole_wednesday;
        public static final int xiaoshi_qian = R.string.xiaoshi_qian;
        public static final int yMdHm = R.string.yMdHm;
        public static final int y_m = R.string.y_m;
        public static final int y_m_d = R.string.y_m_d;
        public static final int yue_qian = R.string.yue_qian;
        public static final int yyyyMMddHHmm = R.string.yyyyMMddHHmm;
    }

    public static final class StyleRes {
        public static final int Dialog_Fullscreen = R.style.Dialog_Fullscreen;
        public static final int ckp_FullScreenDialog = R.style.ckp_FullScreenDialog;
        public static final int feed_dialog = R.style.feed_dialog;
    }

    public static final class LayoutIds {
        public static final int activity_cricle_progress = R.layout.activity_cricle_progress;
        public static final int galnovex_progress_dialog = R.layout.galnovex_progress_dialog;
        public static final int notification_download = R.layout.notification_download;
        public static final int voice_dialog = R.layout.voice_dialog;
    }

    public static final class IdRes2 {
        public static final int dialog_text = R.id.dialog_text;
        public static final int roundProgressBar2 = R.id.roundProgressBar2;
    }

    public static final class ViewIds {
        public static final int download_progress_bar = R.id.download_progress_bar;
        public static final int file_name = R.id.file_name;
    }

    public static final class DrawableIds {
        public static final int icon_notification_logo = R.drawable.icon_notification_logo;
        public static final int icon_short_link = R.drawable.icon_short_link;
        public static final int notification_transparent_drawable = R.drawable.notification_transparent_drawable;
    }

    public static final class DimenIds {
        public static final int nav_height = R.dimen.nav_height;
    }

    public static final class ArrayRes {
        public static final int expression_path_and_name_show = R.array.expression_path_and_name_show;
    }

    public static final class RawResources {
        public static final int cert_esn = R.raw.cert_esn;
    }
}
