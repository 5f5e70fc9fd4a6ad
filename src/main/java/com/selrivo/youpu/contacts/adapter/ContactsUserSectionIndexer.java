/*
 * Backs a fast-scroll bar over a user list through SectionIndexer, with "#" followed by A to Z as
 * the sections. A section maps to the first adapter position whose pname starts with a digit (for
 * "#") or with that letter, ignoring case. An empty section falls back to the nearest earlier one,
 * and the result is 0 if none match. getSectionForPosition always returns 0, so the bar cannot
 * work out the section from a scroll position.
 */
package com.selrivo.youpu.contacts.adapter;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import com.selrivo.youpu.contacts.StringMatcher;
import com.galnovex.chaoke.base.esn.data.UserData;

/**
 * 联系人列表快速索引
 * 
 * @param <T>
 */
public class ContactsUserSectionIndexer<T extends UserData> implements SectionIndexer {

    /**
     * Typed as ContactsAdapter<T> so that getItem returns T without a cast.
     */
    private ContactsAdapter<T> mAdapter;
    //指示fastScroller的字符串
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ContactsUserSectionIndexer(ContactsAdapter<T> adapter) {
        this.mAdapter = adapter;
    }

    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public int getPositionForSection(int section) {

        // If there is no item for current section, previous section will be
        // selected
        for (int i = section; i >= 0; i--) {
            // Every item is scanned for each section tried. When nothing matches, that is up to 27
            // passes over the list before returning 0.
            for (int j = 0; j < mAdapter.getCount(); j++) {

                T data = mAdapter.getItem(j);
                // An empty pname is skipped, since charAt(0) below would fail on it.
                if (!TextUtils.isEmpty(data.getPname())) {
                    if (i == 0) {
                        // For numeric section
                        for (int k = 0; k <= 9; k++) {
                            // Section 0 ("#") matches a first character equal to any digit from 0
                            // to 9, so pname "3abc" matches when k is 3.
                            if (StringMatcher.match(String.valueOf(data.getPname().charAt(0)), String.valueOf(k)))
                                return j;
                        }

                    } else {
                        // Upper-casing lets pname "li" match section 12, which is "L".
                        if (StringMatcher.match(String.valueOf(data.getPname().charAt(0)).toUpperCase(), String.valueOf(mSections.charAt(i))))
                            return j;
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
