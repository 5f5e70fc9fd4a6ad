/*
 * Dialog that shows the voice_dialog layout. The constructors keep an inflater for the context,
 * and onCreate calls initView, so the content is set when the dialog is first created rather than
 * in the constructor. Subclasses can override initView to set other content.
 */
package com.galnovex.chaoke.base.esn;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.galnovex.chaoke.base.AppResourceIds;

public class VoiceDialog extends Dialog {
	private LayoutInflater inflater;

	public VoiceDialog(Context context, int theme) {
		super(context, theme);
		inflater = LayoutInflater.from(context);
	}

	public VoiceDialog(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	protected void initView() {
		setContentView(inflater.inflate(AppResourceIds.LayoutIds.voice_dialog, null));
	}

}
