/*
 * Lists the members of one task role in a grid. initViews prepares the navigation bar and grid.
 * loadData then reads the task id and role type from the intent, sets the title, attaches the
 * adapter and requests the members. The whole list is asked for in one request as page 1.
 * onPostExecute fills the grid and shows the member count in the bar's right text. MemberAdapter
 * binds each user's avatar and name and hides the red icon on every cell.
 */
package com.selrivo.youpu.app.task;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.NavBar.RightMode;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.User;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 任务成员界面
 *
 */
public class TaskUserActivity extends MFragmentActivity2{
	private String taskId;
	private NavBar navBar;
	private GridView gridView;
	private MemberAdapter adapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.app_schedule_users);
		initViews();
		loadData();
	}
	
	private void initViews(){
		navBar=(NavBar)findViewById(R.id.nav_bar);
		navBar.setBackgroundResource(R.color.app_task_bg);
		navBar.setRightMode(RightMode.TEXT);
		
		gridView=(GridView)findViewById(R.id.gv_schedule_users);
		gridView.setBackgroundResource(R.color.color_white);
	}
	
	private void loadData(){
		taskId=getIntent().getStringExtra("task_id");
		// Defaults to 0 when the extra is missing, so the manager list is shown.
		int type=getIntent().getIntExtra("user_type", 0);
		//flag	每项任务相关成员。0.任务负责人；1.任务协作人；2.收件人
		int title=R.string.task_manager;
		if (type==0) {
			title=R.string.task_manager;
		}else if (type==1) {
			title=R.string.task_joiner;
		}else {
			title=R.string.task_knowner;
		}
		
		navBar.setTitle(title);
		
		adapter=new MemberAdapter(this, R.layout.app_schedule_users_items);
		gridView.setAdapter(adapter);
		
		loadMembers(1, type);
	}

	private void loadMembers(int page,int type){
		HashMap<String, String> paramItems=new HashMap<String, String>();
		paramItems.put("task_id",taskId);
		paramItems.put("flag",String.valueOf(type));
		paramItems.put("page",String.valueOf(page));
		// Integer.MAX_VALUE is sent as "2147483647", so the first page holds all members.
		paramItems.put("page_count",String.valueOf(Integer.MAX_VALUE));
		
		MAsyncTask.invokeApi(InvokeRequestCategory.TASK, RequestInterface.INVOKE_TASK_GET_MEMBER_LIST, paramItems, this);
	}
	
	@Override
	public void onPreExecute(TaskMessage message, RequestInterface requestInterface) {
		// Only delegates to the base class.
		super.onPreExecute(message, requestInterface);
	}

	@Override
	public void onPostExecute(TaskMessage message, RequestInterface requestInterface, String json) {
		super.onPostExecute(message, requestInterface, json);
		Jmodel<List<User>> jmodel=GsonUtils.getJmodel(json, new TypeToken<List<User>>(){}.getType());
		if ("0".equals(jmodel.getError_code())) {
			List<User> users=jmodel.getData();
			// An empty or missing list leaves the grid and the count text as they were.
			if (users!=null && users.size()>0) {
				adapter.setData(users);
				// The count is formatted into the task_user_count string; three users fill its
				// placeholder with 3.
				navBar.setRightText(String.format(getString(R.string.task_user_count), users.size()));
			}
		}
		
		HttpResultUtil.showErrorByTipLevel(this, jmodel);
	}

	private class MemberAdapter extends CommonAdapter{

		public MemberAdapter(Context context, int resId) {
			super(context, resId);
		}
		
		@Override
		public void convert(ViewHolder holder, Object item, int position) {
			// Items are cast to User, so setData must be given only User objects.
			bindItem(holder,(User)item,position);
		}
		
		public void bindItem(ViewHolder holder,User item,int position){
			LoadImageUtils.getInstance().loadAvatar(item.getName(), item.getAvatar(), (ImageView)holder.getView(R.id.avatar));
			((TextView)holder.getView(R.id.title)).setText(item.getName());
			holder.getView(R.id.redicon).setVisibility(View.GONE);
		}
		
	}
}
