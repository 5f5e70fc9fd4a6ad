/*
 * Shows one mail attachment: image attachments are decoded and displayed, and other files get a
 * progress bar and a button that downloads the file and then opens it. onCreate reads the
 * attachment model and message id, and initView lays out the screen by file type and checks any
 * local copy. A background search thread then fetches the attachment stream. Handler messages
 * bring control back to the main thread, where loadAttachment copies the stream to the local file
 * on a second thread. The stream `is`, `file` and the `isLoading` flag are shared between these
 * threads and the main thread, and `isLoading` also decides whether leaving asks for confirmation.
 */
package com.galnovex.email;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.WeakHandler;
import com.galnovex.email.bean.MailAttachmentModel;
import com.galnovex.email.bean.MailReceiver;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.email.utils.EmailTools;
import com.galnovex.email.utils.ImageMemoryOptimize;
import com.galnovex.email.utils.MailHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class MailAttachmentShowActivity extends SecondTitleActivity implements
		View.OnClickListener {
	private Button btn_open;
	private ImageView iv_attachment_image;
	private ProgressBar pb_progress,pb_loading;
	private Bitmap bitmap;
	private WeakHandler<MailAttachmentShowActivity> mHandler;
	private CustomDialog dialog;
	private MailAttachmentModel attachmentModel;
	/**
	 * Attachment stream set by the search thread and read by the load thread; loadAttachment does
	 * nothing while it is still null.
	 */
	private InputStream is;
	/**
	 * True while an image is still expected or a download is wanted or running; the back button
	 * and back key show the confirm dialog instead of leaving while it is set.
	 */
	private boolean isLoading;
	private File file;
	private String messageId;
	private MailReceiver mailReceiver;
	/**
	 * Decides whether the button opens the local file or starts a download.
	 */
	private boolean isAttachementExists = false;
	/**
	 * Created at most once, because loadAttachment starts a thread only while this is null.
	 */
	private Thread loadAttachmentThread;
	private Thread searchAttachmentThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_attachment_show);
		
		attachmentModel = (MailAttachmentModel) getIntent().getSerializableExtra("ATTACHMENT");
		messageId = getIntent().getStringExtra("MESSAGE_ID");
		initView();
		// The handler must exist before the search thread starts, because that thread sends its
		// result messages through mHandler.
		initHandler();
		searchAttachment();
	}
	
	private void searchAttachment() {
		// Finds the message by id off the main thread and keeps the attachment stream in `is`.
		// Message 1 tells the main thread the stream is ready, and message 3 that the search failed.
		searchAttachmentThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mailReceiver = MailHelper.getInstance().getPop3MailById(messageId);
					if (null != mailReceiver) {
						is = mailReceiver.searchAttachment(attachmentModel.getFileName());
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			}
		});	
		searchAttachmentThread.start();
	}
	
	private void initHandler() {
		mHandler = new WeakHandler<MailAttachmentShowActivity>(this) {
			@Override
			protected void handleMessageWithRef(Message msg, @NonNull MailAttachmentShowActivity activity) {
				// 0 carries a download percentage in arg1; 1 means the stream was found; 2 means
				// the stream was fully written; 3 means the search for the stream failed.
				switch (msg.what) {
				case 0:
					activity.updateProgress(msg.arg1);
					break;
				case 1:
					// For images `isLoading` was set in initView, so the download starts as soon
					// as the stream is found. For other files it waits for a click on the button.
					// If the click came before the stream arrived, loadAttachment returned early
					// and is retried here.
					if(activity.isLoading){
						activity.loadAttachment();
					}
					break;
				case 2:
					activity.downloadFinish();
					break;
				case 3:
					activity.isLoading = false;
					if(activity.pb_loading != null){
						activity.pb_loading.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
	}
	
	private void updateProgress(int progress) {
		pb_progress.setProgress(progress);
		// Reaching 100 turns the download button into an open button and clears the loading flag,
		// so back no longer asks.
		if (progress >= 100) {
			btn_open.setText(getResources().getString(R.string.email_open));
			isAttachementExists = true;
			btn_open.setEnabled(true);
			isLoading = false;
		}
	}
	
	private void downloadFinish(){
		// Images are shown here; other types are brought to 100 here in case fewer bytes arrived
		// than the stated size.
		if(attachmentModel.getFileType() == 1){
			pb_loading.setVisibility(View.GONE);
			bitmap = getMeasureBitmap();
			iv_attachment_image.setImageBitmap(bitmap);
			isLoading = false;
		}else{
			updateProgress(100);
		}
	}

	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		
		
		RelativeLayout rl_attachment_file = (RelativeLayout) findViewById(R.id.rl_attachment_file);
		RelativeLayout rl_attachment_image = (RelativeLayout) findViewById(R.id.rl_attachment_image);
		// Without a model neither layout is set up and parseAttachment is skipped.
		if(attachmentModel != null){
			title.setText(attachmentModel.getFileName());
			if(attachmentModel.getFileType() == 1){
				rl_attachment_file.setVisibility(View.GONE);
				rl_attachment_image.setVisibility(View.VISIBLE);
				pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
				pb_loading.setVisibility(View.VISIBLE);
				iv_attachment_image = (ImageView) findViewById(R.id.iv_attachment_image);
				// Images load without a click, so the flag starts set.
				isLoading = true;
			}else{
				rl_attachment_file.setVisibility(View.VISIBLE);
				rl_attachment_image.setVisibility(View.GONE);
				
				ImageView iv_icon = (ImageView) findViewById(R.id.iv_icon);
				pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
				btn_open = (Button) findViewById(R.id.btn_open);
				iv_icon.setImageResource(attachmentModel.getIconBigDrawableId());
				btn_open.setOnClickListener(this);
			}
			// Runs after the views for this file type are looked up, since it writes to them.
			parseAttachment();
		}
		findViewById(R.id.back).setOnClickListener(this);
		initDialog();
	}
	
	private void initDialog(){
		dialog = new CustomDialog.Builder(this)
		.setTitle("温馨提示")
		.setMessage("附件正在下载中，退出将中断！")
		.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming leaves and deletes the partly written file, so a later visit does not
				// treat it as complete.
				MailAttachmentShowActivity.this.finish();
				file.delete();
			}
		})
		.setPositiveButton("取消" ,new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create();
	}
	
	private void parseAttachment() {
		
		file = new File(attachmentModel.getFilePath());
		if (file.exists()) {
			if(attachmentModel.getFileType() == 1){
				// A zero-length file is deleted rather than shown, because loadAttachment refuses
				// to write while the file exists.
				if(file.length() > 0){
					bitmap = getMeasureBitmap();
					iv_attachment_image.setImageBitmap(bitmap);
					pb_loading.setVisibility(View.GONE);
					isLoading = false;
				}else{
					file.delete();
				}
			}else{
				if(file.length() > 0){
					btn_open.setText(getResources().getString(R.string.email_open));
					isAttachementExists = true;
					pb_progress.setProgress(100);
				}else{
					file.delete();
					btn_open.setText("下载");
					isAttachementExists = false;
				}
			}
		} else {
			// No local copy: parent directories are created so the later download has somewhere to
			// write.
			File parentFile = file.getParentFile();
			
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			if(attachmentModel.getFileType() != 1){
				btn_open.setText("下载");
				isAttachementExists = false;
			}
		}

	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			if (id == R.id.btn_open) {
				if(isAttachementExists){
					// Opens the downloaded file with the Intent that FileUtil.openFile2 builds
					// from its path.
					startActivity(FileUtil.openFile2(attachmentModel.getFilePath()));
				}else{
					// Marks the download as wanted before calling loadAttachment, so a stream that
					// arrives later still triggers it through message 1.
					isLoading = true;
					loadAttachment();
					btn_open.setEnabled(false);
				}
			} else if (id == R.id.back) {
				if(isLoading){
					dialog.show();
				}else{
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private synchronized void loadAttachment() {
		// Skips the download when the stream is not ready, no download is wanted, or a local copy
		// already exists.
		if(is == null || !isLoading || file.exists()){
			return;
		}
		
		if(loadAttachmentThread == null){
			loadAttachmentThread = new Thread(new Runnable() {
				@Override
				public void run() {
					FileOutputStream fos = null;
					try {
						if (is != null && attachmentModel != null) {
							if (!file.getParentFile().exists()) {
								file.getParentFile().mkdirs();
							}
	
							file.createNewFile();
						} else {
							return;
						}
						long byteLength = 0;
						fos = new FileOutputStream(file);
						long totalBytes = attachmentModel.getFileSize();
						
						byte[] b = new byte[1024];
						int length;
						while ((length = is.read(b)) != -1) {
							// Checks the interrupt set by onDestroy once per 1 KB chunk. The
							// exception routes into the catch, which deletes the partial file.
							if (Thread.currentThread().isInterrupted()) {
								throw new InterruptedIOException();
							}
							fos.write(b, 0, length);
							fos.flush();
							
							byteLength += length;
							
							if (attachmentModel.getFileType() != 1) {
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								// Percentage of the stated size: 512 of 2048 bytes gives 25. The
								// clamp covers attachments larger than their stated size.
								msg.arg1 = (int) (byteLength * 100 / totalBytes);
								
								if(msg.arg1 >= 100){
									msg.arg1 = 100;
								}
								mHandler.sendMessage(msg);
							}
						}
						
						mHandler.sendEmptyMessage(2);
						
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure removes the partial file, so parseAttachment will not later
						// mistake it for a finished copy.
						file.delete();
					} finally {
						EmailTools.closeStream(fos, is);
						// Closes both streams and clears the flag whether the copy finished or
						// failed.
						isLoading = false;
					}
				}
			});	
			loadAttachmentThread.start();
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting stops the load loop at its next chunk; the references are dropped so they
		// are not reused.
		if(loadAttachmentThread != null && !loadAttachmentThread.isInterrupted()){
			loadAttachmentThread.interrupt();
			loadAttachmentThread = null;
		}
		if(searchAttachmentThread != null && !searchAttachmentThread.isInterrupted()){
			searchAttachmentThread.interrupt();
			searchAttachmentThread = null;
		}
		EmailTools.closeStream(is);
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(isLoading){
			// Mirrors the back button in onClick: an active download asks before leaving.
			dialog.show();
		}else{
			super.onBackPressed();
		}
	}

	private Bitmap getMeasureBitmap(){
		DisplayMetrics dm = EmailTools.getScreenSize(this);
		Bitmap bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the image's dimensions into opts, without decoding its pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(attachmentModel.getFilePath(), opts);
		// Either side larger than the screen takes the scaled path: a 4000x3000 image on a
		// 1080x1920 screen exceeds on width, so ImageMemoryOptimize decodes it at screen bounds.
		if(opts.outWidth > dm.widthPixels || opts.outHeight > dm.heightPixels){
			bitmap = ImageMemoryOptimize.getSmallBitmapForPath(this, attachmentModel.getFilePath(), dm.widthPixels, dm.heightPixels) ;
		}else{
			bitmap = BitmapFactory.decodeFile(attachmentModel.getFilePath());
		}
		return bitmap;
	}
}
