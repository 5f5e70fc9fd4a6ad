package com.galnovex.email.utils;

import com.galnovex.email.db.EmailContact;

import java.util.Comparator;

/**
 * Orders contacts by sort letter; "#" (no letter) comes last.
 */
public class EmailContactsComparator implements Comparator<EmailContact> {

	@Override
	public int compare(EmailContact o1, EmailContact o2) {
		String s1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String s2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (s1.equals(s2)) {
			return 0;
		}
		if ("#".equals(s1)) {
			return 1;
		}
		if ("#".equals(s2)) {
			return -1;
		}
		return s1.compareTo(s2);
	}
}
