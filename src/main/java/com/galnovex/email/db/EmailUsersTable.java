/*
 * Stores mail account credentials per qz_id and user_id. The password field only ever holds the
 * encoded form: setPassword encodes through AESUtil with AES_KEY, and getPassword decodes on every
 * call.
 */
package com.galnovex.email.db;

import com.galnovex.chaoke.base.esn.util.AESUtil;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 邮件客户端用户信息表
 */
@Table(name = "email_users")
public class EmailUsersTable {
	@Column(name = "id", isId = true)
	private int id;
	@Column(name = "qz_id")
	private String qz_id;
	@Column(name = "user_id")
	private int user_id;
	@Column(name = "userName")
	private String userName;
	@Column(name = "password")
	private String password;
	/**
	 * Not annotated as a column, so it is not stored. Encoding and decoding both use it, so stored
	 * passwords only decode with the same value.
	 */
	private String AES_KEY = "AES_KEY_16_BYTES";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getQz_id() {
		return qz_id;
	}

	public void setQz_id(String qz_id) {
		this.qz_id = qz_id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return AESUtil.aesDecode(AES_KEY, password);

	}

	/**
	 * Pass plain text: the argument is encoded before it is kept.
	 */
	public void setPassword(String password) {
		this.password = AESUtil.aesEncode(AES_KEY, password);
	}

	public int getUserId() {
		return user_id;
	}

	public void setUserId(int user_id) {
		this.user_id = user_id;
	}

}
