package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

/**
 * One out-of-office check-in record. Every value, including the coordinates and the time, is kept
 * as a string.
 */
public class OutCheckinBean implements Serializable {
	private String name;
	private String subuid;
	private String time;
	private String address;
	/**
	 * Latitude and Longitude start with a capital letter, but their accessors are named
	 * getLatitude and getLongitude.
	 */
	private String Latitude;
	private String Longitude;
	private String subject;
	private String remark;
	private String adjunct;
	private String legworkurl;
	private String pmpCustomer;
	private String pmpOrg;
	private String pmpName;
	private String gap;
	private String cause;
	private String signInType;
	private String reason;
	private String passind;
	
	/**
     * @return the pmpName
     */
    public String getPmpName() {
        return pmpName;
    }

    /**
     * @param pmpName the pmpName to set
     */
    public void setPmpName(String pmpName) {
        this.pmpName = pmpName;
    }
    
    
    /**
     * @return the name
     */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the subuid
	 */
	public String getSubuid() {
		return subuid;
	}

	/**
	 * @param subuid
	 *            the subuid to set
	 */
	public void setSubuid(String subuid) {
		this.subuid = subuid;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return Longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return Latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject
	 *            the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the adjunct
	 */
	public String getAdjunct() {
		return adjunct;
	}

	/**
	 * @param adjunct
	 *            the adjunct to set
	 */
	public void setAdjunct(String adjunct) {
		this.adjunct = adjunct;
	}

	/**
	 * @return the legworkurl
	 */
	public String getLegworkurl() {
		return legworkurl;
	}

	/**
	 * @param legworkurl
	 *            the legworkurl to set
	 */
	public void setLegworkurl(String legworkurl) {
		this.legworkurl = legworkurl;
	}

	/**
	 * @return the pmpCustomer
	 */
	public String getPmpCustomer() {
		return pmpCustomer;
	}

	/**
	 * @param pmpCustomer
	 *            the pmpCustomer to set
	 */
	public void setPmpCustomer(String pmpCustomer) {
		this.pmpCustomer = pmpCustomer;
	}

	/**
	 * @return the pmpOrg
	 */
	public String getPmpOrg() {
		return pmpOrg;
	}

	/**
	 * @param pmpOrg
	 *            the pmpOrg to set
	 */
	public void setPmpOrg(String pmpOrg) {
		this.pmpOrg = pmpOrg;
	}
	
	/**
     * @return the gap
     */
	public String getGap() {
		return gap;
	}

	/**
     * @param gap
     *            the gap to set
     */
	public void setGap(String gap) {
		this.gap = gap;
	}
	
	/**
     * @return the cause
     */
	public String getCause() {
		return cause;
	}

	/**
     * @param cause
     *            the cause to set
     */
	public void setCause(String cause) {
		this.cause = cause;
	}
	
	/**
     * @return the signInType
     */
	public String getSignInType() {
		return signInType;
	}

	/**
     * @param signInType
     *            the signInType to set
     */
	public void setSignInType(String signInType) {
		this.signInType = signInType;
	}
	
	/**
     * @return the reason
     */
	public String getReason() {
		return reason;
	}

	/**
     * @param reason
     *            the reason to set
     */
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	/**
     * @return the passind
     */
	public String getPassind() {
		return passind;
	}

	/**
     * @param passind
     *            the passind to set
     */
	public void setPassind(String passind) {
		this.passind = passind;
	} 
}
