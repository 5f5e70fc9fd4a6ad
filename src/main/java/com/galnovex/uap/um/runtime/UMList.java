/*
 * Provides static list services that work out paging arguments, request a page through UMService,
 * and merge the returned rows into the activity's context before the list is rebound. getNextPage
 * and getNextPageByPost derive "startline", "headcount" and "count" from the list's binder,
 * disable the list, and register a new UMList holding the same args as the callback. That
 * instance's execute re-enables the list, joins the new rows to the existing array under the first
 * bind field, and closes load-more when a page comes back empty. getFirstPage records paging
 * properties on the activity, uses FirstPageCallBack as its callback, and reopens load-more.
 */
package com.galnovex.uap.um.runtime;

import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.binder.UMListBinder;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.service.UMDefaultService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListView 控件的相关服务。包括打开下一页、首页，关闭加载更多等。
 */
public class UMList extends UMDefaultService {

	/** 默认请求数据个数 */
	public final static int DEFAULT_COUNT = 25;

	/**
	 * 默认构造函数。
	 * 
	 * @param activity
	 *            所在容器
	 */
	public UMList(UMActivity activity) {
		super(activity);
	}

	/**
	 * Keeps the event args so that execute can later read listid, bindfield, upturning and the
	 * other request keys from the same object.
	 */
	public UMList(UMActivity activity, UMEventArgs e) {
		super(activity, e);
	}

	/**
	 * 关闭列表加载更多。
	 * 
	 * @param args
	 */
	public static void closeLoadMore(UMEventArgs args) {
		RTHelper.enterService(UMList.class, "closeLoadMore", args);
		UMActivity activity = args.getUMActivity();

		String listid = args.getString("listid", "");
		if (!Common.isEmpty(listid)) {
			// The cast throws ClassCastException if the id names a control that is not a
			// UMListViewBase; exitService runs only when the control is found.
			UMListViewBase listView = (UMListViewBase) activity.getControl(listid);
			if (listView != null) {
				listView.closeLoadMore();
				RTHelper.exitService(UMList.class, "closeLoadMore", args);
			}
		}

	}
	
	/**
	 * The flag goes straight to setEnabled, so passing false disables the list and true enables
	 * it; getNextPage passes false before the request and execute passes true when the data
	 * returns.
	 */
	public static void isDisable(UMEventArgs args, boolean isDisable) {
		RTHelper.enterService(UMList.class, "isDisable", args);
		UMActivity activity = args.getUMActivity();

		String listid = args.getString("listid", "");
		if (!Common.isEmpty(listid)) {
			UMListViewBase listView = (UMListViewBase) activity.getControl(listid);
			if (listView != null) {
				listView.setEnabled(isDisable);
				RTHelper.exitService(UMList.class, "isDisable", args);
			}
		}
	}

	/**
	 * 加载下一页数据。
	 * 
	 * @param args
	 */
	public static void getNextPage(UMEventArgs args) {
		RTHelper.enterService(UMList.class, "getNextPage", args);
		UMActivity activity = args.getUMActivity();

		UMListBinder listBinder = getListBinder(args, activity);
		if(listBinder == null){
			// Without a binder the caller's startline is kept, defaulting to 1, and written back
			// so the request always carries one.
			int startLine = args.getInt("startline", 1);
			args.put("startline", startLine);
		} else {
			boolean clearData = args.getBoolean("clearData", false);
			if (clearData) {
				//清空
				String bindField = listBinder.getBindInfo().getBindField();
				activity.getUMContext().setValue(bindField, new JSONArray());
				args.put("startline", 1);
			} else {
				// The next page starts after the rows already bound, e.g. 25 bound rows give
				// startline 26.
				args.put("startline", listBinder.getCount() + 1);
				args.put("headcount", listBinder.getHeadCount());
			}
		}

		// A caller-supplied count is kept; only a missing one gets DEFAULT_COUNT (25).
		if (!args.containkey("count")) {
			args.put("count", UMList.DEFAULT_COUNT);
		}
		
		// The callback shares this args object, so execute sees the same listid and flags set
		// here.
		args.put("callback_object", new UMList(activity, args));
		UMList.isDisable(args,false);
		UMService.callAction(args);
	}
    
	/**
	 * 获得UMListBinder
	 * @param args
	 * @param activity
	 * @return
	 */
	private static UMListBinder getListBinder(UMEventArgs args,
			UMActivity activity) {
		// An explicit "listbinder" argument wins; otherwise the binder is taken from the control
		// named by listid, and null results when neither is available.
		UMListBinder listBinder = (UMListBinder) args.get("listbinder");
		if (listBinder == null) {
			String listid = args.getString("listid", "");
			if (!Common.isEmpty(listid)) {
				UMListViewBase listView = (UMListViewBase) activity
						.getControl(listid);
				if (listView != null)
					listBinder = (UMListBinder) listView.getBinder();
			}
		}
		return listBinder;
	}

	/**
	 * 回到首页。
	 * 
	 * @param args
	 */
	public static void getFirstPage(UMEventArgs args) {
		RTHelper.enterService(UMList.class, "getFirstPage", args);

		args.check("startline");
		args.check("count");

		UMActivity activity = args.getUMActivity();

		// Both values are parsed from their string forms, so a non-numeric value throws
		// NumberFormatException; count is stored under both "count" and "indexNum".
		int startLine = Integer.parseInt(args.get("startline").toString());
		int indexNum = Integer.parseInt(args.get("count").toString());

		activity.setProperty("startline", startLine);
		activity.setProperty("count", indexNum);
		activity.setProperty("indexNum", indexNum);
		activity.setProperty("isneedreload", true);

		args.put("callback_object", new UMList(args.getUMActivity()).new FirstPageCallBack(args.getUMActivity(), args));
		// 这个service的回调由FirstPageCallBack的execute(object)处理。
		UMService.callAction(args);
		// 打开加载更多
		UMListBinder listBinder = getListBinder(args,activity);
		// Load-more is reopened once callAction returns, independent of when the callback runs.
		openLoadMore(listBinder);
		
	}

	/**
	 * Being a non-static inner class, it is created through an outer UMList instance; its execute
	 * only defers to the base service, so first-page responses skip the merge in UMList.execute.
	 */
	private class FirstPageCallBack extends UMDefaultService {

		public FirstPageCallBack(UMActivity activity) {
			super(activity);
		}

		public FirstPageCallBack(UMActivity activity, UMEventArgs e) {
			super(activity, e);
		}

		@Override
		public void execute(JSONObject object) {
			super.execute(object);
		}
	}

	@Override
	public void execute(JSONObject object) {
		UMActivity activity = getActivity();
		UMEventArgs eventArgs = getEventArgs();
		UMListBinder listBinder = getListBinder(eventArgs,activity);
		//数据返回后重新启用列表
		isDisable(eventArgs, true);		
		
		String bindField = "";

		// 将Json放到对于的bindfield上去
        super.syncContext(object, activity,
				eventArgs.getString("contextmapping", "none"),
				eventArgs.getBoolean("autoDataBinding", true));

		// The binder's bind field takes priority over the "bindfield" argument.
		if (listBinder == null) {
			bindField = eventArgs.getString("bindfield", "");
		} else {
			bindField = listBinder.getBindInfo().getBindField();
		}
		if (Common.isEmpty(bindField)) {
			super.execute(object);
		} else {
			// Only the first comma-separated field is merged, e.g. "rows,total" merges "rows".
			String[] tempArray = bindField.split(",");
			// Length 0 happens only when bindField consists solely of commas, because split drops
			// trailing empty strings.
			if (tempArray.length >= 1) {
				String firstBField = tempArray[0];

				XJSON ctxData = activity.getUMContext();
				try {
					XJSON local = new XJSON(object);
					JSONArray nextPageData = local.getJSONArray(firstBField);
					// A missing or empty array means no further pages: load-more is closed and the
					// method returns without running the caller's callback.
					if (nextPageData != null && nextPageData.length() >= 1) {
						boolean isUpturning = eventArgs.getBoolean("upturning", false);
						// 不做深拷贝，直接与原有列表拼接
						JSONArray COtherData = ctxData
								.getJSONArray(firstBField);
						// With nothing already listed there is nothing to merge, so the base
						// service handles the response.
						if(COtherData==null || COtherData.length() == 0){
							//如果当前列表内容为空，直接执行返回代码。
							super.execute(object);
							return;
						}
						long start = System.currentTimeMillis();
						// The arrays are joined in place without copying: with existing [a,b] and
						// new [c], upturning gives [c,a,b], otherwise [a,b,c].
						if (isUpturning) {
						    // 原有数据追加到新数据之后
							for (int i = 0; i < COtherData.length(); i++) {
								nextPageData.put(nextPageData.length(),
										COtherData.opt(i));
							}
							ctxData.setValue(firstBField,nextPageData);
						} else {
							// 新数据追加到原有列表末尾
							for (int i = 0; i < nextPageData.length(); i++) {
								COtherData.put(COtherData.length(),
										nextPageData.opt(i));
							}
							ctxData.setValue(firstBField,COtherData);
						}
						Log.v("nextpage",""+(System.currentTimeMillis() - start));
					} else {
						// 没有更多数据，关闭加载更多
						closeLoadMore(listBinder);
						return;
					}
				} catch (JSONException e) {
					// A JSON failure returns before the context is written back, the list is
					// rebound or the callback runs.
					e.printStackTrace();
					return;
				}
				
				// 将合并后的上下文设回容器并重新绑定列表
				long start = System.currentTimeMillis();
				// The merged context is written back and the list rebound before execCallBack, so
				// the caller's callback runs against the updated list.
				getActivity().setUMContext(ctxData, false);
				if (listBinder != null) {
					listBinder.dataBinding();
				}
				Log.v("nextpage_setCtx",""+(System.currentTimeMillis() - start));
				RTHelper.execCallBack(eventArgs);
			} else {
				super.execute(object);
				return;
			}
		}
	}	
	
	/**
	 * Views that are not UMListViewBase are ignored, as are a null binder and a null control.
	 */
	private void closeLoadMore(UMListBinder listBinder) {
		if (listBinder != null) {
			View view = listBinder.getControl();
			if (view != null) {
				if (view instanceof UMListViewBase) {
					((UMListViewBase) view).closeLoadMore();
				}
			}
		}
	}

	private static void openLoadMore(UMListBinder listBinder) {
		if (listBinder != null) {
			View view = listBinder.getControl();
			if (view != null) {
				if (view instanceof UMListViewBase) {
					((UMListViewBase) view).openLoadMore();
				}
			}
		}
	}
	
	/**
	 * Derives the same arguments as getNextPage, but stores the callback under "callback" and
	 * sends the request through UMService.post.
	 */
	public static void getNextPageByPost(UMEventArgs args) {
		RTHelper.enterService(UMList.class, "getNextPageByPost", args);
		UMActivity activity = args.getUMActivity();

		UMListBinder listBinder = getListBinder(args, activity);
		if(listBinder == null){
			int startLine = args.getInt("startline", 1);
			args.put("startline", startLine);
		} else {
			boolean clearData = args.getBoolean("clearData", false);
			if (clearData) {
				//清空
				String bindField = listBinder.getBindInfo().getBindField();
				activity.getUMContext().setValue(bindField, new JSONArray());
				args.put("startline", 1);
			} else {
				args.put("startline", listBinder.getCount() + 1);
				args.put("headcount", listBinder.getHeadCount());
			}
		}

		if (!args.containkey("count")) {
			args.put("count", UMList.DEFAULT_COUNT);
		}
		
		args.put("callback", new UMList(activity, args));
		UMList.isDisable(args,false);
		UMService.post(args);
	}
}
