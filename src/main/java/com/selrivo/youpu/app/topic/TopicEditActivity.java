/*
 * Edits a topic passed as JSON in the "topic" extra: its logo, its description, its linked topics
 * when it is a subject, and its recommended flag. Saving uploads a newly picked logo first, then
 * sends the edit request with the server path that comes back. onPostExecute sends each response
 * by request type either back into saveTopic or into local state. Camera and gallery picks set
 * logoPath, the tag screen returns a new topic list, and the recommend button sends its toggle
 * right away. The result code and an isModified extra tell the caller whether anything changed,
 * whether the screen is left by saving or by back.
 */
package com.selrivo.youpu.app.topic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.TagActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.adapter.TagAdapter;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.FlowLayout;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.PickPhotoDialog;
import com.galnovex.chaoke.base.esn.view.TagFlowLayout;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;
import com.galnovex.chaoke.base.esn.vo.TopicSimpleInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TopicEditActivity extends MFragmentActivity2
{
	private EditText nameEdit;
	private EditText descEdit;
	private TextView titleHintView;
	private TextView descCharCount;
	private ImageView avatarView;
	private TextView recommendView;
	private LinearLayout topicListLayout;
	private TagFlowLayout tagLayout;
	private TextView noneView;
	private View topLine;
	private View bottomLine;
	private TopicInfo topic;
	private String imagePath; // 相机拍照图片存储路径
	private String logoPath; // 头像存储路径
	private TagAdapter tagAdapter;
	private List<TopicSimpleInfo> topicList;
	/**
	 * Camera target file, created in init under the app's external pictures directory; it stays
	 * null if creation fails, and then imagePath comes only from saved state or the dialog.
	 */
	File tempFile = null;
	/**
	 * Recommend flag as loaded, compared on back to tell whether toggles made here left it
	 * changed.
	 */
	private int originalRecommend;
	private boolean tagsUnchanged = true; // 标签及推荐状态是否未修改过

	/**
	 * Static so onActivityResult can dismiss it and read the camera photo path, also after this
	 * screen is recreated. Cleared when the screen finishes, so no closed screen is kept alive.
	 */
	private static PickPhotoDialog photoDialog;

	private AntiFastClickListener clickListener = new AntiFastClickListener()
	{
		@Override
		public void onValidClick(View v)
		{
			switch (v.getId())
			{
				case R.id.nav_left_bt:
				case R.id.nav_left_tv:
					onBackPressed();
					break;
				// With a newly picked logo, the upload runs first and its response calls saveTopic
				// with the server path; otherwise saveTopic gets "" to mean the logo is unchanged.
				case R.id.nav_right_tv:
					if (!TextUtils.isEmpty(logoPath))
					{
						uploadLogo(logoPath);
					}
					else
					{
						saveTopic("");
					}
					break;
				case R.id.iv_topic_avatar:
					photoDialog = new PickPhotoDialog(TopicEditActivity.this);
					photoDialog.show();
					break;
				case R.id.fl_topics:
				case R.id.ll_topic_list:
					// Sends the current list as JSON with type 1 and the topic id; the picked list
					// comes back under request code 2.
					Intent intent = new Intent(TopicEditActivity.this, TagActivity.class);
					intent.putExtra("tags", GsonUtils.toJson(topicList));
					intent.putExtra("type", 1);
					intent.putExtra("id", topic.getId());
					startActivityForResult(intent, 2);
					break;
				case R.id.topic_edit_recommend:
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("topic_id", topic.getId() + "");
					// Plain topics send type "0" and subjects send "45". is_recommend asks for the
					// opposite of the current flag, e.g. current 1 sends 0; the local flag flips
					// only once the response succeeds.
					if (topic.getIs_subject() == 0)
					{
						params.put("type", "0");
					}
					else
					{
						params.put("type", "45");
					}
					params.put("is_recommend", (topic.getIs_recommend() == 1) ? 0 + "" : 1 + "");
					MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOPIC, ESNConstants.RequestInterface.INVOKE_TOPIC_RECOMMEND_TOPIC, params,
							TopicEditActivity.this);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void init(Bundle bundle)
	{
		setContentView(R.layout.activity_topic_edit);
		nameEdit = (EditText) findViewById(R.id.et_topic_name);
		avatarView = (ImageView) findViewById(R.id.iv_topic_avatar);
		tagLayout = (TagFlowLayout) findViewById(R.id.fl_topics);
		topicListLayout = (LinearLayout) findViewById(R.id.ll_topic_list);
		topLine = findViewById(R.id.line_top);
		bottomLine = findViewById(R.id.line_bottom);
		noneView = (TextView) findViewById(R.id.tv_topic_none);
		descEdit = (EditText) findViewById(R.id.et_topic_desc);
		descCharCount = (TextView) findViewById(R.id.tv_topic_desc_char_count);
		recommendView = (TextView) findViewById(R.id.topic_edit_recommend);
		titleHintView = (TextView) findViewById(R.id.topic_edit_title_useless);
		RelativeLayout titleView = (RelativeLayout) findViewById(R.id.topic_edit_title);
		// The title area is full width and half as tall, e.g. a 1080 wide display gives 1080x540.
		int width = Util.getMWidth(getWindowManager().getDefaultDisplay());
		titleView.setLayoutParams(new LinearLayout.LayoutParams(width, width / 2));
		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);

		navBar.setOnClickListener(clickListener);
		avatarView.setOnClickListener(clickListener);
		topicListLayout.setOnClickListener(clickListener);
		tagLayout.setOnClickListener(clickListener);
		recommendView.setOnClickListener(clickListener);
		descEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				int descLength = s.length();
				// The counter updates only up to 50 characters, so longer text keeps the last
				// count shown.
				if (descLength <= 50)
				{
					descCharCount.setText(String.format(getString(R.string.group_desc_char_count), descLength, 50));
				}
			}
		});
		try
		{
			// Created ahead of time as the camera target; on IOException the trace is printed and
			// imagePath is left unset here.
			tempFile = File.createTempFile(Util.createFileName(16), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (tempFile != null)
			imagePath = tempFile.getAbsolutePath();
		// Runs before the saved path is restored, so a path saved before recreation replaces the
		// new temp file's path.
		loadTopic();
		if (bundle != null)
		{
			if (!TextUtils.isEmpty(bundle.getString("save_image_path")))
			{
				imagePath = bundle.getString("save_image_path");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Keeps the camera path so a photo taken while this screen was recreated can still be
		// found in onActivityResult.
		outState.putString("save_image_path", imagePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	public void loadTopic()
	{
		// A missing or unparsable extra leaves topic null, so every view stays blank and
		// originalRecommend stays 0.
		String topicJson = getIntent().getStringExtra("topic");
		topic = (TopicInfo) GsonUtils.toObject(topicJson, new TypeToken<TopicInfo>()
		{
		}.getType());
		if (topic != null)
		{
			originalRecommend = topic.getIs_recommend();
			nameEdit.setText(topic.getName());
			ImageLoader.getInstance().displayImage(topic.getLogo(), avatarView, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
			descEdit.setText(topic.getDesc());
			descCharCount.setText(String.format(getString(R.string.group_desc_char_count), topic.getDesc().length(), 50));
			titleHintView.setText((topic.getIs_subject() == 1) ? getResources().getString(R.string.topic_input_name_hint) : getResources().getString(
					R.string.topic_input_name_hint_topic));
			updateRecommendButton();
			// Only subjects (is_subject 1) show the linked topic list and its divider lines; plain
			// topics hide them.
			if (topic.getIs_subject() == 1)
			{
				topicListLayout.setVisibility(View.VISIBLE);
				topLine.setVisibility(View.VISIBLE);
				bottomLine.setVisibility(View.VISIBLE);
				topicList = topic.getTopic_list();
				// An empty list shows the "none" view and hides the tags; a null list hides the
				// "none" view and shows the tag layout.
				noneView.setVisibility((topicList != null && topicList.size() == 0) ? View.VISIBLE : View.GONE);
				tagLayout.setVisibility((topicList != null && topicList.size() == 0) ? View.GONE : View.VISIBLE);
				// Inflates one layout_tag row for each TopicSimpleInfo, showing its name.
				tagAdapter = new TagAdapter(topicList)
				{
					@Override
					public View getView(FlowLayout parent, int position, Object t)
					{
						return getTagView(parent, position, (TopicSimpleInfo) t);
					}

					public View getTagView(FlowLayout parent, int position, TopicSimpleInfo t)
					{
						View rowView = getLayoutInflater().inflate(R.layout.layout_tag, parent, false);
						TextView tagNameView = (TextView) rowView.findViewById(R.id.tag_name);
						tagNameView.setText(t.getName());
						return rowView;
					}
				};
				tagLayout.setAdapter(tagAdapter, false);
				tagLayout.setOnClickListener(clickListener);
			}
			else
			{
				topicListLayout.setVisibility(View.GONE);
				topLine.setVisibility(View.GONE);
				bottomLine.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case 16:
				// Request code 16 is the permission request. When it is granted and a camera path
				// exists, the temp file goes to ToolsPagerView with code 37121, the code handled
				// below as the camera result; a denial shows the settings dialog.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					if (!TextUtils.isEmpty(imagePath))
						ToolsPagerView.finishPersimission(this, tempFile, 37121);
				}
				else
				{
					ToolsPagerView.showSettingDialog(this);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 1: // 相册
				// The dialog is dismissed even when the pick was cancelled; a null intent leaves
				// the logo unchanged. logoPath is the file path resolved from the URI, while the
				// preview uses the URI itself.
				if (photoDialog != null)
					photoDialog.dismiss();
				if (data != null)
				{
					Uri imageUri = data.getData();
					logoPath = BitmapUtils.getRealPathFromURI(this, imageUri);
					ImageLoader.getInstance().displayImage(imageUri.toString(), avatarView, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
				}
				break;
			case 37121: // 拍照
				if (resultCode == Activity.RESULT_OK)
				{
					// When the dialog still exists, its photo path wins; otherwise the path from
					// init or saved state is used.
					if (photoDialog != null)
					{
						photoDialog.dismiss();
						imagePath = photoDialog.getTakePhotoPath();
					}
					if (!TextUtils.isEmpty(imagePath))
					{
						logoPath = imagePath;
						ImageLoader.getInstance().displayImage("file://" + imagePath, avatarView, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
						// Registers the new photo with the media store as a JPEG.
						BitmapUtils.insertImageFileToMedia(this, imagePath, "image/jpeg");
					}
				}
				break;
			case 2:
				topicList = GsonUtils.toObject(data.getStringExtra("data"), new TypeToken<List<TopicSimpleInfo>>()
				{
				}.getType());
				List<TopicSimpleInfo> topic_list = topic.getTopic_list();
				// True only when both lists are non-null, the same size, and each contains all of
				// the other by equals, e.g. [A,B] against the original [B,A] counts as unchanged.
				// The check is always against the topic's original list, so picking the original
				// list again restores true.
				tagsUnchanged = (topicList != null && topic_list != null && topicList.size() == topic_list.size() && topicList.containsAll(topic_list) && topic_list
						.containsAll(topicList)) ? true : false;
				tagAdapter.setData(topicList);
				noneView.setVisibility((topicList != null && topicList.size() == 0) ? View.VISIBLE : View.GONE);
				tagLayout.setVisibility((topicList != null && topicList.size() == 0) ? View.GONE : View.VISIBLE);
				updateRecommendButton();
				break;
			default:
				break;
		}
	}

	/**
	 * An empty path sends nothing. The local file path goes under "file_upload", and the response
	 * is handled in onPostExecute as ACTION_ONLY_UPLOAD_FILE.
	 */
	private void uploadLogo(String logo)
	{
		if (!TextUtils.isEmpty(logo))
		{
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("file_upload", logo));
			MAsyncTask.mutilsInvokeApi(null, ESNConstants.URL_INVOKE, ESNConstants.InvokeRequestCategory.FILESYS, RequestInterface.ACTION_ONLY_UPLOAD_FILE,
					this, nameValuePairList);
		}
	}

	/**
	 * logo is a server path, or empty when unchanged. With no new description and no logo, no
	 * request is made and the result depends only on tagsUnchanged, without an isModified extra.
	 * The logo is updated locally before the request completes; the description once it succeeds.
	 */
	private void saveTopic(String logo)
	{
		String desc = descEdit.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		// The id is always sent; the logo and the description are added only when they changed, so
		// a logo-only save omits desc.
		params.put("id", String.valueOf(topic.getId()));
		if (desc.equals(topic.getDesc()) && TextUtils.isEmpty(logo))
		{
			setResult(tagsUnchanged ? RESULT_CANCELED : RESULT_OK);
			finish();
		}
		else
		{
			if (!TextUtils.isEmpty(logo))
			{
				params.put("filepath", logo);
				topic.setLogo(logo);
			}
			if (!desc.equals(topic.getDesc()))
			{
				params.put("desc", desc);
			}
			MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.TOPIC, ESNConstants.RequestInterface.INVOKE_TOPIC_EDIT_TOPIC, params, this);
		}
	}

	public void updateRecommendButton()
	{
		// The button is shown only to admins with a loaded topic and is labelled by the current
		// flag; any flag value other than 0 or 1 hides it.
		if (UserInfoManager.getInstance().isAdmin() && topic != null && topic.getIs_recommend() == 0)
		{
			recommendView.setVisibility(View.VISIBLE);
			recommendView.setText(getResources().getString(R.string.recommend));
		}
		else if (UserInfoManager.getInstance().isAdmin() && topic != null && topic.getIs_recommend() == 1)
		{
			recommendView.setVisibility(View.VISIBLE);
			recommendView.setText(getResources().getString(R.string.cancel_recommend));
		}
		else
		{
			recommendView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPreExecute(TaskMessage msg, RequestInterface requestIf)
	{
		super.onPreExecute(msg, requestIf);
		// A progress dialog is shown only for the upload and the edit; the recommend toggle shows
		// none.
		switch (requestIf)
		{
			case ACTION_ONLY_UPLOAD_FILE:
				showProgressDialog(getString(R.string.feed_uploading_logo));
				break;
			case INVOKE_TOPIC_EDIT_TOPIC:
				showProgressDialog(getString(R.string.feed_saving_data));
				break;
			default:
				break;
		}
	}

	@Override
	public void onPostExecute(TaskMessage msg, RequestInterface requestIf, String responseContent)
	{
		super.onPostExecute(msg, requestIf, responseContent);
		// Dismissed for every response, whatever its type.
		dismissProgressDialog();
		Jmodel model = null;
		switch (requestIf)
		{
			case ACTION_ONLY_UPLOAD_FILE:
				model = GsonUtils.getJmodel(responseContent, FileInfo.class);
				// A successful upload chains into saveTopic with the server path; a failure stops
				// the save and leaves the screen open.
				if ("0".equals(model.getError_code()))
				{
					FileInfo file = (FileInfo) model.getData();
					saveTopic(file.getPath());
				}
				break;
			case INVOKE_TOPIC_RECOMMEND_TOPIC:
				model = GsonUtils.getJmodel(responseContent, null);
				if ("0".equals(model.getError_code()))
				{
					// The result is set before the flag flips, so it holds even if the user then
					// leaves by back. With a null topic the method returns early and skips the
					// error display below.
					Intent intent = new Intent();
					intent.putExtra("isModified", 1);
					this.setResult(Activity.RESULT_OK, intent);
					if (topic != null)
					{
						if (topic.getIs_recommend() == 1)
						{
							ToastUtil.showToast(this, getString(R.string.cancel_recommend_success));
							topic.setIs_recommend(0);
							recommendView.setText(getResources().getString(R.string.recommend));
						}
						else
						{
							ToastUtil.showToast(this, getString(R.string.feed_recommend_success));
							topic.setIs_recommend(1);
							recommendView.setText(getResources().getString(R.string.cancel_recommend));
						}
					}
					else
					{
						return;
					}
				}
				break;
			case INVOKE_TOPIC_EDIT_TOPIC:
				model = GsonUtils.getJmodel(responseContent, null);
				if ("0".equals(model.getError_code()))
				{
					// The description is copied into the local topic only after the server accepts
					// it, then the screen closes with isModified.
					topic.setDesc(descEdit.getText().toString());
					Intent intent = new Intent();
					intent.putExtra("isModified", 1);
					this.setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			default:
				break;
		}
		// Every parsed response, successful or not, is passed on with its model.
		if (model != null)
			HttpResultUtil.showErrorByTipLevel(this, model);
	}

	@Override
	public void onBackPressed()
	{
		// Only a net change counts: toggling 0 to 1 to 0 sets no result here, but the RESULT_OK
		// already set by a successful toggle in onPostExecute stays in place.
		if (topic.getIs_recommend() != originalRecommend)
			tagsUnchanged = false;
		if (!tagsUnchanged)
		{
			Intent intent = new Intent();
			intent.putExtra("isModified", 1);
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared only on a final finish, not on recreation, so the dialog survives a rotation.
		if (isFinishing())
			photoDialog = null;
	}
}
