/*
 * Lists the stored email contacts sorted by letter, so the user can pick recipients or, in type 2,
 * open a contact's details. Contacts are read from the database on a pool thread and handed back
 * through the handler with a load number. The main thread then fills any missing sort letters,
 * sorts the list and gives it to the adapter. Search filters that in-memory list. Picked contacts
 * leave this screen through the static selectDatas, and the result intents carry no contact data.
 */
package com.galnovex.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.WeakHandler;
import com.galnovex.email.adapter.EmailContactListAdapter;
import com.galnovex.email.bean.EventUpdateDB;
import com.galnovex.chaoke.base.esn.view.CharacterView;
import com.selrivo.youpu.reg.sortlistview.SideBar;
import com.galnovex.email.db.EmailContact;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.utils.CharacterParser;
import com.galnovex.email.utils.EmailContactUtil;
import com.galnovex.email.utils.EmailContactsComparator;
import com.galnovex.email.utils.EmailTools;
import com.galnovex.email.utils.SearchBar;
import com.galnovex.email.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MailSelectContactActivity extends SecondTitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, EmailContactListAdapter.OnSelectDataListener {
	
	/**
	 * Enabled and labelled with the selection count by selectListener.
	 */
	private Button btn_ok;

	/**
	 * Held per instance. onCreate overwrites it from the "TYPE" extra, with 1 as
	 * the default.
	 */
	private int TYPE = 1;
	/**
	 * The full sorted list. Search results are built from it, and clearing the search puts it back
	 * in the adapter.
	 */
	private List<EmailContact> emailContactData;
	private ListView listview;
	private CharacterParser characterParser;
	private EmailContactListAdapter adapter;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private EmailContactsComparator mEmailContactsComparator;
	
	private LinearLayout ll_contact_view;
	
	private HorizontalScrollView hsv_contact_view;
	
	/**
	 * Static, so it is shared by every instance and outlives this one. OK replaces it with the
	 * adapter's selection, while an app-contact result appends to it.
	 */
	public static List<EmailContact> selectDatas;

	/**
	 * Counts the loads started; message 0 of an older load is ignored.
	 */
	private int loadGeneration;

	/**
	 * Message 0 is sent by the loader thread with the loaded list. Handling it here stores it
	 * and runs the sort and the adapter update on the main thread.
	 */
	private WeakHandler<MailSelectContactActivity> handler=new WeakHandler<MailSelectContactActivity>(this) {
		@Override
		protected void handleMessageWithRef(Message msg, @NonNull MailSelectContactActivity mActivity) {
			switch (msg.what) {
			case 0:
				// A newer load was started after this one. For example, loads 2 and 3 run on the
				// pool in either order; if load 2 finishes last, arg1 is 2 and loadGeneration is
				// 3, so its older list cannot overwrite load 3.
				if (msg.arg1 != mActivity.loadGeneration) {
					break;
				}
				// obj is whatever getAllContact returned, which may be null.
				mActivity.emailContactData = (List<EmailContact>) msg.obj;
				mActivity.setContactData();
				break;

			default:
				break;
			}
		}

	};
	
	
	/**
	 * A null load leaves the adapter untouched, so rows already on screen stay.
	 */
	private void setContactData() {
		if (MailSelectContactActivity.this.emailContactData != null) {
			// dealData sorts the same list in place and returns it.
			MailSelectContactActivity.this.emailContactData = dealData(MailSelectContactActivity.this.emailContactData);
			adapter.setData(MailSelectContactActivity.this.emailContactData, TYPE);
		}
	}
	
	private SideBar.OnTouchingLetterChangedListener mTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener()
	{
		@Override
		public void onTouchingLetterChanged(String s)
		{
			int position = 100000;
			if (s != null)
				position = adapter.getPositionForSection(s.charAt(0));
			// -1 means no row starts with the touched letter, so the list stays where it is.
			if (position != -1)
				listview.setSelection(position);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_select_contact);
		// Paired with the unregister in onDestroy so that EventUpdateDB reloads reach only a live
		// screen.
		EventBus.getDefault().register(this);
		// Must be read before initView, which picks the title and the visible bars from TYPE.
		TYPE = getIntent().getIntExtra("TYPE", 1);	
		initView();
		initData();
	}
	
	private void initData() {
		// Starts empty, so clearing the search before the first load finishes hands the adapter an
		// empty list.
		emailContactData = new ArrayList<EmailContact>();
		characterParser = CharacterParser.getInstance();
		adapter = new EmailContactListAdapter(this);
		listview.setAdapter(adapter);
		adapter.setOnSelectDataListener(this);
		
		mEmailContactsComparator = new EmailContactsComparator();
		// Runs after the adapter exists, because the handler's setContactData writes to it.
		startLoadData();
	}
	
	/**
	 * 从db中加载数据字段
	 */
	private void startLoadData(){
		// Each load captures its own number; the handler compares it with the latest one.
		final int generation = ++loadGeneration;
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The database read happens on the pool thread, not the main thread.
				List<EmailContact> data = loadEmailContacts();
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = generation;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 根据a-z将数据排序，有头字母排在前
	 */
	private List<EmailContact> dealData(List<EmailContact> data) {
		// Contacts saved without sort letters get them here, before the sort runs.
		for (int i = 0; i < data.size(); i++) {
			checkUpLetter(data.get(i));
		}
		// 根据a-z进行排序源数据
		Collections.sort(data, mEmailContactsComparator);
		return data;
	}

	private void checkUpLetter(EmailContact email) {
		if (StringUtils.isNullOrEmpty(email.getSortLetters())) {
			// The key is derived from the nickname and written back to the database, so later
			// loads find it filled and skip this step.
			String sortString = EmailContactUtil.getSortKey(email.getNickName());
			email.setSortLetters(sortString);
			MailDBHelper.getInstance().saveOrUpdateContact(email);
		}
	}


	private List<EmailContact> loadEmailContacts(){
		return MailDBHelper.getInstance().getAllContact();
	}

	

	@Override
	protected void initView() {
		super.initView();
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.search_layout);
		SideBar sideBar = (SideBar) findViewById(R.id.sidebar);
		listview = (ListView) findViewById(R.id.listview);
		ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		
		ll_contact_view = (LinearLayout) findViewById(R.id.ll_contact_view);
		
		RelativeLayout rl_app_contact = (RelativeLayout) findViewById(R.id.rl_app_contact);
		
		LinearLayout ll_buttom_bar = (LinearLayout) findViewById(R.id.ll_buttom_bar);
		
		hsv_contact_view = (HorizontalScrollView) findViewById(R.id.hsv_contact_view);

		SearchBar bar = getSearchBar();

		frameLayout.addView(bar);
		sideBar.setOnTouchingLetterChangedListener(mTouchingLetterChangedListener);
		mTitle.setVisibility(View.VISIBLE);
		
		listview.setOnItemClickListener(this);
		
		View nullView = (View) findViewById(R.id.not_contact);
		listview.setEmptyView(nullView);
		if (TYPE == 2) {
			iv_right.setVisibility(View.VISIBLE);
			mTitle.setText("常用联系人");
			ll_buttom_bar.setVisibility(View.GONE);
		}else {
			mTitle.setText("选择联系人");
			iv_right.setVisibility(View.GONE);
			rl_app_contact.setVisibility(View.VISIBLE);
		}
		setOnClickListenerForView(new View[]{iv_right,rl_app_contact,btn_ok}, this);
	}

	
	/**
	 * 数据库更新时，重新加载联系人
	 */
	public void onEventMainThread(final EventUpdateDB bean) {
		if(bean.isUpdateDb){
			startLoadData();
		}
	}

	private List<EmailContact> getSearchDate(String word) {
		List<EmailContact> searchDate = new ArrayList<EmailContact>();
		// Both the word and each nickname go through getSelling and are lowercased before a prefix
		// match. For example, a converted word "ab" matches a converted nickname "abc" but not
		// "cab".
		String cword = characterParser.getSelling(word).toLowerCase();
		String tmpnickname = null;
		if (emailContactData != null && emailContactData.size() > 0) {
			for (int i = 0; i < emailContactData.size(); i++) {
				EmailContact item = emailContactData.get(i);
				tmpnickname = item.getNickName();
				tmpnickname = characterParser.getSelling(tmpnickname).toLowerCase();
				if (tmpnickname.startsWith(cword)) {
					searchDate.add(item);
				}
			}
		}
		return searchDate;
	}

	private SearchBar getSearchBar() {

		SearchBar bar = new SearchBar(this) {

			@Override
			public void clearClick() {
				// Clearing the search shows the full loaded list again.
				adapter.setData(emailContactData, TYPE);
			}

			@Override
			public void searchContent(String word) {
				List<EmailContact> searchDate = getSearchDate(word);
				// When nothing matches, the adapter keeps the rows it showed before.
				if (searchDate.size() > 0) {
					adapter.setData(searchDate, TYPE);
				}
			}

			@Override
			public boolean isImmediateSearch() {
				return true;
			}

			@Override
			public boolean isCancle() {
				return false;
			}

			@Override
			public int setHintContent() {
				return R.string.hint_mail_contact_search;
			}
		};
		return bar;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
		// Only type 2 opens details; selection in type 1 goes through the adapter's selectListener
		// callback.
		if (TYPE == 2) {
			EmailContact email = adapter.getData().get(postion);
			// Copies the row's avatar colour into the contact so the detail screen shows the same
			// colour.
			email.setLogoColor(adapter.getLogoColorFromItem(postion));
			entryContactDetail(email);
		}
	}
	
	private void entryContactDetail(EmailContact item){
		Intent intent = new Intent(this, EmailContactDetailActivity.class);
		intent.putExtra("CONTACT", item);
		startActivity(intent);
	}
	
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_right) {
			Intent intent = new Intent(MailSelectContactActivity.this,EmailContactEditActivity.class);
			intent.putExtra("TYPE", 1);
			startActivity(intent);
		} else if (id == R.id.rl_app_contact) {
			Bundle bundle = new Bundle();
			// Only type 1 fills the bundle; other types dispatch an empty one.
			if(TYPE == 1){
				bundle.putInt("model", 1);
				bundle.putBoolean("extra_selected_del", false);  //是否可取消选择
			}
			DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, this, bundle, new IJumpCallBack() {
				@Override
				public void onJump(Intent intent) {
					intent.putExtra("extra_from_type", 1);
					// Request code 1 is the one onActivityResult checks for.
					MailSelectContactActivity.this.startActivityForResult(intent, 1);
				}
			});
		} else if (id == R.id.btn_ok) {
			Intent intent2 = new Intent(MailSelectContactActivity.this,NewEmailActivity.class);
			// The selection is handed over through the static field; intent2 carries no extras.
			selectDatas = adapter.getSelectDatas();
			setResult(Activity.RESULT_OK, intent2);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void selectListener(boolean flag, int position,int selectNum, EmailContact emailPerson) {
		
		// For example, three selected contacts give an enabled button labelled "选好了(3)"; zero
		// disables it.
		if (selectNum > 0 ) {
			btn_ok.setEnabled(true);
			btn_ok.setText("选好了" + "("+ selectNum +")");
		}else {
			btn_ok.setEnabled(false);
			btn_ok.setText("选好了");
		}
		
		if(flag){
			// Each avatar is 40 dp square with 3 dp margins on both sides, so it takes 46 dp of
			// row width.
			LayoutParams lp = new LayoutParams((int)EmailTools.dip2px(this, 40),(int)EmailTools.dip2px(this, 40));
			lp.setMargins((int)EmailTools.dip2px(this, 3), 0, (int)EmailTools.dip2px(this, 3), 0);
			CharacterView cv = new CharacterView(this);
			cv.setLayoutParams(lp);
			cv.setTitleText(emailPerson.getLogo());
			cv.setBackgroundColor(emailPerson.getLogoColor());
			int count = ll_contact_view.getChildCount();
			// The tag is the adapter position, which the deselect branch uses to find this avatar
			// again.
			cv.setTag(position);
			ll_contact_view.addView(cv, count);
			//滚动条自动滚到最右边
			if (count > 5) {
				hsv_contact_view.smoothScrollTo((count-5)*(lp.width+lp.leftMargin+lp.rightMargin), 0);
			}
		}else {
			int count = ll_contact_view.getChildCount();
			View view = null;
			if(count > 0){
				for (int i = 0; i < count; i++) {
					view = ll_contact_view.getChildAt(i);
					// Removes only the first avatar whose tag equals the deselected position.
					if (view.getTag() != null && (((Integer)view.getTag()) == position)) {
						ll_contact_view.removeView(ll_contact_view.getChildAt(i));
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			try {
				ArrayList<String> names = data.getStringArrayListExtra("data2");
				// Each returned string is parsed by UserData.newInstance into a name and an email.
				// Any exception here is caught and printed, and the screen then stays open.
				for (String name : names) {
					UserData user = UserData.newInstance(name);
					EmailContact contact = new EmailContact();
					contact.setNickName(user.getName());
					contact.setEmail(user.getEmail());
					
					// Appends to any earlier selection instead of replacing it.
					if (selectDatas == null) {
						selectDatas = new ArrayList<EmailContact>();
					}
					selectDatas.add(contact);
				}
				
				// Finishes with RESULT_OK but no intent; the contacts are in selectDatas.
				MailSelectContactActivity.this.setResult(RESULT_OK);
				MailSelectContactActivity.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
}
