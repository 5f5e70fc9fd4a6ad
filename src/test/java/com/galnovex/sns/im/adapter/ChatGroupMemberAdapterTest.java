package com.galnovex.sns.im.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galnovex.sns.im.entity.YYChatGroupMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The member list of a group: members in sections by first letter, each section headed by one
 * row, so the side bar's positions (header + members per section) land on the right rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupMemberAdapterTest {

    private static YYChatGroupMember member(String firstLetter) {
        YYChatGroupMember member = new YYChatGroupMember();
        member.setExtendValue("firstLetter", firstLetter);
        return member;
    }

    @Test
    public void listPositionsMapToSectionHeadersAndMembers() {
        ChatGroupMemberAdapter adapter = new ChatGroupMemberAdapter(RuntimeEnvironment.getApplication());
        adapter.setAdminSideBarSort(true);
        YYChatGroupMember a1 = member("A");
        YYChatGroupMember a2 = member("A");
        YYChatGroupMember b1 = member("B");
        adapter.setData(Arrays.asList(a1, a2, b1));

        assertEquals(2, adapter.getSectionCount());
        assertEquals(5, adapter.getCount());
        assertTrue(adapter.isSectionHeader(0));
        assertSame(a1, adapter.getItem(1));
        assertSame(a2, adapter.getItem(2));
        assertTrue(adapter.isSectionHeader(3));
        assertFalse(adapter.isSectionHeader(4));
        assertSame(b1, adapter.getItem(4));
        assertEquals(1, adapter.getSectionForPosition(4));
        assertEquals(0, adapter.getPositionInSectionForPosition(4));
    }

    @Test
    public void nullDataEmptiesTheList() {
        ChatGroupMemberAdapter adapter = new ChatGroupMemberAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(Arrays.asList(member("A")));
        adapter.setData(null);
        assertEquals(0, adapter.getCount());
    }
}
