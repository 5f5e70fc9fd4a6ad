/*
 * Lets the user pick a trip destination, either by tapping one of the member's earlier
 * destinations fetched from the book-car service or by typing one into the search box. init builds
 * the list and starts the request, and onPostExecute fills the adapter when the reply's error code
 * is "0". A list tap and the OK button both end in returnDestination. It hands the text back under
 * the extra "destination" with RESULT_OK and closes the screen, so the caller reads the choice in
 * its activity result.
 */
package com.selrivo.youpu.app.bookcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.BookCarDestination;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookCarDestinationActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener {
	private EditText searchEditText;
	private PullToRefreshListView listView;
	/**
	 * Created in init and filled by onPostExecute; onItemClick reads rows back through the list's
	 * own adapter, not through this field.
	 */
	private DestinationAdapter adapter;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_app_bookcar_desination);
		
		searchEditText = (EditText) findViewById(R.id.search_et);
		
		findViewById(R.id.ok_bt).setOnClickListener(listener);
		
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new DestinationAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Fetches the list once when the screen is built; the rows appear later, when
		// onPostExecute handles the reply.
		loadDestinations();
	}
	
	/**
	 * The request sends the signed-in member's id as userId.
	 */
	private void loadDestinations() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(UserInfoManager.getInstance().getMuserId()));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.BOOK_CAR, ESNConstants.RequestInterface.INVOKE_BOOK_CAR_GET_USER_EVER_WHERE_LIST, params, this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
			ESNConstants.RequestInterface requestInterface, String resultString) {
		super.onPostExecute(taskMessage, requestInterface, resultString);
		// Ends the list's refresh state before checking which request finished, so this runs for
		// every reply routed here.
		listView.onRefreshComplete();
		switch (requestInterface) {
		case INVOKE_BOOK_CAR_GET_USER_EVER_WHERE_LIST:
			Jmodel jmodel = GsonUtils.getJmodel(resultString, new TypeToken<List<BookCarDestination>>(){}.getType());
			// Only error code "0" updates the rows; any other code leaves whatever the adapter
			// already showed.
			if(jmodel.getError_code().equals("0")) {
				List<BookCarDestination> destinations = (List<BookCarDestination>) jmodel.getData();
				adapter.setData(destinations);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Row adapter for BookCarDestination items; convert casts each item, so the data set must hold
	 * only BookCarDestination objects, and each row shows just the destination text in its address
	 * view.
	 */
	class DestinationAdapter extends CommonAdapter {

		@Override
		public void convert(ViewHolder holder, Object item, int position) {
			bindItem(holder, (BookCarDestination) item, position);
		}

		public DestinationAdapter(Context context) {
			super(context, R.layout.list_item_book_car_destination);
		}

		public void bindItem(ViewHolder holder, BookCarDestination destination, int position) {
			holder.setText(R.id.address, destination.getDestination());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter of the list that was tapped, which can yield null for a
		// row without a data item, so a null result is ignored and the screen stays open.
		BookCarDestination destination = (BookCarDestination) parent.getAdapter().getItem(position);
		if(destination != null) {
			returnDestination(destination.getDestination());
		}
	}
	
	/**
	 * Common exit for list taps and typed text: stores the text under "destination", sets
	 * RESULT_OK and finishes, so the result reaches the caller only after this screen closes.
	 */
	private void returnDestination(String destination) {
		Intent data = new Intent();
		data.putExtra("destination", destination);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * AntiFastClickListener passes accepted clicks to onValidClick, which picks the action by the
	 * clicked view's id.
	 */
	private AntiFastClickListener listener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View view) {
			switch (view.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				onBackPressed();
				break;
				
			case R.id.ok_bt:
				String destination = searchEditText.getText().toString();
				// TextUtils.isEmpty is true only for null or zero length, so empty input shows a
				// toast and keeps the screen open, while text such as a single space is returned
				// as typed.
				if(TextUtils.isEmpty(destination)) {
					ToastUtil.showToast(BookCarDestinationActivity.this, "目的地不能为空");
				} else {
					returnDestination(destination);
				}
				break;
				
			default:
				break;
			}
		}
	};
}
