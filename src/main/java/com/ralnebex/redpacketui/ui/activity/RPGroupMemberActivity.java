/*
 * Lets the user pick one group member, or "任何人" (anyone), and returns the choice as group_member
 * with RESULT_OK. Members come from the intent's group_members list when present. Otherwise they
 * are requested from RedPacket's group-member listener with this activity as RPValueCallback.
 * Loaded members are prepared: an anyone entry is inserted, missing avatars and nicknames are
 * filled in, and each member gets an uppercase first letter or "#". They are then sorted and given
 * to MemberAdapter. A letter side bar scrolls to the matching section, and the PinyinHelper item
 * decoration has its headers invalidated on each adapter change. A selection from the list is
 * returned together with the adapter's prepared list under group_members, the same key read at
 * start.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.MemberAdapter;
import com.ralnebex.redpacketui.utils.PinyinHelper;
import com.ralnebex.redpacketui.utils.UiManager;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPSideBar;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 指定群联系人页面
 */
public class RPGroupMemberActivity extends RPBaseActivity implements View.OnClickListener, RPValueCallback, MemberAdapter.MemberClickListener {
    private RecyclerView memberList;
    private RelativeLayout headLayout;
    private FrameLayout memberContainer;
    private MemberAdapter adapter;
    private UiManager uiManager;
    /**
     * Null unless the intent supplied a list. When present, no request is made and the list is
     * shown as given, with no anyone entry added and no sorting.
     */
    private ArrayList<RPUserBean> cachedMembers;
    private String groupId = "";
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_group_member;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        cachedMembers = getIntent().getParcelableArrayListExtra("group_members");
        groupId = getIntent().getStringExtra("group_id");
    }

    @Override
    public void onMemberSelected(RPUserBean user, int position) {
        // The launching intent is reused as the result, so its own extras such as group_id go back
        // to the caller as well.
        Intent intent = getIntent();
        intent.putExtra("group_member", user);
        intent.putParcelableArrayListExtra("group_members", adapter.getData());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSuccess(Object result) {
        // The raw List is assumed to hold RPUserBean items.
        onMembersLoaded((List) result);
    }

    @Override
    public void onError(String errString, String errMsg) {
        // Every load error ends in the retry layout, whatever the error strings say.
        showError();
    }

    public void onMembersLoaded(List<RPUserBean> membersList) {
        memberContainer.setVisibility(View.VISIBLE);
        headLayout.setVisibility(View.GONE);
        hideLoading();
        hideProgress();
        // An empty or null list is treated the same as a failed load.
        if (membersList == null || membersList.size() == 0) {
            showError();
        } else {
            prepareMembers(membersList);
        }
    }

    private void prepareMembers(List<RPUserBean> members) {
        if (members != null && members.size() >= 1) {
            RPUserBean anyUser = new RPUserBean();
            anyUser.userNickname = "任何人";
            anyUser.sortLetters = "$";
            anyUser.userId = "-1";
            anyUser.userAvatar = "none";
            anyUser.sortLetters = "$";
            // The anyone entry is put at index 0 of the caller's own list, which is why the loop
            // below starts at 1 and leaves it untouched.
            members.add(0, anyUser);
            for (int i = 1; i < members.size(); i++) {
                if (TextUtils.isEmpty(members.get(i).userAvatar)) {
                    members.get(i).userAvatar = "none";
                }
                if (TextUtils.isEmpty(members.get(i).userNickname)) {
                    members.get(i).userNickname = "unknown";
                }
                // Blank nicknames were replaced with "unknown" just above, so every member has a
                // name to convert. For example, a pinyin starting with "z" gives the letter "Z",
                // while one starting with "7" fails the [A-Z] test and gets "#".
                String pinyin = PinyinHelper.getPinyin(members.get(i).userNickname);
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    members.get(i).sortLetters = sortString.toUpperCase();
                } else {
                    members.get(i).sortLetters = "#";
                }
            }
        }
        // RPUserBean serves as the Comparator; the final order, including where the "$" anyone
        // entry lands, is set by its compare method.
        Collections.sort(members, new RPUserBean());
        adapter.setData(members);
    }

    private void loadMembers() {
        if (cachedMembers == null) {
            showLoading();
            // Without a registered listener no request is sent; results otherwise return through
            // onSuccess or onError.
            if (RedPacket.getInstance().getRPGroupMemberListener() != null) {
                RedPacket.getInstance().getRPGroupMemberListener().getGroupMember(groupId, this);
            }
        } else {
            adapter.setData(cachedMembers);
        }
    }

    private void showError() {
        hideLoading();
        hideProgress();
        memberContainer.setVisibility(View.GONE);
        headLayout.setVisibility(View.VISIBLE);
        // The retry handler shows the small progress bar and repeats the same request, whose
        // outcome comes back through onSuccess or onError again.
        showErrorLayout(true, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                if (RedPacket.getInstance().getRPGroupMemberListener() != null) {
                    RedPacket.getInstance().getRPGroupMemberListener().getGroupMember(groupId, RPGroupMemberActivity.this);
                }
            }
        });
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        headLayout = (RelativeLayout) findViewById(R.id.layout_group_member_head);
        memberContainer = (FrameLayout) findViewById(R.id.layout_group_member);
        progressBar = (ProgressBar) findViewById(R.id.group_progressBar);
        uiManager = UiManager.getInstance();
        RPSideBar mSideBar = (RPSideBar) findViewById(R.id.contact_sidebar);
        TextView mDialogTextView = (TextView) findViewById(R.id.contact_dialog);
        memberList = (RecyclerView) findViewById(R.id.contact_member);
        mSideBar.setTextView(mDialogTextView);
        headLayout.setOnClickListener(this);
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            String content = String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName());
            titleBar.setSubTitle(content);
        }

        mSideBar.setOnTouchingLetterChangedListener(new RPSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched label is used; -1 means the list has no
                // section for that letter, so the list does not move.
                int p = adapter.getPositionForSection(s.charAt(0));
                if (p != -1) {
                    memberList.scrollToPosition(p);
                }
            }
        });

        adapter = new MemberAdapter(context);
        adapter.setOnMemberClickListener(this);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.setAdapter(adapter);
        final PinyinHelper decoration = new PinyinHelper(adapter);
        memberList.addItemDecoration(decoration);
        // Only onChanged is observed, so headers are recomputed after full data-set changes such
        // as setData.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.invalidateHeaders();
            }
        });
        // Runs last, because loading may call adapter.setData and the adapter is only created
        // above.
        loadMembers();
    }


    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // The head layout is visible only in the error state, so picking anyone there still works
        // when no members could be loaded.
        if (i == R.id.layout_group_member_head) {
            RPUserBean anyUser = new RPUserBean();
            anyUser.userNickname = "任何人";
            anyUser.sortLetters = "$";
            anyUser.userId = "-1";
            anyUser.userAvatar = "none";
            Intent intent = getIntent();
            intent.putExtra("group_member", anyUser);
            // No member list is sent back with this choice, since none was loaded.
            intent.putParcelableArrayListExtra("group_members", null);
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Changes only a VISIBLE bar, like the matching pair in RPChangeActivity.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only a GONE bar is made visible; an INVISIBLE one stays as it is.
     */
    private void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
