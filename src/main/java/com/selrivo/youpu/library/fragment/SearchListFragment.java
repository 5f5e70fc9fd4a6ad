/*
 * Shows document search results in a pull-to-refresh list, where the user can open them or pick
 * files. Search parameters come from the fragment arguments and from the host
 * LibrarySearchActivity. startTask sends them as an asynchronous DOC search request; onPreExecute
 * and onPostExecute show progress and merge the JSON reply into mFileModels, the list the adapter
 * displays. page and isFirstBoolean are shared by the refresh callbacks and onPostExecute: pulling
 * down restarts at page 1 and replaces the results, and pulling up appends the next page. A delete
 * event from EventBus, registered between onAttach and onDetach, also reloads from page 1.
 */
package com.selrivo.youpu.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.library.LibraryContentActivity;
import com.selrivo.youpu.library.LibraryListActivity;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.activity.LibrarySearchActivity;
import com.selrivo.youpu.library.adapter.LibraryListAdapter;
import com.selrivo.youpu.library.listener.FileListListener;
import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.events.UpdateLibraryEvent;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.serialize.DateDeserializer;
import com.galnovex.chaoke.base.esn.vo.serialize.DateSerializer;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListFragment extends LibraryBaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, FileListListener, MAsyncTask.OnTaskListener {
	public static final String KEYWORD = "keyword";
	
	/**
	 * Argument key whose int is stored in sort and sent as the sort parameter; the request's
	 * search_type parameter comes from KEY_SEARCH_MODE instead.
	 */
	public static final String KEY_FILE_TYPE = "search_type";

	public static final String KEY_SEARCH_MODE = "search_mode";

	private View view;

	private LibraryListAdapter mAdapter;

	private PullToRefreshListView listView;

	private Context mContext;

	public TextView emptyView;

	/**
	 * Category ids read from the arguments and sent as first_type, second_type and third_type; the
	 * first two are also passed on when a directory result is opened.
	 */
	public int mFirstType, mSecondType, mThirdType;

	/**
	 * The same list instance is handed to the adapter, so it is changed in place and the change
	 * shows after notifyDataSetChanged.
	 */
	private List<FileModel> mFileModels = new ArrayList<FileModel>();

	private int curpos;

	private LibrarySearchActivity mActivity;

	public static final String STACK = SearchListFragment.class.getSimpleName();

	/**
	 * When true, the next search response clears mFileModels before rows are added; onPostExecute
	 * then sets it false so later pages append.
	 */
	public boolean isFirstBoolean = true;

	/**
	 * One-based result page sent with each request; onPullUpToRefresh increments it, and
	 * onPullDownToRefresh or a delete event resets it to 1.
	 */
	public int page = 1;

	private String keyword;

	public int searchMode;

	// 搜索类型
	public int sort;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		EventBus.getDefault().register(this);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_library_search, null);
		mActivity = (LibrarySearchActivity) getActivity();
		mContext = getActivity();
		// Initial keyword from the host activity; onActivityCreated replaces it with the KEYWORD
		// argument whenever arguments exist.
		keyword = mActivity.getKeyWord();
		listView = (PullToRefreshListView) view.findViewById(R.id.list);
		emptyView = (TextView) view.findViewById(R.id.empty);
		listView.getRefreshableView().setFastScrollEnabled(true);
		listView.setOnRefreshListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is one more than the index in mFileModels, e.g. position 1
				// maps to element 0.
				curpos = position - 1;
				// In multi-select mode only files can be toggled. Unchecking removes the entry
				// with the same fid from the activity's mSelectModels. Checking adds it only while
				// fewer than 5 are selected, so a sixth file is ignored.
				if (mActivity.showChecked) {
					// 多选
					if (!mFileModels.get(curpos).isDir()) {
						if (mFileModels.get(curpos).isChecked()) {
							mFileModels.get(curpos).setIsChecked(
									!mFileModels.get(curpos).isChecked());
							for (int i = 0; i < mActivity.mSelectModels.size(); i++) {
								if (mFileModels.get(curpos).getFid()
										.equals(mActivity.mSelectModels.get(i)
												.getFid())) {
									mActivity.mSelectModels.remove(i);
									mActivity.setAttchmentCount(mActivity.mSelectModels
											.size());
									break;
								}
							}
							mAdapter.notifyDataSetChanged();
						} else {
							if (mActivity.mSelectModels.size() < 5) {
								mFileModels.get(curpos).setIsChecked(
										!mFileModels.get(curpos).isChecked());
								mActivity.mSelectModels.add(mFileModels
										.get(curpos));
								mActivity
										.setAttchmentCount(mActivity.mSelectModels
												.size());
								mAdapter.notifyDataSetChanged();
							}
						}		
					}
				} else {
					FileModel model = mFileModels.get(curpos);
					if (!mFileModels.get(curpos).isDir()) {
						LibraryContentActivity.startLibraryContentActivity(
								getActivity(), -1,
								String.valueOf(model.getFid()), 0);
					} else {
						// Directory fids are parsed as int here, so this path needs a numeric fid.
						LibraryListActivity.showLibraryInstance(
								getActivity(),
								1,
								mFirstType,
								mSecondType,
								Integer.parseInt(model.getFid()),
								model.getFilename());
					}
				}
			}
		});
		// The adapter receives mFileModels itself and the current keyword; onPostExecute later
		// updates that keyword with setKeyWord.
		mAdapter = new LibraryListAdapter(mContext, mFileModels, this,keyword);
		listView.setAdapter(mAdapter);
		return view;
	}

	@SuppressWarnings("deprecation")
	public void startTask(String keyword) {
		this.keyword = keyword;
		// With an empty or null keyword no request is made, so the refresh indicator is closed
		// here after 500 ms instead of in onPostExecute.
		if (TextUtils.isEmpty(keyword)) {
			mAdapter.setData(null);
			emptyView.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 500);
		} else {
			// All values travel as strings, e.g. page 2 with sort 0 sends page=2 and sort=0.
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("first_type", String.valueOf(mFirstType));
			m.put("second_type", String.valueOf(mSecondType));
			m.put("third_type", String.valueOf(mThirdType));
			m.put("page", String.valueOf(page));
			m.put("keywords", String.valueOf(keyword));
			m.put("sort", String.valueOf(sort));
			m.put("search_type", String.valueOf(searchMode)); //搜索模式
			MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.DOC,
					ESNConstants.RequestInterface.INVOKE_DOC_SEARCH_DOC, m, this);
		}
	}

	/**
	 * EventBus delivers events to this method on the main thread because of its onEventMainThread
	 * name.
	 */
	public void onEventMainThread(UpdateLibraryEvent event) {
		// Only a delete event with getPosition() == -1 triggers a reload from page 1.
		if (event.isDelete() && event.getPosition() == -1) {
			page = 1;
			isFirstBoolean = true;
			startTask(keyword);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			keyword = args.getString(KEYWORD);
			mFirstType = args.getInt("first_type");
			mSecondType = args.getInt("second_type");
			mThirdType = args.getInt("third_type");
			sort = args.getInt(KEY_FILE_TYPE);
			searchMode = args.getInt(KEY_SEARCH_MODE);
		}
		// Runs the first search as soon as the arguments are applied, so results load without a
		// pull gesture.
		startTask(keyword);
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestInterface) {
		switch (requestInterface) {
		case INVOKE_DOC_SEARCH_DOC:
			showProgressDialog(getActivity(), "努力搜索中...");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg,
			ESNConstants.RequestInterface requestInterface, String s) {
		switch (requestInterface) {
		case INVOKE_DOC_SEARCH_DOC:
			dismissProgressDialog();
			listView.onRefreshComplete();
			JSONObject jsonObject = null;
			JSONArray jsonArray = null;
			try {
				// A body that is not valid JSON leaves jsonObject null, which skips both the
				// result handling and the error toast.
				jsonObject = new JSONObject(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The first-page clear runs before the error check, so a failed first-page reply still
			// leaves the list empty.
			if (isFirstBoolean) {
				mFileModels.clear();
				mAdapter.notifyDataSetChanged();
				isFirstBoolean = false;
			}
			// optInt falls back to -1, so a reply without error_code is treated as an error and
			// its error_description is shown as a toast.
			if (jsonObject != null && jsonObject.optInt("error_code", -1) == 0) {
				JSONObject objData = jsonObject.optJSONObject("data");
				jsonArray = objData.optJSONArray("list");
				if (jsonArray != null && jsonArray.length() > 0) {
					// Date fields go through DateSerializer and DateDeserializer, and the
					// TypeToken keeps the List<FileModel> element type for parsing the array.
					Gson g = new GsonBuilder()
							.registerTypeAdapter(Date.class,
									new DateSerializer())
							.registerTypeAdapter(Date.class,
									new DateDeserializer()).setDateFormat(1)
							.create();
					Jmodel<List<FileModel>> j = new Jmodel<List<FileModel>>();
					Type type = new TypeToken<List<FileModel>>() {
					}.getType();
					j.setData(g.<List<FileModel>> fromJson(jsonArray.toString(),
							type));
					List<FileModel> attachLists = j.getData();
					if (null != attachLists) {
						mFileModels.addAll(attachLists);
					}
				}
				// The empty message appears only after a successful reply and shows the keyword in
				// a colored font inside the text.
				if (mFileModels.size() <= 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(Html
							.fromHtml("没有找到 \"<font color='#262626'>" + keyword
									+ "</font>\" 相关内容"));
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				mAdapter.setKeyWord(keyword);
				mAdapter.notifyDataSetChanged();
			} else {
				if (null != jsonObject) {
					ToastUtil.showShortToast(mContext, jsonObject.optString("error_description"));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		isFirstBoolean = true;
		keyword = mActivity.getKeyWord();
		startTask(keyword);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page moves on before the request, and isFirstBoolean stays false, so the reply is
		// appended below the existing rows.
		page++;
		keyword = mActivity.getKeyWord();
		startTask(keyword);
	}

	@Override
	public void startSearch() {

	}

	@Override
	public void stopMultiChoose() {

	}

	@Override
	public String getCurrentType() {
		// Joins the three category ids with commas, e.g. 3, 12 and 0 give "3,12,0".
		return mFirstType + "," + mSecondType + "," + mThirdType;
	}

	@Override
	public void allChooseUpdate() {

	}

	@Override
	public void selectChange(FileModel fileModel, int position) {

	}

	@Override
	public void showLibraryListFragment(int topIndex, int fragmentKey,
			int viewType, String typePath, boolean iShow) {

	}

	@Override
	public List<FileModel> getSelectedModels() {
		return null;
	}

	@Override
	public int getShowType() {
		return Consts.LibraryContent.TYPE_SHOW_LIST;
	}

	@Override
	public int getFromType() {
		return 0;
	}

	@Override
	public void deleteOrRename(FileModel model, int position) {

	}

	@Override
	public void getPowers(String power) {

	}

	@Override
	public void getCurrentFragment(LibraryListFragment instance) {

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onAttach, so no events reach a detached fragment.
		EventBus.getDefault().unregister(this);
	};
}
