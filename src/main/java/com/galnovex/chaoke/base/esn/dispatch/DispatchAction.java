package com.galnovex.chaoke.base.esn.dispatch;

/**
 * Action类型定义：
 */
public enum DispatchAction {
	/**主界面*/
	MAIN("main"),
	/**彩色区域进入APP页面*/
	MAIN_SPORT("main_sport"),
	/**选人界面*/
	SELECT_CONTACTS("select_contacts"),
	/**查看联系人详情*/
	VIEW_CONTACT("view_contact"),
	/**查看群组详情*/
	VIEW_GROUP("view_group"),
	/**查看部门详情*/
	VIEW_DEPT("view_dept"),
	/**查看标签详情*/
	VIEW_LABEL("view_label"),
	/**邀请联系人*/
	INVITE_CONTACT("invite_contact"),
	/**发送邮件*/
	ADD_EMAIL("add_email"),
	/**聊天*/
	CHAT("chat"),
	/**打电话*/
	TALK_CALL("talk_call"),
	/***动态操作*/
	FEED_OPERATE("feed_operate"),
	/***绑定手机号*/
	BIND_PHONE("bind_phone"),
	/***打开应用*/
	OPEN_APP("open_app"),
	/**下线*/
	OFFLINE("offline"),
	/**打开个人主页*/
	GOMAIN("gomain"),
	/**准备发红包*/
	PREPARE_RED_PACKET("prepareRedPacket"),
	/**红包群组包*/
	RED_PACKET_PACK_GROUP("red_packet_pack_group"),
	/**红包单个包*/
	RED_PACKET_PACK_SINGLE("red_packet_pack_single"),
	/**红包详情*/
	RED_PACKET_DETAIL("redPacketDetail"),
	/**查看消息对应正文*/
	VIEW_NOTICE("view_notice"),
	/**浏览器*/
	WEB_BROWSER("web_browser"),
	DOC("doc"),
	/**从文档库选择文件*/
	CHOOSE_FILE_FROM_LIBRARY("choose_file_from_library"),
	/**获取登陆Intent*/
	LOGIN("login"),
	/**选择地址*/
	CHOOSE_MAP("choose_map"),
	/**显示地址*/
	SHOW_MAP("show_map"),
	/**扫码登录*/
	SCAN_LOGIN("scan_login"),
	/**新建任务*/
	EDIT_TASK("edit_task"),
	/***对话*/
	TALK("talk"),
	/**群二维码*/
	GROUP_QRCODE("group_qrcode"),
	/**手势解锁*/
	GESTURE_VERIFY("gesture_verify"),
	/**从文档库选择文件*/
	CHOOSE_LIBRARY_FILE("choose_library_file"),
	/**从传输文件选择文件*/
	CHOOSE_TRANSPORT_FILE("choose_transport_file"),
	/**从本地文件选择文件*/
	CHOOSE_LOCAL_FILE("choose_local_file"),
	/**分享到ESN*/
	SHARE_ESN("share_esn"),
	/**二维码扫码登录邮箱 */
	QR_MAIL_LOGIN("qr_mail_login")
	;
	private String value;
	private DispatchAction(String value) {
		this.value = value;
	}
	/**
	 * The string value does not always equal the constant name in lower case: PREPARE_RED_PACKET
	 * gives "prepareRedPacket" and RED_PACKET_DETAIL gives "redPacketDetail". Keep these strings
	 * unchanged when renaming a constant, because the value is separate from the name.
	 */
	public String getValue() {
		return value;
	}
}
