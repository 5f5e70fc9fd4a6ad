/*
 * Base fragment that splits view building from data loading: subclasses return their view from
 * createView and fill it in initData. context holds the host activity from onCreate onward.
 * initData is posted to a main-thread Handler, so it runs after onActivityCreated has returned and
 * the view exists.
 */
package com.selrivo.youpu.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewFragment extends Fragment {
	public Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context stays null before onCreate, so subclasses must not use it in field initialisers.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		return createView(inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Handler() binds to the current thread's looper, which is the main thread in this
		// lifecycle callback.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				initData();
			}
		});
	}

	public abstract View createView(LayoutInflater inflater);

	public abstract void initData();
}
