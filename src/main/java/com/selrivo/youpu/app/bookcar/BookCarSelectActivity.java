/*
 * Lists the cars that can be booked and returns the one the user taps to the screen that started
 * this one. init wires the nav bar, the list and its refresh listener, then loadCars requests the
 * car list. onPostExecute fills CarAdapter when the error code is "0". A tap puts the chosen
 * BookCar in the result under "car" with RESULT_OK and finishes; the nav bar's right text opens
 * the charge introduction screen instead.
 */
package com.selrivo.youpu.app.bookcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.vo.BookCar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookCarSelectActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView listView;
	private CarAdapter adapter;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_book_car_select);
		findViewById(R.id.nav_bar).setOnClickListener(navListener);
		
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new CarAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		loadCars();
	}
	
	/**
	 * The request is fixed at instanceId 1, page 1 and pageSize 10, and both pull directions call
	 * it, so pulling up reloads the same first page rather than loading a next one.
	 */
	private void loadCars() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("instanceId", String.valueOf(1));
		params.put("page", String.valueOf(1));
		params.put("pageSize", String.valueOf(10));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.BOOK_CAR, ESNConstants.RequestInterface.INVOKE_BOOK_CAR_GET_CAR_LIST, params, this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadCars();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadCars();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
			ESNConstants.RequestInterface requestInterface, String resultString) {
		super.onPostExecute(taskMessage, requestInterface, resultString);
		// Ends the refresh animation for every reply before checking which request it was.
		listView.onRefreshComplete();
		switch (requestInterface) {
		case INVOKE_BOOK_CAR_GET_CAR_LIST:
			Jmodel jmodel = GsonUtils.getJmodel(resultString, new TypeToken<List<BookCar>>(){}.getType());
			// Only error code "0" replaces the rows; any other code leaves the current list
			// untouched.
			if(jmodel.getError_code().equals("0")) {
				List<BookCar> cars = (List<BookCar>) jmodel.getData();
				adapter.setData(cars);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Row adapter for BookCar items; convert casts each item, so the data set must hold only
	 * BookCar objects.
	 */
	class CarAdapter extends CommonAdapter {
		private DisplayImageOptions imageOptions;
		
		@Override
		public void convert(ViewHolder holder, Object item, int position) {
			bindItem(holder, (BookCar) item, position);
		}
		
		public CarAdapter(Context context) {
			super(context, R.layout.list_item_book_car);
			// Display options are fetched once per adapter and reused for every row's image load.
			imageOptions = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
		}

		public void bindItem(ViewHolder holder, BookCar car, int position) {
			holder.setImageByUrl(R.id.avatar, car.getPic(), imageOptions);
			// Joins name, seats and price per kilometre with two spaces, so name "A", sites 5 and
			// price 2.5 give "A  5座  2.5/公里".
			holder.setText(R.id.label, car.getName() + "  " + car.getSites() + "座  " + car.getPrice() + "/公里");
			holder.setText(R.id.description, car.getComment());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Read through the tapped list's adapter, as in the other list screens.
		BookCar car = (BookCar) parent.getAdapter().getItem(position);
		// The result intent carries the car under "car"; putExtra accepts it only because BookCar
		// is Serializable or Parcelable.
		Intent data = new Intent(this, BookCarOrderActivity.class);
		data.putExtra("car", car);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	/**
	 * Left nav items go back; the right text opens the charge introduction on top without
	 * finishing, so the user returns here afterwards.
	 */
	private AntiFastClickListener navListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View view) {
			switch (view.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				onBackPressed();
				break;
				
			case R.id.nav_right_tv:
				Intent intent = new Intent(BookCarSelectActivity.this, BookCarChargeIntroActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

}
