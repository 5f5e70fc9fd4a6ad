/*
 * Searches mail by keyword and keeps a short search history in preferences. The screen starts on
 * up to five saved keywords. Typing shows a row offering to search for the typed text, and tapping
 * that row saves the keyword and runs SearchMailUtils.filterEmail behind a progress dialog. The
 * callback then shows either the result list or a not-found message. Tapping a history row
 * searches for that keyword without saving it.
 */
package com.galnovex.email;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.email.adapter.MailListAdapter;
import com.galnovex.email.adapter.SearchRecordAdapter;
import com.galnovex.email.bean.Email;
import com.galnovex.email.utils.EmailSharedPreferences;
import com.galnovex.email.utils.SearchMailUtils;
import com.galnovex.email.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchMailActivity extends SecondTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	public EditText etSearch;
	public TextView tvWords;
	public ListView lvRecord;
	public ListView lvResult;
	public View historyView;
	public TextView tvBlack;
	
	private EmailSharedPreferences sharedPrefs;
	
	private SearchRecordAdapter recordAdapter;
	private MailListAdapter resultAdapter;
	
	private SearchMailUtils searchUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_search);
		sharedPrefs = EmailSharedPreferences.getSharedPrefs(SearchMailActivity.this);
		// callback is a field initializer, so it is already set when the constructor runs here.
		searchUtils = new SearchMailUtils(callback, this);
		initView();
		initHistory();
	}
	
	@Override
	public void initView(){
		etSearch = (EditText) findViewById(R.id.app_list_search);
		historyView = findViewById(R.id.ll_record_view);
		lvRecord = (ListView) findViewById(R.id.lv_history);
		lvResult = (ListView) findViewById(R.id.lv_result);
		findViewById(R.id.cancle).setOnClickListener(this);
		findViewById(R.id.ll_search).setOnClickListener(this);
		tvWords = (TextView) findViewById(R.id.tv_search_words);
		etSearch.addTextChangedListener(watcher);
		tvBlack = (TextView) findViewById(R.id.tv_black_data);
	}
	
	public void initHistory(){
		List<String> data = getHistoryData();
		recordAdapter = new SearchRecordAdapter(this, data);
		lvRecord.setAdapter(recordAdapter);
		lvRecord.setOnItemClickListener(this);
		// The screen starts with the history shown and both the search row and the not-found text
		// hidden.
		findViewById(R.id.ll_search).setVisibility(View.GONE);
		historyView.setVisibility(View.VISIBLE);
		tvBlack.setVisibility(View.GONE);
		resultAdapter = new MailListAdapter(this);
		lvResult.setAdapter(resultAdapter);
	}
	
	public List<String> getHistoryData(){
		List<String> data = new ArrayList<String>();
		int len;
		String record = sharedPrefs.getEmailSearchRecord();
		if(!StringUtils.isNullOrEmpty(record)){
			String[] result = record.split(",");
			// Only the first five stored slots are read, empty ones included. For example,
			// "a,,b,c,d,e" reads a, "", b, c, d and yields [a, b, c, d].
			len = result.length>5?5:result.length;
			for(int i=0;i<len;i++){
				if(!StringUtils.isNullOrEmpty(result[i])){
					data.add(result[i]);
				}
			}
		}
		return data;
	}
	
	/**
	 * Skips empty and already listed keywords. The new keyword goes last, after up to four
	 * most recent existing ones in stored order. For example, [a, b, c] plus x saves "a,b,c,x". Only
	 * preferences change; the shown list does not.
	 */
	public void saveRecord(String record){
		List<String> data = getHistoryData();
		int index = data.indexOf(record);
		if(index > -1 || StringUtils.isNullOrEmpty(record))
			return;
		int len = data.size();
		String save = record;
		if(len > 0){
			// Keeps at most the last four entries. For example, [a, b, c, d, e] plus x gives start
			// 1 and saves "b,c,d,e,x".
			int start = len>4 ? len-4 : 0;
			for(int i=len-1;i>=start;i--){
				save = data.get(i) + "," + save;
			}
		}
		sharedPrefs.putEmailSearchRecord(save);
	}
	
	public TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit hides the results and the not-found text and goes back to the history view.
			lvResult.setVisibility(View.GONE);
			historyView.setVisibility(View.VISIBLE);
			tvBlack.setVisibility(View.GONE);
			if(StringUtils.isNullOrEmpty(s.toString()))
				findViewById(R.id.ll_search).setVisibility(View.GONE);
			else
				findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
			tvWords.setText("'"+s+"'");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancle) {
			finish();
		} else if (id == R.id.ll_search) {
			String record = etSearch.getText().toString();
			// The keyword is saved even when a search is already running and searchMail ignores
			// the click.
			saveRecord(record);
			searchMail(record);
		}
	}
	
	private void searchMail(String content){
		// Only one search runs at a time; clicks made during a search are dropped.
		if(!searchUtils.isSearching()){
			showProgressDialog("");
			searchUtils.filterEmail(content);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The edit box is left unchanged, so a not-found message quotes the typed text, not this
		// keyword.
		searchMail(recordAdapter.getData().get(position));
	}
	
	private SearchMailUtils.SearchCallback callback = new SearchMailUtils.SearchCallback() {
		@Override
		public void handleResult(ArrayList<Email> resultList) {
			// The dialog is dismissed for both empty and non-empty results.
			removeProgressDialog();
			if(resultList==null||resultList.size()<=0){
				historyView.setVisibility(View.GONE);
				lvResult.setVisibility(View.GONE);
				tvBlack.setVisibility(View.VISIBLE);
				String word = etSearch.getText().toString();
				String content = "没有找到'" + word + "'相关内容";
				tvBlack.setText(content);
			}else {
				resultAdapter.setData(resultList);
				historyView.setVisibility(View.GONE);
				lvResult.setVisibility(View.VISIBLE);
			}
		}
	};
}
