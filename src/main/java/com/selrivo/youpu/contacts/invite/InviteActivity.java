/*
 * Shows the ways to invite people into a space and, in its contacts mode, a searchable, paged list
 * of phone contacts. Intent extras choose the mode, the title, the search box, and whether the
 * invite options or a no-permission layout is shown. Contacts are read by a PhoneAsyncTaskLoader,
 * which starts only from the READ_CONTACTS permission callback. The phone numbers of each loaded
 * page are sent to the server to learn which are already registered. Server replies for
 * registration status, SMS invites, the share link and the space name all return here through the
 * two onPostExecute callbacks.
 */
package com.selrivo.youpu.contacts.invite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.FrontToFrontActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.adapter.ContactsUserSectionIndexer;
import com.selrivo.youpu.contacts.adapter.PhoneContactsSelectableAdapter;
import com.selrivo.youpu.contacts.util.PhoneAsyncTaskLoader;
import com.selrivo.youpu.vo.CompanyNameInfo;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.share.SocialShareUtil;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own loader, search-text, pull-to-refresh and request callback, so every result path
 * ends in this class.
 */
public class InviteActivity extends MFragmentActivity2 implements
		LoaderManager.LoaderCallbacks<List<UserData>>, TextWatcher,
		PullToRefreshBase.OnRefreshListener2, MAsyncTask.NewOnTaskListener<Jmodel> {
	public static final String EXTRA_NAV_TITLE = "nav_title";
	public static final String EXTRA_SHOW_SEARCH = "show_search";
	/**
	 * When this extra is false or absent, the deny layout is shown instead of the invite options.
	 */
	public static final String EXTRA_HAS_INVITE_PERMISSION = "extra_has_invite_permission";
	/**搜索联系人的列表*/
	private PullRefreshIndexableListView indexListView;

	private TextView tvQzname;
	private TextView tvReadContactsError;
	/**搜索框*/
	private EditText etSearch;
	/**二维码标题*/
	private TextView mTvQrcodeTitle;
	/**展示联系人的的布局*/
	private LinearLayout llContacts;
	/**显示联系人邀请信息父布局*/
	private LinearLayout llContactsInfo;
	/**显示联系人邀请信息*/
	private TextView tvInfo;
	private TextView tvPhoneNum;
	/**取消搜索按钮*/
	private Button btnCancelSearch;
	/**自定义添加联系人的布局*/
	private LinearLayout llInvite;
	private LinearLayout llNotice;
	private ImageView ivNotice;
	/**是否显示搜索框*/
	private boolean isShowSearch = false;
	/**是否第一次进入控制是否重新获取通讯录联系人的变量*/
	private boolean firstIn = true;
	/**手机联系人数据列表的容器*/
	private PhoneContactsSelectableAdapter mAdapter;
	/**
	 * Last loader created by onCreateLoader; pull-up paging reads its page size from here.
	 */
	private PhoneAsyncTaskLoader phoneAsyncTaskLoader;
	/**空间id*/
	private int mSpaceId;
	/**空间名称*/
	private String qzName;
	/** type_invite_contacts类型的含义是通讯录邀请类型*/
	private static final String TYPE_INVITE_CONTACTS = "type_invite_contacts";
	/**页面类型*/
	private String mType;
	/**导航标题*/
	private String navTitle;
	/**加载页码*/
	private int mLoadNum;
	/** 空间类型*/
	private int mSpaceType;
	/**邀请的关键字常量*/
	private static final String INVITE_TYPE = "invite_type";

	/**自定义获取联系人手机号界面的点击事件*/
	private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			// One shared listener serves every invite option plus the cancel-search and back
			// buttons, told apart by view id; the contacts option reopens this same activity in
			// contacts mode.
			switch (v.getId()) {
			case R.id.ll_invite_contacts:
				startContactsActivity();
				break;
			case R.id.ll_invite_phone:
				startInvitePhoneActivity();
				break;
			case R.id.ll_invite_web:
				startWebImportActivity();
				break;
			case R.id.ll_invite_share:
				// Only requests the link; sharing opens when the INVOKE_QRCODE_QZINVITEURL reply
				// arrives in onPostExecute.
				inviteQzinviteurl();
				break;
			case R.id.ll_invite_card:
				startInviteCardActivity();
				break;
			case R.id.ll_invite_facetoface:
				Intent intent = new Intent(context, FrontToFrontActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_cancel_search:
				// Clearing the text triggers afterTextChanged, which restores the unfiltered view.
				etSearch.setText("");
				break;
			case R.id.nav_left_bt:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_invite);
		// Mode, title, search flag and space id all come from the launching intent; a missing
		// space id becomes 0.
		mType = getIntent().getStringExtra(INVITE_TYPE);
		navTitle = getIntent().getStringExtra(EXTRA_NAV_TITLE);
		isShowSearch = getIntent().getBooleanExtra(EXTRA_SHOW_SEARCH, false);
		mSpaceId = getIntent().getIntExtra("extra_space_id", 0);
        // The cached space type decides the web-import option and the QR-code title in initView,
        // so it must be read before initView runs.
        mSpaceType = QzCacheManager.getInstance().getSpaceType(mSpaceId);
		initView();
	}

	private void initView() {
		NavBar navBar=(NavBar) findViewById(R.id.nav_bar);
		if(!TextUtils.isEmpty(navTitle)){
			navBar.setTitle(navTitle);
		}
		View llSuccess = findViewById(R.id.ll_invite_success);
        View llDeny = findViewById(R.id.ll_invite_deny);
        // Without the permission extra the deny layout replaces the success layout; the static
        // startActivity and startContactsActivity both set this flag.
        if (getIntent().getBooleanExtra(EXTRA_HAS_INVITE_PERMISSION, false)) {
            llSuccess.setVisibility(View.VISIBLE);
            llDeny.setVisibility(View.GONE);
        } else {
            llSuccess.setVisibility(View.GONE);
            llDeny.setVisibility(View.VISIBLE);
        }
		etSearch = (EditText) findViewById(R.id.contacts_search_et);
		LinearLayout llSearch = (LinearLayout) findViewById(R.id.contacts_search_ll);
		tvQzname = (TextView) findViewById(R.id.tv_current_qz);

		btnCancelSearch = (Button) findViewById(R.id.btn_cancel_search);
		llInvite = (LinearLayout) findViewById(R.id.ll_invite);
		LinearLayout llCard = (LinearLayout) findViewById(R.id.ll_invite_card);
		LinearLayout llPhone = (LinearLayout) findViewById(R.id.ll_invite_contacts);
		llContactsInfo = (LinearLayout) findViewById(R.id.ll_contacts_info);
		llContacts = (LinearLayout) findViewById(R.id.ll_contacts);
		tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
		indexListView = (PullRefreshIndexableListView) findViewById(R.id.list);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		llNotice = (LinearLayout)findViewById(R.id.ll_notice);
		ivNotice = (ImageView)findViewById(R.id.iv_notice);
		tvReadContactsError = (TextView) findViewById(R.id.iv_read_contacts_error);
		mTvQrcodeTitle = (TextView) findViewById(R.id.tv_qrcode_title);
		llCard.setOnClickListener(mAntiFastClickListener);//邀请名片
		llPhone.setOnClickListener(mAntiFastClickListener);//邀请手机联系人
		findViewById(R.id.ll_invite_phone).setOnClickListener(mAntiFastClickListener);//邀请手机通讯录内联系人
		// The web-import entry is shown only when the space type is 0.
		findViewById(R.id.ll_invite_web).setVisibility((mSpaceType == 0) ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_invite_web).setOnClickListener(mAntiFastClickListener);//邀请外部人员
		etSearch.addTextChangedListener(this);
		btnCancelSearch.setOnClickListener(mAntiFastClickListener);
		indexListView.getRefreshableView().setFastScrollEnabled(true);
		mAdapter = new PhoneContactsSelectableAdapter(this);
		mAdapter.setCurrentType(4369);
		// The section indexer wraps the adapter and is attached back to it, feeding the
		// fast-scroll index enabled above.
		ContactsUserSectionIndexer<UserData> sectionIndexer = new ContactsUserSectionIndexer<UserData>(mAdapter);
		mAdapter.setSectionIndexer(sectionIndexer);
		indexListView.setAdapter(mAdapter);
		indexListView.setOnRefreshListener(this);
        int strResId;
        // Type 1 picks the team QR-code title; type 2 and every other value fall back to the
        // company title.
        switch (mSpaceType) {
            case 1:
                strResId = R.string.contacts_team_qr_code;
                break;
            case 2:
                strResId = R.string.contacts_company_qr_code;
                break;
            default:
                strResId = R.string.contacts_company_qr_code;
                break;
        }
        mTvQrcodeTitle.setText(strResId);
		if(isShowSearch){
			llSearch.setVisibility(View.VISIBLE);
		}else {
			llSearch.setVisibility(View.GONE);
		}
		// In contacts mode the invite options and info are hidden, the list is shown and the first
		// load is requested; in other modes the info block appears only if the layout left the
		// invite options gone.
		if(TYPE_INVITE_CONTACTS.equals(mType)){
			llContactsInfo.setVisibility(View.GONE);
			llInvite.setVisibility(View.GONE);
			llContacts.setVisibility(View.VISIBLE);
			loadContacts();
		}else {
			if(View.GONE == llInvite.getVisibility()){
				llContactsInfo.setVisibility(View.VISIBLE);
			}
		}
        findViewById(R.id.ll_invite_facetoface).setOnClickListener(mAntiFastClickListener);
        findViewById(R.id.ll_invite_share).setOnClickListener(mAntiFastClickListener);
        // Runs in both modes; the reply fills the space name label and qzName, which the share
        // text later uses.
        requestCompanyName();
	}
    /**请求公司名称和空间名称*/
    private void requestCompanyName() {
        Map<String, String> params = new HashMap<String, String>();
        // The same space id is sent under both parameter names.
        params.put("crossSpaceId", String.valueOf(mSpaceId));
        params.put("qz_id", String.valueOf(mSpaceId));
        NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.QUANZI,
                ESNConstants.RequestInterface.INVOKE_GET_COMPANY_NAME, params, 3);
        CommonDataParser<CompanyNameInfo> dataParser = new CommonDataParser<>(new TypeToken<CompanyNameInfo>() {
        }.getType());
        // The reply is handled under INVOKE_GET_COMPANY_NAME, which only the Jmodel onPostExecute
        // overload covers.
        MAsyncTask.doPost(requestModel, dataParser, this);
    }
	/**跳转到邀请外部人员界面*/
	private void startWebImportActivity() {
		startActivity(new Intent(this, InviteWebImportActivity.class));
	}
	/**调到邀请手机通讯录内的联系人的导入界面*/
	private void startInvitePhoneActivity() {
		Intent intent = new Intent(this, InvitePhoneActivity.class);
		intent.putExtra("extra_space_id", mSpaceId);
		startActivity(intent);
	}
	/**调到通讯录导入界面*/
	private void startContactsActivity() {
		// Opens a second instance of this activity in contacts mode, with search shown and the
		// invite permission set to true.
		Intent intent = new Intent(this, InviteActivity.class);
		intent.putExtra(INVITE_TYPE, TYPE_INVITE_CONTACTS);
		intent.putExtra(EXTRA_NAV_TITLE, getResources().getString(R.string.add_phone_contacts));
		intent.putExtra(EXTRA_SHOW_SEARCH, true);
		intent.putExtra("extra_space_id", mSpaceId);
        intent.putExtra(EXTRA_HAS_INVITE_PERMISSION, true);
		startActivity(intent);
	}
	/**
	 * 跳转到邀请名片的界面
	 */
	private void startInviteCardActivity() {
		Intent intent = new Intent(this, InviteCardActivity.class);
		intent.putExtra("extra_space_id", mSpaceId);
		startActivity(intent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit first hides the notice left by an earlier empty load.
		llNotice.setVisibility(View.GONE);
		if(TextUtils.isEmpty(etSearch.getText().toString())){//如果搜索的关键字为空.
			//隐藏取消按钮
			btnCancelSearch.setVisibility(View.GONE);
			//如果不是通讯录导入类型
			if(!TYPE_INVITE_CONTACTS.equals(mType)){
				//既显示通讯录导入 也显示邀请添加联系人
				llInvite.setVisibility(View.VISIBLE);
				llContacts.setVisibility(View.GONE);
			}else {	
				// In contacts mode an empty keyword reloads the full contact list by restarting
				// the loader without a search key.
				llContacts.setVisibility(View.VISIBLE);
				//显示列表
				checkContactsPermission(null, false);
			}
		}else {//如果搜索的关键字不为空.
			btnCancelSearch.setVisibility(View.VISIBLE);
			llInvite.setVisibility(View.GONE);
			llContacts.setVisibility(View.VISIBLE);
			// The typed text is echoed into the phone-number label; for example, typing 138 shows
			// 138 there.
			tvPhoneNum.setText(etSearch.getText().toString());
			String keyword = etSearch.getText().toString();
			if (TextUtils.isEmpty(keyword)) {
				return;
			}
			Bundle arg = new Bundle();
			arg.putString("search_key", keyword);
			
			// Each keystroke restarts the loader with the keyword and no offset, so results start
			// again from the first page.
			checkContactsPermission(arg, false);
		}
		//如果搜索的关键字为空.
		if(TextUtils.isEmpty(etSearch.getText().toString())){
			llContactsInfo.setVisibility(View.GONE);
		}
	}
	/**首次初始化通讯录联系人相关的内容*/
	private void loadContacts() {
		// Only this path uses initLoader, which keeps an existing loader with id 0 instead of
		// creating one; every later load uses restartLoader so that a new search key and offset
		// take effect.
		checkContactsPermission(null, true);
	}

	@Override
	public Loader<List<UserData>> onCreateLoader(int id, Bundle args) {
		// With no arguments the loader reads from the start with no keyword.
		long offset = 0;
		String key = null;
		if (args!= null) {
			key = args.getString("search_key");
			offset = args.getLong("offset");
		}

		// The new loader is kept in a field so onPullUpToRefresh can ask for its page size.
		phoneAsyncTaskLoader = new PhoneAsyncTaskLoader(this, key, offset);
		return phoneAsyncTaskLoader;
	}

	@Override
	public void onLoadFinished(Loader<List<UserData>> loader,
			List<UserData> data) {
		// The progress dialog and the pull-to-refresh spinner are dismissed before the result is
		// examined.
		dismissProgressDialog();
		PhoneAsyncTaskLoader phoneAsyncTaskLoader = (PhoneAsyncTaskLoader) loader;
		indexListView.onRefreshComplete();
		if(!TYPE_INVITE_CONTACTS.equals(mType)){
			llContactsInfo.setVisibility(View.VISIBLE);
		}
		// A non-empty page enables pulling both ways; an empty one disables pulling and may show a
		// notice.
		if (data != null && data.size() != 0) {
			indexListView.setMode(PullToRefreshBase.Mode.BOTH);
		}else {
			// An empty first load in contacts mode hides the search box and shows the read-error
			// view with an unknown-reason message. Later empty loads at offset 0, such as a search
			// with no match, show a centered no-user notice and hide the list. Empty later pages
			// only stop paging.
			if(firstIn && TYPE_INVITE_CONTACTS.equals(mType)){
				findViewById(R.id.contacts_search_ll).setVisibility(View.GONE);
				llNotice.setVisibility(View.VISIBLE);
				ivNotice.setVisibility(View.VISIBLE);
				llNotice.setBackgroundColor(Util.getMColor(getResources(), R.color.gray));
				tvReadContactsError.setVisibility(View.VISIBLE);
				tvInfo.setGravity(Gravity.START);
				tvInfo.setText(getString(R.string.unkonwn_reason));
			}else {
				if(phoneAsyncTaskLoader.getOffset()==0){
					llNotice.setVisibility(View.VISIBLE);
					tvInfo.setGravity(Gravity.CENTER);
					tvInfo.setText(getString(R.string.no_user));
					
					llContacts.setVisibility(View.GONE);
					tvReadContactsError.setVisibility(View.GONE);
					ivNotice.setVisibility(View.GONE);
				}
			}
			indexListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		//每次加载完
		firstIn = false;
		// Registration status is requested for this page before mLoadNum changes; the reply uses
		// mLoadNum to choose between replacing and appending registered phones.
		getInitiate(data);
		// Offset 0 replaces the list and resets the page count to 1; any other offset appends, so
		// after pages at offsets 0 and 20 mLoadNum is 2.
		if(phoneAsyncTaskLoader.getOffset() == 0){
			mAdapter.setData(data);
			mLoadNum = 1;
		}else {
			mAdapter.addData(data);
			mLoadNum ++;
		}
	}
	
	//获取手机联系人中哪些人注册了esn
	private void getInitiate(List<UserData> userList){
		// A null page sends no request; an empty one still sends an empty phones value.
		if(userList == null){
			return;
		}
		StringBuilder phones = new StringBuilder();
		// Numbers are joined with commas and no trailing separator; for example, three contacts
		// give "a,b,c".
		for (int i = 0; i < userList.size(); i++) {
			if(i != 0){
				phones.append(",");
			}
			phones.append(userList.get(i).getMobilePhone());
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phones", phones.toString()));
		params.add(new BasicNameValuePair("member_id", UserInfoManager.getInstance().getMuserId() + ""));
		params.add(new BasicNameValuePair("qz_id", mSpaceId + ""));
		// The URL is built directly from URL_INVOKE, not through invokeApi as the other calls are.
		String url = ESNConstants.URL_INVOKE + "SmsInvite/getInitiate";
		MAsyncTask.doPost(null, ESNConstants.RequestInterface.INVOKE_SMSINVITE_GET_INITIATE, url, this, params);
		
	}
	
	//邀请注册
	public void inviteReg(String phones){
		// Sends the given phone string with the current member and space; the success toast
		// appears under INVOKE_SMSINVITE_INVITE_REG.
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", UserInfoManager.getInstance().getMuserId() + "");
		params.put("phones", phones);
		params.put("qz_id", String.valueOf(mSpaceId));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SMSINVITE, ESNConstants.RequestInterface.INVOKE_SMSINVITE_INVITE_REG, params, this);
	}
	//获取空间邀请链接
	public void inviteQzinviteurl(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberid", UserInfoManager.getInstance().getMuserId() + "");
		params.put("qzid", String.valueOf(mSpaceId));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.QRCODE, ESNConstants.RequestInterface.INVOKE_QRCODE_QZINVITEURL, params, this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestInterface, String result) {
		Jmodel jmodel = null;
		// This overload parses the raw result per interface; a reply with any error_code other
		// than "0" goes to batchError.
		switch (requestInterface) {
		case INVOKE_SMSINVITE_GET_INITIATE:
			jmodel = GsonUtils.getJmodel(result, Object.class);
			if("0".equals(jmodel.getError_code())){
				List regList = (List) jmodel.getData();
				// mLoadNum 1 means the first page is shown, so the registered phones replace the
				// adapter's set; otherwise they are added to it.
				if(mLoadNum == 1){
					mAdapter.setRegPhones(regList);
				}else {
					mAdapter.addRegPhones(regList);
				}
			}else{
				batchError(jmodel);
			}
			break;
		case INVOKE_SMSINVITE_INVITE_REG://邀请注册回调
			jmodel = GsonUtils.getJmodel(result, Object.class);
			if("0".equals(jmodel.getError_code())){
				ToastUtil.showToast(this, R.string.im_invite_success); 
            }else{
				batchError(jmodel);
			}
			break;
		case INVOKE_QRCODE_QZINVITEURL: //邀请加入空间
			jmodel = GsonUtils.getJmodel(result, new TypeToken<Map<String, String>>() {
			}.getType());
			if("0".equals(jmodel.getError_code())){
				Map<String, String> urlMap = (Map<String, String>) jmodel.getData();
				// If the space name has not arrived yet, an empty string fills the name slot in
				// the share text; the link comes from the url entry of the reply.
				SocialShareUtil.openShare(this, 1, UserInfoManager.getInstance().getUserName() + String.format(getString(R.string.invite_you_join), qzName == null ? "" : qzName)
						, getString(R.string.join_y_space), urlMap.get("url"),null);
			}else {
				batchError(jmodel);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<List<UserData>> loader) {
		// When the loader is reset, the list is cleared so the adapter holds none of its data.
		mAdapter.setData(null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down reloads from offset 0, keeping the current keyword if there is one.
		Bundle arg = new Bundle();
		String keyword = etSearch.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {
			arg.putString("search_key", keyword);
		}
		checkContactsPermission(arg, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		Bundle arg = new Bundle();
		String keyword = etSearch.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {
			arg.putString("search_key", keyword);
		}
		// The next offset is pages loaded times page size; with 2 pages loaded and a page size of
		// 20 it asks from 40. Without a loader yet, the offset stays 0.
		if(phoneAsyncTaskLoader!=null){
			arg.putLong("offset", 
					mLoadNum*phoneAsyncTaskLoader.getPageCount());
		}
		checkContactsPermission(arg, false);
	}

	/**
	 * 获取通信录权限
	 * @param arg 回调时传入的参数
	 * @param initLoad 是否首次加载，否则重新加载
	 */
	private void checkContactsPermission(final Bundle arg, final boolean initLoad) {
		// Loading starts only when the callback reports READ_CONTACTS as the first requested
		// permission. Otherwise nothing happens.
		requestPermission(1,Manifest.permission.READ_CONTACTS, new PermissionCallBack() {
			@Override
			public void  permissionResult(String[] requestPermissions,String[] deniedPermissions) {
				// Granted
				if(requestPermissions!=null&&requestPermissions.length>0
						&&Manifest.permission.READ_CONTACTS.equals(requestPermissions[0])){
					// initLoad selects initLoader for the first load and restartLoader for
					// searches and refreshes.
					if(initLoad){
						getSupportLoaderManager().initLoader(0, arg,InviteActivity.this);
					}
					else{
						getSupportLoaderManager().restartLoader(0, arg,InviteActivity.this);
					}
				}
			}
		});
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg,
			ESNConstants.RequestInterface requestInterface, Jmodel jmodel) {
		try {
			// Errors are reported through HttpResultUtil and nothing else runs; exceptions are
			// printed and swallowed.
			if(!"0".equals(jmodel.getError_code())){
				HttpResultUtil.showErrorByTipLevel(this, jmodel);
			}else {
				switch (requestInterface) {
                    case INVOKE_GET_COMPANY_NAME:
                        CompanyNameInfo companyNameInfo = (CompanyNameInfo) jmodel.getData();
                        // A null data payload leaves qzName unset, so the share text later uses an
                        // empty name.
                        if (companyNameInfo != null) {
                            qzName = companyNameInfo.getQzName();
                            tvQzname.setText(qzName);
                        }
                        break;

                    default:
                        break;
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param context 上下文
	 * @param hasPermission true：有邀请权限，false：无邀请权限
     * @param spaceId spaceId
	 */
	public static void startActivity(Context context, boolean hasPermission, int spaceId) {
		// No invite type is set, so the activity opens with the invite options rather than the
		// contact list.
		Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra(EXTRA_HAS_INVITE_PERMISSION, hasPermission);
        intent.putExtra("extra_space_id", spaceId);
		context.startActivity(intent);
	}
}
