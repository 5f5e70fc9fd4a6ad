/*
 * Shows one mail folder as a paged list, with the folder picked by the "TYPE" extra: 1 inbox, 2
 * junk, 3 deleted, 4 sent, 5 drafts. On start it either loads at once when MailApp already holds a
 * session and info, or logs in on a worker thread with stored credentials and continues through
 * handler message 2. Each load runs RequestMailListTask, which for the inbox may first save the
 * newest server messages to MailDBHelper, then reads one page from the database and appends it to
 * maildatamail. The adapter, every click position and every deletion index into maildatamail, so
 * it must change only on the main thread. EventBus events replace or remove entries and are
 * received between registration in onCreate and unregistration in onDestroy.
 */
package com.galnovex.email;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.email.adapter.MailListAdapter;
import com.galnovex.email.bean.Email;
import com.galnovex.email.bean.EventUpdateDB;
import com.galnovex.email.bean.MailApp;
import com.galnovex.email.bean.MailInfo;
import com.galnovex.email.bean.MailReceiver;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.email.custom.MailPersonInfoView;
import com.galnovex.email.custom.RefreshLayout;
import com.galnovex.email.db.EmailTable;
import com.galnovex.email.db.EmailUsersTable;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.utils.EmailSharedPreferences;
import com.galnovex.email.utils.HttpUtil;
import com.galnovex.email.utils.MailHelper;
import com.galnovex.email.utils.MessageUtil;
import com.galnovex.email.utils.StringUtils;
import com.galnovex.email.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class InBoxMailActivity extends SecondTitleActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,MailListAdapter.OnItemCheckedListener,RefreshLayout.OnLoadListener {

	private ImageView iv_back;
	private TextView tv_left, tv_title, tv_right;
	private String userName,password;
	private ImageButton ib_bottom_left, ib_bottom_right;
	private RefreshLayout mRefreshLayout;
	private RelativeLayout rl_write_mail;
	private ListView lv_mail_list;
	private TextView tv_delete_mail;
	private List<MailReceiver> mailReceivers;
	/**
	 * Backing list for the adapter; list positions, selection keys and the ids sent to detail
	 * screens all index into it.
	 */
	private ArrayList<Email> maildatamail;
	private MailListAdapter mailListAdapter;
	private EmailSharedPreferences sharedPrefs;

	/**
	 * Static, so every instance reads the value stored by the most recent onCreate; 1 inbox, 2
	 * junk, 3 deleted, 4 sent, 5 drafts.
	 */
	private static int ACTIVITY_TYPE = 1;
	/**
	 * startPage is the 1-based page passed to MailDBHelper.getEmailByType; perMax is both the page
	 * size and the cap on messages pulled from the server per pull.
	 */
	private int startPage = 1, perMax = 10;
	/**
	 * Note that setEditState takes the opposite sense: passing 0 enters edit mode and passing
	 * anything else leaves it.
	 */
	private int editState = 0;// 0 表示正常 1表示编辑状态
	/**
	 * Flipped by the back area while in edit mode, so repeated taps alternate between selecting
	 * all rows and clearing them.
	 */
	private int allSelectState = 0;// 0表示都不是选中 1表示都选中
	/**
	 * Set false when a pull-to-refresh task starts and back to true in that task's onPostExecute,
	 * so a second pull during a running refresh starts no new task.
	 */
	private boolean isRefresh = true;
	private String TAG="AESNMail";

	/**
	 * Receives sendEmptyMessage calls from worker threads and synchronous dispatchMessage calls
	 * from showPage on the main thread; codes are 0 more pages remain, 1 server pull failed, 2
	 * auto login ended, 3 everything loaded or empty, 4 refresh timeout.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				closeRefreshWidget();
				mailListAdapter.setData(maildatamail);
				mRefreshLayout.setLoadMoreEnabled(true);
				// Footer text reads "pull up to load more".
				mRefreshLayout.setFootViewContent(true, "上拉加载更多");

				break;
			case 1:
				closeRefreshWidget();
				// Sent from the outer catch in pullEmailFromServer when the folder cannot be read.
				ToastUtils.showShort(InBoxMailActivity.this, R.string.connc_timeout);
				break;
			case 2:
				// Message 2 is sent whether or not login worked, so a null session is what marks
				// failure and sends the user to the bind screen.
				if(MailApp.session != null){
					startLoadData();
				}else{
					ToastUtils.showLong(InBoxMailActivity.this, R.string.login_failed_str);
					Intent intent = new Intent(InBoxMailActivity.this, BindMailActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 3:
				closeRefreshWidget();
				removeProgressDialog();
				// Unlike closeRefreshWidget, this removes the progress dialog for every folder, so
				// an empty inbox does not leave it showing; the footer reads "all loaded".
				mRefreshLayout.setLoadMoreEnabled(false);
				mailListAdapter.setData(maildatamail);
				mRefreshLayout.setFootViewContent(false, "已全部加载");

				break;
			case 4:
				// Posted 5 seconds after each onRefresh so the spinner stops even when the task is
				// still running.
				closeRefreshWidget();

				break;
			default:
				break;
			}
		}

	};
	private RelativeLayout rl_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_main);
		sharedPrefs = EmailSharedPreferences.getSharedPrefs(this);
		// Read before initView because setTitle switches on it.
		ACTIVITY_TYPE = getIntent().getIntExtra("TYPE", 1);
		// Registered before any load so updates posted during the first load reach
		// onEventMainThread.
		EventBus.getDefault().register(this);
		initView();
		initData();
	}

	private void initData() {
		mailReceivers = new ArrayList<MailReceiver>();
		maildatamail = new ArrayList<Email>();
		// The adapter must exist before startLoadData, because the handler messages a load ends
		// with call mailListAdapter.setData.
		mailListAdapter = new MailListAdapter(this);

		mailListAdapter.setOnItemCheckedListener(this);
		lv_mail_list.setAdapter(mailListAdapter);
		lv_mail_list.setOnItemClickListener(this);

		if (MailApp.session != null && MailApp.info != null) {
			startLoadData();
		} else {
			//first, to get data from database
			EmailUsersTable emailUsersTable = MailDBHelper.getInstance().getEmailUserInfo();
			// A stored user with a non-empty password is logged in automatically; with no row or
			// no password the user goes to the bind screen.
			if(emailUsersTable != null && !TextUtils.isEmpty(emailUsersTable.getPassword())){
				userName = emailUsersTable.getUserName();
				password = emailUsersTable.getPassword();
				autoLogin();
			}else{//else, to login page.
				toLoginPage();
			}
		}
	}

	private void toLoginPage(){
		Intent intent = new Intent(this, BindMailActivity.class);
		startActivity(intent);
		// finish removes this screen so Back from the bind screen does not return to an empty
		// list.
		finish();
	}
	
	private void startLoadData() {
		 // Resets paging; the two-argument task constructor leaves refresh false, so for the inbox
		 // the server is contacted only when no inbox mail is stored.
		 startPage = 1;
		 showProgressDialog(getResources().getString(R.string.ckp_text_loading));
		 MLog.i(TAG, "～～～～～～～～～～～～～～～～～～～～startLoadData！！"+startPage+"&"+perMax);
		 new RequestMailListTask(startPage, perMax).execute();
		

	}
	
	/**
	 * Read from preferences on the main thread before the runnable uses it.
	 */
	private int type;
	private void autoLogin(){
		showProgressDialog("");
		// pullEmailFromServer reads MailApp.info.getFromAddress, so info is created here when
		// absent.
		if(MailApp.info == null){
			MailApp.info = new MailInfo(ESNBaseApplication.getContext());
		}
		type = sharedPrefs.getEmailType();
		
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				HttpUtil.login(userName, password, type,null);
				mHandler.sendEmptyMessage(2);
			}
		};
		// Login runs on the shared pool; the result is picked up by handler message 2.
		CommonThreadPoolExecutor.getInstance().execute(runnable);
	}
	

	public void onEventMainThread(EmailTable table) {
		// Replaces each entry whose message id equals the table's with a fresh Email built from
		// it; the adapter is refreshed even when nothing matched.
		if (table != null && maildatamail.size() > 0) {
			for (int i = 0; i < maildatamail.size(); i++) {
				Email tempmail = maildatamail.get(i);
				if (table.getMessageId() != null
						&& table.getMessageId().equals(
								tempmail.getMessageID())) {
					Email temp = Email.getEmailFromDB(table);
					maildatamail.set(i, temp);
				}
			}
			
		}
		mailListAdapter.setData(maildatamail);

	}
	
	public void onEventMainThread(EventUpdateDB event) {
		MLog.i(TAG, "～～～～～～～～～～～～～～～～～～～～onEventMainThread");
		// A database update reloads only the first page, without the refresh flag, which replaces
		// the whole list with page 1.
		if(event.isUpdateDb){
		
			startPage = 1;
			MLog.i(TAG, "～～～～～～～～～～～～～～～～～～～～onEventMainThread222");
			 loadEmail(startPage, perMax, false);
		}else if(event.type==1){
			int index = event.index;
			if(index!=-1){
			maildatamail.remove(index);
			mailListAdapter.setData(maildatamail);
			}
		}
		
	}
	@Override
	protected void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		ib_bottom_left = (ImageButton) findViewById(R.id.ib_bottom_left);
		ib_bottom_right = (ImageButton) findViewById(R.id.ib_bottom_right);
		mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
		rl_write_mail = (RelativeLayout) findViewById(R.id.rl_write_mail);
		lv_mail_list = (ListView) findViewById(R.id.lv_mail_list);
		tv_delete_mail = (TextView) findViewById(R.id.tv_delete_mail);
		View emptyView = findViewById(R.id.not_email);
		View rl_search_layout = findViewById(R.id.search_layout);
		
		// The search bar opens SearchMailActivity through onClick.
		rl_search_layout.setOnClickListener(this);
		
		mRefreshLayout.setOnLoadListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		
		// "Select all" label; visible only in edit mode, when the back area acts as the select-all
		// toggle.
		tv_left.setText("全选");
		// The not_email view replaces the list while the adapter is empty.
		lv_mail_list.setEmptyView(emptyView);
		
		setOnClickListenerForView(new View[] { ib_bottom_left,ib_bottom_right,
				rl_write_mail,rl_back,tv_title,tv_right }, this);
		
		lv_mail_list.setOnItemLongClickListener(this);
		setTitle();

	}
	

	private void setTitle() {
		// Inbox keeps the layout's title; the deleted folder also relabels the delete button
		// "delete permanently".
		switch (ACTIVITY_TYPE) {
		case 1:// 收件箱
			break;
		case 5:// 草稿箱
			tv_title.setText("草稿箱");
			break;
		case 4:// 已发送
			tv_title.setText("已发送");
			break;
		case 3:// 已删除
			tv_title.setText("已删除");
			tv_delete_mail.setText("彻底删除");
			break;
		case 2:// 垃圾箱
			tv_title.setText("垃圾箱");
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoad() {
		// Passing 1 leaves edit mode before loading, so checkboxes never cover rows that are still
		// arriving.
		setEditState(1);
		mRefreshLayout.setFootViewContent(true, getResources().getString(R.string.ckp_text_loading));
		// Pull-up moves to the next page, for example from 1 to 2, and the task appends that page
		// instead of replacing the list.
		startPage++;
		MLog.i(TAG, "～～～～～～～～～～～～～～～～～～～～onLoad");
        loadEmail(startPage, perMax,false);
	

	}

	@Override
	public void onRefresh() {
		// Leaves edit mode; the 5 second message 4 clears the spinner if the task is slow or
		// skipped by the isRefresh guard.
		setEditState(1);
		mHandler.sendEmptyMessageDelayed(4, 5000);
		if (isRefresh) {
			isRefresh = false;
			startPage=1;
			MLog.i(TAG, "～～～～～～～～～～～～～～～～～～～～onRefresh");
			// Refresh flag true makes the inbox task pull new server mail before reading page 1.
			loadEmail(startPage, perMax,true);

		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.search_layout) {
			Intent intent = new Intent(this,SearchMailActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_back) {
			// Outside edit mode the back area closes the screen; in edit mode it builds a new
			// selection with every position set to the same value.
			if(editState==0){
				finish();
			}else{
				SparseArray<Boolean> itemIsSelected = new SparseArray<Boolean>();
				if (allSelectState == 0) {
					for (int i = 0; i < (maildatamail.size()); i++) {
						itemIsSelected.append(i, true);
					}
					allSelectState = 1;
				} else {
					for (int i = 0; i < maildatamail.size(); i++) {
						itemIsSelected.append(i, false);
					}
					allSelectState = 0;
				}
				mailListAdapter.setIsSelected(itemIsSelected);
			}
		} else if (id == R.id.tv_right) {
			// Because the argument is inverted, passing the current editState toggles the mode.
			setEditState(editState);
		} else if (id == R.id.rl_write_mail) {
			// This button composes mail normally and deletes the selected mails in edit mode;
			// setEditState swaps which label is shown.
			if(editState==1){
				if(mailListAdapter.getCheckedData().size()<=0){
					ToastUtils.showShort(this, "请选择需要删除邮件");
				}else{
					showDropMailDialog();
				}
			}else if(editState==0){
				Intent intent2 = new Intent(this,NewEmailActivity.class);
				startActivity(intent2);
			}
		}

	}

	private void showDropMailDialog(){
		String message = "确定要删除邮件吗？";
		// The deleted folder gets a stronger warning because its mails are removed from the
		// database rather than moved.
		if(ACTIVITY_TYPE == 3){
			message = "邮件删除后不可恢复，是否确认删除？";
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.mail_prompt)).setMessage(message)
				
				.setNegativeButton("取消",new  DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
	builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		
			SparseArray<Boolean> array = mailListAdapter.getSelectedItems();
			// index follows the position in the list while selected mails are removed
			int index = -1;
			// Each slot i of the selection is read against a list position that drops back by one
			// after every removal; for list [A,B,C] with slots 0 and 2 selected, A is removed at
			// 0, B is kept at 0, C is removed at 1.
			for (int i = 0; i < array.size(); i++) {
				index++;
				if(array.get(i)){
					String messageId =maildatamail.get(index).getMessageID();
					EmailTable emailTable = MailDBHelper.getInstance().getEmailById(messageId);
					// In the deleted folder the row is erased; elsewhere delectEmail moves it to
					// type 3, and an exception there is only printed while the mail still leaves
					// the list.
					if(ACTIVITY_TYPE == 3){
						MailDBHelper.getInstance().deleteEmailById(messageId);
					}else{
						try {
							delectEmail(emailTable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					maildatamail.remove(index--);
				}
			}
			// When every mail was deleted the first page of 10 is read again from the database on
			// the main thread, so later mails move up.
			if(maildatamail != null && maildatamail.size() != 0){
				mailListAdapter.setData(maildatamail);
			}else{
				maildatamail = getMailInfo(1, 10);
				mailListAdapter.setData(maildatamail);
			}
			// Leaves edit mode after deleting.
			setEditState(1);
			ToastUtils.showShort(InBoxMailActivity.this, "删除成功");
			
		}

	
	});
	CustomDialog mCustomDialog = builder.create();
	mCustomDialog.show();
	}
	
	private void delectEmail(EmailTable table) throws Exception{
		// Setting type 3 moves the mail to the deleted folder; a null table throws
		// NullPointerException, which both callers catch and print.
		table.setType(3);
		MailDBHelper.getInstance().updateEmialTable(table);
		// Only inbox mail also has a POP copy, looked up by message id and deleted from the server
		// folder when found.
		if(1 == ACTIVITY_TYPE){
			MailReceiver mailReceiver = MailHelper.getInstance().getPop3MailById(table.getMessageId());
			if(mailReceiver != null){
				mailReceiver.delectEmailFromPopFolder();
			}
		}
	}
	
	private void setEditState(int isEdit){
		// Entering edit mode shows checkboxes, a cancel label and the select-all label, and
		// disables the delete button until itemChecked reports a checked row.
		if(isEdit == 0){
			tv_right.setText("取消");
			mailListAdapter.showCheckBox(true);
			iv_back.setVisibility(View.GONE);
			tv_left.setVisibility(View.VISIBLE);
			rl_write_mail.setEnabled(false);
			editState=1;
			findViewById(R.id.tv_write_mail).setVisibility(View.GONE);
			findViewById(R.id.tv_delete_mail).setVisibility(View.VISIBLE);
	   }else{
		    tv_right.setText(getResources().getString(R.string.edit));
		    mailListAdapter.showCheckBox(false);
		    iv_back.setVisibility(View.VISIBLE);
		    tv_left.setVisibility(View.GONE);
		    rl_write_mail.setEnabled(true);
		    editState=0;
		    findViewById(R.id.tv_write_mail).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_delete_mail).setVisibility(View.GONE);
	   }
	}

	private void loadEmail(int startPage, int perMax,boolean isRe) {
		MLog.i(TAG, "～～～～～～～～～～～～～～～～～～～～startLoadData：："+isRe);
		// The three-argument constructor sets page, size and refresh flag; refresh decides whether
		// the inbox is refreshed from the server.
		new RequestMailListTask(startPage, perMax,isRe).execute();

	}

	private void closeRefreshWidget() {
		// Closes the pull spinner only if it is showing.
		if (mRefreshLayout.isRefreshing()) {
			mRefreshLayout.setRefreshing(false);
		}
		// For the inbox the progress dialog stays while the list is empty, since the first server
		// pull may still be filling the database; other folders close it every time.
		if(ACTIVITY_TYPE==1){
			if(maildatamail.size()>0){
				removeProgressDialog();
			}
		}else{
			removeProgressDialog();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    // A position equal to the data size lies past the last mail and is ignored.
	    if(position==mailListAdapter.getData().size()){
	    	return;
	    }
		if (editState == 0) {// 正常只有查看详情
			// Inbox rows are marked read first, then open details with the id, the whole id list
			// and the index so the detail screen can move between mails.
			if (ACTIVITY_TYPE == 1) {
				setMailReaded(position);
				Intent intent = new Intent(InBoxMailActivity.this,
						MailDetailsActivity.class);
				intent.putExtra("MESSAGE_ID", maildatamail.get(position)
						.getMessageID());
				intent.putStringArrayListExtra("MESSAGE_ID_LIST",
						getAllMessageId());
				intent.putExtra("INDEX", position);
				intent.putExtra("SUBJECT", maildatamail.get(position).getSubject());
				startActivity(intent);
	
			} else if (ACTIVITY_TYPE == 5) {
				EmailTable table = MailDBHelper.getInstance().getEmailById(
						maildatamail.get(position).getMessageID());
				Intent intentEdit = new Intent(InBoxMailActivity.this,
						NewEmailActivity.class);
				intentEdit.putExtra("TYPE", 2);
				intentEdit.putExtra("EMAIL_TABLE", table);
				startActivity(intentEdit);
	
			} else if (ACTIVITY_TYPE == 4) {
				Intent intent = new Intent(InBoxMailActivity.this,
						MailDetailsActivity.class);
				EmailTable table = MailDBHelper.getInstance().getEmailById(
						maildatamail.get(position).getMessageID());
				intent.putExtra("TYPE", 3);
				intent.putExtra("EMAIL_TABLE", table);
				intent.putStringArrayListExtra("MESSAGE_ID_LIST",
						getAllMessageId());
				intent.putExtra("INDEX", position);
				startActivity(intent);
	
			} else if (ACTIVITY_TYPE == 3) {
				Intent intent = new Intent(InBoxMailActivity.this,
						MailDetailsActivity.class);
				EmailTable table = MailDBHelper.getInstance().getEmailById(
						maildatamail.get(position).getMessageID());
				intent.putExtra("TYPE", 2);
				intent.putExtra("EMAIL_TABLE", table);
				intent.putStringArrayListExtra("MESSAGE_ID_LIST",
						getAllMessageId());
				intent.putExtra("INDEX", position);
				startActivity(intent);
	
			} else if (ACTIVITY_TYPE == 2) {
				Intent intent = new Intent(InBoxMailActivity.this,
						MailDetailsActivity.class);
				EmailTable table = MailDBHelper.getInstance().getEmailById(
						maildatamail.get(position).getMessageID());
				intent.putExtra("TYPE", 2);
				intent.putExtra("EMAIL_TABLE", table);
				intent.putStringArrayListExtra("MESSAGE_ID_LIST",
						getAllMessageId());
				intent.putExtra("INDEX", position);
				startActivity(intent);
	
			}
		} else {// 只修改状态
			// In edit mode a tap flips that row's selection and hands the same array back to the
			// adapter.
			SparseArray<Boolean> sparseArray = mailListAdapter
					.getIsSelected();
			if (sparseArray.get(position)) {
				sparseArray.put(position, false);
			} else {
				sparseArray.put(position, true);
			}
			mailListAdapter.setIsSelected(sparseArray);
		}

	}
	
	private void setMailReaded(int position){
		// The bounds check skips stale positions; the flag is set both in memory and in the stored
		// row.
		if(maildatamail != null && maildatamail.size() > position){
			Email email = maildatamail.get(position);
			email.setIsReaded(true);
			maildatamail.set(position, email);
			mailListAdapter.setData(maildatamail);
			EmailTable table = MailDBHelper.getInstance().getEmailById(email.getMessageID());
			if(table != null){
				table.setReaded(true);
				MailDBHelper.getInstance().updateEmialTable(table);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if(position==mailListAdapter.getData().size()){
	    	// Returning true consumes the long press, so onItemClick is not also run for it.
	    	return true;
	    }
		showDelectDialog(position);
		return true;
	}

	/**
	 * 弹出长按删除的dialog
	 * 
	 * @param position
	 */
	private void showDelectDialog(final int position) {
		// position is captured when the dialog opens and used when the user confirms.
		String message = "确定要删除邮件吗？";
		if(ACTIVITY_TYPE == 3){
			message = "邮件删除后不可恢复，是否确认删除？";
		}
		new CustomDialog.Builder(this)
				.setTitle(getResources().getString(R.string.mail_prompt)).setMessage(message)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								String messageId =maildatamail.get(position).getMessageID();
								EmailTable emailTable = MailDBHelper.getInstance().getEmailById(messageId);
								// Same rule as batch delete: other folders move the mail to
								// deleted, the deleted folder erases it.
								if(ACTIVITY_TYPE != 3){
									try {
										delectEmail(emailTable);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else{//delete based on database
									MailDBHelper.getInstance().deleteEmailById(messageId);
								}
								// Leaves edit mode before the row is removed.
								setEditState(1);
								maildatamail.remove(position);
								mailListAdapter.setData(maildatamail);
								
							}
						})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
							
							}
						}).create().show();

	}

	public ArrayList<String> getAllMessageId() {
		// Ids come out in display order, so the INDEX extra sent with them points at the tapped
		// mail.
		ArrayList<String> array = new ArrayList<String>();
		for (int i = 0; i < maildatamail.size(); i++) {
			array.add(maildatamail.get(i).getMessageID());
		}
		return array;
	}


	

	/**
	 * One load per instance: doInBackground optionally pulls server mail and reads a page, then
	 * showPage merges it into maildatamail on the main thread.
	 */
	private class RequestMailListTask extends AsyncTask<Void, Void, String> {
		/**
		 * index is the 1-based page and max the page size.
		 */
		int index, max;
		int loadType=0;
		/**
		 * True only for pull-to-refresh loads.
		 */
		boolean refresh;
		/** The page read by doInBackground and the stored mail count, for showPage. */
		private ArrayList<Email> arrayList;
		private int total;

		private RequestMailListTask(int start, int perMax) {
			this.index = start;
			this.max = perMax;
		}
		private RequestMailListTask(int start, int perMax,int loadType) {
			
			this.loadType = loadType;
		}
		private RequestMailListTask(int start, int perMax,boolean isRefresh) {
			this.index = start;
			this.max = perMax;
			this.refresh = isRefresh;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stored count for this folder, taken before any server pull; total later keeps this
			// value.
			int count = MailDBHelper.getInstance().getEmailCountByType(ACTIVITY_TYPE);
			MLog.i(TAG, "doInBackground000::"+refresh+"&"+count+"&"+ACTIVITY_TYPE);
	        // A refresh always pulls for the inbox; a normal inbox load pulls only when nothing is
	        // stored; other folders never contact the server.
	        if(refresh&&ACTIVITY_TYPE==1){
	        	MLog.i(TAG, "doInBackground111");
	        	pullEmailFromServer(count,refresh);
	        }
			if(!refresh&&ACTIVITY_TYPE==1){
				if(count<=0){//如果本地没有收件箱数据，从SERVER拉取
					MLog.i(TAG, "doInBackground222");
			    	

						pullEmailFromServer(count,refresh);

				}
				
			}
			
			// The page is read after the pull so newly saved mail can appear in it.
			arrayList = getMailInfo(index, max);
			MLog.i(TAG, "取30条数据时间");
			total = count;

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread; only refresh tasks clear the isRefresh guard.
			showPage();
			if (refresh) {
				isRefresh = true;
			}
		}

		/** Runs on the main thread with the page doInBackground read. */
		private void showPage() {
			// Page 1 replaces the list and later pages append; an empty first page goes straight
			// to message 3.
			if (index == 1) {
				maildatamail.clear();
				
				if (arrayList.size() == 0) {
					mHandler.dispatchMessage(mHandler.obtainMessage(3));
					return;
				} else {
					maildatamail.addAll(arrayList);
				}
			} else {
				maildatamail.addAll(arrayList);
			}

			// dispatchMessage runs the handler at once; for example with total 25, page 1 gives 10
			// rows and message 0, and page 3 reaches 25 rows and message 3, which disables loading
			// more.
			if (maildatamail.size() >= total) {
				mHandler.dispatchMessage(mHandler.obtainMessage(3));
			} else {
				mHandler.dispatchMessage(mHandler.obtainMessage(0));
			}
		}

	}

	/**
	 * 从服务器获取收件箱邮件
	 * 
	 * @param count
	 * @param isRefresh
	 */

	private void pullEmailFromServer(int count ,boolean isRefresh) {
		// Reads the whole INBOX, keeps the perMax highest-index messages and walks them from the
		// highest index down.
		try {
			List<EmailTable> tables = new ArrayList<EmailTable>();
			MLog.i(TAG, "打开folder时间");
			javax.mail.Message[] arr = MailHelper.getInstance().getAllMail2("INBOX");
			
			// For 25 messages and perMax 10 the loop covers indexes 24 down to 15; for 3 messages,
			// 2 down to 0.
			int getCount = arr.length > perMax ? perMax : arr.length;
			MLog.i(TAG, "打开folder结束时间");
			for (int i = arr.length - 1; i >= arr.length - getCount; i--) {
				// A message that fails to parse is skipped and the loop continues with the next
				// lower index.
				try {
					MimeMessage mailMessage = (MimeMessage) arr[i];
					if (mailMessage != null) {
						EmailTable table = new EmailTable();
						MLog.i(TAG, "开始解析第"+i+"条数据————————————");
						table.setMessageId(MessageUtil.getMessageID(mailMessage.getMessageID()));
						MLog.i(TAG, "MessageId");
						// Only the first From address is stored.
						table.setFromAddress(((InternetAddress[]) mailMessage.getFrom())[0].getAddress());
						MLog.i(TAG, "FromAddress");
						
						List<SparseArray<String>> list = MessageUtil.getMailAddress(mailMessage, "TO");
						parseToAddress(table, list);
						List<SparseArray<String>> copyList = MessageUtil.getMailAddress(mailMessage, "CC");
						parseCcAddress(table, copyList);
						table.setFromUser(MessageUtil.getNickame(mailMessage.getFrom(),mailMessage.getContentType()));
						table.setSubject(MessageUtil.getSubject(mailMessage.getSubject(), mailMessage.getContentType()));
						table.setReaded(MessageUtil.isReaded(mailMessage.getFlags()));
						table.setNews(MessageUtil.isNew(mailMessage.getFlags()));
						MLog.i(TAG, "isNew");
						table.setAttachment(new MessageUtil().isAttachment(mailMessage));
						MLog.i(TAG, "Attachment："+new MessageUtil().isAttachment(mailMessage));
						// A missing sent date is stored as 0.
						table.setSendDate(mailMessage.getSentDate()==null?0 :mailMessage.getSentDate().getTime());
						table.setEmailUserName(MailApp.info.getFromAddress());
						// During a refresh with mail already stored, the loop stops at the first
						// message whose id is already saved; messages gathered before it are still
						// saved.
						if(count>0&&isRefresh&&MailDBHelper.getInstance().isInLocal(table.getMessageId())){
							break;
						}
						tables.add(table);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Empty pulls write nothing.
			if(tables.size()>0){
			MailDBHelper.getInstance().saveEmailList(tables);
			}
			MLog.i("pullEmailFromServer", "解析30条message存储后时间");
		} catch (Exception e) {
			mHandler.sendEmptyMessage(1);
			e.printStackTrace();
		}

	}

	

	/**
	 * 解析抄送邮箱地址
	 * 
	 * @param table
	 * @param sparseArrays
	 */
	private void parseCcAddress(EmailTable table,
			List<SparseArray<String>> sparseArrays) {
		// Builds two parallel comma-separated strings, names and addresses, whose positions match;
		// for entries (A, a1) and (no name, a2) the names become "A," and the addresses "a1,a2".
		StringBuilder copy = new StringBuilder();
		StringBuilder copyAddress = new StringBuilder();
		for (int i = 0; i < sparseArrays.size(); i++) {
			SparseArray<String> sparse = sparseArrays.get(i);
			// key 0: user name, key 1: address
			String user = sparse.get(0);
			if (StringUtils.isNullOrEmpty(user)) {
				user = "";
			}
			if (i == sparseArrays.size() - 1) {
				copy.append(user);
				copyAddress.append(sparse
						.get(1));
			} else {
				copy.append(user + ",");
				copyAddress.append(sparse
						.get(1)
						+ ",");
			}
		}
		table.setCopyUser(copy.toString());
		table.setCopyAddress(copyAddress.toString());
	}

	/**
	 * 解析收件邮箱地址
	 * 
	 * @param table
	 * @param sparseArrays
	 */
	private void parseToAddress(EmailTable table,
			List<SparseArray<String>> sparseArrays) {
		// Same format as parseCcAddress, written to the To fields.
		StringBuilder to = new StringBuilder();
		StringBuilder toAddress = new StringBuilder();
		for (int i = 0; i < sparseArrays.size(); i++) {
			MailPersonInfoView personInfoView = new MailPersonInfoView(this);
			SparseArray<String> sparse = sparseArrays.get(i);
			// key 0: user name, key 1: address
			personInfoView.setData(sparse.get(0),
					sparse.get(1));
			String user = sparse.get(0);
			if (StringUtils.isNullOrEmpty(user)) {
				user = "";
			}
			if (i == sparseArrays.size() - 1) {
				to.append(user);
				toAddress.append(sparse.get(1));
			} else {
				to.append(user + ",");
				toAddress.append(sparse
						.get(1)
						+ ",");
			}
		}

		table.setToUser(to.toString());
		table.setToAddress(toAddress.toString());
	}
	
	private ArrayList<Email> getMailInfo(int start,int perMax) {
		
		ArrayList<Email> array = new ArrayList<Email>();
		// Reads one page of rows of the current folder type and converts each into an Email.
		List<EmailTable> list = MailDBHelper.getInstance().getEmailByType(ACTIVITY_TYPE,start,perMax);

		for (EmailTable table : list) {
			Email email = Email.getEmailFromDB(table);
			array.add(email);
		}

		return array;
	}

	@Override
	public void itemChecked(int checkedNub) {
		// The delete button is enabled only while at least one row is checked.
		if(checkedNub>0){
			rl_write_mail.setEnabled(true);
		}else{
			rl_write_mail.setEnabled(false);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate so the destroyed screen receives no more events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
