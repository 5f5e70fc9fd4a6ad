package com.galnovex.email.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 邮件联系人表; rows belong to the account named by emailUserName.
 */
@Table(name = "email_contact")
public class EmailContact implements Serializable {
	@Column(name = "id", isId = true)
	private int id;
	@Column(name = "nickName")
	private String nickName;
	@Column(name = "email")
	private String email;
	@Column(name = "logo")
	private String logo;
	@Column(name = "logoColor")
	private int logoColor;
	@Column(name = "sortLetters")
	private String sortLetters;
	@Column(name = "emailUserName")
	private String emailUserName;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public int getLogoColor() { return logoColor; }
	public void setLogoColor(int logoColor) { this.logoColor = logoColor; }
	public String getSortLetters() { return sortLetters; }
	public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
	public String getEmailUserName() { return emailUserName; }
	public void setEmailUserName(String emailUserName) { this.emailUserName = emailUserName; }
}
