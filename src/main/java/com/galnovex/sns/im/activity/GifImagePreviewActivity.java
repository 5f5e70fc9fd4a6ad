/*
 * Shows a GIF attachment full screen in one of three modes chosen by the launching intent: a chat
 * message, a combine message, or a message content item with a chat group id. showGifImage works
 * out a local file path for the item and shows the file at once if it exists. Otherwise it starts
 * an original-size download on the shared thread pool under a progress dialog, and sets the image
 * when the callback reports the saved path. downLoadWorkMap records which pids have a download in
 * flight; it is written in init and in callbacks posted back with runOnUiThread, so it is only
 * touched on the main thread. Tapping the root view closes the screen.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import java.io.File;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class GifImagePreviewActivity extends BaseActivity {

	/**
	 * Key for the serialized YYMessage used in MODE_MESSAGE; its string value differs from the
	 * constant's name, so readers must go through this constant rather than the literal.
	 */
	public static final String EXTRA_MESSAGE = "EXTRA_IMAGE_URI";

	public static final String EXTRA_COMBINE_MESSAGE = "EXTRA_COMBINE_MESSAGE";

	public static final String EXTRA_MESSAGE_CONTENT = "EXTRA_MESSAGE_CONTENT";

	/**
	 * Key for the int mode; a missing value reads as 0, which is MODE_MESSAGE (see getExtraMode).
	 */
	public static final String EXTRA_MODE = "EXTRA_MODE";

	public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";

	public static final int MODE_MESSAGE = 0;

	public static final int MODE_COMBINE_MESSAGE = 1;

	public static final int MODE_MESSAGE_CONTENT = 2;

	/**
	 * Maps a message pid to true while its download runs; the entry is removed on success or
	 * failure, so a null or false value means no download is pending.
	 */
	private HashMap<String, Boolean> downLoadWorkMap = new HashMap<String, Boolean>();

	/**
	 * Each start overload stores its payload under its own key together with the matching MODE_
	 * constant, and showGifImage reads only the extra that fits that mode.
	 */
	public static void start(Context context, YYMessage message) {
		Intent intent = new Intent(context, GifImagePreviewActivity.class);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_MODE, MODE_MESSAGE);
		context.startActivity(intent);
	}

	public static void start(Context from, YYCombineMessage message, String chatGroupId) {
		Intent intent = new Intent(from, GifImagePreviewActivity.class);
		intent.putExtra(EXTRA_COMBINE_MESSAGE, message);
		intent.putExtra(EXTRA_CHAT_GROUP_ID, chatGroupId);
		intent.putExtra(EXTRA_MODE, MODE_COMBINE_MESSAGE);
		from.startActivity(intent);
	}

	public static void start(Context from, YYMessageContent message, String chatGroupId) {
		Intent intent = new Intent(from, GifImagePreviewActivity.class);
		intent.putExtra(EXTRA_MESSAGE_CONTENT, message);
		intent.putExtra(EXTRA_CHAT_GROUP_ID, chatGroupId);
		intent.putExtra(EXTRA_MODE, MODE_MESSAGE_CONTENT);
		from.startActivity(intent);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gif_image_preview);
		// A tap anywhere on the root finishes the activity; the work is done in onValidClick of
		// AntiFastClickListener.
		findViewById(R.id.root).setOnClickListener(new AntiFastClickListener() {
			@Override
			protected void onValidClick(View v) {
				finish();
			}
		});

		showGifImage();
	}

	private void showGifImage() {
		GifImageView image = (GifImageView) findViewById(R.id.image);
		// Combine mode: the message carries its own resource path; a null message leaves the view
		// empty.
		if (getExtraMode() == MODE_COMBINE_MESSAGE) {
			YYCombineMessage combineMessage = getExtraCombineMessage();
			if (combineMessage != null) {
				final String path = combineMessage.getResPath();
				if (FileUtils.isFileExist(path)) {
					image.setImageURI(Uri.fromFile(new File(path)));
				} else {
					// Starts a download only if no download for this pid is marked as running.
					if (downLoadWorkMap.get(combineMessage.getPid()) == null
							|| !downLoadWorkMap.get(combineMessage.getPid())) {
						download(image, combineMessage);
					}
				}
			}
		} else if (getExtraMode() == MODE_MESSAGE_CONTENT) {
			YYMessageContent messageContent = getMessageContent();
			// Content mode builds the expected path from the chat group id, attach id and file
			// extension for the original download mark; unlike the other modes, no
			// pending-download check is made here.
			String path = JUMPHelper.getLocalPathByAttachId(getChatGroupId(), messageContent.getAttachId(),
					8, messageContent.getFileExtension(),
					MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal());

			if (FileUtils.isFileExist(path)) {
				image.setImageURI(Uri.fromFile(new File(path)));
			} else {
				download(image, messageContent);
			}
		} else {
			// Message mode, which is also the path taken for any mode value other than 1 or 2.
			YYMessage message = getExtraMessage();
			String path = IMHelper.getGifLocalPath(message);
			if (FileUtils.isFileExist(path)) {
				image.setImageURI(Uri.fromFile(new File(path)));
			} else {
				if (downLoadWorkMap.get(message.getPid()) == null || !downLoadWorkMap.get(message.getPid())) {
					// While the original downloads, the local thumbnail, if present, is shown as a
					// placeholder; the success callback later replaces it.
					if (FileUtils.isFileExist(message.getRes_thumb_local())) {
						image.setImageURI(Uri.fromFile(new File(message.getRes_thumb_local())));
					}
					download(image, message);
				}
			}
		}

	}

	/**
	 * Casts the extra without checking; returns null when the activity was started without it.
	 */
	private YYMessage getExtraMessage() {
		return (YYMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
	}

	public YYCombineMessage getExtraCombineMessage() {
		return (YYCombineMessage) getIntent().getSerializableExtra(EXTRA_COMBINE_MESSAGE);
	}

	public YYMessageContent getMessageContent() {
		return (YYMessageContent) getIntent().getSerializableExtra(EXTRA_MESSAGE_CONTENT);
	}

	public String getChatGroupId() {
		return getIntent().getStringExtra(EXTRA_CHAT_GROUP_ID);
	}

	/**
	 * Defaults to 0 (MODE_MESSAGE) when no mode was passed.
	 */
	public int getExtraMode() {
		return getIntent().getIntExtra(EXTRA_MODE, 0);
	}

	/**
	 * Marks the pid busy and shows the dialog on the calling thread before handing the request to
	 * the pool, so showGifImage's check sees the download as running.
	 */
	private void download(final ImageView imageView, final YYMessage yyMessage) {
		downLoadWorkMap.put(yyMessage.getPid(), true);
		showProgressDialog("");
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				MessageResDownloadTask.getInstance().doDownLoad(yyMessage,
						MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal(),
						new ResHttpCallBack.ResDownloadCallBack() {

							@Override
							public void onSuccess(final String path) {
								// Results are posted with runOnUiThread so the ImageView, the
								// dialog and downLoadWorkMap are changed only on the main thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										downLoadWorkMap.remove(yyMessage.getPid());
										imageView.setImageURI(Uri.fromFile(new File(path)));
										dismissProgressDialog();
									}
								});
							}

							// Progress updates are ignored; only the dialog with an empty message
							// is shown.
							@Override
							public void onProgress(int current, int total) {

							}

							@Override
							public void onFailure(Request request, Throwable e) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// On failure the pid entry is cleared so a later call may
										// try again, and the image keeps what it showed before:
										// the thumbnail in message mode, otherwise nothing.
										downLoadWorkMap.remove(yyMessage.getPid());
										dismissProgressDialog();
									}
								});
							}
						});
			}
		});
	}

	/**
	 * Same flow as the YYMessage overload, but the request also needs the chat group id, read from
	 * the intent inside the worker.
	 */
	private void download(final ImageView imageView, final YYCombineMessage combineMessage) {
		downLoadWorkMap.put(combineMessage.getPid(), true);
		showProgressDialog("");
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				MessageResDownloadTask.getInstance().downLoad(getChatGroupId(), combineMessage,
						MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal(),
						new ResHttpCallBack.ResDownloadCallBack() {

							@Override
							public void onSuccess(final String path) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										downLoadWorkMap.remove(combineMessage.getPid());

										imageView.setImageURI(Uri.fromFile(new File(path)));
										dismissProgressDialog();
									}
								});
							}

							@Override
							public void onProgress(int current, int total) {

							}

							@Override
							public void onFailure(Request request, Throwable e) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										downLoadWorkMap.remove(combineMessage.getPid());
										dismissProgressDialog();
									}
								});
							}
						});
			}
		});
	}

	/**
	 * Unlike the other two overloads this one records nothing in downLoadWorkMap; it passes the
	 * attach id, extension and type with the group id to the download task.
	 */
	private void download(final ImageView imageView, final YYMessageContent messageContent) {
		showProgressDialog("");
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				MessageResDownloadTask.getInstance().doDownLoad(getChatGroupId(), messageContent.getAttachId(),
						messageContent.getFileExtension(), messageContent.getType(),
						MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal(),
						new ResHttpCallBack.ResDownloadCallBack() {

							@Override
							public void onSuccess(final String path) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										imageView.setImageURI(Uri.fromFile(new File(path)));
										dismissProgressDialog();
									}
								});
							}

							@Override
							public void onProgress(int current, int total) {

							}

							@Override
							public void onFailure(Request request, Throwable e) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dismissProgressDialog();
									}
								});
							}
						});
			}
		});
	}

}
