package com.galnovex.uap.um.util;

public class UMEmployee {
	private String employeeName;

	private String mobile;

	private String jobName;

	private String orgName;

	private String address;

	private String officeEmail;

	private String officeTel;

	public String getEmployeeName() {
		return employeeName;
	}

	public String getJobName() {
		return jobName;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getUserName() {
		return null;
	}

	public String getOfficeEmail() {
		return officeEmail;
	}

	public String getMobile() {
		return mobile;
	}

	public String getOfficeTel() {
		return officeTel;
	}

	public String getFax() {
		return null;
	}

	public String getAddress() {
		return address;
	}

	public String getPostCode() {
		return null;
	}

	public void setEmployeeName(String arg0) {
		this.employeeName = arg0;
	}

	public void setMobile(String arg0) {
		this.mobile = arg0;
	}

	public void setJobName(String arg0) {
		this.jobName = arg0;
	}

	public void setOrgName(String arg0) {
		this.orgName = arg0;
	}

	public void setAddress(String arg0) {
		this.address = arg0;
	}

	public void setOfficeEmail(String arg0) {
		this.officeEmail = arg0;
	}

	public void setOfficeTel(String arg0) {
		this.officeTel = arg0;
	}
}
