/*
 * Models one draft (a post, reply, mail, schedule or task) and holds the tables that turn its
 * numeric type code into labels, request URLs and a job group. The type code drives the rest:
 * getJobGroupName maps it to a group string, and setSource uses that group to pick the JSON class,
 * then fills source, files, content and draftType from the parsed object. setSource reads the type
 * field, so setType must run before setSource. If it does not, type stays 0, the group is empty
 * and the raw string becomes the content. The static label methods resolve Android string
 * resources through the application context.
 */
package com.galnovex.chaoke.base.esn.vo;

import android.content.Context;

import com.galnovex.chaoke.base.AppResourceIds.StringRes;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 草稿
 */
public class Draft {

	// 本地数据库id
	private long id;
	// 本地传过来的uuid
	private String uuid;
	// 上传成功服务端唯一id
	private long jobId;
	// 草稿类型
	private int type;
	/**
	 * Set directly, or overwritten by setSource from the parsed source; for schedule and task
	 * drafts it becomes the title, a line break and a time range.
	 */
	private String content;
	/**
	 * Holds display text, not a timestamp: setCreatedTime takes a long and stores what
	 * Util.getFeedCreatedTime returns, so getCreatedTime cannot give back the number.
	 */
	private String createdTime;
	// 来源id
	private long sourceId;

	// 状态，取值见 Status
	private int status;
	/**
	 * Set only through setUrl; getUrlByType computes request URLs per type but does not write this
	 * field.
	 */
	private String url;
	/**
	 * Raw string last given to setSource, kept even when it does not parse.
	 */
	private String sourceString;
	/**
	 * Parsed form of sourceString: FeedData, Memail, ReplyData, ScheduleData or CTask depending on
	 * the job group, or null after a parse that yields null; the fallback branch of setSource
	 * leaves it unchanged.
	 */
	private Object source;
	private String params;
	/**
	 * Attachments taken from the parsed source (getFiles, or getAttachs for schedule and task);
	 * unchanged when parsing yields null.
	 */
	private Files files;
	/**
	 * Stays -1 unless setSource matches the feed, memail, reply or schedule group. The task group
	 * and the fallback never change it, and neither does a string that parses to null.
	 */
	private int draftType = -1;

	/**
	 * Every static label method calls this, so they need the application context from
	 * ESNBaseApplication when they are called.
	 */
	private static Context getContext() {
		return ESNBaseApplication.getContext();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public long getJobId() {
		return jobId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Applies the static lookup to this draft's type; an unset type of 0 gives the fallback label.
	 */
	public String getTypeDesc() {
		return getTypeDesc(type);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	/**
	 * Converts the long once through Util.getFeedCreatedTime; the number itself is not kept.
	 */
	public void setCreatedTime(long createdTime) {
		this.createdTime = Util.getFeedCreatedTime(createdTime);
	}

	public long getSourceId() {
		return sourceId;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	public Object getSource() {
		return source;
	}

	/**
	 * Parses source according to the job group of the current type field and refreshes the derived
	 * fields, so call setType first. Example: with type MEMAIL (11) the group is post_memail and
	 * the string is parsed as Memail; on success files and content come from it and draftType
	 * becomes 1. With type 0 the group is empty, so nothing is parsed and content becomes the raw
	 * string.
	 */
	public void setSource(String source) {
		this.sourceString = source;
		// The local name shadows the field: it holds the group string, e.g. post_reply for
		// FEED_REPLY (3), while this.type keeps the numeric code.
		String type = getJobGroupName(this.type);
		if ("post_feed".equals(type)) {
			this.source = GsonUtils.toObject(source, FeedData.class);
			// On a null parse this.source has already been replaced by null, but files, content
			// and draftType keep their old values.
			if (this.source != null) {
				files = ((FeedData) this.source).getFiles();
				content = ((FeedData) this.source).getContent();
				draftType = 0;
			}
		} else if ("post_memail".equals(type)) {
			this.source = GsonUtils.toObject(source, Memail.class);
			if (this.source != null) {
				files = ((Memail) this.source).getFiles();
				content = ((Memail) this.source).getContent();
				draftType = 1;
			}
		} else if ("post_reply".equals(type)) {
			this.source = GsonUtils.toObject(source, ReplyData.class);
			if (this.source != null) {
				files = ((ReplyData) this.source).getFiles();
				content = ((ReplyData) this.source).getContent();
				draftType = 2;
			}
		} else if ("post_scheduel".equals(type)) {
			this.source = GsonUtils.toObject(source, ScheduleData.class);
			// Returns early so none of the time formatting below runs on a null parse.
			if (this.source == null) {
				return;
			}
			ScheduleData scheduleData = (ScheduleData) this.source;
			files = ((ScheduleData) this.source).getAttachs();
			// files and draftType are set before the times are parsed, so if parsing throws below
			// they are already updated while content keeps its old value.
			draftType = 3;
			String timeString = "";
			// start_time and end_time must be decimal strings; Long.parseLong throws
			// NumberFormatException otherwise, including on null, and the exception leaves
			// setSource. new Date below treats the numbers as epoch milliseconds.
			long startTime = Long.parseLong(scheduleData.getStart_time());
			long endTime = Long.parseLong(scheduleData.getEnd_time());
			// Bounds built by DateUtil.getDateStamp from today's year, month and day, and from the
			// day number plus one; the second bound is exclusive in the test below.
			long startOfDay = DateUtil.getDateStamp(DateUtil.getYear(),
					DateUtil.getMonth(), DateUtil.getCurrentMonthDay());
			long endOfyDay = DateUtil.getDateStamp(DateUtil.getYear(),
					DateUtil.getMonth(), DateUtil.getCurrentMonthDay() + 1);
			String startDesc = "";
			String endDesc = "";
			// Example: a schedule that starts and ends inside these bounds gets the short
			// getTimeFormat5 text for both ends; if it starts before the first bound or ends at or
			// after the second, both ends use the full year-month-day pattern.
			if (startTime >= startOfDay && endTime < endOfyDay) {
				startDesc = DateUtil.getTimeFormat5(startTime);
				endDesc = DateUtil.getTimeFormat5(endTime);
			} else {
				// A new formatter is built on each call, using the default time zone and locale.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm");
				startDesc = formatter.format(new Date(startTime));
				endDesc = formatter.format(new Date(endTime));
			}
			// For all-day schedules the range computed above is discarded and only 全天 follows the
			// title.
			if (scheduleData.getIs_all_day() == 1) {
				timeString = "全天";
			} else {
				timeString = startDesc + " - " + endDesc;
			}
			// Example: title 周会 with a same-day range gives 周会, a line break, then the two short
			// times joined by " - ".
			content = ((ScheduleData) this.source).getTitle() + "\n"
					+ timeString;
		} else if ("post_task".equals(type)) {
			this.source = GsonUtils.toObject(source, CTask.class);
			if (this.source == null) {
				return;
			}
			CTask task = (CTask) this.source;
			files = task.getAttachs();
			// Both ends use DateUtil.getTimeFormat whatever the day, with no all-day case, and the
			// same NumberFormatException rule applies to the two time strings.
			String timeString = DateUtil.getTimeFormat(Long.parseLong(task
					.getStart_time()))
					+ " - "
					+ DateUtil.getTimeFormat(Long.parseLong(task.getEnd_time()));
			content = ((CTask) this.source).getTitle() + "\n" + timeString;

		} else {
			// Unmatched groups, including the empty one for MEMAIL_ADDTO (7) or unknown codes,
			// store the raw string as content and leave source, files and draftType as they were.
			this.content = this.sourceString;
		}
	}

	public String getSourceString() {
		return sourceString;
	}

	public Files getFiles() {
		return files;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	// 类型
	public static final class Type {
		// 动态发言
		public static final int FEED_SPEECH = 1;
		// 动态转发
		public static final int FEED_SHARE = 2;
		// 动态回复
		public static final int FEED_REPLY = 3;
		// 公告回复
		public static final int ANNOUNCE_REPLY = 4;
		// 邮件回复
		public static final int MEMAIL_REPLY = 5;
		// 邮件回复对方
		public static final int MEMAIL_REPLY_REPLY = 6;
		// 邮件传阅
		public static final int MEMAIL_ADDTO = 7;
		// 头条分享
		public static final int HEAD_LINE_SHARE = 8;
		// 红包转发
		public static final int REDPACKET_SHARE = 9;
		// 红包回复
		public static final int REDPACKET_REPLY = 10;
		// 新建邮件
		public static final int MEMAIL = 11;
		// 邮件草稿
		public static final int MEMAIL_DRAFT = 12;
		// 回复日程
		public static final int SCHEDULE_REPLY = 13;
		// 新建日程
		public static final int SCHEDULE_CREATE = 14;
		// 新建任务
		public static final int TASK_CREATE = 15;
		// 修改任务
		public static final int TASK_EDIT = 16;
		// 回复任务
		public static final int TASK_REPLY = 17;
		// 审批回复
		public static final int APPROVAL_REPLY = 18;
	}

	/**
	 * A new Draft has status 0, which equals SENDING, until setStatus is called.
	 */
	public static final class Status {
		// 正在发送
		public static final int SENDING = 0;
		// 没有发送
		public static final int NO_SENDED = 1;
	}

	/**
	 * Maps a Type code to a localized label; any code outside 1 to 18 keeps the literal fallback
	 * 草稿 and reads no resource.
	 */
	public static String getTypeDesc(int type) {
		String typeDesc = "草稿";
		switch (type) {
			case Type.FEED_SPEECH:
				typeDesc = getContext().getString(StringRes.feed_speech);// "动态";
				break;
			case Type.FEED_SHARE:
				typeDesc = getContext().getString(StringRes.notice_title_feed_share);// "动态分享";
				break;
			case Type.FEED_REPLY:
				typeDesc = getContext().getString(StringRes.notice_title_feed_reply);// "动态回复";
				break;
			case Type.ANNOUNCE_REPLY:
				typeDesc = getContext().getString(StringRes.announce_reply);// "公告回复";
				break;
			case Type.MEMAIL_REPLY:
				typeDesc = getContext().getString(StringRes.memail_reply);// "邮件回复";
				break;
			case Type.MEMAIL_REPLY_REPLY:
				typeDesc = getContext().getString(StringRes.memail_reply_reply);// "邮件回复";
				break;
			case Type.MEMAIL_ADDTO:
				typeDesc = getContext().getString(StringRes.memail_addto);// "邮件传阅";
				break;
			case Type.HEAD_LINE_SHARE:
				typeDesc = getContext().getString(StringRes.head_line_share);
				break;
			case Type.REDPACKET_SHARE:
				typeDesc = getContext().getString(StringRes.redpacket_share);// "分享红包";
				break;
			case Type.REDPACKET_REPLY:
				typeDesc = getContext().getString(StringRes.redpacket_reply);// "回复红包";
				break;
			case Type.MEMAIL:
				typeDesc = getContext().getString(StringRes.new_memail);// "新建邮件";
				break;
			case Type.MEMAIL_DRAFT:
				typeDesc = getContext().getString(StringRes.memail_draft);// "邮件草稿";
				break;
			case Type.SCHEDULE_REPLY:
				typeDesc = getContext().getString(StringRes.schedule_reply);// "回复日程";
				break;
			case Type.SCHEDULE_CREATE:
				typeDesc = getContext().getString(StringRes.notice_title_new_schedule);// "新建日程";
				break;
			case Type.TASK_CREATE:
				typeDesc = getContext().getString(StringRes.notice_title_task_create);// "新建任务";
				break;
			case Type.TASK_EDIT:
				typeDesc = getContext().getString(StringRes.notice_title_task_edit);// "修改任务";
				break;
			case Type.TASK_REPLY:
				typeDesc = getContext().getString(StringRes.task_reply);// "回复任务";
				break;
			case Type.APPROVAL_REPLY:
				typeDesc = getContext().getString(StringRes.approval_reply);// "审批回复";
				break;
			default:
				break;
		}
		return typeDesc;
	}

	/**
	 * Progress text while sending; unknown codes keep the built-in literal, and MEMAIL_REPLY_REPLY
	 * shares the mail-sending resource with MEMAIL.
	 */
	public static String getTypeDescSending(int type) {
		String typeDesc = "正在保存草稿...";
		switch (type) {
			case Type.FEED_SPEECH:
				typeDesc = getContext().getString(StringRes.notice_title_feed_sending);// "正在发布...";
				break;
			case Type.FEED_SHARE:
				typeDesc = getContext().getString(StringRes.feed_sharing);// "正在转发...";
				break;
			case Type.FEED_REPLY:
				typeDesc = getContext().getString(StringRes.feed_replying);// "正在回复...";
				break;
			case Type.ANNOUNCE_REPLY:
				typeDesc = getContext().getString(StringRes.announce_replying);// "正在回复...";
				break;
			case Type.MEMAIL_REPLY:
				typeDesc = getContext().getString(StringRes.memail_replying);// "正在回复...";
				break;
			case Type.MEMAIL_REPLY_REPLY:
				typeDesc = getContext().getString(StringRes.notice_title_memail_sending);
				break;
			case Type.MEMAIL_ADDTO:
				typeDesc = getContext().getString(StringRes.memail_addto_sending);
				break;
			case Type.HEAD_LINE_SHARE:
				typeDesc = getContext().getString(StringRes.headline_sharing);// "正在转发...";
				break;
			case Type.REDPACKET_SHARE:
				typeDesc = getContext().getString(StringRes.redpacket_sharing);// "正在转发...";
				break;
			case Type.REDPACKET_REPLY:
				typeDesc = getContext().getString(StringRes.redpacket_replying);// "正在回复...";
				break;
			case Type.MEMAIL:
				typeDesc = getContext().getString(StringRes.notice_title_memail_sending);// "正在发送邮件...";
				break;
			case Type.MEMAIL_DRAFT:
				typeDesc = getContext().getString(StringRes.memail_draft_saving);// "正在保存邮件草稿...";
				break;
			case Type.SCHEDULE_REPLY:
				typeDesc = getContext().getString(StringRes.schedule_replying);// "正在回复日程...";
				break;
			case Type.SCHEDULE_CREATE:
				typeDesc = getContext().getString(StringRes.schedule_creating);// "正在保存日程...";
				break;
			case Type.TASK_CREATE:
				typeDesc = getContext().getString(StringRes.task_creating);// "正在保存任务...";
				break;
			case Type.TASK_EDIT:
				typeDesc = getContext().getString(StringRes.task_editing);// "正在修改任务...";
				break;
			case Type.TASK_REPLY:
				typeDesc = getContext().getString(StringRes.task_replying);// "正在回复任务...";
				break;
			case Type.APPROVAL_REPLY:
				typeDesc = getContext().getString(StringRes.approval_replying);// "正在回复审批...";
				break;
			default:
				break;
		}
		return typeDesc;
	}

	/**
	 * Unlike the label and progress lookups, the default here is a resource, draft_save_success,
	 * so every code gets a resource string; the two mail reply types share one resource.
	 */
	public static String getTypeDescSuccess(int type) {
		String typeDesc;
		switch (type) {
			case Type.FEED_SPEECH:
				typeDesc = getContext().getString(StringRes.speech_publish_success);// "发言成功";
				break;
			case Type.FEED_SHARE:
				typeDesc = getContext().getString(StringRes.speech_transmit_success);// "转发成功";
				break;
			case Type.FEED_REPLY:
				typeDesc = getContext().getString(StringRes.speech_reply_success);// "回复成功";
				break;
			case Type.ANNOUNCE_REPLY:
				typeDesc = getContext().getString(StringRes.announce_reply_success);// "公告回复成功";
				break;
			case Type.MEMAIL_REPLY:
				typeDesc = getContext().getString(StringRes.memail_reply_success);// "邮件回复成功";
				break;
			case Type.MEMAIL_REPLY_REPLY:
				typeDesc = getContext().getString(StringRes.memail_reply_success);// "邮件回复成功";
				break;
			case Type.MEMAIL_ADDTO:
				typeDesc = getContext().getString(StringRes.memail_addto_success);// "邮件传阅成功";
				break;
			case Type.HEAD_LINE_SHARE:
				typeDesc = getContext().getString(StringRes.share_sucess);// "分享成功";
				break;
			case Type.REDPACKET_SHARE:
				typeDesc = getContext().getString(StringRes.redpacket_share_success);// "红包转发成功";
				break;
			case Type.REDPACKET_REPLY:
				typeDesc = getContext().getString(StringRes.redpacket_reply_success);// "红包回复成功";
				break;
			case Type.MEMAIL:
				typeDesc = getContext().getString(StringRes.memail_send_success);// "邮件发送成功";
				break;
			case Type.MEMAIL_DRAFT:
				typeDesc = getContext().getString(StringRes.memail_draft_save_success);// "邮件草稿保存成功";
				break;
			case Type.SCHEDULE_REPLY:
				typeDesc = getContext().getString(StringRes.schedule_reply_success);// "日程回复成功";
				break;
			case Type.SCHEDULE_CREATE:
				typeDesc = getContext().getString(StringRes.schedule_create_success);// "日程保存成功";
				break;
			case Type.TASK_CREATE:
				typeDesc = getContext().getString(StringRes.task_create_success);// "任务保存成功";
				break;
			case Type.TASK_EDIT:
				typeDesc = getContext().getString(StringRes.task_edit_success);// "任务修改成功";
				break;
			case Type.TASK_REPLY:
				typeDesc = getContext().getString(StringRes.task_reply_success);// "回复成功";
				break;
			case Type.APPROVAL_REPLY:
				typeDesc = getContext().getString(StringRes.approval_reply_success);// "审批回复成功";
				break;
			default:
				typeDesc = getContext().getString(StringRes.draft_save_success);// "草稿保存成功";
				break;
		}
		return typeDesc;
	}

	/**
	 * Only SCHEDULE_CREATE (14) gets its own text, the schedule time conflict message; every other
	 * code gets the draft-saved resource.
	 */
	public static String getTypeDescOther(int type) {
		String typeDesc;
		switch (type) {
			case Type.SCHEDULE_CREATE:
				typeDesc = getContext().getString(StringRes.schedule_time_conflict);// "该日程时间有冲突";
				break;
			default:
				typeDesc = getContext().getString(StringRes.draft_save_success);// "草稿保存成功";
				break;
		}
		return typeDesc;
	}

	/**
	 * Failure text per type; unknown codes keep the literal fallback, and the two mail reply types
	 * share memail_reply_fail.
	 */
	public static String getTypeDescFail(int type) {
		String typeDesc = "失败，已存入草稿箱";
		switch (type) {
			case Type.FEED_SPEECH:
				typeDesc = getContext().getString(StringRes.feed_speech_fail);// "动态发送失败";
				break;
			case Type.FEED_SHARE:
				typeDesc = getContext().getString(StringRes.feed_share_fail);// "动态转发失败";
				break;
			case Type.FEED_REPLY:
				typeDesc = getContext().getString(StringRes.feed_reply_fail);// "动态回复失败";
				break;
			case Type.ANNOUNCE_REPLY:
				typeDesc = getContext().getString(StringRes.announce_reply_fail);// "公告回复失败";
				break;
			case Type.MEMAIL_REPLY:
				typeDesc = getContext().getString(StringRes.memail_reply_fail);// "邮件回复失败";
				break;
			case Type.MEMAIL_REPLY_REPLY:
				typeDesc = getContext().getString(StringRes.memail_reply_fail);// "邮件回复失败";
				break;
			case Type.MEMAIL_ADDTO:
				typeDesc = getContext().getString(StringRes.memail_addto_fail);// "邮件传阅失败";
				break;
			case Type.HEAD_LINE_SHARE:
				typeDesc = getContext().getString(StringRes.headline_share_fail);// "分享失败";
				break;
			case Type.REDPACKET_SHARE:
				typeDesc = getContext().getString(StringRes.redpacket_share_fail);// "红包转发失败";
				break;
			case Type.REDPACKET_REPLY:
				typeDesc = getContext().getString(StringRes.redpacket_reply_fail);// "红包回复失败";
				break;
			case Type.MEMAIL:
				typeDesc = getContext().getString(StringRes.memail_create_fail);
				break;
			case Type.MEMAIL_DRAFT:
				typeDesc = getContext().getString(StringRes.memail_draft_save_fail);// "保存草稿失败，已存入草稿箱";
				break;
			case Type.SCHEDULE_REPLY:
				typeDesc = getContext().getString(StringRes.schedule_reply_fail);// "日程回复失败";
				break;
			case Type.SCHEDULE_CREATE:
				typeDesc = getContext().getString(StringRes.schedule_create_fail);// "日程保存失败，已存入草稿箱";
				break;
			case Type.TASK_CREATE:
				typeDesc = getContext().getString(StringRes.tadk_create_fail);// "任务保存失败，已存入草稿箱";
				break;
			case Type.TASK_EDIT:
				typeDesc = getContext().getString(StringRes.task_edit_fail);// "任务修改失败";
				break;
			case Type.TASK_REPLY:
				typeDesc = getContext().getString(StringRes.task_reply_fail);// "回复失败";
				break;
			case Type.APPROVAL_REPLY:
				typeDesc = getContext().getString(StringRes.approval_reply_fail);// "审批回复失败";
				break;
			default:
				break;
		}
		return typeDesc;
	}

	/**
	 * Builds the request URL with MAsyncTask.createInvokeUrl from a category and an interface
	 * constant. 13 of the 18 codes have a case; SCHEDULE_CREATE, the three task codes and
	 * APPROVAL_REPLY return an empty string, as unknown codes do.
	 */
	public static String getUrlByType(int type) {
		String url = "";
		switch (type) {
		case Type.FEED_SPEECH:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.FEED,
					ESNConstants.RequestInterface.INVOKE_FEED_SPEECH, null);
			break;
		case Type.FEED_SHARE:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.FEED,
					ESNConstants.RequestInterface.INVOKE_FEED_SHARE, null);
			break;
		// ANNOUNCE_REPLY posts to the same feed reply interface as FEED_REPLY.
		case Type.ANNOUNCE_REPLY:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.FEED,
					ESNConstants.RequestInterface.INVOKE_FEED_REPLY, null);
			break;
		case Type.FEED_REPLY:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.FEED,
					ESNConstants.RequestInterface.INVOKE_FEED_REPLY, null);
			break;
		// Both mail reply types resolve to the same reply interface.
		case Type.MEMAIL_REPLY:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.MESSAGE,
					ESNConstants.RequestInterface.INVOKE_MESSAGE_REPLYMESSAGE,
					null);
			break;
		case Type.MEMAIL_REPLY_REPLY:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.MESSAGE,
					ESNConstants.RequestInterface.INVOKE_MESSAGE_REPLYMESSAGE,
					null);
			break;
		case Type.MEMAIL_ADDTO:
			url = MAsyncTask
					.createInvokeUrl(
							ESNConstants.InvokeRequestCategory.MESSAGE,
							ESNConstants.RequestInterface.INVOKE_MESSAGE_ADDITIONMESSAGE,
							null);
			break;
		case Type.HEAD_LINE_SHARE:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.TOUTIAO,
					ESNConstants.RequestInterface.INVOKE_TOUTIAO_SAVESHARE,
					null);
			break;
		case Type.REDPACKET_SHARE:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.REDPACKET,
					ESNConstants.RequestInterface.INVOKE_RED_PACKET_SHARE,
					null);
			break;
		case Type.REDPACKET_REPLY:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.REDPACKET,
					ESNConstants.RequestInterface.INVOKE_RED_PACKET_REPLY,
					null);
			break;
		case Type.MEMAIL:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.MESSAGE,
					ESNConstants.RequestInterface.INVOKE_MESSAGE_ADDMESSAGE,
					null);
			break;
		case Type.MEMAIL_DRAFT:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.MESSAGE,
					ESNConstants.RequestInterface.INVOKE_MESSAGE_EDITMESSAGE,
					null);
			break;
		case Type.SCHEDULE_REPLY:
			url = MAsyncTask.createInvokeUrl(
					ESNConstants.InvokeRequestCategory.SCHEDULE,
					ESNConstants.RequestInterface.INVOKE_REPLY_SCHEDULE,
					null);
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * Groups type codes for setSource: post_feed for 1, 2, 8, 9; post_reply for 3, 4, 5, 6, 10,
	 * 13, 17, 18; post_memail for 11, 12; post_scheduel for 14; post_task for 15, 16. MEMAIL_ADDTO
	 * and unknown codes give an empty string. setSource compares these exact literals, so a change
	 * here must be matched there.
	 */
	public static String getJobGroupName(int type) {
		String result = "";
		switch (type) {
		case Type.FEED_SPEECH:
			result = "post_feed";
			break;
		case Type.FEED_SHARE:
			result = "post_feed";
			break;
		case Type.FEED_REPLY:
			result = "post_reply";
			break;
		case Type.ANNOUNCE_REPLY:
			result = "post_reply";
			break;
		case Type.MEMAIL_REPLY:
			result = "post_reply";
			break;
		case Type.MEMAIL_REPLY_REPLY:
			result = "post_reply";
			break;
		case Type.MEMAIL_ADDTO:
			result = "";
			break;
		case Type.HEAD_LINE_SHARE:
			result = "post_feed";
			break;
		case Type.REDPACKET_SHARE:
			result = "post_feed";
			break;
		case Type.REDPACKET_REPLY:
			result = "post_reply";
			break;
		case Type.MEMAIL:
			result = "post_memail";
			break;
		case Type.MEMAIL_DRAFT:
			result = "post_memail";
			break;
		case Type.SCHEDULE_REPLY:
			result = "post_reply";
			break;
		case Type.SCHEDULE_CREATE:
			result = "post_scheduel";
			break;
		case Type.TASK_CREATE:
			result = "post_task";
			break;
		case Type.TASK_EDIT:
			result = "post_task";
			break;
		case Type.TASK_REPLY:
			result = "post_reply";
			break;
		case Type.APPROVAL_REPLY:
			result = "post_reply";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Values match what setSource stores in draftType: feed 0, mail 1, reply 2, schedule 3; the
	 * task group has no entry and leaves -1.
	 */
	public static class DraftType {
		/**
		 * 草稿类型
		 */
		public static final int DRAFT_TYPE_FEED = 0;// Feed分享、发布 包括：feed、红包、头条
		public static final int DRAFT_TYPE_MEMAIL = 1;// 邮件草稿 只包括：邮件
		public static final int DRAFT_TYPE_REPLY = 2;// 回复
		public static final int DRAFT_TYPE_SCHEDUEL = 3;// 日程
	}

	// 邮件操作类型
	public static class MemailType {
		public static final int MODEL_ADD = 21;// 新建邮件
		public static final int MODEL_EDIT = 22;// 草稿修改
		public static final int MODEL_RELAY = 23;// 草稿转发
	}

	public static class FileType {
		public static final int FILE_TYPE_IMAGE = 1;// 图片
		public static final int FILE_TYPE_VOICE = 4;// 语音
		public static final int FILE_TYPE_VIDEO = 3;// 视频
		public static final int FILE_TYPE_OTHER = 2;// 其他
	}

	/**
	 * True only after setSource parsed a post_feed source into a non-null object; false while
	 * source is null.
	 */
	public boolean isFeed() {
		return source instanceof FeedData;
	}

	/**
	 * Same test for a parsed post_memail source.
	 */
	public boolean isMemail() {
		return source instanceof Memail;
	}

	public int getDraftType() {
		return draftType;
	}

}
