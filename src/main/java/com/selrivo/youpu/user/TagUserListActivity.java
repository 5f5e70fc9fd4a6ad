/*
 * Shows a paged, pull-to-refresh list of the members attached to a tag, fetched for the tag id and
 * member id passed in the starting intent. init wires the list, the adapter built over the members
 * list and the refresh listener, then sends the first request; each response comes back through
 * onPostExecute. Paging is by time: isFirstPage chooses whether max_time is the current time or
 * the previous response's last member time, and every response clears the flag. Pull-down sets the
 * flag again and pull-up leaves it cleared. Tapping a row opens that member's profile.
 */
package com.selrivo.youpu.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.profile.TagMemberAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Tag;
import com.galnovex.chaoke.base.esn.vo.TagMemeber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 标签批准者列表
 */
public class TagUserListActivity extends MFragmentActivity2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private TextView approveDesc;
    private PullToRefreshListView memberList;

    private TagMemberAdapter adapter;

    /**
     * Holds the last successfully parsed response, and its last member time is the cursor for the
     * next page. The initial empty Tag is only read when isFirstPage is false, which happens only
     * after a response. A response with a non-zero error code leaves the previous Tag in place.
     */
    private Tag tag = new Tag();
    /**
     * The list handed to the adapter; it is changed in place and then notifyDataSetChanged is
     * called.
     */
    private List<TagMemeber> members = new ArrayList<TagMemeber>();

    private boolean isFirstPage = true;
    private int tagId;
    private int memberId;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tag_user_list);
        approveDesc = (TextView) findViewById(R.id.approve_desc);
        memberList = (PullToRefreshListView) findViewById(R.id.list);
        findViewById(R.id.nav_bar).setOnClickListener(navClickListener);

        // Both ids default to 0 when the extra is missing and are then sent as "0".
        tagId = getIntent().getIntExtra("tag_id", 0);
        memberId = getIntent().getIntExtra("member_id", 0);

        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TagUserListActivity.this, UserInfoActivity.class);
                // The offset of one means the code treats list position 1 as members index 0.
                intent.putExtra("member_id", members.get(position - 1).getMermberId());
                startActivity(intent);
            }
        });
        memberList.getRefreshableView().setFastScrollEnabled(true);
        memberList.setOnRefreshListener(this);

        adapter = new TagMemberAdapter(this, members);
        memberList.setAdapter(adapter);
        loadMembers();
    }

    private void loadMembers() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tag_id", String.valueOf(tagId));
        params.put("member_id", String.valueOf(memberId));
        // First page: max_time is now. Later pages: max_time is the last member time from the
        // previous response, so each pull-up asks for members older than those already shown.
        if (isFirstPage) {
            params.put("max_time", String.valueOf(DateUtil.getTimeStamp(new Date())));
        } else {
            params.put("max_time", String.valueOf(tag.getLastMemberTime()));
        }
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_GET_TAGMEMBER_LIST, params, this);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface mInterface,
            String result) {
        super.onPostExecute(taskMessage, mInterface, result);
        switch (mInterface) {
        case INVOKE_USER_GET_TAGMEMBER_LIST:
            // The flag is copied before being cleared, because this response still needs to know
            // whether to replace the list while the next pull-up must already see false.
            boolean firstPage = isFirstPage;
            isFirstPage = false;
            // Stops the refresh indicator before parsing, so it also stops when the error code is
            // not "0".
            memberList.onRefreshComplete();

            // The anonymous TypeToken subclass captures Tag as the Gson target type for the data
            // field.
            Type type = new TypeToken<Tag>() {
            }.getType();
            Jmodel jmodel = GsonUtils.getJmodel(result, type);
            if ("0".equals(jmodel.getError_code())) {
                tag = (Tag) jmodel.getData();
                List<TagMemeber> memeberList = tag.getMemeberList();
                // A first-page response replaces the list and later pages are appended; the count in
                // the description is that list's size.
                if (firstPage) {
                    members.clear();
                }
                if (memeberList != null) {
                    members.addAll(memeberList);
                }
                adapter.notifyDataSetChanged();
                String text = String.format(getResources().getString(R.string.tag_approve_desc), members.size());
                approveDesc.setText(text);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Sets first-page mode, so the request uses the current time and its response replaces the
        // list.
        isFirstPage = true;
        loadMembers();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Keeps isFirstPage as it is, which after any response is false, so the request continues
        // from the last member time.
        loadMembers();
    }

    /**
     * Goes back only when the clicked view's id is nav_left_bt; any other id does nothing.
     */
    private AntiFastClickListener navClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View view) {
            switch (view.getId()) {
            case R.id.nav_left_bt:
                TagUserListActivity.this.onBackPressed();
                break;
            default:
                break;
            }
        }
    };
}
