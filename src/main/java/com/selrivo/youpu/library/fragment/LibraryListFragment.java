/*
 * Shows one level of a document library as a paged, pull-to-refresh list where the user can open,
 * select, sort, search and delete entries. The host activity is bound in onAttach as the file-list
 * and file-choose listeners and supplies the type path, show mode, selection and navigation. The
 * three static type fields hold that path and are shared by every instance. startTask sends a page
 * request whose offset comes back with the reply. onPostExecute parses it, and processResult, on
 * the main handler, replaces the adapter data for the first page or appends later pages, while
 * folder clicks rewrite the type path and ask the host for a new list.
 */
package com.selrivo.youpu.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.library.LibraryContentActivity;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.adapter.LibraryListAdapter;
import com.selrivo.youpu.library.dialog.LibrarySortDialog;
import com.selrivo.youpu.library.listener.FileChooseListener;
import com.selrivo.youpu.library.listener.FileListListener;
import com.selrivo.youpu.library.utilties.UtlsTools;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.listener.AntiDialogFastClickListener;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.serialize.DateDeserializer;
import com.galnovex.chaoke.base.esn.vo.serialize.DateSerializer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryListFragment extends LibraryBaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, MAsyncTask.OnTaskListener {


	public static final int DEFAULT_CODE = 1;
	public static final String TYPE = "type";
	public static final String SECONDTYPE = "second_type";
	public static final String THIRDTYPE = "third_type";
	/**
	 * Static, so the first/second/third type path is shared by every instance of this fragment;
	 * updateTypes and onDirClick overwrite it.
	 */
	public static int firstType = 1;
	public static int secondType = 0;
	public static int thirdType = 0;
	public static final String FROM = "upload_from";
	public static final String FIRSTTYPE = "first_type";
	public static final String NAMELIST = "namelist";
	public static final String QZ_ID = "qz_id";

	public LibraryListAdapter mAdapter;
	private View mHeadView;
	private ListView mListView;
	private Context mContext;
	private View view;
	private PullToRefreshListView mRefreshListView;
	private View searchll;
	private String parent_power;
	private int mFromType;
	/**
	 * Synthetic folder with fid "-4", put at the top of the 3,0,0 root list; it is not part of the
	 * server listing.
	 */
	private FileModel otherShareModel;
	private int mShowType;
	public EmptyView emptyView;
	private LibrarySortDialog mLibrarySortDialog;
	/**
	 * Adapter index of the last clicked or delete-confirmed row; after a delete reply it decides
	 * between removing one row and reloading.
	 */
	private int curpos=0;
	/**
	 * Starts as the user's current group id; startTask replaces it with the choose listener's id
	 * whenever that host is bound.
	 */
	String qzId = String.valueOf(UserInfoManager.getInstance().getQzId());

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			// Each listener is bound only if the activity implements it; initView calls
			// fileListListener directly, so the host is expected to implement FileListListener.
			if (activity instanceof FileListListener) {
				fileListListener = (FileListListener) activity;
			}
			if (activity instanceof FileChooseListener) {
				fileChooseListener = (FileChooseListener) activity;
			}
		}
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_library_list, null);
		mContext = getActivity();
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListView = mRefreshListView.getRefreshableView();
		emptyView = (EmptyView) view.findViewById(R.id.empty);
		mListView.setFastScrollEnabled(true);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnItemClickListener(this);

		mAdapter = new LibraryListAdapter(mContext);
		mAdapter.setFileChooseListener(fileListListener);
		// Added before setAdapter, which older ListView versions require for header views.
		addHeadView();

		mRefreshListView.setAdapter(mAdapter);
		fileListListener.getCurrentFragment(this);

		// Kept for isFromIM, where from type 2 changes sorting and hides search.
		mFromType = fileListListener.getFromType();

		otherShareModel = new FileModel();
		otherShareModel.setFid("-4");
		otherShareModel.setIsDir(true);
		otherShareModel.setFilename(getString(R.string.other_share));
		otherShareModel.setBelongs("3");


		return view;
	}

	@Override
	public void initData() {
		super.initData();
		updateTypes();
		// Size 0 requests the first page and makes processResult replace rather than append.
		startTask(0);
	}

	public void updateTypes() {
		if (fileListListener != null) {
			String type = fileListListener.getCurrentType();
			// The host type string needs at least three integer parts, e.g. "3,0,0" gives
			// firstType 3, secondType 0, thirdType 0.
			String[] array = type.split(",");
			firstType = Integer.parseInt(array[0]);
			secondType = Integer.parseInt(array[1]);
			thirdType = Integer.parseInt(array[2]);
		}
	}

	private void addHeadView() {
		// onItemClick subtracts 2 from row positions, matching this header count; the guard stops
		// repeated calls from adding this header again.
		if (mListView.getHeaderViewsCount() < 2) {

			mHeadView = LayoutInflater.from(mContext).inflate(R.layout.library_list_header, null);
			searchll = mHeadView.findViewById(R.id.library_search);

			mHeadView.findViewById(R.id.search_rl).setOnClickListener(mAntiFastClickListener);
			mHeadView.findViewById(R.id.sort).setOnClickListener(mAntiFastClickListener);
			mListView.addHeaderView(mHeadView);
		}
	}

	public void updateLibraryList() {
		startTask(0);
	}

	public void startTask(int size) {
		HashMap<String, String> map = new HashMap<String, String>();
		// 请求的页数
		double num = Math.ceil(size / 20f) + 1.0;
		// Worked values: size 0 gives 1.0, size 20 gives 2.0, size 40 gives 3.0; being a double,
		// it is sent as text like "2.0".
		map.put("page", String.valueOf(num));
		map.put("first_type", String.valueOf(firstType));
		map.put("second_type", String.valueOf(secondType));
		map.put("third_type", String.valueOf(thirdType));
		// Show type 2 asks the server to omit files (show_file 0); every other mode includes them.
		if(fileListListener.getShowType() == 2) {
			map.put("show_file", String.valueOf(0));
		} else {
			map.put("show_file", String.valueOf(1));
		}
		// "0":默认排序 "1"：文件名升序 "2"：文件名降序 "3"：时间升序 "4" ：时间降序
		int sort = isFromIM() ? 4 : SharedPreferencesUtil.getInt(mContext, "library_sort", 0);
		// Opened from IM, the saved preference is ignored and sort 4 is used.
		map.put("sort", String.valueOf(sort));

		if (fileChooseListener != null) {
			qzId = fileChooseListener.getQzId();
		}
		map.put("qz_id", qzId);

		// The offset rides in the task message so processResult can tell a first page (zero) from
		// a later one.
		MAsyncTask.TaskMessage msg = new MAsyncTask.TaskMessage(size, null);
		MAsyncTask.invokeApi(msg, ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_GET_DOCLIST, map, this);
	}

	private void updateLibraryList(int sort) {
		if(mLibrarySortDialog != null) {
			mLibrarySortDialog.dismissDialog();
		}
		// Persisted in shared preferences so every later load, not just this one, uses the chosen
		// order.
		SharedPreferencesUtil.saveInt(mContext, "library_sort", sort);
		updateLibraryList();
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface action) {
		switch (action) {
			case INVOKE_DOC_GET_DOCLIST:
				// Skips the dialog when the fragment is detached, since it needs a live activity.
				if (getActivity() != null && isAdded()) {
					showProgressDialog(mContext, "努力加载中...");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface action, String jsonString) {
		switch (action) {
			case INVOKE_DOC_GET_DOCLIST:
				if (getActivity() != null && isAdded()) {
					dismissProgressDialog();
				}
				List<FileModel> list = new ArrayList<FileModel>();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs before the error check so the pull indicator stops even on failed or
				// unparseable replies.
				mRefreshListView.onRefreshComplete();

				// A reply that fails to parse leaves jsonObject null, so neither the list nor an
				// error toast is shown.
				if (jsonObject != null && jsonObject.optInt("error_code", -1) == 0) {
					JSONObject jsObject = jsonObject.optJSONObject("data");
					parent_power = jsObject.optString("parent_power");
					// The parent folder's powers go to the host and are kept for getPowers.
					fileListListener.getPowers(parent_power);
					JSONArray jArray = jsObject.optJSONArray("list");

					if (jArray != null && jArray.length() > 0) {
						String jString = jArray.toString();
						Jmodel models = new Jmodel();
						Gson objGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).registerTypeAdapter(Date.class, new DateDeserializer())
								.setDateFormat(DateFormat.LONG).create();
						models.setData(objGson.fromJson(jString, new TypeToken<List<FileModel>>() {
						}.getType()));
						list = (List<FileModel>) models.getData();

						// 过滤下已选文件列表
						if (list.size() > 0) {
							// Rows already in the host's selection come back checked, matched by
							// fid, so selection survives paging and reloads.
							List<FileModel> listSelected = fileListListener.getSelectedModels();
							if (listSelected != null && listSelected.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									String fid = list.get(i).getFid();
									for (FileModel fm : listSelected) {
										if (fid.equals(fm.getFid())) {
											list.get(i).setIsChecked(true);
										}
									}
								}
							}
						}
					}
					// Called even when the array is missing or empty, so an empty first page still
					// switches to the empty view.
					processResult(msg.what, list);
				} else {
					if (jsonObject != null) {
						ToastUtil.showShortToast(mContext, jsonObject.optString("error_description"));
					}
				}
				break;
			case INVOKE_DOC_DELETEDOC:
				final Jmodel jrModel = GsonUtils.getJmodel(jsonString, new TypeToken<FileModel>(){}.getType());
				if(jrModel != null){
					// 在主线程同步返回
					ESNBaseApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							if ("0".equals(jrModel.getError_code())) {
								ToastUtil.showShortToast(mContext, mContext.getString(R.string.delete_success));
								// A positive curpos removes only that row; batchDelete passes -1,
								// so batch deletes (and index 0) leave multi-choose and reload
								// page one.
								if (curpos > 0) {
									deleteItem(curpos);
								} else {
									fileListListener.stopMultiChoose();
									updateLibraryList();
								}
							} else {
								UtlsTools.showShortToast(getActivity(), jrModel.getError_description());
							}
						}
					});
				}
				break;
			default:
				break;
		}
	}

	private void processResult(final int size,final  List<FileModel> list) {
		ESNBaseApplication.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				mShowType = fileListListener.getShowType();
				// Only on the first page, in list mode, at root 3,0,0 is the pseudo-folder
				// prepended, so that root never shows the empty view.
				if(size == 0 && mShowType== Consts.LibraryContent.TYPE_SHOW_LIST&& firstType==3&&secondType==0&&thirdType==0){
					list.add(0, otherShareModel);
				}
				// The empty view appears only for an empty first page; an empty later page just
				// appends nothing.
				if (size == 0 && (list == null || list.size() == 0)) {
					mAdapter.setData(null);
					mRefreshListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					mRefreshListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					if (size == 0) {
						mAdapter.setData(list);
						// 是否显示搜索框
						if(mShowType != Consts.LibraryContent.TYPE_SHOW_LIST || ((firstType == 2 || firstType == 4) && secondType == 0) || isFromIM()){
							// Search is hidden outside list mode, at the root of first types 2 and
							// 4, and when opened from IM.
							searchll.setVisibility(View.GONE);
						} else {
							searchll.setVisibility(View.VISIBLE);
						}
					} else {
						mAdapter.addData(list);
					}
					// 全选文件后列表刷新的时候再判断是否全选显示
					if(mShowType == 3){
						// Show type 3 is the multi-select mode, so the host rechecks its
						// select-all state after new rows arrive.
						fileListListener.allChooseUpdate();
					}
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		updateLibraryList();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		int count = mAdapter.getCount();
		// The inserted pseudo-folder is not part of the server listing.
		if (mAdapter.getData() != null && mAdapter.getData().contains(otherShareModel)) {
			count--;
		}
		// Example: 21 rows including the pseudo-folder give 20, so page 2.0 is requested next.
		startTask(count);
	}

	public void batchDelete(final String fid) {
		// -1 marks a batch delete, so the success path reloads instead of removing a single row.
		deleteItem(-1,fid);
	}
	public void deleteItem(final int position,final String fid) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		CustomDialog dialog = builder.setMessage(mContext.getString(R.string.delete_file)).setGrivty(3)
				.setPositiveButton(R.string.ok, new AntiDialogFastClickListener(){

					@Override
					public void onValidClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Stored only on confirm, so cancelling leaves curpos as it was.
						curpos = position;
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("fid", fid);
						map.put("first_type", String.valueOf(firstType));
						// The reply is handled by the INVOKE_DOC_DELETEDOC branch of
						// onPostExecute.
						MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC, ESNConstants.RequestInterface.INVOKE_DOC_DELETEDOC, map, LibraryListFragment.this);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}
	public void deleteItem(final int position) {
			// position is an adapter index, the same curpos worked out in onItemClick.
			mAdapter.removeItem(position);
	}
	public int getFirstType() {
		return firstType;
	}

	public List<FileModel> getFileModelList(boolean download) {
		// In selection mode at root 3,0,0, index 0 is taken to be the pseudo-folder: download
		// drops it, otherwise it is put back, so callers should pair a true call with a later
		// false one.
		if(fileListListener.getShowType() == 3 && firstType == 3 && secondType == 0 && thirdType == 0){
			if(download){
				mAdapter.getData().remove(0);
			}else{

				mAdapter.getData().add(0, otherShareModel);
			}
		}
		return mAdapter.getData(download);
	}

	public void setSearchVisibility(int v) {
		searchll.setVisibility(v);
		// Same pairing rule at root 3,0,0: GONE drops index 0 and any other value prepends the
		// pseudo-folder again.
		if(firstType == 3 && secondType == 0 && thirdType == 0){
			if(v == View.GONE){

				mAdapter.getData().remove(0);
			} else {

				mAdapter.getData().add(0, otherShareModel);
			}
		}
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	public void updateData(boolean b) {
		mAdapter.updateData(b);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mShowType = fileListListener.getShowType();
		// 防止点中头部
		if (position > 1) {
			// Example: list position 2 is adapter index 0, the first data row.
			curpos = position - 2;
			FileModel fm = mAdapter.getFileItem(curpos);
			if(fm != null){
				// 根据三层传过去的要打开的类型（文档或群组）的参数类型来显示数据
				if(mShowType == 3){
					if(fm != null) {
						fileListListener.selectChange(fm,curpos);
						mAdapter.notifyDataSetChanged();
					}
				} else if(mShowType == 1) {
					if(!fm.isDir()){
						fileListListener.selectChange(fm,curpos);
						mAdapter.notifyDataSetChanged();
					} else {

						onDirClick(fm);
					}
				} else {
					// 点击到最底层文档类型时打开文档浏览activity
					if(!fm.isDir() && !"2".equals(fm.getBelongs()) && !"4".equals(fm.getBelongs())){
						LibraryContentActivity.startLibraryContentActivity(getActivity(), curpos, String.valueOf(fm.getFid()), 0, fm.getPowers());
					}else{

						// Folders, and entries belonging to "2" or "4" even if not folders, drill
						// down instead of opening.
						onDirClick(fm);
					}
				}
			}
		}
	}
	public String getPowers(){
		return parent_power;
	}
	public boolean isFromIM(){
		return (mFromType == 2);
	}

	private void onDirClick(FileModel m) {
		// Example: at 3,0,0, clicking the pseudo-folder sets secondType to -4, giving 3,-4,0;
		// deeper clicks only replace thirdType, and the fid must parse as an int.
		if((firstType == 2 || firstType == 4 || (firstType == 3&&"-4".equals(m.getFid()))) && secondType == 0 && thirdType == 0){
			// 在根目录下点击时只替换第二个参数
			secondType = Integer.parseInt(m.getFid());
		}else{

			// 其它情况替换第三个参数
			thirdType = Integer.parseInt(m.getFid());
		}
		// The static path is already updated, so the new list and any live instance share it.
		fileListListener.showLibraryListFragment(firstType, secondType, thirdType, m.getFilename(),false);
	}

	/**
	 * Shared by the header and the sort dialog, which gets this same listener; each sort option
	 * saves its code (0 to 4) and reloads page one.
	 */
	AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
		@Override
		protected void onValidClick(View v) {
			int i = v.getId();
			if (i == R.id.search_rl) {
				fileListListener.startSearch();
			} else if (i == R.id.sort) {
				if (mLibrarySortDialog == null) {
					// Built lazily on first use and reused for later sort clicks.
					mLibrarySortDialog = new LibrarySortDialog(mContext, mAntiFastClickListener);
				}
				mLibrarySortDialog.showDialog();
			} else if (i == R.id.sort_default) {
				updateLibraryList(0);
			} else if (i == R.id.sort_name_asc) {
				updateLibraryList(1);
			} else if (i == R.id.sort_name_des) {
				updateLibraryList(2);
			} else if (i == R.id.sort_time_asc) {
				updateLibraryList(3);
			} else if (i == R.id.sort_time_des) {
				updateLibraryList(4);
			} else if (i == R.id.sort_cancel) {
				if (mLibrarySortDialog != null) {
					mLibrarySortDialog.dismissDialog();
				}
			}
		}
	};
}
