/*
 * Lets the user score a task and write a comment on it, then sends both to the server. init sets
 * the layout, wires the rating bar and the click listener, and reads the task id from the
 * launching intent, in that order. A tap on the right navigation text with a non-empty comment
 * builds the request parameters and calls the task-comment API. A progress dialog covers the call.
 * When the server answers with error code "0", the activity returns RESULT_OK to its caller and
 * closes.
 */
package com.selrivo.youpu.app.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.CTask;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;

/**
 * 
 * 任务评论
 *
 */
public class TaskCommentActivity extends MFragmentActivity2 {
	/**
	 * Read from the "task_id" intent extra; stays null if the extra is absent and is then sent as
	 * is.
	 */
	private String taskId;
	
	private EditText commentEdit;
	private RatingBar ratingBar;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.app_task_comment);
		initViews();
		loadTaskId();
	}
	
	private void initViews(){
		ratingBar=(RatingBar)findViewById(R.id.rb_score);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Whenever the rating changes to 0 it is set back to 1, so a cleared bar is sent
				// as a score of 1.0 rather than 0.
				if (ratingBar.getRating()==0) {
					ratingBar.setRating(1f);
				}
			}
		});
		
		commentEdit=(EditText)findViewById(R.id.et_comment);
		findViewById(R.id.nav_bar).setOnClickListener(clickListener);
	}
	
	private void loadTaskId(){
		taskId=getIntent().getStringExtra("task_id");
	}

	private AntiFastClickListener clickListener=new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				TaskCommentActivity.this.onBackPressed();
				break;
			case R.id.nav_right_tv:
				// The tap must also pass Util.isFastClick as not fast; otherwise it is ignored
				// without a message.
				if (!Util.isFastClick()) {
					// Only a zero-length comment is rejected; text made of spaces passes this
					// check.
					if (TextUtils.isEmpty(commentEdit.getText().toString())) {
						ToastUtil.showToast(TaskCommentActivity.this, R.string.task_comment_null);
						return;
					}
					
					submitComment();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	private void submitComment(){
		HashMap<String, String> paramItems=new HashMap<String, String>();
		paramItems.put("task_id",taskId);
		// The float rating is sent in its string form, so three stars go out as "3.0".
		paramItems.put("score",String.valueOf(ratingBar.getRating()));
		paramItems.put("content",commentEdit.getText().toString());
		
		MAsyncTask.invokeApi(InvokeRequestCategory.TASK, RequestInterface.INVOKE_TASK_COMMENT, paramItems, new OnTaskListener(){

			@Override
			public void onPreExecute(TaskMessage message, RequestInterface requestInterface) {
				showProgressDialog("");
			}

			@Override
			public void onPostExecute(TaskMessage message, RequestInterface requestInterface, String json) {
				dismissProgressDialog();
				Jmodel<CTask> jmodel = GsonUtils.getJmodel(json, new TypeToken<CTask>(){}.getType());
				// Server errors are shown before the code is checked; on any code other than "0"
				// the activity stays open so the user can send again.
				HttpResultUtil.showErrorByTipLevel(TaskCommentActivity.this, jmodel);
				if ("0".equals(jmodel.getError_code())) {
					setResult(RESULT_OK);
					finish();
				}
				
				
			}});
	}

}
