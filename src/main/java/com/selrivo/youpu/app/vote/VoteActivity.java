/*
 * Shows a pull-to-refresh list of votes, either for one topic (when a topic id is passed in) or
 * for the whole space, ten per request. loadVotes can show cached votes first on a non-forced
 * first load and then always requests fresh data. Network replies come back through onPostExecute,
 * which passes them to showVotes and writes the adapter's list back into DataCache. showVotes
 * fills in group names from contacts on a pool thread, then applies the list to the adapter on the
 * main thread. Coming back from the detail screen, or from a successful create, reloads from
 * offset 0.
 */
package com.selrivo.youpu.app.vote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.adapter.VoteAdapter;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.view.VoteView;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.inject.ContactsInjectManager;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Vote;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投票列表
 */
public class VoteActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, VoteView.VoteActionListener, MAsyncTask.OnTaskListener {

    private PullToRefreshListView listView;

    private VoteAdapter adapter;

    /**
     * -1 means no topic was passed; topicMode is derived from it in init and selects both the
     * request category and the cache key.
     */
    private int topicId = -1;

    private boolean topicMode;

    /**
     * Decides whether the nav bar's right button, which opens the create screen, is shown as a
     * button or disabled.
     */
    private boolean createEnabled = true;


    private View emptyView;
    
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_vote);

        // Only the value 1 forces the first load to skip the cache; any other value lets a cached
        // list show first.
        int isSyncFeed = getIntent().getIntExtra("forceRefresh", 0);
        topicId = getIntent().getIntExtra("topic_id", -1);
        getIntent().getIntExtra("nav_bar_color", R.color.app_vote_bg);
        createEnabled = getIntent().getBooleanExtra("extra_has_create", true);

        topicMode = topicId != -1;
  
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
         if (createEnabled) {
             navBar.setRightMode(NavBar.RightMode.BUTTON);
         } else {
             navBar.setRightMode(NavBar.RightMode.DISABLED);
         }
        navBar.setOnClickListener(new AntiFastClickListener() {
            @Override
            protected void onValidClick(View v) {
                switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_bt:
                    // Request code 2 is matched in onActivityResult, where the list reloads only
                    // if the create screen returns RESULT_OK.
                    AddVoteActivity.launch(VoteActivity.this, 2);
                    break;
                default:
                    break;
                }
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.xListView);
        
        emptyView = findViewById(R.id.empty);
        
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offset 0 makes showVotes replace the adapter data instead of appending to it.
                loadVotes(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current item count becomes the offset, and loadVotes turns it into a max_id
                // cursor from the last loaded vote.
                loadVotes(adapter.getCount(), true);
            }

        });

        adapter = new VoteAdapter(context, R.layout.app_vote_items);
        adapter.setVoteListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        if (isSyncFeed == 1) {
        	loadVotes(0, true);
        } else {
        	loadVotes(0, false);
        }
    }
    
    /**
     * 加载投票.
     */
    public void loadVotes(final int offset, boolean forceSync) {
        Map<String, String> params = new HashMap<>();
        // The cache is read only for a non-forced first page. If it holds votes, they are shown
        // and the method calls itself with forceSync true, which skips this branch, so it recurses
        // only once.
        if (offset == 0 && !forceSync) {
            List<Vote> votes;
            if (topicMode) {
                votes = DataCache.getInstance().getVotesByGroup(UserInfoManager.getInstance().getQzId(), topicId);
            } else {
                votes = DataCache.getInstance().getVotes(UserInfoManager.getInstance().getQzId());
            }
            if (votes != null && votes.size() > 0) {
                showVotes(votes, offset);
                loadVotes(0, true);
                return;
            }
        }
        // "0" is sent as max_id for the first page; later pages replace it with the last loaded
        // vote's fid.
        String maxId = "0";
        params.put("type", String.valueOf(65));
        // Page size is 10 votes per request.
        params.put("count", String.valueOf(10));
        params.put("crossSpaceId", "" + UserInfoManager.getInstance().getQzId());
        InvokeRequestCategory category = InvokeRequestCategory.AGGREGATION;
        RequestInterface ri = RequestInterface.INVOKE_FEED_GET_FEED_LIST_IN_QZ_24;
        if (topicMode) {
            params.put("category", "topic");
            params.put("categoryId", String.valueOf(topicId));
            // For a later page the cursor is the fid of the item just before offset; for example,
            // with 10 votes loaded, offset 10 reads item 9's fid.
            if (offset != 0 && offset > 0) {
                maxId = String.valueOf(((Vote) adapter.getItem(offset - 1)).getFid());
            }
        } else {
            params.put("category", "all");
            if (offset != 0 && offset > 0) {
                maxId = String.valueOf(((Vote) adapter.getItem(offset - 1)).getFid());
            }
        }
        params.put("max_id", maxId);
        // The TaskMessage carries the offset and the force flag; onPostExecute reads its what
        // field as the offset when applying the result.
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(offset, forceSync), category, ri, params, this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent xIntent = new Intent(this, VoteDetailActivity.class);
        // The click's id argument, not position, is used as the index into the adapter's data to
        // find the vote whose fid is opened.
        xIntent.putExtra("vote_id", ((Vote) adapter.getData().get((int) id)).getFid());
        // Request code 1 reloads the list on return, whatever the result code.
        startActivityForResult(xIntent, 1);
    }

    @Override
    public void onVoteUpdated(Vote vote) {
    }

    @Override
    public void onVoteDeleted(Vote vote) {
        // A deleted vote is removed from the adapter without reloading from the server.
        adapter.removeVote(vote);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, RequestInterface ri) {

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 (detail screen) always reloads; code 2 (create screen) reloads only on RESULT_OK.
		switch (requestCode) {
		case 1:
			loadVotes(0, true);
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				loadVotes(0, true);
			}
			break;
		default:
			break;
		}
	}

    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, RequestInterface ri, String result) {

        switch (ri) {
            // A vote reply updates the adapter only when error_code is "0" and data is present;
            // showErrorByTipLevel is called for every reply.
            case INVOKE_VOTE_VOTE:
                Jmodel<Vote> upDate = GsonUtils.getJmodel(result, Vote.class);
                if ("0".equals(upDate.getError_code())) {
                    if (upDate.getData() != null) {
                        adapter.updateVote(upDate.getData());
                    }
                }
                HttpResultUtil.showErrorByTipLevel(this, upDate);
                break;
            // Both list endpoints return the same list-of-Vote shape and share this path.
            case INVOKE_TOPIC_GET_VOTE_LIST:
            case INVOKE_FEED_GET_FEED_LIST_IN_QZ_24:
                Type typeToken = new TypeToken<List<Vote>>() {
                }.getType();
                Jmodel<List<Vote>> obj = GsonUtils.getJmodel(result, typeToken);
                showVotes(obj.getData(), message.what);
                // The cache is keyed by space id, plus the topic id in topic mode, so topic lists
                // and the full list are stored apart.
                if (topicMode) {
                    DataCache.getInstance().putVotesByGroup(UserInfoManager.getInstance().getQzId(), topicId,
                            adapter.getData());
                } else {
                    DataCache.getInstance().putVotes(UserInfoManager.getInstance().getQzId(), adapter.getData());
                }
                HttpResultUtil.showErrorByTipLevel(this, obj);
                break;
            default:
                break;
        }

        if (listView != null) {
            // Ends the pull-to-refresh spinner for every reply type, including vote actions.
            listView.onRefreshComplete();
        }

    }

    /**
     * Resolves each vote's group name from contacts off the main thread, then updates the empty
     * view and the adapter on the main thread, replacing the data for offset 0 and appending
     * otherwise.
     */
    private void showVotes(final List<Vote> votes, final int offset) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                // Builds a comma-separated list of author ids with no trailing comma; for example,
                // authors 3, 5 and 8 give "3,5,8".
                StringBuilder builder = new StringBuilder();

                if (null != votes) {
                    for (int i = 0; i < votes.size(); i++) {
                        Vote card = votes.get(i);
                        if (i == votes.size() - 1) {
                            builder.append(card.getMuid());
                        } else {
                            builder.append(card.getMuid()).append(",");
                        }
                    }

                    // One contacts query covers all authors on the page instead of one query per
                    // vote.
                    List<ContactsMember> list = ContactsInjectManager.getInstance().queryById(builder.toString());
                    
                    for (Vote card : votes) {
                        for (ContactsMember member : list) {
                            // Only votes with no group (gid <= 0) get a name: the author's
                            // department, or the space name when the department is empty or the
                            // literal string "null".
                            if (card.getMuid() == Integer.valueOf(member.getMemberId())) {
                                if (card.getGid() <= 0) {
                                    if (TextUtils.isEmpty(member.getDeptName()) || "null".equals(member.getDeptName())) {
                                        card.setGname(UserInfoManager.getInstance().getQzName());
                                    } else {
                                        card.setGname(member.getDeptName());
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Views and the adapter are touched only on the main thread.
                YouPuApplication.getMainHandler().post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The empty view shows only when the first page is empty; an empty later
                        // page leaves the current list visible.
                        if (offset == 0  && (votes == null || votes.size() == 0)) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    	
                    	
                        listView.onRefreshComplete();
                        if (offset == 0) {
                            adapter.setData(votes);
                        } else {
                            adapter.addData(votes);
                        }
                    }
                });
            }
        });
    }
}
