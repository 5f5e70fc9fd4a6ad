/*
 * Shows a preview of one album video passed in the launching intent as a YYMediaItem, with a Glide
 * thumbnail and the file size. Tapping the thumbnail or play icon hands the file to an external
 * player. onConfirm asks first when images are already selected, and onClickSuccess then rejects
 * files over the size limit or returns path, duration and id as a RESULT_OK result. The fields set
 * in init are the state that onClickSuccess later reads.
 */
package com.galnovex.sns.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.ui.component.topbar.AlbumVideoPreviewRightFunc;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.io.File;

public class AlbumVideoPreViewActivity extends SimpleTopbarActivity implements View.OnClickListener {

	public static final String EXTRA_VIDEO_ITEM = "EXTRA_VIDEO_ITEM";
	
	public static final String EXTRA_SELECTED_IMAGE_NUM = "EXTRA_SELECTED_IMAGE_NUM";

	private TextView videoSizeView;

	private ImageView videoTumb;
	
	public static final String EXTRA_VIDEO_DURITION = "EXTRA_VIDEO_DURITION";
	
	public static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";
	
	public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
	private String path;
	private long durition;
	private int mediaId;
	private View playBtn;
	/**
	 * Stays 0 when the file is missing, so a missing file always passes the size check in
	 * onClickSuccess.
	 */
	private long size = 0;
	
	/**
	 * 1024*1024*100 = 104857600 bytes, i.e. 100 MiB; only files strictly larger are refused.
	 */
	private static final long MAX_VIDEO_SEND_SIZE=1024*1024*100;//视频文件容量大小
	private static final long MIN_VIDEO_SEND_SIZE=0;//视频文件容量小

	public static final String EXTRA_VIDEO_RESOLUTION = "EXTRA_VIDEO_RESOLUTION";
	
	private String resolution;

	@Override
	protected void init(Bundle bundle) {
		setContentView(R.layout.activity_album_video_preview);
		YYMediaItem item = getVideoItem();
		// Without an item there is nothing to preview, and returning right away stops the later
		// getMediaPath calls from failing on null.
		if (item == null) {
			finish();
			return;
		}
		path = item.getMediaPath();
		mediaId = item.getPhotoId();
		durition = item.getDurition();
		resolution = item.getResolution();
		videoSizeView = (TextView) findViewById(R.id.album_btn);
		videoTumb = (ImageView) findViewById(R.id.video_player);
		File file = new File(item.getMediaPath());
		if(file.exists()){
			size = file.length();
		}
		// A missing file is shown as a size of 0 rather than failing.
		String videoSize=FileUtils.bytes2kb(file.exists()?file.length():0);
		String mediaSize=getString(R.string.im_video_record)+videoSize;
		videoSizeView.setText(mediaSize);
		Glide.with(this).load(item.getMediaPath()).centerCrop().crossFade().placeholder(R.drawable.icon_default_image).into(videoTumb);
		videoTumb.setOnClickListener(this);
		playBtn = findViewById(R.id.video_play_icon);
		playBtn.setOnClickListener(this);
	}

	public YYMediaItem getVideoItem() {
		YYMediaItem item = (YYMediaItem) getIntent().getSerializableExtra(EXTRA_VIDEO_ITEM);
		return item;
	}
	
	public int getSelectedImageNum() {
		// Returns -1 when the caller did not set the extra, which onConfirm treats the same as no
		// selected images.
		return getIntent().getIntExtra(EXTRA_SELECTED_IMAGE_NUM, -1);
	}

	@Override
	protected Class<?>[] getTopbarRightFuncArray() {
		Class<?> cls[] = new Class<?>[] { AlbumVideoPreviewRightFunc.class };
		return cls;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_play_icon || v.getId() == R.id.video_player) {
			// Reads the path again from the intent extra rather than from the path field set in
			// init.
			Intent intent = IMHelper.getVideoFileIntent(getVideoItem().getMediaPath());
			if (intent != null) {
				try {
					startActivity(intent);
				}catch (Exception e){
					// startActivity throws when no installed app can open the video intent, so the
					// exception is turned into a toast.
					ToastUtil.showShort(this, getString(R.string.im_no_third_app_to_beopen));
				}
			}
		}
	}

	@Override
	protected Object getTopbarTitle() {
		return getString(R.string.im_video_preview_title);
	}

	public void onConfirm() {
		// With images already selected the user must confirm in a dialog; only its OK button
		// continues, and cancel has no listener, so nothing is sent.
		if (getSelectedImageNum() > 0) {
			// validate if user selects images with image before send this video
			DialogUtil.showCustomDialog(this, getString(R.string.im_tip), getString(R.string.im_album_send_video_confirm), Gravity.CENTER, getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onClickSuccess();
				}
			}, null, true);
		} else {
			onClickSuccess();
		}
	}


	private void onClickSuccess() {
		if(size>MAX_VIDEO_SEND_SIZE){
			ToastUtil.showShort(this, getString(R.string.im_shipin_guoda));
		}else {
			// Reuses the launching intent as the result data, so the original extras, including
			// the media item, go back along with the new path, duration and id.
			Intent i = getIntent();
			i.putExtra(EXTRA_VIDEO_PATH, path);
			i.putExtra(EXTRA_VIDEO_DURITION, durition);
			i.putExtra(EXTRA_VIDEO_ID, mediaId);
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
