/*
 * Lists the inner group members passed in the fragment arguments under pinned letter headers, with
 * a letter side bar and a search bar, and forwards selection calls to the listener from
 * getUserSelectListener. initView finds the views and sets up search and the side bar, then
 * initList attaches the adapter and calls updateMemebrList. That method preselects members,
 * computes pinyin, head-character and first-letter keys, sorts, puts the current user first and
 * builds the index, then posts the list and index to the UI thread. Searching filters on a thread
 * pool and posts the subset; clearing restores the full list and index.
 */
package com.galnovex.sns.im.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.ChatInnerGroupMemberAdapter;
import com.galnovex.sns.im.entity.IUserSelectListener;
import com.galnovex.sns.im.entity.YYInnerGroupMember;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.ui.widget.SearchBar;
import com.galnovex.sns.im.ui.widget.WaveSideBar;
import com.galnovex.sns.im.ui.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.PingYinTools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.jump.util.StringUtils;

/**
 * 选择成员
 */

public class ChooseInnerGroupMemberFragment extends UserFragment
        implements IUserSelectListener {

    // 成员列表
    private PinnedHeaderListView memberListView;
    // 侧边导航
    private WaveSideBar waveSideBar;
    //成员数据适配器
    private ChatInnerGroupMemberAdapter memberAdapter;
    //成员数据列表
    private List<YYInnerGroupMember> members;
    //传过来的参数
    private Bundle arguments;

    private FrameLayout mSearchLayout;
    /**
     * Full set of index letters built by updateMemebrList. The search builds its own set, so this
     * one is what clearClick restores.
     */
    private Set<String> set;
    /**
     * Current search text. An empty value means no filter, and updateView then shows the whole
     * list instead of searching.
     */
    private String key = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_member;
    }

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        arguments = getArguments();
        mSearchLayout = (FrameLayout) rootView.findViewById(R.id.search_layout);
        memberListView = (PinnedHeaderListView) rootView.findViewById(
                R.id.member_list);
        waveSideBar = (WaveSideBar) rootView.findViewById(R.id.wave_sidebar);

        initSearch();

        initSideBar();

        // A touch anywhere on the page hides the keyboard. Returning false leaves the event
        // unconsumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideInputMethod(getActivity(), v);
                return false;
            }
        });

        // initList runs after the views are found, since it sets the adapter on memberListView and
        // posts index items to waveSideBar.
        initList();
    }

    private void initSideBar() {
        waveSideBar.setOnSelectIndexItemListener(
                new WaveSideBar.OnSelectIndexItemListener() {
                    @Override
                    public void onSelectIndexItem(String index) {
                        if (memberAdapter != null
                                && memberAdapter.getData() != null) {
                            if (!index.equals("\u2191")) {
                                int count = 0;
                                for (int i = 0; i < memberAdapter.getSectionCount(); i++) {
                                    // A section is matched by the firstLetter of its first member.
                                    // If no section matches, the list does not move.
                                    String firstLetter = (String) (memberAdapter.getData().get(i).get(0).getExtendValue("firstLetter"));
                                    if (!TextUtils.isEmpty(firstLetter) && firstLetter.equals(index)) {
                                        memberListView.setSelection(count);
                                        break;
                                    }
                                    // count is the flat position of each section's header, since
                                    // each section takes its members plus one header row. With
                                    // sections of 3 and 2 members, the third section starts at
                                    // (3+1)+(2+1) = 7.
                                    count = count + memberAdapter.getData().get(i).size() + 1;
                                }
                            } else {
                                memberListView.setSelection(0);
                            }
                        }
                    }
                });
        // The side bar hides the keyboard the same way and also returns false, so the touch is not
        // consumed here.
        waveSideBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideInputMethod(getActivity(), v);
                return false;
            }
        });
    }

    private void initSearch() {
        SearchBar searchBar = new SearchBar(getActivity()) {

            @Override
            public void clearClick() {
                // Clearing resets key so later updates show the full list, then restores all
                // members and the full index from set. The index is left as it is when set is null
                // or empty.
                key = "";
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        memberAdapter.setData(members);
                        if (set != null && set.size() > 0) {
                            String[] objects = set.toArray(new String[0]);
                            if (waveSideBar != null) {
                                waveSideBar.setIndexItems(objects);
                            }
                        }
                    }
                });
            }

            @Override
            public void searchContent(String keyword) {
                // Empty text is ignored, so key keeps its previous value until clearClick.
                if (!StringUtils.isNullOrEmpty(keyword)) {
                    key = keyword;
                    getSearchList(keyword);
                }
            }

            @Override
            public boolean isImmediateSearch() {
                return true;
            }

            @Override
            public boolean isCancle() {
                return false;
            }

            @Override
            public int setHintContent() {
                return R.string.hint_contact_search_2;
            }
        };
        mSearchLayout.addView(searchBar, 0);
    }

    private void initList() {
        memberAdapter = new ChatInnerGroupMemberAdapter(getActivity());
        memberAdapter.setUserSelectListener(this);
        memberAdapter.setCustomClick(isCustomClick());
        memberAdapter.setSelect(isSelect());
        memberListView.setAdapter(memberAdapter);

        // members is the list passed in under EXTRA_SELECTED_IUSERS. The steps below reorder it in
        // place.
        members = (List<YYInnerGroupMember>) arguments.get("EXTRA_SELECTED_IUSERS");
        updateMemebrList();
    }

    /**
     * These IUserSelectListener calls from the adapter are forwarded to the listener returned by
     * getUserSelectListener, so selection answers and changes come from there.
     */
    @Override
    public boolean isUserSelected(String id) {
        return getUserSelectListener().isUserSelected(id);
    }

    @Override
    public void onUserclick(IUser iuser) {
        getUserSelectListener().onUserclick(iuser);
    }

    @Override
    public boolean selectChange(IUser iUser, boolean selected) {
        return getUserSelectListener().selectChange(iUser, selected);
    }

    @Override
    public void changeFragment(UserFragment fragment, String tag) {
        getUserSelectListener().changeFragment(fragment, tag);
    }

    @Override
    public boolean isAlreadyExistsMembers(String selectUserId) {
        return getUserSelectListener().isAlreadyExistsMembers(selectUserId);
    }

    @Override
    public boolean selectAll(ArrayList<IUser> selectIusers,
                             boolean isSelectedAll) {
        return getUserSelectListener().selectAll(selectIusers,
                isSelectedAll);
    }

    @Override
    public void dataChanged() {
    }

    private void updateMemebrList() {
        // Ids in the activity's EXTRA_SELECTED_USER extra are marked selected through the
        // listener. Each id selects at most the first member with that id, and ids with no member
        // are ignored.
        List<String> selectedContact = (List<String>) getActivity().getIntent().getSerializableExtra("EXTRA_SELECTED_USER");
        if (selectedContact != null)
            for (String jid : selectedContact) {
                if (members != null)
                    for (YYInnerGroupMember imember : members) {
                        if (jid.equals(imember.getiUser().getId())) {
                            getUserSelectListener().selectChange(imember.getiUser(), true);
                            break;
                        }
                    }
            }

        // The set field is reused and cleared, so repeated calls rebuild the index from scratch.
        if (set == null) {
            set = initTreeSet();
        } else {
            set.clear();
        }
        set.add("\u2191");
        if (members != null) {
            for (YYInnerGroupMember yyInnerGroupMember : members) {
                // pinyin is built from the lowercased name, and headchar is lowercased after
                // conversion. getSearchList matches against both keys.
                yyInnerGroupMember.setExtendValue("pinyin", PingYinTools.getPingYin(yyInnerGroupMember.getiUser().getName().toLowerCase()));
                yyInnerGroupMember.setExtendValue("headchar", PingYinTools.getPinYinHeadChar(yyInnerGroupMember.getiUser().getName()).toLowerCase());
                // Locale.ROOT keeps the upper-casing the same on every device locale. This letter
                // becomes both the side bar item and the key used to find a section when jumping.
                String firstLetter = PingYinTools.getFirstLetter(yyInnerGroupMember.getiUser().getName()).toUpperCase(Locale.ROOT);
                yyInnerGroupMember.setExtendValue("firstLetter", firstLetter);
                // The member whose id equals getMuserId() adds no letter, so a letter used only by
                // that member gets no index entry.
                if (!yyInnerGroupMember.getiUser().getId().equals(UserInfoManager.getInstance().getMuserId())) {
                    set.add(firstLetter);
                }
            }
        }
        // Sorting happens before the current user is moved, so that member ends at position 0 and
        // the rest stay sorted.
        IMHelper.sortInnerGroupMember(members);
        // 当前用户始终处于第一位
        YYInnerGroupMember owner = null;
        if (members != null)
            for (YYInnerGroupMember imember : members) {
                if (imember.getiUser().getId().equals(String.valueOf(UserInfoManager.getInstance().getMuserId()))) {
                    owner = imember;
                    // The removal inside the loop is followed at once by break, so iteration never
                    // continues over the changed list.
                    members.remove(imember);
                    break;
                }
            }
        if (owner != null) {
            members.add(0, owner);
        }

        String[] objects = set.toArray(new String[0]);
        updateView(objects);
    }

    private void updateView(final String[] objects) {
        // Runs on the UI thread. When a search key is active it runs getSearchList again, so a
        // refresh keeps the filter instead of showing every member.
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(key)) {
                    if (members != null && memberAdapter != null && memberListView != null) {
                        memberAdapter.setData(members);
                    }
                    if (waveSideBar != null) {
                        waveSideBar.setIndexItems(objects);
                    }
                } else {
                    getSearchList(key);
                }
            }
        });
    }

    private Set<String> initTreeSet() {
        return new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs.equals("\u2191") && !rhs.equals("\u2191")) {
                    return -1;
                } else if (!lhs.equals("\u2191") && rhs.equals("\u2191")) {
                    return 1;
                } else if (lhs.equals("#") && !rhs.equals("#")) {
                    return 1;
                } else if (!lhs.equals("#") && rhs.equals("#")) {
                    return -1;
                }

                return String.valueOf(lhs).compareTo(rhs);
            }
        });
    }

    private void getSearchList(final String content) {
        // Filtering runs on the shared thread pool, and only the results are posted to the UI
        // thread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<YYInnerGroupMember> filtermembers = new ArrayList<YYInnerGroupMember>();
                // This local set shadows the field, so searching never changes the full index that
                // clearClick restores.
                Set set = initTreeSet();
                set.add("\u2191");
                String chars = "";
                for (YYInnerGroupMember member : members) {
                    // A member matches when content is a substring of its name, pinyin or
                    // headchar. content is used as given, with no case change.
                    if (member.getiUser().getName()
                            .contains(content)
                            || String.valueOf(member.getExtendValue("pinyin")).contains(content)
                            || String.valueOf(member.getExtendValue("headchar")).contains(content)) {
                        filtermembers.add(member);
                        chars = String.valueOf(member.getExtendValue("firstLetter"));
                        // As in updateMemebrList, a matching member whose id equals getMuserId()
                        // adds no letter.
                        if (!member.getiUser().getId().equals(
                                UserInfoManager.getInstance().getMuserId())) {
                            set.add(chars);
                        }
                    }
                }

                final String[] items = (String[]) set.toArray(new String[0]);

                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (waveSideBar != null) {
                            waveSideBar.setIndexItems(items);
                        }
                        if (memberAdapter != null) {
                            memberAdapter.setData(filtermembers);
                        }
                    }
                });
            }
        });
    }
}
