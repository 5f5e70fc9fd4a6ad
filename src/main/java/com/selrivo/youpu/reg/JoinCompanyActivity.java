/*
 * Lets a user search companies by keyword and join one, either directly during login or
 * registration or through a detail screen. requestCompanies posts a paged search, and
 * onPostExecute fills the pull-to-refresh list, replacing it for page 1 and appending for later
 * pages. In the login and registration flows, tapping a row opens a confirm dialog whose OK button
 * posts the join request. The reply then shows a pending-review dialog or goes straight to login,
 * saving credentials first in both cases. The "typeFrom" extra read in onCreate picks the path and
 * the request fields.
 */
package com.selrivo.youpu.reg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DESUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.vo.CompanyInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.SpaceInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JoinCompanyActivity extends MFragmentActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshBase.OnRefreshListener2<ListView>, MAsyncTask.OnTaskListener {

	private PullToRefreshListView companyList;

	private CompanyAdapter companyAdapter;

	/**
	 * After each successful load this holds the adapter's full accumulated list, so onItemClick
	 * indexes every loaded row.
	 */
	private List<CompanyInfo> companies;
	private String token;
	private String userName;
	private CompanyInfo selectedCompany;
	/**
	 * The last page requested, set when the request is sent rather than when it succeeds.
	 */
	private int page = 1;
	private EditText searchEdit;
	/**
	 * "fromLogin" supplies token, userName and password; "fromReg" supplies realName and password.
	 * Any other value sends taps to the detail screen.
	 */
	private String typeFrom;
	private String realName;
	private String password;
	private String searchKeyword;

	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View view) {
			// Only these two view ids react; any other id is ignored.
			switch (view.getId()) {
			case R.id.tv_search_from_contacts:
				openContactSearch();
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeFrom = getIntent().getStringExtra("typeFrom");
		if ("fromLogin".equals(typeFrom)) {
			token = getIntent().getStringExtra("token");
			userName = getIntent().getStringExtra("userName");
			password = getIntent().getStringExtra("password");
		} else if ("fromReg".equals(typeFrom)) {
			realName = getIntent().getStringExtra("realName");
			password = getIntent().getStringExtra("password");
		}
		initViews();
	}

	protected void initViews() {
		setContentView(R.layout.activity_join_in_company);
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setOnEditorActionListener(this);
		companyList = (PullToRefreshListView) findViewById(R.id.refresh_company_list);
		findViewById(R.id.tv_search_from_contacts).setOnClickListener(clickListener);
		companyAdapter = new CompanyAdapter(this, R.layout.company_list_item);
		
		findViewById(R.id.nav_bar).setOnClickListener(clickListener);
		// BOTH lets a pull down reload page 1 and a pull up fetch the next page.
		companyList.setMode(PullToRefreshBase.Mode.BOTH);
		companyList.setOnItemClickListener(this);
		companyList.setOnRefreshListener(this);
		companyList.setAdapter(companyAdapter);
	}

	private void requestCompanies(String keyword, int page) {
		// Stored before the request so that onPostExecute knows whether to replace or append.
		this.page = page;
		if (TextUtils.isEmpty(keyword)) {
			// An empty keyword clears the list and sends no request.
			companyAdapter.setData(null);
		} else {

			String url = ESNConstants.URL_INVOKE + "NLUser/requestCompanyList";
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

			BasicNameValuePair pValuePair = new BasicNameValuePair("page", String.valueOf(page));
			// Asks for 20 companies per page. For example, page 2 with keyword "abc" posts page=2,
			// count=20, keyword=abc.
			BasicNameValuePair cValuePair = new BasicNameValuePair("count", String.valueOf(20));
			BasicNameValuePair kValuePair = new BasicNameValuePair("keyword", keyword);
			valuePairs.add(pValuePair);
			valuePairs.add(cValuePair);
			valuePairs.add(kValuePair);

			MAsyncTask.doPost(ESNConstants.RequestInterface.ACTION_REQEST_COMPANY_LIST, url, this, valuePairs);
		}

		// Posted to the calling thread's looper, so it runs after this call returns. It stops the
		// pull indicator even when no request was sent.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				companyList.onRefreshComplete();
			}
		});

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		// The keyword is captured on every editor action, so a later pull refresh uses the latest
		// text even if no search was fired.
		searchKeyword = searchEdit.getText().toString().trim();
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
			Util.hideInputMethod(this);
			// 搜索
			if (!TextUtils.isEmpty(searchKeyword)) {

				// Each new search starts again at page 1.
				requestCompanies(searchKeyword, 1);

			}
			ret = true;
		}
		return ret;
	}

	/**
	 * 通讯录搜索
	 */
	private void openContactSearch() {
		Intent intent = new Intent(this, SearchFromContactsActivity.class);
		intent.putExtra("typeFrom", typeFrom);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's positions include one leading row before the first company, hence position -
		// 1.
		selectedCompany = companies.get(position - 1);
		// Without a company yet (after login or registration) the join is asked here and ends on the login screen.
		if ("fromLogin".equals(typeFrom) || "fromReg".equals(typeFrom)) {
			showJoinDialog(1);
			return;
		}
		// The detail screen is started for a result, and onActivityResult closes this screen when
		// it returns RESULT_OK.
		Intent intent = new Intent(this, CompanyDetailActivity.class);
		intent.putExtra("company_id", selectedCompany.getCompanyId());
		intent.putExtra("typeFrom", typeFrom);
		startActivityForResult(intent, 0);

	}

	private void showJoinDialog(int type) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// Type 2 is the pending-review notice shown after a join, and type 1 is the join
		// confirmation. Any other value shows an empty dialog.
		if (type == 2) {
			builder.setMessage(String.format(getString(R.string.audit), selectedCompany.getCompanyName()));
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ToastUtil.showToast(JoinCompanyActivity.this, R.string.join_company_success);
					redirectToLogin();
				}
			});
		}

		if (type == 1) {
			builder.setTitle(getString(R.string.join_in));
			builder.setMessage(selectedCompany.getCompanyName());
			
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Falls back to "" when no phone is stored. It is used only in the "fromReg"
					// branch, where it is also kept as userName for redirectToLogin.
					String phone = SharedPreferencesUtil.getString(JoinCompanyActivity.this, "lastPhone", "");
					String postUrl = ESNConstants.URL_INVOKE + "NLUser/joinCompany";
					List<NameValuePair> valuePairs;
					// The login flow sends token and companyId. The registration flow sends
					// realName, phone, password and companyId. Any other typeFrom sends nothing.
					if ("fromLogin".equals(typeFrom)) {
						valuePairs = new ArrayList<NameValuePair>();
						BasicNameValuePair tValuePair = new BasicNameValuePair("token", token);

						BasicNameValuePair cValuePair = new BasicNameValuePair("companyId", String.valueOf(selectedCompany.getCompanyId()));
						valuePairs.add(tValuePair);
						valuePairs.add(cValuePair);
						MAsyncTask.doPost(ESNConstants.RequestInterface.ACTION_JOIN_IN_COMPANY, postUrl, JoinCompanyActivity.this, valuePairs);
					} else if ("fromReg".equals(typeFrom)) {
						valuePairs = new ArrayList<NameValuePair>();
						userName = phone;
						BasicNameValuePair tValuePair = new BasicNameValuePair("realName", realName);
						BasicNameValuePair pValuePair = new BasicNameValuePair("phone", phone);
						BasicNameValuePair cValuePair = new BasicNameValuePair("password", password);
						BasicNameValuePair ccValuePair = new BasicNameValuePair("companyId", String.valueOf(selectedCompany.getCompanyId()));
						valuePairs.add(tValuePair);
						valuePairs.add(pValuePair);
						valuePairs.add(cValuePair);
						valuePairs.add(ccValuePair);
						MAsyncTask.doPost(ESNConstants.RequestInterface.ACTION_JOIN_IN_COMPANY, postUrl, JoinCompanyActivity.this, valuePairs);
					}

				}
			});
			
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface ri) {
		// The same progress text is shown for both the list request and the join request.
		showProgressDialog("正在查询企业列表");
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface ri, String content) {
		dismissProgressDialog();
		// This reply returns after the progress dialog is dismissed, with no message and no list
		// change.
		if (content.equals("API METHOD ERROR")) {
			return;
		}
		Jmodel jmodel;
		switch (ri) {
		case ACTION_REQEST_COMPANY_LIST:

			if (companyList != null) {
				companyList.onRefreshComplete();
			}
			Type comtype = new TypeToken<List<CompanyInfo>>() {

			}.getType();
			jmodel = GsonUtils.getJmodel(content, comtype);
			// An error_code of "0" means success; anything else goes to showError.
			if ("0".equals(jmodel.getError_code())) {
				companies = (List<CompanyInfo>) jmodel.getData();
				// The background is transparent for an empty result and white otherwise.
				if (companies == null || companies.size() == 0) {
					companyList.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				} else {
					companyList.setBackgroundColor(getResources().getColor(R.color.color_white));
				}

				// Page 1 replaces the rows and shows a toast when empty; later pages append, even
				// when empty.
				if (page <= 1) {
					companyAdapter.setData(companies);
					if (companies == null || companies.size() == 0) {
						ToastUtil.showToast(JoinCompanyActivity.this, R.string.no_company_list);
					}

				} else {
					companyAdapter.addData(companies);
				}

				// Re-read from the adapter so that positions cover all pages. For example, 20 rows
				// on page 1 and 5 on page 2 give 25 entries.
				companies = companyAdapter.getData();

			} else {
				showError(jmodel);
			}
			break;

		case ACTION_JOIN_IN_COMPANY:
			Type type = new TypeToken<SpaceInfo>() {

			}.getType();
			jmodel = GsonUtils.getJmodel(content, type);
			if ("0".equals(jmodel.getError_code())) {
				SpaceInfo spaceInfo = (SpaceInfo) jmodel.getData();
				// isOut 0 leads to the review dialog, whose OK button then logs in. isOut 1 goes
				// to login at once. Any other value leaves the screen as it is.
				if (spaceInfo.getIsOut() == 0) {
					showJoinDialog(2);
				} else if (spaceInfo.getIsOut() == 1) {
					ToastUtil.showToast(JoinCompanyActivity.this, getResources().getString(R.string.join_company_success1));
					redirectToLogin();
				}
			} else {
				showError(jmodel);
			}
			break;
		}
	}

	private void redirectToLogin() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(JoinCompanyActivity.this);
		SharedPreferences.Editor editor = preferences.edit();
		// userName comes from the intent in the login flow, or from the stored phone in the
		// registration flow. The password is stored encoded by DESUtil.enCode together with
		// userName.
		editor.putString("key_login_username", userName);
		editor.putString("key_login_password", DESUtil.enCode(userName, password));
		editor.apply();
		Intent intent = new Intent(JoinCompanyActivity.this, LoginActivity.class);
		// CLEAR_TOP reuses a LoginActivity already in the task and finishes the activities above
		// it, including this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void showError(Jmodel jmodel) {
		HttpResultUtil.showErrorByTipLevel(JoinCompanyActivity.this, jmodel);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestCompanies(searchKeyword, 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Fetches the page after the last one requested.
		requestCompanies(searchKeyword, page + 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Passes the detail screen's success back to whoever started this screen.
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows each company's name and founder, with an icon background tinted one remembered random
	 * color per position.
	 */
	private class CompanyAdapter extends CommonAdapter {
		private List<Integer> colors = new ArrayList<Integer>();

		public CompanyAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void setData(List list) {
			super.setData(list);
		}

		@Override
		public void addData(List list) {
			super.addData(list);
		}

		@Override
		public void convert(ViewHolder holder, Object item, int position) {
			bindCompany(holder, (CompanyInfo) item, position);
		}
		
		public void bindCompany(ViewHolder holder, CompanyInfo item, int position) {
			ImageView iv_company = (ImageView) holder.getConvertView().findViewById(R.id.iv_company);
			// mutate() gives this view its own copy of the background, so setting its color does
			// not change other rows sharing the drawable.
			iv_company.setBackgroundDrawable(JoinCompanyActivity.this.getResources().getDrawable(R.drawable.company_bg1).mutate());
			holder.setImageResource(R.id.iv_company, R.drawable.icon_company_default);
			applyColor(position, iv_company);
			// The name is read from the adapter's data at position, and the founder from item.
			holder.setText(R.id.tv_company, ((CompanyInfo) getData().get(position)).getCompanyName());
			holder.setText(R.id.tv_founder, item.getFounder());
		}

		// Tints the icon background, remembering one random color per position
		private Drawable applyColor(int i, ImageView iv_company) {
			Drawable drawable = iv_company.getBackground();
			GradientDrawable gradientDrawable = (GradientDrawable) drawable;
			int color = randomColor();
			// A stored color is reused when one exists at index i. Otherwise a new color is
			// appended to the end, which lands at index i only when positions are first bound in
			// order 0, 1, 2 and so on.
			if ((colors.size() > i) && colors.get(i) != 0) {
				gradientDrawable.setColor(colors.get(i));
			} else {
				gradientDrawable.setColor(color);
				colors.add(color);
			}
			return drawable;
		}
		private int randomColor() {
			int hexColor = 0;
			Random random = new Random();
			// nextInt(150) gives 0–149, so each channel falls in 50–199, away from both black and
			// white.
			int r = 50 + random.nextInt(150);
			int g = 50 + random.nextInt(150);
			int b = 50 + random.nextInt(150);
			hexColor = Color.rgb(r, g, b);
			return hexColor;
		}
	}

}
