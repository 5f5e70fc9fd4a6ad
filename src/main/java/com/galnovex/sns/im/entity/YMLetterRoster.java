/*
 * Pairs a roster with the uppercase initial of its name's pinyin spelling, giving an A to Z
 * grouping key with '#' for everything else.
 */
package com.galnovex.sns.im.entity;

import android.text.TextUtils;

import com.galnovex.sns.im.util.common.PinYinUtil;

import java.util.Locale;

/**
 * 分组的联系人实体
 * 
 * 
 */
public class YMLetterRoster {

	/**
	 * 联系人第一个字母
	 */
	private Character firstLetter;

	/**
	 * 联系人对象
	 */
	private YYRoster roster;

	public YMLetterRoster(YYRoster roster) {
		String name = PinYinUtil.converterFromPinYinSpell(roster.getName());
		String firstLetter = null;
		if (!TextUtils.isEmpty(name)) {
			firstLetter = name.substring(0, 1);
		}

		// Only an ASCII letter keeps its place, e.g. a spelling starting with "z" gives 'Z'; an
		// empty spelling or one starting with a digit gives '#'.
		if (!TextUtils.isEmpty(firstLetter)
				&& firstLetter.matches("^[a-zA-Z]*")) {
		} else {
			firstLetter = "#";
		}

		this.roster = roster;
		// Locale.ROOT keeps uppercasing independent of the device locale, such as the Turkish
		// dotted i.
		Locale locale = Locale.ROOT;
		this.firstLetter = firstLetter.toUpperCase(locale).charAt(0);
	}

	public Character getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(Character firstLetter) {
		this.firstLetter = firstLetter;
	}

	public YYRoster getRoster() {
		return roster;
	}

	public void setRoster(YYRoster roster) {
		this.roster = roster;
	}

}
