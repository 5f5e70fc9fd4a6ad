/*
 * Shows one vote, fetched by the fid given in the vote_id extra, with optional title and colors
 * from the launching intent. init logs two view events, sets up the nav bar and VoteView, then
 * requests the detail. onPostExecute fills in the group name from contacts and binds the vote, or
 * shows the error and closes on a nonzero error code. VoteView callbacks set result code 3 when a
 * vote is updated and result code 2, then close the screen, when it is deleted.
 */
package com.selrivo.youpu.app.vote;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.view.VoteView;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.inject.ContactsInjectManager;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Vote;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投票详情.
 */
public class VoteDetailActivity extends MFragmentActivity2 implements VoteView.VoteActionListener {

    private int voteId;

    private String navTitle;

    private int navBackground;

    private int navTextColor;

    private VoteView voteView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vote_detail);

        // 0 is used when the extra is missing and is still sent as fid.
        voteId = getIntent().getIntExtra("vote_id", 0);
        navTitle = getIntent().getStringExtra("nav_title");
        // A color of 0 means no extra was given, and initNavBar then keeps the default color.
        navBackground = getIntent().getIntExtra("nav_bg", 0);
        navTextColor = getIntent().getIntExtra("nav_text_color", 0);

        // Two view events are recorded for the same vote id with the same action but different
        // category codes.
        DataCollectionManager.getInstance().batchCollectionData("-10",
                "view", "" + voteId);
        DataCollectionManager.getInstance().batchCollectionData("-110",
                "view", "" + voteId);
        initNavBar();
        loadDetail();

    }

    /**
     * Besides the nav bar, this also finds the VoteView, registers this activity as its listener
     * and hides its footer divider.
     */
    private void initNavBar() {
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        if (!TextUtils.isEmpty(navTitle)) {
            navBar.setTitle(navTitle);
        }
        if (navBackground != 0) {
            navBar.setBackgroundColor(navBackground);
        }
        if (navTextColor != 0) {
            navBar.setAllTextColor(navTextColor);
        }

        voteView = (VoteView) findViewById(R.id.vote_view);
        voteView.setOnVoteClickListener(this);
        voteView.setDividerFooterVisibility(View.GONE);
    }

    private void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("fid", String.valueOf(voteId));
        MAsyncTask.invokeApi(InvokeRequestCategory.AGGREGATION, RequestInterface.INVOKE_AGGREGATION_DETAIL, params,
                this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, RequestInterface ri, String result) {
        // Any exception while parsing or binding is caught and shown as a generic interface error
        // toast.
        try {
            switch (ri) {
            case INVOKE_AGGREGATION_DETAIL:
                Jmodel<Vote> detailVoteJmodel = GsonUtils.getJmodel(result, Vote.class);

                if ("0".equals(detailVoteJmodel.getError_code())) {
                    Vote vote = detailVoteJmodel.getData();
                    StringBuilder builder = new StringBuilder();
                    builder.append(vote.getMuid());
                    List<ContactsMember> list = ContactsInjectManager.getInstance().queryById(builder.toString());
                    // The first matching contact is used. With no group (gid <= 0) the name is the
                    // department, or the space short name when the department is empty or "null".
                    // With no contact found, the short name is always used, even when gid > 0.
                    if (list != null && list.size() > 0) {
                        ContactsMember member = list.get(0);
                        if (vote.getGid() <= 0) {
                            if (TextUtils.isEmpty(member.getDeptName()) || "null".equals(member.getDeptName())) {
                                vote.setGname(vote.getQzShortName());
                            } else {
                                vote.setGname(member.getDeptName());
                            }
                        }

                    } else {
                        vote.setGname(vote.getQzShortName());
                    }
                    if (vote != null) {
                        voteView.setVote(vote);
                        voteView.setOnVoteClickListener(this);
                    }
                } else {
                    HttpResultUtil.showErrorByTipLevel(this, detailVoteJmodel);
                    // A nonzero error code closes the screen after the error is shown.
                    finish();
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }

    }

    @Override
    public void onVoteUpdated(Vote vote) {
        // Result code 3 carries the vote id; the screen stays open, and the list screen reloads on
        // return whatever the code.
        Intent intent = new Intent();
        intent.putExtra("id", voteId);
        setResult(3, intent);
    }

    @Override
    public void onVoteDeleted(Vote vote) {
        Intent intent = new Intent();
        intent.putExtra("id", voteId);
        // Result code 2 is set before finish so that the caller receives it when this screen
        // closes.
        setResult(2, intent);
        ToastUtil.showToast(this, getString(R.string.vote_delete_success));
        finish();
    }

}
