/*
 * Shows the company names passed in the "selectList" extra and returns the index of the chosen one
 * to the caller. Tapping a row opens a confirmation dialog with the name formatted into
 * R.string.login_select_confirm. Confirming sets RESULT_OK with the row under "position" and
 * finishes; cancelling only closes the dialog. A click on the nav bar finishes without setting a
 * result.
 */
package com.selrivo.youpu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.List;

public class LoginSelectCompActivity extends MFragmentActivity{

	private List<String> companies;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login_select_comp);
		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(new AntiFastClickListener() {

			@Override
			protected void onValidClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.login_select_com_list);
		// Unchecked cast: the extra must hold a serialized List of String. The adapter and the
		// click handler both index this same list, so a returned position matches its order.
		companies = (List<String>) getIntent().getSerializableExtra("selectList");
		CommonAdapter adapter = new CommonAdapter(context, this.companies, R.layout.activity_login_select_comp_item) {
			
			@Override
			public void convert(ViewHolder helper, Object item, int position) {
				this.bindItem(helper, (String) item, position);
			}

			public void bindItem(ViewHolder helper, String data, int position) {
				helper.setText(R.id.login_select_com_tv, data);
			}
		};
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				String message = String.format(getString(R.string.login_select_confirm), companies.get(position));
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
				customBuilder.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// The adapter row equals the index into companies. The caller can
						// therefore look the name up in the list it passed in.
						intent.putExtra("position", position);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
				customBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				customBuilder.create().show();
			}
		});
		
		// Runs after setAdapter, at a point where the list already has its rows.
		Util.setListViewHeightBasedOnChildren(listView);
	}

}
