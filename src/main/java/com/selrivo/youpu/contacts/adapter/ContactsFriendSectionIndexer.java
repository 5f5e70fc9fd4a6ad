/*
 * Backs a fast-scroll bar over a friend list through SectionIndexer. The sections are "#" followed
 * by A to Z. A section maps to the first adapter position whose pname starts with a digit (for
 * "#") or with that letter, ignoring case. An empty section falls back to earlier ones, and
 * getSectionForPosition always answers 0.
 */
package com.selrivo.youpu.contacts.adapter;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import com.selrivo.youpu.contacts.StringMatcher;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.sns.im.util.PingYinTools;

/**
 * 联系人列表快速索引
 *
 * @param <T>
 */
public class ContactsFriendSectionIndexer<T extends FriendData> implements SectionIndexer {

	private ContactsAdapter<T> mAdapter;
	//指示fastScroller的字符串
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public ContactsFriendSectionIndexer(ContactsAdapter<T> adapter) {
		this.mAdapter = adapter;
	}

	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	public int getPositionForSection(int section) {
		// 如果点击的是0那就是#号，匹配数字开头的；当前分区没有条目时向前查找
		for (int i = section; i >= 0; i--) {
			// The outer loop walks from the requested section down to 0. For example, section 3
			// ("C") with no C names tries B, then A, then "#". If nothing matches at all, the
			// method returns 0.
			for (int j = 0; j < mAdapter.getCount(); j++) {
				T data = mAdapter.getItem(j);
				// An entry counts only when its pinyin conversion is non-empty, but the test below
				// reads the first character of pname itself.
				if (!TextUtils.isEmpty(PingYinTools.getPingYin(data.getPname()))) {
					if (i == 0) {//#号分区，匹配数字打头的字符串
						for (int number = 0; number <= 9; number++) {//遍历数字0~9
							if(StringMatcher.match(String.valueOf(data.getPname().charAt(0)), String.valueOf(number))){//匹配数字打头的字符串若匹配就直接返回
								return j;
							}
						}
					} else {//取sections里面的字母进行匹配
						// The first character is upper-cased so that lowercase names still match
						// the letter sections.
						if (StringMatcher.match(String.valueOf(data.getPname().charAt(0)).toUpperCase(), String.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
			}
		}
		return 0;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}
}
