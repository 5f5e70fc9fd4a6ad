/*
 * Back button of the chat top bar with two states. In combine mode it shows a cancel label, and a
 * click cancels the chat fragment's current operation. Otherwise it shows the return icon, and a
 * click finishes ChatActivity.
 */
package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;

public class ChatBackTopBtnFunc extends BaseTopFunc {

	private View funcView;
	private ImageView imageView;
	private TextView textView;

	public ChatBackTopBtnFunc(Activity activity) {
		super(activity);
	}
	@Override
	public View initFuncView(LayoutInflater inflater) {
		funcView = inflater.inflate(R.layout.button_topbar_im, null);
		funcView.setId(getFuncId());
		imageView = (ImageView) funcView.findViewById(R.id.topbar_func_icon);
		textView = (TextView) funcView.findViewById(R.id.func_text);
		textView.setText(getFuncTextRes());
		imageView.setImageResource(getFuncIcon());
		// Called only after imageView and textView are assigned, because reView reads both to
		// choose the visible one.
		reView();
		return funcView;
	}
	private int getFuncTextRes() {
		return R.string.cancel;
	}
	protected ImageView getImageView() {
		return imageView;
	}
	protected View getFuncView() {
		return funcView;
	}
	@Override
	public void reView() {
        if(((ChatActivity)getActivity()).isShowCombineMode()){
            // INVISIBLE rather than GONE keeps the hidden view's space, so the bar layout does not
            // shift when the mode changes.
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }else{
            textView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
	}
	
	@Override
	public int getFuncId() {
		return R.id.topbar_back;
	}

	public int getFuncIcon() {
		return R.drawable.ckp_ic_return;
	}
	
	@Override
	public void onclick(View view) {
        if(((ChatActivity)getActivity()).isShowCombineMode()){
            ((ChatActivity)getActivity()).getChatFragment().cancelMoreOp();
      }else{
          getActivity().finish();
      }
		
	}
}
