/*
 * Lets the user edit a list of tags shown as selectable chips, in one of two modes picked by the
 * "type" extra: personal tags (0) or topics attached to a target (1). The starting tags come in as
 * a JSON string in the "tags" extra. New tags come from the add dialog or, in mode 0, from a
 * tapped recommended chip; chips selected in the upper flow layout are removed after a confirm
 * dialog. Every server reply lands in onPostExecute, which edits selectedTags and refreshes
 * selectedAdapter. On back, the current selectedTags go out as JSON in the "data" result extra.
 */
package com.selrivo.youpu.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.adapter.TagAdapter;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.FlowLayout;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.TagFlowLayout;
import com.galnovex.chaoke.base.esn.view.TagView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Tag;
import com.galnovex.chaoke.base.esn.vo.TopicSimpleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnSelectListener so the nav bar's delete button tracks how many chips are selected in
 * selectedFlowLayout.
 */
public class TagActivity extends MFragmentActivity2 implements TagFlowLayout.OnSelectListener {
	private TagFlowLayout selectedFlowLayout, recommendFlowLayout;
	private TagAdapter selectedAdapter, recommendAdapter;
	/**
	 * selectedTags is the list behind selectedAdapter. recommendTags is cleared and refilled in
	 * place, so recommendAdapter keeps reading the same list object.
	 */
	private List<Tag> selectedTags = new ArrayList<Tag>(), recommendTags = new ArrayList<Tag>();
	private TextView addTagHint;
	/**
	 * Read from the "id" extra, -1 when absent. It is sent as member_id when loading
	 * recommendations and as id or subject_id in topic requests.
	 */
	private int targetId;
	/**
	 * Both addTagDialog and tagInput are created fresh by showAddTagDialog, so the confirm and
	 * cancel branches of clickListener only work once that dialog has been shown.
	 */
	private Dialog addTagDialog;
	private EditText tagInput;
	/** 0:个人标签类型，1，话题类型 */
	private int type;
	private NavBar navBar;
	/**
	 * Format string that confirmDeleteTags fills with the number of selected chips.
	 */
	private String deleteTagTip;
	private LinearLayout recommendLayout;
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_tag);
		((NavBar)findViewById(R.id.nav_bar)).setOnClickListener(clickListener);
		((NavBar)findViewById(R.id.nav_bar)).setRightText(true, getResources().getColor(R.color.color_fa4f52));
		findViewById(R.id.ib_add_tag).setOnClickListener(clickListener);
		recommendLayout=(LinearLayout) findViewById(R.id.recommend_tag_layout);
		recommendFlowLayout = (TagFlowLayout) findViewById(R.id.recommend_tag);
		selectedFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
		findViewById(R.id.change).setOnClickListener(clickListener);
		TextView desc=(TextView) findViewById(R.id.desc);
		addTagHint=(TextView) findViewById(R.id.tv_add_tag_hint);
		navBar=(NavBar) findViewById(R.id.nav_bar);

		// A type other than 0 or 1 sets no title, hint or delete tip and leaves selectedTags
		// empty.
		type=getIntent().getIntExtra("type", 0);
		targetId=getIntent().getIntExtra("id",-1);
		String tags=getIntent().getStringExtra("tags");
		if(type==1){
			navBar.setTitle(R.string.topic);
			desc.setVisibility(View.VISIBLE);
			addTagHint.setText(R.string.topic_add);
			deleteTagTip=getString(R.string.topic_del_tag_tip);
			// Topics are turned into Tag objects so both modes share one adapter; onBackPressed
			// turns them back into TopicSimpleInfo.
			List<TopicSimpleInfo> temps=GsonUtils.toObject(tags, new TypeToken<List<TopicSimpleInfo>>(){}.getType());
			for(TopicSimpleInfo topic:temps){
				Tag tag=new Tag();
				tag.setTagId(topic.getId());
				tag.setTagName(topic.getName());
				selectedTags.add(tag);
			}
			recommendLayout.setVisibility(View.GONE);
		}else if(type==0){
			recommendLayout.setVisibility(View.VISIBLE);
			((NavBar)(findViewById(R.id.nav_bar))).setTitle(R.string.user_tag);
			addTagHint.setText(R.string.user_add_tag);
			desc.setVisibility(View.GONE);
			deleteTagTip=getString(R.string.user_del_tag_tip);
			
			// The parsed list replaces selectedTags, so this must happen before the adapter below
			// is built on that list.
			selectedTags=GsonUtils.toObject(tags, new TypeToken<List<Tag>>(){}.getType());
		}
		selectedAdapter = new TagAdapter(selectedTags){
			@Override
			public View getView(FlowLayout parent, int position, Object t) {
                return buildTagView(parent, position,(Tag)t);
            }
		};
		selectedFlowLayout.setAdapter(selectedAdapter,true);
		selectedFlowLayout.setOnSelectListener(this);
		selectedFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				TagView tagView = (TagView) parent.getChildAt(position);
				TextView name=(TextView) tagView.findViewById(R.id.tag_name);
				if(name.isSelected()){
					name.setTextColor(getResources().getColor(R.color.color_fa4f52));
					name.setBackgroundResource(R.drawable.user_tag_selector_bg);
				}else{
					name.setTextColor(getResources().getColor(R.color.color_ad));
					name.setBackgroundResource(R.drawable.user_tag_white_bg);
				}
				name.setSelected(!name.isSelected());
				return true;
			}
		});
		
		// Recommendations are requested in both modes, even though mode 1 hides their layout.
		loadRecommendTags();
	}

	/**
	 * The reply is handled by the INVOKE_USER_GET_RECOMMEND_LIST case of onPostExecute.
	 */
	private void loadRecommendTags(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("member_id", String.valueOf(targetId));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_GET_RECOMMEND_LIST,params,this);
	}
	
	/**
	 * The adapter and click listener are built only on the first reply. Later replies only notify,
	 * because recommendTags is refilled in place.
	 */
	private void bindRecommendTags(){
		if (recommendAdapter==null) {
			recommendAdapter = new TagAdapter(recommendTags){
				@Override
				public View getView(FlowLayout parent, int position, Object t) {
					return buildGreyTagView(parent, position, (Tag)t);
				}
			};
			recommendFlowLayout.setAdapter(recommendAdapter,true);
			recommendFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
				@Override
				public boolean onTagClick(View view, int position, FlowLayout parent) {
					TagView tagView = (TagView) parent.getChildAt(position);
					TextView name=(TextView) tagView.findViewById(R.id.tag_name);
					// A recommended chip acts only on its first tap: it is marked selected and
					// sent as a new tag with id "0", and later taps find it already selected and
					// do nothing. The name rides in the TaskMessage so the edit-tag reply can
					// build the Tag.
					if(!name.isSelected()){
						name.setTextColor(getResources().getColor(R.color.color_black));
						name.setSelected(!name.isSelected());
						String content = recommendTags.get(position).getTagName();

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("id", "0");
						params.put("tag_name", content);
						MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0,content), ESNConstants.InvokeRequestCategory.USER,
								ESNConstants.RequestInterface.INVOKE_USER_EDIT_TAG, params, TagActivity.this);
					}
					
					return true;
				}
			});
		}else{
			recommendAdapter.notifyDataChanged();
		}
	}
	
	/**
	 * Mode 0 sends an edit-tag request with id "0" and carries the typed name in the TaskMessage,
	 * because the reply is read only for the new id. Mode 1 adds a topic to targetId, and its
	 * reply carries the whole topic, name included.
	 */
	private void submitNewTag(){
		switch (type) {
		//标签
		case 0:
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", "0");
			params.put("tag_name", tagInput.getText().toString());
			MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0,tagInput.getText().toString()), ESNConstants.InvokeRequestCategory.USER,
					ESNConstants.RequestInterface.INVOKE_USER_EDIT_TAG, params, this);
			break;
		//话题
		case 1:
			HashMap<String, String> params1 = new HashMap<String, String>();
			params1.put("id", String.valueOf(targetId));
			params1.put("name", tagInput.getText().toString());
			MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOPIC, ESNConstants.RequestInterface.INVOKE_TOPIC_ADD_SUBJECT_TOPIC,params1,this);
			break;
		}
	}
	
	/**
	 * One listener serves the nav bar, the add button, the "change" link and both buttons of the
	 * add dialog, telling them apart by view id.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				onBackPressed();
				break;
			case R.id.nav_right_tv:
				// Delete opens the confirm dialog only when at least one chip is selected.
				if(selectedFlowLayout.getSelectedList().size()>0){
					confirmDeleteTags();
				}
				break;
			case R.id.ib_add_tag:
				showAddTagDialog();
				break;
			case R.id.change:
				loadRecommendTags();
				break;
				
			case R.id.confirm_btn:
				// The dialog closes before the input is checked, so an empty name just dismisses
				// it with no request.
				addTagDialog.dismiss();
				if(!TextUtils.isEmpty(tagInput.getText().toString())){
					submitNewTag();
				}
				break;
			case R.id.cancel_btn:
				addTagDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Turns the selected chip positions into a comma-separated id string. For example, positions
	 * {0, 2} holding ids 5 and 9 give "5,9," and then "5,9" once the last comma is dropped. The
	 * same string goes into the TaskMessage so the reply knows which tags to remove.
	 */
	private void deleteSelectedTags(){
		if(selectedTags==null||selectedTags.size()==0){
			return;
		}
		StringBuilder ids=new StringBuilder();
		HashMap<String, String> params = new HashMap<String, String>();
		for(int i:selectedFlowLayout.getSelectedList()){
			ids.append(selectedTags.get(i).getTagId()).append(",");
		}
		ids.deleteCharAt(ids.lastIndexOf(","));
		switch (type) {
		case 0:
			params.put("ids", ids.toString());
			MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0,ids.toString()), ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_DEL_TAG, params, this);
			break;
		case 1:
			params.put("subject_id", String.valueOf(targetId));
			params.put("ids", ids.toString());
			MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0,ids.toString()), ESNConstants.InvokeRequestCategory.TOPIC, ESNConstants.RequestInterface.INVOKE_TOPIC_DEL_SUBJECT_TOPIC, params, this);
			break;
		}
	}
	
	/**
	 * Dispatches on the request that finished; a reply counts as success only when error_code is
	 * "0".
	 */
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
			ESNConstants.RequestInterface requestInterface, String content) {
		super.onPostExecute(taskMessage, requestInterface, content);
		switch (requestInterface) {
		//推荐标签请求结果
		case INVOKE_USER_GET_RECOMMEND_LIST:
			Jmodel<List<Tag>> jmodel=GsonUtils.getJmodel(content, new TypeToken<List<Tag>>(){}.getType());
			if(jmodel!=null&&"0".equals(jmodel.getError_code())){
				List<Tag> list=jmodel.getData();
				recommendTags.clear();
				recommendTags.addAll(list);
				bindRecommendTags();
			}
			// showErrorByTipLevel runs for any parsed reply, success included.
			if(jmodel!=null){
				HttpResultUtil.showErrorByTipLevel(this, jmodel);
			}
			break;
		case INVOKE_USER_EDIT_TAG:
			String tagName=(String)taskMessage.obj;
			// The reply is parsed twice: once as a Jmodel for the error code, and once as raw JSON
			// to read data.id. An id of 0 adds nothing.
			Jmodel<Tag> jmodel2=GsonUtils.getJmodel(content, new TypeToken<Tag>(){}.getType());
			if(jmodel2!=null&&"0".equals(jmodel2.getError_code())){
				try {
					JSONObject json = new JSONObject(content).optJSONObject("data");
					int id = json.optInt("id");
					if(id!=0){
						Tag tag=new Tag();
						tag.setTagName(tagName);
						tag.setTagId(id);
						selectedTags.add(tag);
						selectedAdapter.notifyDataChanged();
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(jmodel2!=null){
				ToastUtil.showToast(getApplicationContext(), jmodel2.getError_description());
			}
			break;
		case INVOKE_TOPIC_ADD_SUBJECT_TOPIC:
			Jmodel<TopicSimpleInfo> jmodel3=GsonUtils.getJmodel(content, new TypeToken<TopicSimpleInfo>(){}.getType());
			if(jmodel3!=null&&"0".equals(jmodel3.getError_code())){
				TopicSimpleInfo topic=jmodel3.getData();
				// A missing topic or a topic id of 0 is treated as nothing created.
				if(topic!=null&&topic.getId()!=0){
					Tag tag=new Tag();
					tag.setTagName(topic.getName());
					tag.setTagId(topic.getId());
					selectedTags.add(tag);
					selectedAdapter.notifyDataChanged();
				}
			}else if(jmodel3!=null){
				ToastUtil.showToast(getApplicationContext(), jmodel3.getError_description());
			}
			break;
		case INVOKE_USER_DEL_TAG: {
			Jmodel<String> jmodel8=GsonUtils.getJmodel(content, null);
			if(jmodel8!=null&&"0".equals(jmodel8.getError_code())){
				// After a successful delete no chip is selected any more, so the delete button is
				// disabled.
				navBar.setRightMode(NavBar.RightMode.DISABLED);
				// Ids are matched as strings. For example, "5,9" splits into ["5", "9"], and tags
				// whose String.valueOf(tagId) equals either one are collected and then removed
				// with removeAll, which keeps the loop from changing the list it walks.
				List<String> tagIds=Arrays.asList(((String)taskMessage.obj).split(","));
				List<Tag> tempTags=new ArrayList<Tag>();
				for(Tag tag:selectedTags){
					if(tagIds.contains(String.valueOf(tag.getTagId()))){
						tempTags.add(tag);
					}
				}
				selectedTags.removeAll(tempTags);
				selectedAdapter.notifyDataChanged();
			}
			if(jmodel8!=null){
				HttpResultUtil.showErrorByTipLevel(this, jmodel8);
			}
			break;
		}
		// Same removal as the personal-tag delete, for topic ids.
		case INVOKE_TOPIC_DEL_SUBJECT_TOPIC: {
			Jmodel<String> jmodel9=GsonUtils.getJmodel(content, null);
			if(jmodel9!=null&&"0".equals(jmodel9.getError_code())){
				navBar.setRightMode(NavBar.RightMode.DISABLED);
				List<String> tagIds=Arrays.asList(((String)taskMessage.obj).split(","));
				List<Tag> tempTags=new ArrayList<Tag>();
				for(Tag tag:selectedTags){
					if(tagIds.contains(String.valueOf(tag.getTagId()))){
						tempTags.add(tag);
					}
				}
				selectedTags.removeAll(tempTags);
				selectedAdapter.notifyDataChanged();
			}
			if(jmodel9!=null){
				HttpResultUtil.showErrorByTipLevel(this, jmodel9);
			}
			break;
		}
		}
	}
	
	/**
	 * Builds a chip for the selected list; the approve count is filled in but its view stays
	 * hidden.
	 */
	private View buildTagView(FlowLayout parent, int position, Tag tag) {
		View view = getLayoutInflater().inflate(R.layout.layout_tag, selectedFlowLayout,false);
		TextView name=(TextView) view.findViewById(R.id.tag_name);
		TextView num=(TextView) view.findViewById(R.id.tag_num);
		name.setText(tag.getTagName());
		num.setVisibility(View.GONE);
		name.setBackgroundResource(R.drawable.user_tag_selector_bg);
		num.setText(String.valueOf(tag.getApproveNum()));
		return view;
	}
	
	/**
	 * Builds a recommended chip whose background depends on the approve count: one drawable at
	 * zero or less, another above zero. A chip with an empty name keeps the layout's own text and
	 * background.
	 */
	private View buildGreyTagView(FlowLayout parent, int position, Tag tag) {
		View view = getLayoutInflater().inflate(R.layout.layout_grey_tag, selectedFlowLayout,false);
		TextView name=(TextView) view.findViewById(R.id.tag_name);
		if(!TextUtils.isEmpty(tag.getTagName())){
			name.setText(tag.getTagName());
			if(tag.getApproveNum()<=0){
				name.setBackgroundResource(R.drawable.user_grey_tag_selector_bg);
			}else{
				name.setBackgroundResource(R.drawable.user_tag_noright_radiu_selector_bg);
			}
		}
		return view;
	}
	
	/**
	 * Each call inflates a new dialog and replaces tagInput, copies the title from addTagHint, and
	 * limits input to 20 characters in both modes.
	 */
	private void showAddTagDialog(){
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_add_tag, null);
		((TextView) view.findViewById(R.id.title)).setText(addTagHint.getText().toString());

		addTagDialog = new Dialog(this, R.style.alert_dialog);
		tagInput=(EditText) view.findViewById(R.id.et_tag_name);
		/** 0:个人标签类型，1，话题类型 */
		if(type==1){
			tagInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			tagInput.setHint(type == 1 ? getResources().getString(R.string.add_topic_hint)
					: getResources().getString(R.string.input_box));
		}else if(type==0){
			tagInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			tagInput.setHint(getResources().getString(R.string.add_tag_hint));
		}
		view.findViewById(R.id.cancel_btn).setOnClickListener(clickListener);
		view.findViewById(R.id.confirm_btn).setOnClickListener(clickListener);
		addTagDialog.setContentView(view);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = addTagDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, where 20dp comes to 60px, a 1080px-wide screen gives a 1020px-wide dialog.
		p.width = d.getWidth() - Util.dip2px(this, 20); // 宽度设置为屏幕宽度减去20dp
		addTagDialog.getWindow().setAttributes(p);
		addTagDialog.getWindow().setGravity(Gravity.CENTER);
		// Touches outside the dialog do not close it, so it ends through its own buttons.
		addTagDialog.setCanceledOnTouchOutside(false);
		addTagDialog.show();
	}
	
	private void confirmDeleteTags(){
		// The message fills deleteTagTip with the selected count, e.g. 3 when three chips are
		// selected. The positive button runs deleteSelectedTags and the negative button only
		// closes the dialog.
		new CustomDialog.Builder(context).setTitle("提示")
	    .setDialogLocation(Gravity.CENTER)
	    .setMessage(String.format(deleteTagTip, selectedFlowLayout.getSelectedList().size()))
	    .setGrivty(Gravity.LEFT)
	    .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	deleteSelectedTags();
	        }
	    }).setNegativeButton(R.string.cancel, null)
	    .create().show();
	}
	
	@Override
	public void onBackPressed() {
		// The result is always RESULT_OK. Mode 1 returns TopicSimpleInfo objects built from the
		// Tags, and any other mode returns the Tag list as it is.
		Intent intent = new Intent();
		if(type==1){
			List<TopicSimpleInfo> temps=new ArrayList<TopicSimpleInfo>();
			for(Tag tag:selectedTags){
				TopicSimpleInfo topic=new TopicSimpleInfo();
				topic.setId(tag.getTagId());
				topic.setName(tag.getTagName());
				temps.add(topic);
			}
			intent.putExtra("data", GsonUtils.toJson(temps));
		}else{
			intent.putExtra("data", GsonUtils.toJson(selectedTags));
		}
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onSelected(Set<Integer> selectedList) {
		if (selectedList.size() > 0) {
			navBar.setRightMode(NavBar.RightMode.TEXT);
			navBar.setRightText(getResources().getString(R.string.delete));
		} else {
			navBar.setRightMode(NavBar.RightMode.DISABLED);
		}
	}
}
