/*
 * Shows the signed-in user's name and account and offers a sign-out button. The values are read
 * from preferences on every onStart. Signing out removes the login keys and then starts
 * MainFragmentActivity, whose intent handling shows the list tab.
 */
package com.pelmetia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelmetia.R;
import com.pelmetia.util.PreferenceUtils;

public class LoginFragment extends Fragment implements View.OnClickListener {

	private TextView nameView;
	private TextView idView;
	private Button exitButton;
	/**
	 * Set in onCreate to the host activity, and used later by the click handler and by onStart.
	 */
	private Context context;

	private void initViews(View root) {
		nameView = (TextView) root.findViewById(R.id.tv_name);
		idView = (TextView) root.findViewById(R.id.tv_id);
		exitButton = (Button) root.findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(this);
	}

	/**
	 * Removing loginkey makes the account tab and the upload button ask for login again. The "url"
	 * and "opparam" keys are kept, so the next login does not need a new scan.
	 */
	public void onClick(View v) {
		PreferenceUtils.removeKey(context, "loginkey");
		PreferenceUtils.removeKey(context, "logininfo");
		PreferenceUtils.removeKey(context, "loginname");
		PreferenceUtils.removeKey(context, "loginid");
		PreferenceUtils.removeKey(context, "loginaccount");
		startActivity(new Intent(context,MainFragmentActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.siitactivity_my, null);
		initViews(root);
		return root;
	}
	/**
	 * Reading the values here rather than in onCreateView refreshes them each time the fragment
	 * becomes visible. Missing values show as empty text, and the ID label keeps its prefix.
	 */
	@Override
	public void onStart() {
		super.onStart();
		String userName = PreferenceUtils.getString3(context, "loginname", "");
		String userId = PreferenceUtils.getString3(context, "loginaccount",	"");
		nameView.setText(userName);
		idView.setText("ID：" + userId);

	}
}
