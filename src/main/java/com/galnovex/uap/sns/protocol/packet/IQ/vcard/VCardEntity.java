package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

import java.util.List;

public class VCardEntity {
	private String username;

	private String nickname;

	private String photo;

	private String email;

	private String mobile;

	private String telephone;

	private String gender;

	private String position;

	private String organization;

	private String unit;

	private String location;

	private String remarks;

	private String number;

	private List<String> tags;

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getGender() {
		return gender;
	}

	public String getPosition() {
		return position;
	}

	public String getOrganization() {
		return organization;
	}

	public String getUnit() {
		return unit;
	}

	public String getLocation() {
		return location;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getNumber() {
		return number;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setUsername(String arg0) {
		this.username = arg0;
	}

	public void setNickname(String arg0) {
		this.nickname = arg0;
	}

	public void setPhoto(String arg0) {
		this.photo = arg0;
	}

	public void setEmail(String arg0) {
		this.email = arg0;
	}

	public void setMobile(String arg0) {
		this.mobile = arg0;
	}

	public void setTelephone(String arg0) {
		this.telephone = arg0;
	}

	public void setGender(String arg0) {
		this.gender = arg0;
	}

	public void setPosition(String arg0) {
		this.position = arg0;
	}

	public void setOrganization(String arg0) {
		this.organization = arg0;
	}

	public void setUnit(String arg0) {
		this.unit = arg0;
	}

	public void setLocation(String arg0) {
		this.location = arg0;
	}

	public void setRemarks(String arg0) {
		this.remarks = arg0;
	}

	public void setNumber(String arg0) {
		this.number = arg0;
	}

	public void setTags(List<String> arg0) {
		this.tags = arg0;
	}
}
