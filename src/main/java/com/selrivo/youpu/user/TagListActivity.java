/*
 * Lists a member's tags and lets the viewer approve a tag, cancel an approval, or ask chosen
 * members to approve a tag. The member id from the "memberId" extra is used to fetch the tags at
 * start, and tapping a row opens TagUserListActivity for that tag. selectedPosition is shared
 * between the adapter callbacks and onActivityResult, where the picked members are sent a request
 * about the tag at that position. Approve replies replace the tag at the index carried in their
 * TaskMessage.
 */
package com.selrivo.youpu.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.profile.TagListAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Tag;
import com.galnovex.chaoke.micromail.dispatch.MemberNavigatorHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class TagListActivity extends MFragmentActivity2{
	private PullToRefreshListView listView;
	private TagListAdapter tagAdapter;
	/**
	 * The list behind tagAdapter; it is changed in place and the adapter is notified.
	 */
	private ArrayList<Tag> tags=new ArrayList<Tag>();
	public int memberId;
	/**
	 * Passed to the member picker and rebuilt from each pick it returns.
	 */
	private ArrayList<UserData> shareUsers = new ArrayList<UserData>();
	private int selectedPosition;
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tag_list);
		findViewById(R.id.nav_bar).setOnClickListener(clickListener);
		listView=(PullToRefreshListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(TagListActivity.this,TagUserListActivity.class);
				// Subtracts one because the list's positions count a leading header row before the
				// first tag.
				intent.putExtra("tag_id", tags.get(position-1).getTagId());
				intent.putExtra("member_id", memberId);
				startActivity(intent);
			}
		});
		memberId=getIntent().getIntExtra("memberId", 0);
		
		tagAdapter=new TagListAdapter(this, tags, memberId);
		listView.setAdapter(tagAdapter);
		tagAdapter.setApproveListener(new TagListAdapter.OnApproveClickListener() {
			@Override
			public void onApproveClick(int position) {
				selectedPosition=position;
				// The picked members come back through onActivityResult, which uses
				// selectedPosition to pick the tag.
				MemberNavigatorHolder.startSelectMembers(TagListActivity.this, "选择分享人", getResources().getColor(R.color.nav_bg_memail), 1, 1, shareUsers, true, 0);
			}
		});
		tagAdapter.setPraiseListener(new TagListAdapter.OnPraiseClickListener() {
			@Override
			public void onPraiseClick(int position) {
				// The request carries the tapped tag's index, so the approve reply replaces that tag.
				selectedPosition=position;
				HashMap<String, String> params = new HashMap<String, String>();
		        params.put("tag_id", String.valueOf(tags.get(position).getTagId()));
		        params.put("member_id", String.valueOf(memberId));
		        params.put("my_member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
		        // A tag with isMeApprove 1 is un-approved; any other value is approved. The
		        // position travels in the TaskMessage, so the reply updates that row even if
		        // selectedPosition changes meanwhile.
		        if(tags.get(selectedPosition).getIsMeApprove()==1){
		        	MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0,position), ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_TAG_CANCEL_APPROVE, params, TagListActivity.this);
		        }else{
		        	MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0,position), ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_TAG_APPROVE, params, TagListActivity.this);
		        }
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("member_id", String.valueOf(memberId));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_GET_TAGINFO,params,this);
	}
	@Override
	public void finish() {
		// Always reports RESULT_OK, whichever way the screen closes.
		setResult(RESULT_OK);
		super.finish();
	}
	private AntiFastClickListener clickListener=new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
		case 0:
			// shareUsers is cleared first so it mirrors only the latest pick; entries that fail to
			// parse are skipped.
			shareUsers.clear();
			if (data != null &&data.getStringArrayListExtra("data2")!=null) {
				String ids="";
				ArrayList<String> userData=data.getStringArrayListExtra("data2");
				Iterator<String> it = userData.iterator();
				while (it.hasNext()) {
					try {
						UserData userData_new = UserData.newInstance(it.next());
						ids += userData_new.getId() + ",";
						shareUsers.add(userData_new);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				 // Ids are joined with a trailing comma that is cut off, e.g. users 3 and 7 give
				 // "3,7". When nothing parsed, no request is sent.
				 if(!TextUtils.isEmpty(ids)){
					 HashMap<String, String> params = new HashMap<String, String>();
						// The picked members go as member_id and this screen's memberId goes as
						// my_member_id.
						params.put("member_id",  ids.substring(0, ids.length() - 1));
						params.put("my_member_id", String.valueOf(memberId));
						params.put("tag_id", String.valueOf(tags.get(selectedPosition).getTagId()));
						MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_HOPEAPPROVE, params, TagListActivity.this);
				 }
			}
			break;
		default:
			break;
		}
	 }
	 @Override
	 public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
	 		ESNConstants.RequestInterface requestInterface, String content) {
		 super.onPostExecute(taskMessage, requestInterface, content);
		 switch (requestInterface) {
		case INVOKE_USER_GET_TAGINFO:
			Jmodel<List<Tag>> jmodel=GsonUtils.getJmodel(content, new TypeToken<List<Tag>>(){}.getType());
			if("0".equals(jmodel.getError_code())){
				List<Tag> list=jmodel.getData();
				// The list is cleared before refilling, so a null data field leaves it empty.
				tags.clear();
				if(list!=null){
					tags.addAll(list);
				}
				tagAdapter.notifyDataSetChanged();
			}
			break;
		case INVOKE_USER_TAG_CANCEL_APPROVE:
		case INVOKE_USER_TAG_APPROVE:
			Jmodel<Tag> jmodel2=GsonUtils.getJmodel(content, new TypeToken<Tag>(){}.getType());
			if("0".equals(jmodel2.getError_code())){
				// The whole Tag is replaced by the server's copy, so its approve count and
				// isMeApprove flag both update.
				tags.set((Integer)taskMessage.obj, jmodel2.getData());
				tagAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	 }
}
