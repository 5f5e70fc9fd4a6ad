/*
 * Shows the user's career entries, parsed from a JSON "resumes" extra, in a list sorted by start
 * time with the latest first, and keeps that list in step with edits. Tapping a row or the add
 * button opens UserInfoModifyProAddActivity for a result, and onActivityResult either adds or
 * replaces the returned entry or removes one by id. A long press stores the row in
 * selectedPosition and offers a delete action sheet that calls the delete API. onPostExecute
 * removes that same position when the server reports error code "0". Each successful change calls
 * setResult(RESULT_OK) so the caller can tell the list changed.
 */
package com.selrivo.youpu.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.ActionSheet;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Resume;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserInfoModifyProActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionSheet.ActionSheetListener{

	/**
	 * Holds the live list; every add, replace and removal goes through it.
	 */
	private CareerAdapter adapter ;
	/**
	 * Request codes let onActivityResult tell an add apart from an edit of an existing row.
	 */
	private final int ADD_REQUEST_CODE = 1;
	private final int EDIT_REQUEST_CODE = 2;
	/**
	 * Row chosen by the last long press; deleteProfession and onPostExecute both read it, so both
	 * rely on the list not changing in between.
	 */
	private int selectedPosition ;
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.user_info_modify_porsession);
		ListView listView  = (ListView) findViewById(R.id.lv_professional);
		adapter = new CareerAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		findViewById(R.id.bt_add_profession).setOnClickListener(clickListener);
		((NavBar)findViewById(R.id.nav_bar)).setOnClickListener(clickListener);
		((NavBar)findViewById(R.id.nav_bar)).setRightText(true, getResources().getColor(R.color.color_fa4f52));
		
		String jsonStr = getIntent().getStringExtra("resumes");
		// A TypeToken is needed because a generic List<Resume> type cannot be named with a class
		// literal.
		Type type = new TypeToken<List<Resume>>() {}.getType();
		List<Resume> resumes = (List<Resume>) GsonUtils.toObject(jsonStr, type);
		
		adapter.setData(resumes);
		
	}
	
	/**
	 * The nav bar and the add button share this listener, so onValidClick picks the action by view
	 * id.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		
		@Override
		public void onValidClick(View v) {
			
			switch (v.getId()) {
			case R.id.nav_left_tv:
			case R.id.nav_left_bt:
				onBackPressed();
				break;
			case R.id.bt_add_profession:
				Intent intent = new Intent(UserInfoModifyProActivity.this, UserInfoModifyProAddActivity.class);
				startActivityForResult(intent, ADD_REQUEST_CODE);
				break; 

			default:
				break;
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(UserInfoModifyProActivity.this, UserInfoModifyProAddActivity.class);
		intent.putExtra("resume", (Serializable)adapter.getItem(position));
		startActivityForResult(intent, EDIT_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are ignored; for an add request, addResume inserts the returned entry
		// and re-sorts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_REQUEST_CODE: {
				Resume res = (Resume) data.getSerializableExtra("data");
				adapter.addResume(res);
				break;
			}
			case EDIT_REQUEST_CODE:
				// The editor sends type 1 after a save and 2 after a delete; a missing extra reads
				// as 0 and changes nothing.
				switch (data.getIntExtra("type", 0)) {
				case 1:
					Resume res = (Resume) data.getSerializableExtra("data");
					List<Resume> resumes = adapter.getData();
					Resume temp ;
					for (int i = 0; i < resumes.size(); i++) {
						temp = resumes.get(i);
						// Entries are matched by id, not by position, so an id that matches
						// nothing leaves the list unchanged.
						if(res.getId() == temp.getId()){
							resumes.set(i, res);
						}
					}
					// A save may change the start time, so the list is re-sorted before it is
					// redrawn.
					adapter.sortByStart(resumes);
					adapter.notifyDataSetChanged();
					break;
				case 2:
					int id = data.getIntExtra("data", 0);
					resumes = adapter.getData();
					// Removal goes through the iterator so the list can shrink while it is being
					// walked.
					for (Iterator<Resume> it = resumes.iterator(); it.hasNext(); ) {
						Resume re = it.next();
						if (re.getId() == id) {
							it.remove();
						}
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Reported for any OK result, so the caller refreshes even when no entry matched.
			setResult(RESULT_OK);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		selectedPosition = position;
		showActionSheet();
		// Returning true consumes the long press, so onItemClick does not also open the editor.
		return true;
	}

	private void showActionSheet() {
		List<String> menuList = new ArrayList<String>();
		menuList.add(getString(R.string.delete));
		
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(menuList.toArray(new String[] {}))
				.setOtherButtonTitlesColor(getResources().getColor(R.color.app_color))
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The sheet has a single other button, so any index means delete.
		deleteProfession();
	}
	
	private void deleteProfession(){
		Map<String, String> params = new HashMap<String,String>();
		// The server takes the ids parameter; here it carries the id of the one long-pressed row.
		params.put("ids", ((Resume) adapter.getData().get(selectedPosition)).getId()+"");
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_DEL_MEMBER_PRO, params, this);
	}
	
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqCode, String json) {
		try {
			switch (reqCode) {
				case INVOKE_USER_DEL_MEMBER_PRO:
					// The server signals success with error code "0"; any other code is handed to
					// batchError.
					Jmodel<Object> jmodel_del = GsonUtils.getJmodel(json, Object.class);
					if ("0".equals(jmodel_del.getError_code())) {
						// Removes by the stored position, so the list must not have been re-sorted
						// since the long press.
						adapter.deleteItem(selectedPosition);
						setResult(RESULT_OK);
	                    ToastUtil.showToast(this, getString(R.string.delete_success));
					} else {
						batchError(jmodel_del);
					}
				break;
			}
		} catch (Resources.NotFoundException e) {
			ToastUtil.showToast(this, getString(R.string.interface_error));
		}
	}
	
	class CareerAdapter extends CommonAdapter{
		
		/**
		 * Formats year and month only; entry times are in seconds, so callers multiply by 1000
		 * before formatting.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM",Locale.CHINA);
		
		
		@Override
		public void addItem(Object item) {
			addResume((Resume)item);
		}
		@Override
		public void convert(ViewHolder holder, Object item, int position) {
			bindItem(holder, (Resume)item, position);
		}
		
		public CareerAdapter(Context context) {
			super(context, R.layout.list_item_user_career_modify);
		}
		
		/**
		 * Adds through the base class, then re-sorts the whole backing list mDatas and redraws, so
		 * a new entry lands in date order.
		 */
		public void addResume(Resume res) {
			super.addItem(res);
			sortByStart(mDatas);
			notifyDataSetChanged();
		}
		
		// latest start time first
		public void sortByStart(List<Resume> resumes){
			
			// Orders by descending st: for st values 200 and 100, compare returns -1 and 200 comes
			// first; equal values return 0 and keep their relative order because Collections.sort
			// is stable.
			Collections.sort(resumes, new Comparator<Resume>() {

				@Override
				public int compare(Resume lhs, Resume rhs) {
					return lhs.getSt() > rhs.getSt() ? -1 : lhs.getSt() == rhs.getSt()
							? 0 : 1;
				}
			});
		}
		
		public void bindItem (ViewHolder holder, Resume res, int position){
			holder.setText(R.id.name, res.getCompanyName());
			StringBuilder timeText = new StringBuilder();
			timeText.append(dateFormat.format(res.getSt() * 1000));
			timeText.append("-");
			// An end of -1000000000 is shown as a fixed label instead of a date; otherwise seconds
			// are scaled to milliseconds, for example 60 becomes 60000.
			timeText.append(res.getEt() == -1000000000? "今" : dateFormat.format(res.getEt() * 1000));
			holder.setText(R.id.time, timeText.toString());
		}
	}
}
