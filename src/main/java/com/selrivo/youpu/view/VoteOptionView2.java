/*
 * A vote-option row that inflates its own layout and offers three things: a label setter, the
 * option text the user typed, and control over the delete button's visibility.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;

public class VoteOptionView2 extends RelativeLayout {

	private TextView optionText;
	private EditText optionContent;
	private ImageView deleteButton;
	private Context context;
	private OnClickListener clickListener;

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
		deleteButton.setOnClickListener(l);
	}

	public VoteOptionView2(Context context) {
		super(context);
		this.context = context;
		this.initViews();
	}

	private void initViews() {
		// With attachToRoot set to true, this RelativeLayout becomes the parent of the inflated
		// views, so the findViewById calls below search them.
		LayoutInflater.from(getContext()).inflate(R.layout.app_add_vote_option_item, this, true);
		optionText = (TextView) this.findViewById(R.id.tv_vote_option);
		optionContent = (EditText) this.findViewById(R.id.et_add_vote_option_content);
		deleteButton = (ImageView) findViewById(R.id.tv_vote_option_delete);
	}

	public void setOptionText(String text) {
		optionText.setText(text);
	}

	public String getOptionContent() {
		return optionContent.getText().toString();
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setVisiableDelete(int visibility) {
		deleteButton.setVisibility(visibility);
	}
}
