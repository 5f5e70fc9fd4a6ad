/*
 * Shows a chat group's images as a pull-to-refresh list whose rows hold up to four images taken on
 * the same day, and lets the user pick up to nine of them to save, collect or share. Pages are
 * fetched from YYIMChatManager by getdata, regrouped into PictureWallEntity rows and handed to
 * PictureWallAdapter on the UI thread. The adapter calls back through ISelectListener to read and
 * change the shared selectedImages list. A MESSAGE_CHANGE broadcast reloads the first page, and an
 * ImEvent with action 1 leaves select mode. initView must run before setSelectMode or
 * switchMoreBtnState, because it assigns the views and adapter they use.
 */
package com.galnovex.sns.im.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.AlbumPhotoActivity;
import com.galnovex.sns.im.activity.PictureWallActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.adapter.PictureWallAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.MediaType;
import com.galnovex.sns.im.entity.ImEvent;
import com.galnovex.sns.im.entity.PictureWallEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.listener.ISelectListener;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureWallFragment extends BaseFragment implements OnClickListener,
		OnRefreshListener2<ListView>, ISelectListener {
	/**
	 * Number of images asked for per fetch, both on a full reload and when loading more.
	 */
	public static final int PAGE_SIZE = 20;
	/**
	 * Request code for the album picker, matched again in onActivityResult.
	 */
	public static final int REQUEST_IMAGE = 3;
	/**
	 * Upper bound enforced in onSelect; a tenth pick is refused.
	 */
	public static final int MAX_SELECT_IMAGE = 9;
	private ChatReceiver receiver = new ChatReceiver();
	private PictureWallAdapter mAdapter;
	private View optContainer, optSaveBtn, optCollectBtn, optShareBtn;
	private TextView saveText, collectText, shareText;
	// 选择模式
	private boolean isSelectMode = false;
	/**
	 * Media the user has ticked, matched by attach id. The adapter reads it through isSelected and
	 * changes it through onSelect.
	 */
	private List<YYChatGroupMedias.Media> selectedImages = new ArrayList<YYChatGroupMedias.Media>();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_picture_wall;
	}

	/**
	 * Leaving select mode replaces the selection with a fresh empty list, so the action labels
	 * turn grey. The adapter is notified so every row redraws its selection state.
	 */
	public void setSelectMode(boolean flag) {
		this.isSelectMode = flag;
		optContainer.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
		if (!flag) {
			selectedImages = new ArrayList<YYChatGroupMedias.Media>();
		}
		switchMoreBtnState();
		// 刷新界面
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initView(LayoutInflater inflater, View view) {
		PullToRefreshListView list = (PullToRefreshListView) view.findViewById(R.id.picture_listView);
		list.setMode(Mode.BOTH);
		ListView alistview = list.getRefreshableView();
		alistview.setEmptyView(view.findViewById(R.id.empty));
		// The upload entry is hidden, yet it still gets a click listener, so onClick can open the
		// album picker if it is ever shown.
		view.findViewById(R.id.upload_pic).setVisibility(View.GONE);
		view.findViewById(R.id.upload_pic).setOnClickListener(this);
		optContainer = view.findViewById(R.id.more_op_panel);
		optSaveBtn = view.findViewById(R.id.save_btn);
		saveText = (TextView) view.findViewById(R.id.save_btn_text);
		optSaveBtn.setOnClickListener(this);
		optCollectBtn = view.findViewById(R.id.collect_btn);
		collectText = (TextView) view.findViewById(R.id.collect_btn_text);
		optCollectBtn.setOnClickListener(this);
		optShareBtn = view.findViewById(R.id.share_btn);
		shareText = (TextView) view.findViewById(R.id.share_btn_text);
		optShareBtn.setOnClickListener(this);
		// Sharing is hidden here, while save and collect stay reachable from the panel.
		optShareBtn.setVisibility(View.GONE);

		mAdapter = new PictureWallAdapter(getActivity());
		mAdapter.setSelectListener(this);
		alistview.setAdapter(mAdapter);
		list.setOnRefreshListener(this);

		// Loads the first page at once, with no refresh view to complete.
		getdata(0, PAGE_SIZE, true, null);
		// Both registrations are undone in onDestroy.
		getFragmentActivity().registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.MESSAGE_CHANGE));
		registerEventBus();
	}

	@Override
	public void onDestroy() {
		getFragmentActivity().unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private String getChatgroupId() {
		// Requires arguments holding this key; getArguments returning null would throw here.
		return getArguments().getString("EXTRA_CHAT_GROUP_ID");
	}

	private String getChatgroupType() {
		return getArguments().getString("EXTRA_CHAT_GROUP_TYPE");
	}

	/**
	 * A fresh load (isfresh) replaces every row. A load-more re-reads the last row's media so a
	 * partly filled row can be topped up. refreshView is completed after success or error, and may
	 * be null.
	 */
	private void getdata(int offset, int count, final boolean isfresh, final PullToRefreshBase<ListView> refreshView) {

		YYIMChatManager.getInstance().getChatMediasById(getChatgroupId(), getChatgroupType(), MediaType.image, offset, count,
				new YYIMCallBack<YYChatGroupMedias>() {

					@Override
					public void onSuccess(YYChatGroupMedias are) {
						List<YYChatGroupMedias.Media> source = new ArrayList<YYChatGroupMedias.Media>();
						// On load-more, the current last row's media go first, so regrouping can
						// fill that row past its old size. For example, a last row of 2 same-day
						// images plus 3 new same-day images gives rows of 4 and 1.
						if (mAdapter.getCount() > 0 && !isfresh) {
							source.addAll(mAdapter.getList().get(mAdapter.getCount() - 1).getMedia());
						}
						source.addAll(are.getList());
						final List<PictureWallEntity> target = new ArrayList<PictureWallEntity>();
						// z counts the images already placed in the current row.
						int z = 0;
						List<YYChatGroupMedias.Media> list = new ArrayList<YYChatGroupMedias.Media>();
						PictureWallEntity mediaWraper = null;
						for (YYChatGroupMedias.Media media : source) {
							if (z == 0) {
								list = new ArrayList<YYChatGroupMedias.Media>();
								mediaWraper = new PictureWallEntity(list);
								mediaWraper.setFirstTime(media.getTs());
								target.add(mediaWraper);
							}
							else if (z == 4 || !IMHelper.isSameDayOfMillis(media.getTs(), list.get(z - 1).getTs())) {
								z = 0;
								list = new ArrayList<YYChatGroupMedias.Media>();
								mediaWraper = new PictureWallEntity(list);
								mediaWraper.setFirstTime(media.getTs());
								target.add(mediaWraper);
							}
							// lastTime ends as the timestamp of the row's final image, while
							// firstTime holds its first.
							mediaWraper.setLastTime(media.getTs());
							list.add(media);
							z++;
						}
						getFragmentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//重刷
								if (isfresh) {
									mAdapter.setList(target);
									mAdapter.notifyDataSetChanged();
								// 垫刷
								}
								else {
									// The old last row is dropped because its media were already
									// merged into target; keeping it would show those images
									// twice.
									if (mAdapter.getCount() > 0) {
										mAdapter.getList().remove(mAdapter.getCount() - 1);
									}
									mAdapter.getList().addAll(target);
									mAdapter.notifyDataSetChanged();
								}

								if (refreshView != null) {
									refreshView.onRefreshComplete();
								}

							}
						});

					}

					@Override
					public void onProgress(int progress, String extend) {
					}

					@Override
					public void onError(int code, String error) {
						// A failed fetch leaves the list unchanged and only stops the refresh
						// spinner.
						getFragmentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (refreshView != null) {
									refreshView.onRefreshComplete();
								}
							}
						});

					}
				});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.upload_pic) {
			startActivityForResult(new Intent(getActivity(), AlbumPhotoActivity.class), REQUEST_IMAGE);
		}
		else if (id == R.id.save_btn) {
			processMultiImageSave();
		}
		else if (id == R.id.collect_btn) {
			processMultiImageCollect();
		}
		else if (id == R.id.share_btn) {
			processMultiImageShare();
		}
	}

	/**
	 * greenrobot EventBus delivers onEventMainThread on the main thread. Only action 1 is handled:
	 * it exits select mode.
	 */
	public void onEventMainThread(ImEvent event) {
		if (event != null) {
			if (event.getAction() == 1) {
				setSelectMode(false);
			}
		}
	}

	private void registerEventBus() {
		// Registration runs on a pool thread, so events posted right after initView may arrive
		// before this subscriber is registered.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().register(PictureWallFragment.this);
			}
		});
	}

	/**
	 * 处理多图分享<br/>
	 * 1、获取选中的图片,如果图片没有下载先下载<br/>
	 */
	private void processMultiImageShare() {
		if (!selectedImages.isEmpty()) {
			// A copy is taken so later selection changes do not alter the batch being processed in
			// the background.
			final List<YYChatGroupMedias.Media> medias = new ArrayList<YYChatGroupMedias.Media>(selectedImages);
			CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final List<YYMessage> messages = new ArrayList<YYMessage>();
					for (YYChatGroupMedias.Media media : medias) {
						try {
							// downloadOnly(...).get() blocks until Glide has the original-size
							// file, which is why this loop runs off the main thread. An image that
							// fails is skipped.
							File file = Glide.with(getActivity()).load(media.getAttachId()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
							YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_IMAGE);
							content.setAttachId(media.getAttachId());
							content.setFileName(media.getFileName());
							content.setFileSize(media.getFileSize());
							content.setFileExtension(media.getSuffix());
							content.setLocalFilePath(file.getPath());
							content.setLocalThumbPath(file.getPath());
							// Each message is built as sent by the current session user with type
							// "chat", using the downloaded file for both the local image and the
							// thumbnail paths.
							YYMessage yyMessage = YYMessage.buildSendMessage(YYIMSessionManager.getInstance().getUserId(), content, "chat");
							messages.add(yyMessage);
						}
						catch (Exception e) {
							continue;
						}
					}
					// The fragment may have detached while downloading. If every download failed,
					// ShareActivity still opens, with an empty list.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(getActivity(), ShareActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("ONE_BY_ONE_MESSAGE_ENTITY_MARK", (Serializable) messages);
								bundle.putInt("SHARE_MARK", 1);
								intent.putExtras(bundle);
								getActivity().startActivity(intent);
							}
						});
					}
				}
			});
		}

	}

	/**
	 * 处理多图收藏<br/>
	 * 1、获取选中的图片,调用收藏接口
	 */
	private void processMultiImageCollect() {
		if (!selectedImages.isEmpty()) {
			// Only attach ids are sent to the favorite call; no download is needed.
			List<String> attachIds = new ArrayList<String>();
			for (YYChatGroupMedias.Media media : selectedImages) {
				attachIds.add(media.getAttachId());
			}
			// Only onSuccess is overridden, so a failed collect shows nothing here.
			YYIMUIProviderHandler.getInstance().getEsnApieProvider().addFavorite(attachIds, new YYIMSimpleCallBack<BaseRespBean>() {
				@Override
				public void onSuccess(BaseRespBean result) {
					super.onSuccess(result);
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast(getActivity(), getString(R.string.collect_success), Gravity.CENTER, 0,
										(int) getResources().getDimension(AppResourceIds.DimenIds.nav_height));
								((PictureWallActivity) getActivity()).onSelect(false);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * 保存多张图片<br/>
	 * 
	 */
	private void processMultiImageSave() {
		if (!selectedImages.isEmpty()) {
			final List<YYChatGroupMedias.Media> medias = new ArrayList<YYChatGroupMedias.Media>(selectedImages);
			CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					for (YYChatGroupMedias.Media media : medias) {
						try {
							// Each image is downloaded, then saved through IMHelper. Failures are
							// skipped silently, so the toast below appears even if nothing was
							// saved.
							File file = Glide.with(getActivity()).load(media.getAttachId()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
							IMHelper.saveImage(getActivity(), file, false, false);
						}
						catch (Exception e) {
							continue;
						}
					}
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								com.galnovex.sns.im.util.common.ToastUtil.showShort(getActivity(), getString(R.string.im_image_save_path)
										+ YMStorageUtil.getExternalImagePath());
								((PictureWallActivity) getActivity()).onSelect(false);
							}
						});
					}
				}
			});
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getdata(0, PAGE_SIZE, true, refreshView);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The offset comes from the adapter's getImageCount, and the result is appended, not
		// replacing the rows.
		getdata(mAdapter.getImageCount(), PAGE_SIZE, false, refreshView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// 相册选择照片返回
			case REQUEST_IMAGE:
				if (data != null && !"".equals(data)) {
					String[] imagePaths = null;
					boolean isSendOriginal = false;
					// Result code 99 means one camera file path. Any other result that carries
					// data is read as a list of album picks.
					if (99 == resultCode) { // 相机返回
						isSendOriginal = data.getBooleanExtra("IS_ORIGINAL", false);
						String path = data.getStringExtra("CAMERA_FILE_PATH");
						imagePaths = new String[] { path };
						// Images are sent to the same group this wall shows. The wall itself
						// reloads later through the MESSAGE_CHANGE receiver, not here.
						YYIMChatManager.getInstance().sendImageMessage(getChatgroupId(), imagePaths, getChatgroupType(), isSendOriginal);
					}
					else { // 相册选取返回
						List<YYMediaItem> mediaList = (List<YYMediaItem>) data.getSerializableExtra("ALBUM_PHOTOS");
						isSendOriginal = data.getBooleanExtra("IS_ORIGANL", false);
						List<String> pathList = new ArrayList<String>();
						for (YYMediaItem yyMediaItem : mediaList) {
							pathList.add(yyMediaItem.getMediaPath());
						}
						YYIMChatManager.getInstance().sendImageMessage(getChatgroupId(), pathList.toArray(new String[pathList.size()]),
								getChatgroupType(), isSendOriginal);
					}
				}
				break;
		}

	}

	private class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (YYIMDBNotifier.MESSAGE_CHANGE.equals(action)) {
				// Any change to stored messages reloads the first page, dropping pages loaded
				// earlier by pulling up.
				getdata(0, PAGE_SIZE, true, null);
			}
		}
	}

	@Override
	public boolean isSelectMode() {
		return this.isSelectMode;
	}

	@Override
	public boolean onSelect(YYChatGroupMedias.Media media, boolean isSelected) {
		// 选中就加
		if (!isSelected) {
			// Only the first entry whose attach id matches is removed.
			for (int i = 0; i < selectedImages.size(); i++) {
				YYChatGroupMedias.Media savedMedia = selectedImages.get(i);
				if (savedMedia.getAttachId().equals(media.getAttachId())) {
					selectedImages.remove(i);
					break;
				}
			}
		}
		else {
			// For example, with 9 already chosen, a tenth pick is refused: a toast appears and
			// false is returned.
			if (selectedImages.size() < MAX_SELECT_IMAGE) {
				selectedImages.add(media);
			}
			else {
				com.galnovex.sns.im.util.common.ToastUtil.showShort(getContext(), "你最多只能选择9张图片");
				return false;
			}
		}

		// 切换按钮状态
		switchMoreBtnState();
		return true;
	}

	private void switchMoreBtnState() {
		// Only the label views are enabled or greyed. The buttons keep their listeners, and each
		// action checks for an empty selection itself.
		if (selectedImages != null && selectedImages.size() > 0) {
			collectText.setEnabled(true);
			collectText.setTextColor(getResources().getColor(R.color.black_26));
			saveText.setEnabled(true);
			saveText.setTextColor(getResources().getColor(R.color.black_26));
			shareText.setEnabled(true);
			shareText.setTextColor(getResources().getColor(R.color.black_26));
		}
		else {
			collectText.setEnabled(false);
			collectText.setTextColor(getResources().getColor(R.color.color_ccc));
			saveText.setEnabled(false);
			saveText.setTextColor(getResources().getColor(R.color.color_ccc));
			shareText.setEnabled(false);
			shareText.setTextColor(getResources().getColor(R.color.color_ccc));
		}
	}

	@Override
	public boolean isSelected(YYChatGroupMedias.Media media) {
		// Matching uses attach id, so a Media object from a reloaded page still counts as
		// selected.
		for (YYChatGroupMedias.Media savedMedia : selectedImages) {
			// 选中
			if (savedMedia.getAttachId().equals(media.getAttachId())) {
				return true;
			}
		}
		return false;
	}
}
