/*
 * Serializable holder of a schedule's editable fields, read and written directly as public fields.
 * The no-argument constructor keeps the declared defaults: not all-day, no reminder for timed or
 * all-day schedules, and public.
 */
package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the serial warning about the implicit one is suppressed.
 */
@SuppressWarnings("serial")
public class EditScheduleData implements Serializable {
	public int create_source;
	public String groupId;// 群id，表示日程将会挂在这个群下面
	public int objTypeId;// 关联数据类型，如果有的话
	public String discussionGroupId;// 讨论组ID
	public int member_id;// 参与会员ID，0时表示参与会员是自己
	public String title;
	public String start_time;
	public String end_time;
	public int is_all_day = 0;// 是否全天日程 0：否 1：是
	public int remindTime = -1;// 提醒时间 0：开始时，-1：不提醒，其他分钟数表示提前提醒
	public int allDayRemindTime = -1;// 全天日程提醒时间
	public String repeat_end_time;// 重复日程结束时间
	public String is_public = "1";// 是否公开日程,1:是；0否，默认为1
	public int remind_type;// 0:无，1：手机，2：邮件，3：全部
	public int id;
	public int cate;// 分类：0默认，1：客户，2：项目
	public String ukey;
	public String addr;
	public String content;
	public int beforeId;
	public int nextId;
	public ScheduleUser initiator;
	public ArrayList<ScheduleUser> part;
	public String avatar;
	public int initiator_id;

	public EditScheduleData() {
	}

	/**
	 * Sets 18 fields; create_source, groupId, objTypeId, discussionGroupId, allDayRemindTime,
	 * repeat_end_time and cate keep their defaults, so allDayRemindTime stays -1.
	 */
	public EditScheduleData(String ukey, int id, String avatar, String title,
			String start_time, String end_time, String addr, int is_all_day,
			int member_id, int remindTime, String content, int beforeId,
			int nextId, ScheduleUser initiator, ArrayList<ScheduleUser> part,
			String is_public, int initiator_id, int remind_type) {
		this.ukey = ukey;
		this.id = id;
		this.avatar = avatar;
		this.title = title;
		this.start_time = start_time;
		this.end_time = end_time;
		this.addr = addr;
		this.is_all_day = is_all_day;
		this.member_id = member_id;
		this.remindTime = remindTime;
		this.content = content;
		this.beforeId = beforeId;
		this.nextId = nextId;
		this.initiator = initiator;
		this.part = part;
		this.is_public = is_public;
		this.initiator_id = initiator_id;
		this.remind_type = remind_type;
	}
}
