/*
 * Holds one check-in interval as public fields: a start time, an end time, a reason and its
 * detailed cause. They are set by the four-argument constructor or assigned directly.
 */
package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

public class AddCheckinIntervalBean implements Serializable {

	public String sTime; // 签到时间,签退时间
	public String eTime; // 签到时间,签退时间
	public String reason; // 原因
	public String cause; // 具体原因

	public AddCheckinIntervalBean(String sTime, String eTime, String reason, String cause) {
		super();
		this.sTime = sTime;
		this.eTime = eTime;
		this.reason = reason;
		this.cause = cause;
	}

	public AddCheckinIntervalBean() {
		super();
	}

}
