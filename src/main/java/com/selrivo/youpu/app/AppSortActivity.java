/*
 * Shows the local apps grouped by category in two linked lists: a side list of categories and a
 * main list of app rows. loadMenuData groups the App rows under each AppClassify, and
 * buildMenuItems flattens them into one MenuItemBean list that both adapters share. The
 * SectionIndexer methods map between row positions and category indexes. Tapping a category
 * scrolls the main list, and scrolling the main list moves the pinned title and the side
 * highlight. onPostExecute handles two task results by opening a URL or web page, and a separate
 * guide request adds a footer to the side list.
 */
package com.selrivo.youpu.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.AppSortAdapter2;
import com.selrivo.youpu.app.adapter.MenuSectionAdapter;
import com.selrivo.youpu.app.auth.NcJumpHelper;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.cache2.LoginPrefs;
import com.selrivo.youpu.vo.AppDate;
import com.selrivo.youpu.vo.AppMenuData;
import com.selrivo.youpu.vo.MenuItemBean;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.AESUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.vo.AppClassify;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.NCUserInfo;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.chaoke.base.esn.vo.serialize.AppUrlData;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSortActivity extends MFragmentActivity2 implements SectionIndexer,INavBar,MAsyncTask.OnTaskListener{

	private ListView sideMenuListView;
	private ListView menuListView;
	private List<MenuItemBean> menuItems;
	private AppSortAdapter2 menuAdapter;
	private MenuSectionAdapter sideMenuAdapter;
	private LinearLayout titleLayout;
	private TextView titleCatalog;
	/**
	 * Starts at -1, which firstVisibleItem never equals, so the first onScroll pass always sets
	 * the pinned title.
	 */
	private int lastPosition = -1;
	private Activity activity;
	private IProgressDialog progressDialog;
	/**
	 * Stays true until the first category tap, which then clears the highlight on the first
	 * visible side row before highlighting the tapped one.
	 */
	private boolean firstSideSelection = true;
	/**
	 * The side row view that is currently highlighted; it is a list child view, so it can be null
	 * or reused by the ListView.
	 */
	private LinearLayout selectedSideItem;
	private ArrayList<AppMenuData> appMenuDataList;
	/**
	 * Set by a tap and cleared at the end of the next onScroll, so the scroll caused by
	 * setSelection does not re-highlight a category from the scroll position.
	 */
	private boolean sideItemClicked = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		activity = AppSortActivity.this;
		setContentView(R.layout.activity_app_sort_list);
		// Must run before initViews, because setupAdapters builds the rows from appMenuDataList.
		appMenuDataList = loadMenuData();
		initViews();

		// progressDialog stays null otherwise, and the task callbacks check for null before using
		// it.
		if (activity instanceof IProgressDialog) {
			progressDialog = (IProgressDialog) activity;
		}
		
		// Runs after the views exist, because its callback adds a footer to sideMenuListView.
		requestInsertGuide();
	}

	/**
	 * 初始化页面UI
	 */
	protected void initViews() {
		/** 初始化应用列表和分类列表的标题UI */
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		titleCatalog = (TextView) findViewById(R.id.title_layout_catalog);
		menuListView = (ListView) findViewById(R.id.menu_lvmenu);
		sideMenuListView = (ListView) findViewById(R.id.side_menu_lv);
		
		/** 设置分类列表点击事件 */
		sideMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				sideItemClicked = true;
				
				/** 首次点击恢复第一个分类的背景颜色 */
				if(firstSideSelection){
					firstSideSelection = false;
					// Child 0 is the first visible row, so this clears the first category's
					// highlight only while the side list is at its top.
					LinearLayout layout = (LinearLayout) sideMenuListView.getChildAt(0);
					layout.setBackgroundColor(getResources().getColor(R.color.background_color));
					layout.getChildAt(0).setVisibility(View.INVISIBLE);
				}
				
				/** 恢复选中分类的背景颜色 */
				if(selectedSideItem != null){
					selectedSideItem.setBackgroundColor(getResources().getColor(R.color.background_color));
					selectedSideItem.getChildAt(0).setVisibility(View.INVISIBLE);
				}
				
				// section_tv holds the category index as decimal text, for example "2", which is
				// mapped to the first app row of section 2; Integer.parseInt throws if the text is
				// not a number.
				TextView sectionText = (TextView) view.findViewById(R.id.section_tv);
				int sectionPosition = menuAdapter.getPositionForSection(Integer.parseInt(sectionText.getText().toString()));
				Log.i("section", sectionText.getText().toString());
				// -1 means the category has no app rows, so the main list is not scrolled.
				if (sectionPosition != -1) {
					menuListView.setSelection(sectionPosition);
				}
				
				/** 选中分类改变背景颜色 */
				view.setBackgroundColor(getResources().getColor(R.color.white));
				view.findViewById(R.id.menu_bluebar).setVisibility(View.VISIBLE);
				
				/** 保存选中状态 */
				selectedSideItem = (LinearLayout) view;
			}
		});
		
		setupAdapters();
	}

	private void setupAdapters() {
		try {
			// Exceptions from building the rows or the adapters are only printed, and the lists
			// are then left without adapters.
			menuItems = buildMenuItems();
			menuAdapter = new AppSortAdapter2(activity,getApplicationContext(), menuItems);
			sideMenuAdapter = new MenuSectionAdapter(getApplicationContext(), menuItems);

			menuListView.setAdapter(menuAdapter);
			sideMenuListView.setAdapter(sideMenuAdapter);
			// The listener is attached only when there are rows, since onScroll indexes menuItems
			// by the visible position.
			if (menuItems.size() > 0) {
				menuListView.setOnScrollListener(scrollListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** ListView的滚动监听 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// menuListView滚动时调用
		}

		// For example, with rows 0-2 in section 0 and rows 3-4 in section 1, firstVisibleItem 2
		// gives section 0, nextSection 1 and nextSectionPosition 3, so the title-push branch below
		// runs. On the last row, firstVisibleItem + 1 is out of range, so the catch ends the pass
		// before lastPosition is updated.
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			try {
				// menuListView滚动后调用
				int section = getSectionForPosition(firstVisibleItem);
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				int nextSectionPosition = getPositionForSection(nextSection);
				
				/** operate the section and title */
				if (firstVisibleItem != lastPosition) {
					// Each time the first visible row changes, the title's margin is reset and its
					// text is set to the tag of the current section's first row.
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
					mlp.topMargin = 0;

					titleLayout.setLayoutParams(mlp);
					titleCatalog.setText(menuItems.get(getPositionForSection(section)).getMenuTag());
					
					/** 在分类列表点击时，不改变其分类的背景颜色；在应用列表滑动时，改变分类的背景颜色 */
					if(!sideItemClicked){
						/** 恢复选中的分类的背景颜色 */
						if(selectedSideItem != null){
							selectedSideItem.setBackgroundColor(getResources().getColor(R.color.background_color));
							selectedSideItem.getChildAt(0).setVisibility(View.INVISIBLE);
						}
						else{
							// With no row selected yet, the highlight is cleared on the first
							// visible side row.
							sideMenuListView.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.background_color));
							((LinearLayout) sideMenuListView.getChildAt(0)).getChildAt(0).setVisibility(View.INVISIBLE);
						}
						
						/** 改变新选中分类的背景颜色 */
						int i = sideMenuAdapter.getPositionForSection(section) - sideMenuListView.getFirstVisiblePosition();
						selectedSideItem = (LinearLayout) sideMenuListView.getChildAt(i);
						if(selectedSideItem != null){
							selectedSideItem.setBackgroundColor(getResources().getColor(R.color.white));
							selectedSideItem.getChildAt(0).setVisibility(View.VISIBLE);
						}
					}
				}
				
				/** switch the title catalog */
				if (nextSectionPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						if (bottom < titleHeight) {
							mlp.topMargin = (int) ((float) bottom - titleHeight);
							titleLayout.setLayoutParams(mlp);
						} else {
							// Resets the title's layout only when it is still offset, to avoid a
							// needless relayout on every scroll.
							if (mlp.topMargin != 0) {
								mlp.topMargin = 0;
								titleLayout.setLayoutParams(mlp);
							}
						}
					}
				}
				
				lastPosition = firstVisibleItem;
				// Clearing the flag here means only one scroll pass after a tap skips the side
				// highlight.
				sideItemClicked = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	@Override
	public int getSectionForPosition(int position) {
		// The section is the category's index from buildMenuItems; there is no bounds check on
		// position.
		return menuItems.get(position).getMenuSection();
	}

	@Override
	public int getPositionForSection(int section) {
		int sectionPosition;
		// Linear scan that returns the first row of the section, or -1 when no row has that
		// section.
		for(sectionPosition = 0; sectionPosition < menuItems.size();sectionPosition ++){
			if(menuItems.get(sectionPosition).getMenuSection() == section){
				return sectionPosition;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	
    /**
     * Reads all apps and categories from AppDb, both sorted on display_order. Each app is copied
     * into an AppDate under every category listed in its comma-separated classify_id. Apps keep
     * infoList order within a category, and a category with no apps still gets an empty entry.
     */
    private  ArrayList<AppMenuData> loadMenuData() {
    	//应用信息
        List<App> infoList = AppDb.getInstance().queryForAllOrderby(App.class,"display_order",true);
        //应用类别信息
        List<AppClassify> classifyList = AppDb.getInstance().queryForAllOrderby(AppClassify.class, "display_order", true);
        
        ArrayList<AppMenuData> appMenuDataList = new ArrayList<AppMenuData>();
        
        for (AppClassify classify : classifyList) {
        	AppMenuData appMenuData = new AppMenuData();
        	appMenuData.classifyId = classify.getId();
        	appMenuData.classifyName = classify.getName();
        	appMenuData.classifyOrderNum = String.valueOf(classify.getDisplay_order());
        	
        	List<AppDate> appDates = new ArrayList<AppDate>();
        	appMenuData.menuDatas = appDates;
        	
        	for (App info : infoList) {
        		String classifyIdsStr = String.valueOf(info.getClassify_id());
        		if(StringUtils.isNullOrEmpty(classifyIdsStr)){
        			continue;
        		}
        		// For example, "3,7" matches the categories with id "3" and "7"; the comparison is
        		// exact string equality, so surrounding spaces would prevent a match.
        		String[] classifyIds = classifyIdsStr.split(",");
        		for (String id : classifyIds) {
        			if(classify.getId().equals(id)){
        			   	AppDate appData=new AppDate();
        			   	appData.setId(info.getId());
        			   	appData.setNewAnnounceNum(info.getNewAnnounceNum());
        			   	appData.setQz_id(info.getQz_id());
        			   	appData.setName(info.getName());
        			   	appData.setUrl(info.getUrl());
        			   	appData.setApp_company(info.getApp_company());
        			   	appData.setApp_type(String.valueOf(info.getApp_type()));
        			   	appData.setClassify_id(String.valueOf(info.getClassify_id()));
        			   	appData.setDisplay(info.getDisplay());
        			   	appData.setDisplay_order(info.getDisplay_order());
        			   	appData.setIcon(info.getIcon());
        			   	appData.setHighest_ver(info.getHighest_ver());
        			   	appData.setLowest_ver(info.getLowest_ver());
        			   	appData.setIs_home(String.valueOf(info.getIs_home()));
        			   	appData.setPower(info.getPower());
        			   	appData.setNavColor(info.getNavColor());
        			   	appData.setMtime(info.getMtime());
        			   	appData.setDes(info.getDes());
        				appDates.add(appData);
        			}
				}
			}
        	appMenuDataList.add(appMenuData);
		}

        return appMenuDataList;
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 16 refreshes the app list; all other results are ignored.
		if(requestCode == 16){
			menuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateNavTitle(String title) {
		
	}

	@Override
	public NavBar getNavBar() {
		return null;
	}
	
	/**
	 * 构建应用列表项数据
	 * */
	private List<MenuItemBean> buildMenuItems() throws Exception {
		List<MenuItemBean> menuItems = new ArrayList<MenuItemBean>();
		// The section number is the category's index in appMenuDataList, not its id. Categories A
		// with 2 apps, B with none and C with 1 give sections 0, 0, 2, so section 1 has no row and
		// getPositionForSection(1) returns -1.
		for (int i = 0; i < appMenuDataList.size(); i++) {
			String sectionTag = appMenuDataList.get(i).classifyName;
			for (int j = 0; j < appMenuDataList.get(i).menuDatas.size(); j++) {
				menuItems.add(new MenuItemBean(appMenuDataList.get(i).menuDatas.get(j), sectionTag, i));
			}
		}
		return menuItems;
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
		// Only the two request kinds that onPostExecute handles show the loading dialog.
		switch (requestInterface) {
			case YYFAX_GETYYFAX:
			case INVOKE_APP_GET_APP_APPOAUTH:
				if(progressDialog != null){
					progressDialog.showProgressDialog(R.string.load_data);
				}
				break;
		}
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String response) {
	
		// The dialog is dismissed for every request before the result is dispatched.
		if(progressDialog != null){
			progressDialog.dismissProgressDialog();
		}
		
		switch (requestInterface) {
			case INVOKE_APP_GET_APP_APPOAUTH :
				// An error_code of "0" means success; message.obj carries the AppDate the task was
				// started with.
				Jmodel jModel = GsonUtils.getJmodel(response,AppUrlData.class);
				NCUserInfo ncUserInfo = LoginPrefs.getInstance().getNcUserInfo();
				if ("0".equals(jModel.getError_code())) {
					AppUrlData appUrlData = (AppUrlData) jModel.getData();
					final AppDate appData = (AppDate) message.obj;

					if (AppSortActivity.this != null) {
						// If NcJumpHelper handles the jump, the return also skips the error tip
						// below.
						if (NcJumpHelper.jumpToNc(ncUserInfo, appUrlData,AppSortActivity.this)) {// nc跳转处理
							return;
						}
						
						if("4".equals(appData.getApp_type())){ 
							// App type "4" is opened by ACTION_VIEW on the returned URI; if
							// starting it throws, the Android download URL is opened instead when
							// one is present.
							try{
								Uri uri = Uri.parse(appUrlData.getUrl());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}catch(Exception e){
								if(!TextUtils.isEmpty(appUrlData.getAndroidDownloadUrl())){
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrlData.getAndroidDownloadUrl()));
									startActivity(intent);
								}
							}
						}
						else if (appData.getApp_type().equals("3")) {
							/* url中包含"MA_"时，用户账号和密码必须完整 */
							if(appUrlData.getUrl().contains("MA_")){
								if(ncUserInfo == null){
									ToastUtil.showShort(AppSortActivity.this, "您没有查看此应用的权限");
									return;
								}
								String ma_userName = ncUserInfo.getAccount();
								// The stored password is decrypted with the user's AES_KEY, and
								// both the account and the password must be non-empty to continue.
								String ma_Pwd = AESUtil.aesDecode(ncUserInfo.AES_KEY, ncUserInfo.getPassword());
								if(StringUtils.isNullOrEmpty(ma_userName) || StringUtils.isNullOrEmpty(ma_Pwd)){  /** 用户信息不全，进行提示 */
									ToastUtil.showShort(AppSortActivity.this, "您没有查看此应用的权限");
									return;
								}
							}

							Intent mintent = new Intent(AppSortActivity.this,WebBrowserActivity.class);
							mintent.putExtra("nav_title", appData.getName());

							mintent.putExtra("url", appUrlData.getUrl());
							mintent.putExtra("statusBarStyle",appData.getStatusBarStyle());
							mintent.putExtra("tintColor", appData.getTintColor());
							mintent.putExtra("titleColor", appData.getTitleColor());
							if(!TextUtils.isEmpty(appData.getNavColor())){
								// Color.parseColor throws IllegalArgumentException for a colour
								// string it cannot parse.
								mintent.putExtra("nav_bg",Color.parseColor(appData.getNavColor()));
							}
							
							if("2".equals(appData.getNavShow())){
								mintent.putExtra("extra_nav_hidden_menu",true); //不显示导航操作按钮
							}
							mintent.putExtra("supportHorizontal", appData.getSupportHorizontal()); //支持横屏

							// Id "190" hides the right nav button; every other app gets the
							// "close" left nav mode.
							if (!appData.getId().equals("190")) {
								mintent.putExtra("nav_left_mode", "close");
							} else {
								mintent.putExtra("extra_nav_hidden_right", true);
							}
							startActivity(mintent);
						}
					}
				}
				// Runs for success and failure alike, except after the early returns above.
				HttpResultUtil.showErrorByTipLevel(AppSortActivity.this, jModel);
				break;
			case YYFAX_GETYYFAX:
				try {
					StringBuilder sb = new StringBuilder();
					// Both the jsondata and jsonsessiontoken values from data are URL-encoded into
					// an "&"-prefixed query string passed as postData. The URL itself comes from
					// the url field inside the jsondata JSON, and message.obj is the title string.
					// Any parse failure is printed and nothing opens.
					sb.append("&"+URLEncoder.encode("jsondata", "utf-8")+"="+URLEncoder.encode(new JSONObject(response).optJSONObject("data").optString("jsondata"), "utf-8"))
							.append("&"+URLEncoder.encode("jsonsessiontoken", "utf-8")+"="+URLEncoder.encode(new JSONObject(response).optJSONObject("data").optString("jsonsessiontoken"), "utf-8"));
					
					Intent mintent = new Intent(AppSortActivity.this,WebBrowserActivity.class);
					mintent.putExtra("url", new JSONObject(new JSONObject(response).optJSONObject("data").optString("jsondata")).optString("url"));
					mintent.putExtra("requestStyle", WebBrowserActivity.REQUEST_STYLE_GET);
					mintent.putExtra("nav_title", (String)message.obj);
					mintent.putExtra("postData", sb.toString());
					startActivity(mintent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
    
    /**
     * Set by the guide response, and read by the footer view and by its click listener at click
     * time.
     */
    private String guideName;
    private String guideUrl;
    
    /**
     * 插入新用户引导
     */
    private void requestInsertGuide() {
    	// Posts access_token and qz_id. When "error" is the string "false", the footer is built
    	// from data.joinGuide's name and url; otherwise error_description is toasted. A missing
    	// key throws JSONException, which is printed, and no footer is added.
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken()));
    	map.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
    	NewRequestModel requestInfo = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.DOCUMENT_APP_INSERT_GUIDE, ESNConstants.RequestInterface.INVOKE_APP_INSERT_GUIDE, map);
    	
		MAsyncTask.doPost(requestInfo, new MAsyncTask.NewOnTaskListener() {

			@Override
			public void onPreExecute(MAsyncTask.TaskMessage message,ESNConstants.RequestInterface requestInterface) {
			}

			@Override
			public void onPostExecute(MAsyncTask.TaskMessage message,ESNConstants.RequestInterface requestInterface, Object o) {
				handleInsertGuideResponse(message, requestInterface, (String) o);
			}
			
			private void handleInsertGuideResponse(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String response) {
				try {
					JSONObject result = new JSONObject(response);
					if("false".equals(result.getString("error"))){
						JSONObject data = result.getJSONObject("data");
						JSONObject joinGuide = data.getJSONObject("joinGuide");
						guideName = joinGuide.getString("name");
						guideUrl = joinGuide.getString("url");
						
						TextView guideView = createGuideView();
						// Added with null data and not selectable, so list item clicks ignore it
						// and only the view's own click listener reacts. A footer is added on each
						// successful response.
						sideMenuListView.addFooterView(guideView, null, false);
					}
					else{
						String errorDescription = result.getString("error_description");
						ToastUtil.showShort(AppSortActivity.this, errorDescription);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * 构建新用户引导底部View
     */
    private TextView createGuideView(){
    	TextView guideText = new TextView(this);
    	guideText.setText(guideName);
    	// Padding is converted from dp: 8 on the left and 15 at the top and bottom.
    	// setTextSize(14) uses sp units.
    	guideText.setPadding(DensityUtils.dipTopx(this, 8), DensityUtils.dipTopx(this, 15), 0, DensityUtils.dipTopx(this, 15));
    	guideText.setTextSize(14);
    	guideText.setGravity(Gravity.CENTER);
    	
    	guideText.setOnClickListener(guideClickListener);
    	return guideText;
    }
    
    /**
     * 引导页点击
     * */
    private View.OnClickListener guideClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AppSortActivity.this,WebBrowserActivity.class);
			intent.putExtra("nav_title", guideName);
			intent.putExtra("url", guideUrl);
			startActivity(intent);
		}
	};
}
