/*
 * Lists the upload records that TransportInfo keeps under type 2, grouped into unfinished and
 * finished sections, each with a header row. startTask reads the records on a thread pool,
 * regroups them with resetList and posts the result to mHandler, which replaces upLoadDatas and
 * updates the empty view. Progress events from EventBus update the matching rows by filename. They
 * also regroup the list when a new file appears or one reaches 100. operateType from the arguments
 * selects plain listing, multi-delete or choosing finished files, and the delete paths call
 * UploadManager before changing the stored records.
 */
package com.selrivo.youpu.library.fragment;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galderel.http.upload.UploadManager;
import com.galderel.http.download.DownLoadData;
import com.selrivo.youpu.library.BaseFragment;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.TransportListActivity;
import com.selrivo.youpu.library.adapter.DownLoadAdapter;
import com.selrivo.youpu.library.events.PublishUpLoadProgressEvent;
import com.galnovex.chaoke.base.esn.db.TransportInfo;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.WeakHandler;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.SwipeListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UploadFragment extends BaseFragment  implements AdapterView.OnItemClickListener{
	
	private EmptyView emptyView;
	
	public static final String STACK = UploadFragment.class.getSimpleName();

	public TextView delete;

	private TransportListActivity mActivity;

	/**
	 * Mode from the arguments, compared with SHOW_LIST, DELETE_FILE and CHOOSE_FILE to decide row
	 * check boxes, click handling and what resetList returns.
	 */
	private int operateType;

	private View view;

	private SwipeListView uploadList;

	/**
	 * Rows shown by mAdapter, including the header rows built by resetList; it is refilled in
	 * place so the adapter keeps the same list.
	 */
	private List<DownLoadData> upLoadDatas = new ArrayList<DownLoadData>();

	private DownLoadAdapter mAdapter;

	/**
	 * Indices of the unfinished and finished header rows, filled by resetList and passed to
	 * uploadList.isHiddenRight.
	 */
	int[] pos = null;
	
	private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			if (v.getId() == R.id.delete) {
				// Checked ids are joined with a trailing comma and the last comma is cut off, e.g.
				// ids 4 and 9 give "4,9," and then "4,9" for deleteAll. Uploads still under 100
				// percent are cancelled before their records are deleted.
				String ids = "";
				for (int i = 0; i < upLoadDatas.size(); i++) {
					if (upLoadDatas.get(i).isChecked()) {
						ids += upLoadDatas.get(i).getId() + ",";
						DownLoadData data = upLoadDatas.get(i);
						if (data.getProgress() < 100) {
							UploadManager.getInstance(mContext).cancelTask(data.getRandomId(), data.getUrl());
						}
					}
				}
				if (!TextUtils.isEmpty(ids)) {
					// Nothing happens if no row is checked; otherwise the list is reloaded from
					// storage after the delete.
					TransportInfo.deleteAll(2,ids.substring(0, ids.lastIndexOf(",")));
					startTask();
				}
			}
		}
	};

	@Override
	public View initView(LayoutInflater inflater) {
		EventBus.getDefault().register(this);
		operateType = getArguments().getInt(TransportListActivity.OPERATE_TYPE);
		view = inflater.inflate(R.layout.fragment_download_list, null);
		delete = (TextView) view.findViewById(R.id.delete);
		emptyView = (EmptyView) view.findViewById(R.id.empty);
		uploadList = (SwipeListView) view.findViewById(R.id.list);
		mActivity = (TransportListActivity) getActivity();
		mAdapter = new DownLoadAdapter(upLoadDatas, mContext);
		uploadList.setAdapter(mAdapter);
		uploadList.setOnItemClickListener(this);
		mAdapter.setOnDownistener(new DownLoadAdapter.onDownListener() {
			@Override
			public void onClick(boolean isOne, int position) {
				// The row's pause flag is flipped first, and its new value chooses between
				// pauseTask and resumeTask. When isOne is true, the calls carry empty strings
				// instead of this row's random id and url.
				if (isOne) {
					upLoadDatas.get(position).setIsPause(!upLoadDatas.get(position).isPause());
					// 启动或暂停上传
					if (upLoadDatas.get(position).isPause()) {
						UploadManager.getInstance(getActivity()).pauseTask("", "");
					}else{
						UploadManager.getInstance(getActivity()).resumeTask("", "");
					}
				} else {
					upLoadDatas.get(position).setIsPause(!upLoadDatas.get(position).isPause());
					if (upLoadDatas.get(position).isPause()) {
						UploadManager.getInstance(getActivity()).pauseTask(upLoadDatas.get(position).getRandomId(), upLoadDatas.get(position).getUrl());
					}else{
						UploadManager.getInstance(getActivity()).resumeTask(upLoadDatas.get(position).getRandomId(), upLoadDatas.get(position).getUrl());
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mAdapter.setOnDeleteListener(new DownLoadAdapter.onDeleteListener() {
			
			@Override
			public void onClick(int position) {
				// Swipe delete cancels an unfinished upload, removes its record by filename and
				// drops the row; startTask then reloads and regroups the list in the background.
				if (upLoadDatas.get(position).getProgress() < 100) {
					UploadManager.getInstance(getActivity()).cancelTask(upLoadDatas.get(position).getRandomId(), upLoadDatas.get(position).getUrl());
				}
				TransportInfo.delete(upLoadDatas.get(position).getFilename());
				upLoadDatas.remove(position);
				startTask();
				
				uploadList.hiddenRight(position);
			}
		});
		delete.setOnClickListener(mAntiFastClickListener);
		return view;
	}

	public void selectOrNo(int operateType) {
		this.operateType = operateType;
		for (int i = 0; i < upLoadDatas.size(); i++) {
			// Rows show their selection control in every mode except SHOW_LIST, and all checks are
			// cleared on each mode change.
			upLoadDatas.get(i).setIsShow(operateType != TransportListActivity.SHOW_LIST);
			upLoadDatas.get(i).setIsChecked(false);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps only records with a filename and sorts them into unfinished (progress below 100) and
	 * finished. In CHOOSE_FILE mode, finished records whose randomId matches one in the
	 * SELECT_MODEL argument are pre-checked. For 2 unfinished and 3 finished it returns a header,
	 * the 2 unfinished, a header and the 3 finished, with pos set to {0, 3}. In CHOOSE_FILE mode
	 * it returns only the finished records, without headers. On an exception, the stack trace is
	 * printed and whatever was collected so far is returned.
	 */
	public List<DownLoadData> resetList(List<DownLoadData> list) {
		List<DownLoadData> finishedList = new ArrayList<DownLoadData>();
		List<DownLoadData> unFinishedList = new ArrayList<DownLoadData>();
		ArrayList<DownLoadData> selectModels = null;
		try {
			selectModels = (ArrayList<DownLoadData>)getArguments().getSerializable(TransportListActivity.SELECT_MODEL);
			pos = new int[2];
			for (int i = 0; i < list.size(); i++) {
				DownLoadData data = list.get(i);
				data.setIsShow(operateType != TransportListActivity.SHOW_LIST);
				if (!TextUtils.isEmpty(data.getFilename())) {
					if (data.getProgress() < 100) {
						unFinishedList.add(data);
					} else {
						if (operateType == TransportListActivity.CHOOSE_FILE) {
							if (selectModels != null) {
								for (DownLoadData model : selectModels) {
									if (TextUtils.equals(data.getRandomId(), model.getRandomId())) {
										data.setIsChecked(true);
									}
								}
							}
						}
						finishedList.add(data);
					}
				}
			}
			if (unFinishedList.size() > 0) {
				pos[0] =0;
				// The header label is the string resource followed by the count and a closing
				// parenthesis, e.g. two unfinished uploads append "2)".
				DownLoadData unfinish_data = new DownLoadData(true, getString(R.string.uploading2)+ unFinishedList.size() +")");
				unFinishedList.add(0, unfinish_data);
			}
			if (finishedList.size() > 0) {
				DownLoadData finishedData = new DownLoadData(true, getString(R.string.upload_success2)+ finishedList.size() +")");
				unFinishedList.add(finishedData);
				pos[1] = unFinishedList.size() - 1;
			}
			uploadList.isHiddenRight(pos);
			unFinishedList.addAll(finishedList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (operateType == TransportListActivity.CHOOSE_FILE) {
			return finishedList;
		} else {
			return unFinishedList;
		}
	}

	/**
	 * When the list is empty, the list and delete button are hidden, the empty view is shown and
	 * the nav bar's right text is reset to the multi-select label.
	 */
	private void updateViewAfterStop() {
		if (upLoadDatas.size() == 0) {
			uploadList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			mActivity.mNavBar.setRightText(getString(R.string.multi_select));
		} else {
			uploadList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Matches the event's record by filename and copies only progress and completed size into the
	 * existing row. A new file, or one whose progress reaches 100, triggers resetList so it lands
	 * in the right section with updated header counts. resetList returns a new list, so clearing
	 * upLoadDatas before addAll keeps its rows.
	 */
	public void onEventMainThread(PublishUpLoadProgressEvent event) {
		DownLoadData downLoadData = event.getDownLoadData();
		boolean isContain = false;
			
		for (int i = 0; i < upLoadDatas.size(); i++) {
			if (downLoadData.getFilename().equals(upLoadDatas.get(i).getFilename())) {
				upLoadDatas.get(i).setProgress(downLoadData.getProgress());
				upLoadDatas.get(i).setCompeleteSize(downLoadData.getCompeleteSize());
				isContain = true;
				break;
			} 
		}
		
		if (!isContain) {
			upLoadDatas.add(downLoadData);
			List<DownLoadData>list =resetList(upLoadDatas);
			upLoadDatas.clear();
			upLoadDatas.addAll(list);
		} else {
			// 文件从未上传到完成 保存显示上传完成记录
			if (downLoadData.getProgress() >= 100) {
				List<DownLoadData>list =resetList(upLoadDatas);
				upLoadDatas.clear();
				upLoadDatas.addAll(list);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Message 1 carries the list built by startTask and swaps it into upLoadDatas through the
	 * handler's fragment reference, so the adapter's list is replaced here and not on the pool
	 * thread.
	 */
	private WeakHandler<UploadFragment> mHandler = new WeakHandler<UploadFragment>(this) {
		protected void handleMessageWithRef(Message msg, @NonNull UploadFragment ref) {
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<DownLoadData> loaded = (List<DownLoadData>) msg.obj;
				ref.upLoadDatas.clear();
				ref.upLoadDatas.addAll(loaded);
				ref.updateViewAfterStop();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		EventBus.getDefault().unregister(this);
	}

	public void startTask(){
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Reads the type 2 records and regroups them on a pool thread; only the result is
				// handed to mHandler.
				List<DownLoadData> infos = TransportInfo.getInfos(2);
				List<DownLoadData> list = resetList(infos);
				mHandler.sendMessage(mHandler.obtainMessage(1, list));
			}
		});
	}
	
	@Override
	public void initData() {
		startTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DownLoadData model = upLoadDatas.get(position);
		// In DELETE_FILE mode a click toggles the row, and the delete button stays visible while
		// at least one row is checked. In CHOOSE_FILE mode the toggled model is reported to
		// mDataSelectListener. Clicks in other modes are ignored.
		if (operateType == TransportListActivity.DELETE_FILE) {
			model.setIsChecked(!model.isChecked());
			int size = upLoadDatas.size();
			boolean showDelete = false;
			for (int i = 0; i < size; i++) {
				if (upLoadDatas.get(i).isChecked()) {
					showDelete = true;
					break;
				}
			}
			if (showDelete) {
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
		} else if (operateType == TransportListActivity.CHOOSE_FILE) {
			//点击之后选中框效果
			model.setIsChecked(!model.isChecked() ? true : false);
			mDataSelectListener.selectChange(model);
			mAdapter.notifyDataSetChanged();
		}
	}

}
