package com.galnovex.sns.im.manager;

/**
 * 具体通知枚举
 */
public enum ESNNoticeDetailEnum {
    GROUP_ACCEPT("group_person_accept"), // 群主接受申请
    GROUP_REFUSE_JOIN("group_person_refuse"),//群主拒绝申请
    SPEECH_ADD("speech_add"),  // 说说变动
    SHARE_SPEECH("share_speech"),//分享说说包含分享到群聊天，分享到分享到群的动态流
    SPEECH_REPLY_QUAN("speech_reply_quan"), //说说回复删除
    REPLY_REPLY_QUAN("reply_reply_quan"),//回复的回复删除
    VOTE_REPLY_QUAN("vote_reply_quan"), //投票回复删除
    SCHEDULE_REPLY_QUAN("schedule_reply_quan"), // 日程回复删除
    TASK_REPLY_QUAN("task_reply_quan"), // 任务回复删除
    DAILY_REPLY_QUAN("daily_reply_quan"),      // 日报回复删除
    DAILY_REPLY_REPLY_QUAN("daily_reply_reply_quan"), // 日报回复回复删除
    ANNOUNCE_REPLY_QUAN("announce_reply_quan"), // 公告回复删除
    DIARY_AT("diary_at"), //日志@
    DIARY_REPLY_QUAN("diary_reply_quan"), //日志回复删除
    SPEECH_REPLY("speech_reply"), // 说说回复
    REPLY_REPLY("reply_reply"), // 朋友圈说说回复，朋友圈说说评论回复
    VOTE_REPLY("vote_reply"), // 投票回复
    SCHEDULE_REPLY("schedule_reply"), // 朋友圈日程回复，朋友圈日程评论回复
    TASK_REPLY("task_reply"), // 朋友圈任务回复，朋友圈任务评论回复
    DAILY_REPLY("daily_reply"),       // 日报回复
    DAILY_REPLY_REPLY("daily_reply_reply"),  // 日报回复回复
    ANNOUNCE_REPLY("announce_reply"), // 公告回复
    PROJECT_REPLY("project_reply"), // 朋友圈项目回复，朋友圈项目评论回复
    PROJECT_REPLY_QUAN("project_reply_quan"), // 项目创建人回复删除
    DIARY_REPLY("diary_reply"), // 日志回复
    SCHEDULE_INVITE("schedule_invite"), // 日程邀请
    SCHEDULE_DELETE("schedule_delete"), // 日程删除
    SCHEDULE_ACCEPT("schedule_accept"), // 日程接受
    SCHEDULE_REFUSE("schedule_refuse"), // 日程拒绝
    SCHEDULE_NOTICE("schedule_notice"), // 日程提醒
    CALENDAR_SHARE("calendar_share"), // 日历日程分享
    CALENDAR_SHARE_INVITE("calendar_share_invite"), // 日历分享邀请
    CALENDAR_SHARE_ACCEPT("calendar_share_accept"), // 日历分享接受
    CALENDAR_SHARE_REFUSE("calendar_share_refuse"), // 日历分享拒绝
    TASK_INVITE("task_invite"), // 任务邀请
    TASK_SUBMIT("task_submit"), // 任务提交
    TASK_INFORM("task_inform"), // 任务通知
    TASK_INJOIN("task_injoin"), // 任务参与
    TASK_RESTART("task_restart"), // 任务重启
    TASK_ACCEPT("task_accept"), // 任务接受
    TASK_REFUSE("task_refuse"), // 任务拒绝
    TASK_CLOSE("task_close"), // 任务关闭
    TASK_OPEN("task_open"), // 任务打开
    TASK_STARTNOTICE("task_startnotice"), // 任务提前提醒通知
    TASK_ENDNOTICE("task_endnotice"), // 任务结束通知通知
    TASK_DELETE("task_delete"), // 任务删除
    TASK_EVALUATION("task_evaluation"), // 任务评价
    TASK_TRANSFERRED("task_transferred"), // 任务转移
    APPORVAL_APPLY("apporval_apply"), // 审批提交
    APPORVAL_ACCEPT("apporval_accept"), // 审批接受
    APPORVAL_REFUSE("apporval_refuse"), // 审批拒绝
    APPORVAL_NOTICER("apporval_noticer"), // 审批评论
    TOUTIAO_UPDATE("toutiao_update"), // 头条功能人员修改通知
    PROJECT_CHECK("project_check"), // 项目所有者邀请接收
    PROJECT_AGREE("project_agree"), // 项目所有者、接收并同意
    PROJECT_DISAGREE("project_disagree"), // 项目所有者、接收并拒绝
    ANNOUNCE_NEW("announce_new"), // 公告发布
    MEMBER_FOLLOW("member_follow"), // 关注消息
    GROUP_APPLY("group_apply"), // 公开群申请
    GROUP_JOIN("group_join"), // 公开群接收
    GROUP_INVITE("group_invite"), // 邀请入群
    GROUP_ADMIN_JOIN("group_admin_join"), // 管理员群加入人员
    GROUP_PERSON_DELETE("group_person_delete"), // 成员删除
    GROUP_DELETE("group_delete"), // 群删除
    GROUP_PERSON_ACCEPT("group_person_accept"), // 群主同意申请
    GROUP_PERSON_REFUSE("group_person_refuse"), // 群主拒绝申请
    GROUP_OWNER_TRANS("group_owner_trans"), // 群主权限转移
    GROUP_EXIT("group_exit"), // 群主退出解散群
    GROUP_INVITE_APPLY("group_invite_apply"), // 邀请入群申请
    GROUP_INVITE_APPLY_NOOP("group_invite_apply_noop"), // 管理员群加入申请
    GROUP_INVITE_REFUSE("group_invite_refuse"), // 管理员拒绝成员加群申请推送给群主,且不为不需要审核
    DIARY_GROUP("diary_group"), // 群内日志
    GROUP_NEW_APPLY("group_new_apply"), // 当聊天群类型为普通群时该通知类型为群内新申请加群通知
    GROUP_INVITED_WAIT("group_invited_wait"), // 当群类型为普通群，且群需要资质验证
    QZ_APPLY("qz_apply"), // 申请加入空间
    QZ_APPLY_NEW("qz_apply_new"), // 管理员邀请人员的申请与组织架构中邀请的申请为同一申请，该申请需要群/群/组织管理员审核用户申请审核
    QZ_APPLY_DEL("qz_apply_del"),
    QZ_JION("qz_join"), // 加入空间
    QZ_INVITE("qz_invite"), // 邀请加入空间
    MERBER_MANAGE("member_manage"), // 成员管理通知
    SPEECH_LIKE("speech_like"), // 人员点赞
    SPEECH_SAVE("speech_save"), // 个人空间创建人员评论通知
    FILES_EDIT("files_edit"), // 在线文件编辑通知
    BOX_UPSET("box_upset"), // 文件上传提交或修改评论
    BOX_UPSETDEL("box_upsetdel"), // 文件删除后，评论的删除
    FILES_SHARE("files_share"), // 文件分享或者取消分享
    VMAIL_NEW("vmail_new"), // 云邮新邮件
    VMAIL_REPLY("vmail_reply"), // 云邮回复
    VMAIL_APPEND("vmail_append"), // 云邮评论回复
    MESSAGE_REMIND("message_remind"), // 消息提醒
    VMAIL_NEW_AT("vmail_new_at"), // 云邮新邮件@
    VMAIL_REPLY_AT("vmail_reply_at"), // 云邮回复@
    DAILY_RECOMMEND("daily_recommend"), // 日志新建推荐接收
    VOTE_ADD("vote_add"), // 投票新建
    VOTE_JION("vote_join"), // 投票参与
    MEDAL_ADD("medal_add"), // 勋章赠送
    MEDAL_DELETE("medal_delete"), // 勋章删除
    DEL_DGROUP_NOTICE("del_dgroup_notice"), // 讨论组被删除
    REPLY_PRAISE("reply_praise"), // 回复点赞
    DIARY_LIKE("diary_like"), // 日志点赞
    DIARY_UNLIKE("diary_unlike"), // 日志点赞取消
    TALK_QUAN_SEND("talk_quan_send"), // 群聊头像变更
    U8_ADD("u8_add"), // u8相关推送
    THIRD_NOTICE_PC_APP("third_notice_pc_app"),
    THIRD_NOTICE_PC("third_notice_pc"),
    TAG_APPROVE_NOTICE("tag_approve_notice"), //花名冊打標
    TAG_REQUEST_APPROVE_NOTICE("tag_request_approve_notice"), //人家審查我標簽
    U_ORDER("U订货"), // U8订货审批
    REDPACKET_NEW("redpacket_new"), // 新红包
    QZ_ROLE_JOIN("qz_role_join"),
    THIRD_PARTY_APP("third_party_app");


    private String value;

    ESNNoticeDetailEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
