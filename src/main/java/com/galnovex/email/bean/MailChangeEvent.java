package com.galnovex.email.bean;

/**
 * 邮件状态改变事件
 * 
 */
public class MailChangeEvent {
}
