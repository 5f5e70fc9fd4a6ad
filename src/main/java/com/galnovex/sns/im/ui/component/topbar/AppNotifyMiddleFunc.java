/*
 * Middle title of the app-notification top bar, which also acts as a filter toggle. initFuncView
 * fills the title from the host activity and keeps the title and arrow views. Clicks flip the
 * arrow's selected state while showing or hiding the activity's filter view. reView and onclick
 * use those views, so initFuncView must run first.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.EsnAppPubaccountNotifyActivity;

public class AppNotifyMiddleFunc extends BaseTopFunc {

	private TextView textView;
	private ImageView arraw;
	public AppNotifyMiddleFunc(Activity activity) {
		super(activity);
	}
	
	@Override
	public int getFuncId() {
		return R.id.app_notify_middle_func;
	}

	@Override
	public void reView() {
	    if(getActivity() instanceof EsnAppPubaccountNotifyActivity){
	        textView.setText(((EsnAppPubaccountNotifyActivity) getActivity()).getTitleName());
	    }
	    arraw.setSelected(false);
	}
	
	@Override
	public void onclick(View view) {
	        // The arrow's selected state records whether the filter is shown. For example, a first
	        // click shows the filter and selects the arrow, and a second click hides it.
	        if(arraw.isSelected()){
	            ((EsnAppPubaccountNotifyActivity) getActivity()).hiddenFilterView();
	            arraw.setSelected(false);
	        } else {
	            ((EsnAppPubaccountNotifyActivity) getActivity()).showFilterView();
                arraw.setSelected(true);
	        }
	}
	
	@Override
	public View initFuncView(LayoutInflater inflater) {
			View funcView = inflater.inflate(R.layout.app_filter_middle_topbar,null);
			funcView.setId(getFuncId());
			textView = (TextView) funcView.findViewById(R.id.title);
			if (getActivity() instanceof EsnAppPubaccountNotifyActivity){
			    textView.setText(((EsnAppPubaccountNotifyActivity) getActivity()).getTitleName());
			}
			arraw  = (ImageView) funcView.findViewById(R.id.arraw);
		return funcView;
	}

}
