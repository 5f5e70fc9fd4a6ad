package com.galnovex.email.utils;

import com.galnovex.email.bean.MailApp;
import com.galnovex.email.db.EmailContact;

import java.util.List;

public class EmailContactUtil {

	public static EmailContact createEmailContact(String nickName, String email) {
		EmailContact contact = new EmailContact();
		contact.setNickName(nickName);
		contact.setEmail(email);
		contact.setLogo(getLogoLettersFromNiCkName(nickName));
		contact.setSortLetters(getSortLettersFromNiCkName(nickName));
		if (MailApp.info != null) {
			contact.setEmailUserName(MailApp.info.getFromAddress());
		}
		return contact;
	}

	/**
	 * The letters shown in a round logo: the last two characters of a Chinese name, else the
	 * first letter upper-cased.
	 */
	public static String getLogoLettersFromNiCkName(String nickName) {
		if (StringUtils.isNullOrEmpty(nickName)) {
			return "";
		}
		String name = nickName.trim();
		if (name.isEmpty()) {
			return "";
		}
		int at = name.indexOf('@');
		if (at > 0) {
			name = name.substring(0, at);
		}
		char first = name.charAt(0);
		if (first >= 0x4E00 && first <= 0x9FA5) {
			return name.length() > 2 ? name.substring(name.length() - 2) : name;
		}
		return name.substring(0, 1).toUpperCase();
	}

	public static String parseContactLogo(String nickName) {
		return getLogoLettersFromNiCkName(nickName);
	}

	/** Upper-case first pinyin letter of the name, or "#" when it does not start with a letter. */
	public static String getSortKey(String nickName) {
		if (StringUtils.isNullOrEmpty(nickName)) {
			return "#";
		}
		String pinyin = CharacterParser.getInstance().getSelling(nickName.trim());
		String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
		return letter.matches("[A-Z]") ? letter : "#";
	}

	public static String getSortLettersFromNiCkName(String nickName) {
		return getSortKey(nickName);
	}

	public static String array2String(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (String s : array) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	public static String list2String(List<String> list) {
		return array2String(list.toArray(new String[0]));
	}
}
