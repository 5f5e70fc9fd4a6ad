package com.selrivo.youpu.app.checking;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.SearchLocationAdapter;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.CheckingSelectLocationBean;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestSignFlag;
import com.selrivo.youpu.app.checking.http.response.ResponseSignFlag;
import com.galnovex.email.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索地点: the places near the given longitude/latitude whose names match the typed key. TYPE 1
 * opens the upload screen with the chosen place; any other TYPE hands it back over EventBus.
 */
@ContentView(R.layout.activity_checking_search)
public class CheckingSearchActivity extends CheckingBaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.et_search)
	private EditText searchEdit;

	@ViewInject(R.id.lv_search)
	private ListView resultList;

	private SearchLocationAdapter adapter;
	private double longitude;
	private double latitude;
	private int type;
	private int searchSeq;

	private TaskCallback<ResponseSignFlag> searchCallback = new TaskCallback<ResponseSignFlag>() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(ResponseSignFlag response) {
			if (response == null) {
				return;
			}
			if (response.isResponseOK() && response.flag == 0) {
				adapter.setLocations(response.getDataList(), 2);
			} else {
				ToastUtils.showShort(CheckingSearchActivity.this, response.getResMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initTitleBar();
		setTitle2("搜索地点");
		Intent intent = getIntent();
		longitude = intent.getDoubleExtra("longitude", 0);
		latitude = intent.getDoubleExtra("latitude", 0);
		type = intent.getIntExtra("TYPE", 1);
		adapter = new SearchLocationAdapter(this);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
	}

	private void search(String key) {
		RequestSignFlag request = new RequestSignFlag();
		request.setUid(CheckinUserInfo.getUid());
		request.setLatitude(String.valueOf(latitude));
		request.setLongitude(String.valueOf(longitude));
		request.setSkey(key);
		final int seq = ++searchSeq;
		ApiClient.getInstance().requestSignFlag(request, new TaskCallback<ResponseSignFlag>() {
			@Override
			public void onPreExecute() {
				searchCallback.onPreExecute();
			}

			@Override
			public void onPostExecute(ResponseSignFlag response) {
				if (seq == searchSeq) {
					searchCallback.onPostExecute(response);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CheckingSelectLocationBean location = adapter.getLocations().get(position);
		if (type == 1) {
			Intent intent = new Intent(this, OutCheckingUploadingActivity.class);
			intent.putExtra("LOCATION", location);
			startActivity(intent);
		} else {
			EventBus.getDefault().post(location);
		}
		finish();
	}
}
